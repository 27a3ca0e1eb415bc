/*
 * Robolectric tests that drive the real login, OTP, policy-page and sign-out screens against a
 * server started through TestShop, whose log records requests and the OTP printed for each number.
 * Each test starts the server or signs in through TestShop.signIn, clicks views directly, and
 * waits on TestShop.waitFor before asserting on started intents, dialogs, toasts and the shared
 * SessionManager. TestShop.follow gives the activity that the last started intent opened, which is
 * how each test moves from screen to screen.
 */
package com.dev.fiflaany

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dev.fiflaany.activities.AuthenticateAccount
import com.dev.fiflaany.activities.CMSPage
import com.dev.fiflaany.activities.MainActivity
import com.dev.fiflaany.activities.Splash
import com.dev.fiflaany.activities.VerifyOTP
import com.dev.fiflaany.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Sign in with a mobile number and the printed OTP, the policy pages, and sign out. */
@RunWith(RobolectricTestRunner::class)
class AccountEntryTest {

    /**
     * A getter, so each use fetches the instance again from the application context and reads the
     * stored values as they are at that moment.
     */
    private val session get() = SessionManager.getInstance(ApplicationProvider.getApplicationContext())

    @Test
    fun signInWithPrintedOtpOpensHomeAsNewTask() {
        // Started before the screen is built, since the spinner's country codes come in only after
        // setup.
        TestShop.startServer()
        val login = Robolectric.buildActivity(AuthenticateAccount::class.java).setup().get()
        val spinner = login.findViewById<Spinner>(R.id.country_code_spinner)
        // More than one entry means the list has arrived; the four codes must keep the server's
        // order, with +91 selected first.
        TestShop.waitFor { spinner.count > 1 }
        assertEquals(listOf("+91", "+1", "+44", "+971"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        assertEquals("+91", spinner.selectedItem)

        val verify = openVerify(login, "9876501234") as VerifyOTP
        // Digits go in one at a time as if typed, and verify.otp must then hold the whole code.
        TestShop.otpFor("9876501234").forEach { verify.findViewById<EditText>(R.id.otp_view).append(it.toString()) }
        assertEquals(TestShop.otpFor("9876501234"), verify.otp)
        verify.findViewById<View>(R.id.btn_otp_submit).performClick()
        TestShop.waitFor { shadowOf(verify).peekNextStartedActivity() != null }

        val intent = shadowOf(verify).peekNextStartedActivity()
        // Home opens as a new task that clears the old one, and the OTP screen finishes, so Back
        // cannot return to login.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
        assertTrue(verify.isFinishing)
        // A successful verify stores the token, the number and its code, the currency sign and a
        // cart count of 0.
        assertTrue(session.isUserAuthenticate())
        assertTrue(session.getAuthToken().isNotEmpty())
        assertEquals("9876501234", session.getString("mobile"))
        assertEquals("+91", session.getString("mobileCode"))
        assertEquals("₹", session.getString(SessionManager.CURRENCY_ID))
        assertEquals(0, session.getInt(SessionManager.CART_COUNT))
        assertEquals(MainActivity::class.java, TestShop.follow(verify).javaClass)
    }

    @Test
    fun eachPhoneNumberRuleIsShownOnTheField() {
        TestShop.startServer()
        val login = Robolectric.buildActivity(AuthenticateAccount::class.java).setup().get()
        TestShop.waitFor { login.findViewById<Spinner>(R.id.country_code_spinner).count > 1 }
        val phone = login.findViewById<EditText>(R.id.ed_phone_number)
        for ((number, error) in listOf(
            "" to R.string.enter_phone_number,
            "12345" to R.string.enter_valid_phone_number,
            "98765-4321" to R.string.enter_valid_phone_number
        )) {
            phone.setText(number)
            phone.error = null
            login.findViewById<View>(R.id.btn_next).performClick()
            TestShop.waitFor { false }
            assertEquals(number, login.getString(error), phone.error?.toString())
            assertNull(shadowOf(login).peekNextStartedActivity())
        }
        // None of the three rejected numbers reached the server as a login request.
        assertFalse(TestShop.log.toString().contains("POST /api/login"))
        // six digits is the shortest number taken
        assertEquals(VerifyOTP::class.java, openVerify(login, "123456").javaClass)
    }

    @Test
    fun wrongOrShortOtpIsRefusedAndStays() {
        TestShop.startServer()
        val login = Robolectric.buildActivity(AuthenticateAccount::class.java).setup().get()
        val verify = openVerify(login, "9811122233")
        val otpView = verify.findViewById<EditText>(R.id.otp_view)
        otpView.setText("12")
        verify.findViewById<View>(R.id.btn_otp_submit).performClick()
        assertEquals(verify.getString(R.string.enter_valid_otp), otpView.error?.toString())

        val right = TestShop.otpFor("9811122233")
        // One more than the right code, wrapped and zero-padded to four digits: 0420 becomes 0421,
        // 9999 becomes 0000.
        otpView.setText(String.format("%04d", (right.toInt() + 1) % 10000))
        verify.findViewById<View>(R.id.btn_otp_submit).performClick()
        TestShop.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("The OTP is not correct", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        assertNull(shadowOf(verify).peekNextStartedActivity())
        assertFalse(verify.isFinishing)
        assertFalse(session.isUserAuthenticate())
    }

    @Test
    fun resendAfterSixtySecondsSendsLoginAgainAndRestartsTimer() {
        TestShop.startServer()
        val login = Robolectric.buildActivity(AuthenticateAccount::class.java).setup().get()
        val verify = openVerify(login, "9700011122")
        val resend = verify.findViewById<TextView>(R.id.tx_resend_otp)
        val timer = verify.findViewById<TextView>(R.id.tx_resend_otp_timer)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59))
        assertEquals(View.GONE, resend.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, resend.visibility)
        assertEquals(View.GONE, timer.visibility)

        resend.performClick()
        TestShop.waitFor { resend.visibility == View.GONE }
        // Two printed OTPs for the number: one from the first login and one from the resend.
        assertEquals(2, Regex("OTP for 9700011122: ").findAll(TestShop.log.toString()).count())
        assertEquals(View.VISIBLE, timer.visibility)
        assertEquals(verify.getString(R.string.otp_sent), ShadowToast.getTextOfLatestToast())
        // Still hidden 30 seconds after the resend, so the countdown started over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals(View.GONE, resend.visibility)

        verify.findViewById<EditText>(R.id.otp_view).setText(TestShop.otpFor("9700011122"))
        verify.findViewById<View>(R.id.btn_otp_submit).performClick()
        TestShop.waitFor { shadowOf(verify).peekNextStartedActivity() != null }
        assertTrue(session.isUserAuthenticate())
    }

    @Test
    fun policyLinksShowTheirOwnPages() {
        TestShop.startServer()
        val controller = Robolectric.buildActivity(AuthenticateAccount::class.java).setup()
        val login = controller.get()
        for ((link, title, text) in listOf(
            Triple(R.id.tx_privacy_policy, R.string.privacy_policy, "We never sell your data."),
            Triple(R.id.tx_terms_of_service, R.string.terms_of_service, "Prices include taxes.")
        )) {
            login.findViewById<View>(link).performClick()
            val cms = TestShop.follow(login)
            assertEquals(CMSPage::class.java, cms.javaClass)
            val web = shadowOf(cms.findViewById<WebView>(R.id.webView))
            TestShop.waitFor { web.lastLoadDataWithBaseURL != null }
            assertEquals(cms.getString(title), cms.findViewById<TextView>(R.id.tx_cms_tool_bar).text.toString())
            // the page goes in as HTML text, not as a data URL that a "#" would cut short
            assertTrue(web.lastLoadDataWithBaseURL.data, web.lastLoadDataWithBaseURL.data.contains(text))
            cms.onBackPressed()
            assertTrue(cms.isFinishing)
            // Back finishes the page; pausing and resuming the login screen brings it to the front
            // before the next link is tried.
            controller.pause().resume()
        }
    }

    @Test
    fun signOutFromDrawerAndAccountTabReturnsToLogin() {
        val entries = listOf<(MainActivity) -> Unit>(
            { main ->
                main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
                // Lets the drawer open and lay out, since findViewHolderForAdapterPosition returns
                // null for rows not yet bound.
                TestShop.waitFor { false }
                val rec = main.findViewById<RecyclerView>(R.id.rec_drawer_view)
                val last = rec.findViewHolderForAdapterPosition(rec.adapter!!.itemCount - 1)!!.itemView
                assertEquals(main.getString(R.string.logout), last.findViewById<TextView>(R.id.tv_drawer_name).text)
                last.performClick()
            },
            { main -> openAccountTab(main).performClick() }
        )
        for (entry in entries) {
            val main = TestShop.signIn("9600000001")
            entry(main)
            // Sign-out asks for confirmation before it goes ahead.
            confirmDialog()
            TestShop.waitFor { shadowOf(main).peekNextStartedActivity() != null }
            assertBackAtLogin(main)
        }
        // With the session cleared, a freshly started Splash must forward to login.
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        assertEquals(AuthenticateAccount::class.java, TestShop.follow(splash, 2000).javaClass)
    }

    @Test
    fun errorAnswerOnSignOutIsShownThenSignsOut() {
        val main = TestShop.signIn("9500000002")
        session.setAuthToken("no-longer-valid")
        openAccountTab(main).performClick()
        confirmDialog()
        TestShop.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        val alert = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("Your session has ended, please log in again", shadowOf(alert).message.toString())
        assertTrue(session.isUserAuthenticate())
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestShop.waitFor { false }
        assertBackAtLogin(main)
    }

    /**
     * Types the number on the login screen once the country codes have loaded, taps next and
     * returns the screen it opened.
     */
    private fun openVerify(login: Activity, mobile: String): Activity {
        TestShop.waitFor { login.findViewById<Spinner>(R.id.country_code_spinner).count > 1 }
        login.findViewById<EditText>(R.id.ed_phone_number).setText(mobile)
        login.findViewById<View>(R.id.btn_next).performClick()
        TestShop.waitFor { shadowOf(login).peekNextStartedActivity() != null }
        return TestShop.follow(login)
    }

    private fun openAccountTab(main: MainActivity): View {
        main.findViewById<View>(R.id.ll_account).performClick()
        // The logout view exists only once the account tab's content is in place, so it is looked
        // up after waiting.
        TestShop.waitFor { main.findViewById<View>(R.id.tv_logout) != null }
        return main.findViewById(R.id.tv_logout)
    }

    private fun confirmDialog() {
        // The confirmation is an AppCompat dialog, so it is read through ShadowDialog and cast; a
        // framework AlertDialog here would fail the cast.
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun assertBackAtLogin(main: Activity) {
        // nextStartedActivity removes the intent it returns, unlike the peek calls used elsewhere.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(AuthenticateAccount::class.java.name, intent.component!!.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.flags)
        assertFalse(session.isUserAuthenticate())
        assertEquals("", session.getAuthToken())
    }
}
