/*
 * Robolectric tests that drive the shop app's account-related screens against the server run by
 * TestShop. Each test signs in with its own phone number through TestShop.signIn and then walks
 * MainActivity's Account tab, Help tab or drawer. Screens the app starts are read from
 * Robolectric's started-activity queue and built by `next`. Answers from the server arrive off the
 * main thread, so tests pair `TestShop.waitFor` with main-looper idling. Evidence that a request
 * was or wasn't sent is checked against `TestShop.log`. The helpers at the end lay out
 * RecyclerViews so their rows can be read, and wait out spinner lists that can be replaced late.
 */
package com.dev.fiflaany

import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.dev.fiflaany.activities.AddNewAddressActivity
import com.dev.fiflaany.activities.AddressListActivity
import com.dev.fiflaany.activities.ApplyCouponActivity
import com.dev.fiflaany.activities.AuthenticateAccount
import com.dev.fiflaany.activities.FaqDetailsActivity
import com.dev.fiflaany.activities.MainActivity
import com.dev.fiflaany.activities.MyOrderListActivity
import com.dev.fiflaany.activities.MyProfileActivity
import com.dev.fiflaany.activities.ProductDetailsActivity
import com.dev.fiflaany.activities.WishListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Account tab and drawer, profile, addresses, coupons, wishlist and help, against the shop-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    /**
     * Covers the Account tab's five links, its logout prompt, the drawer's six rows and their
     * icons, back-press handling on Home, and logout from the drawer.
     */
    @Test
    fun accountTabAndDrawerOpenTheirScreens() {
        val main = TestShop.signIn("9000000101")
        click(main, R.id.ll_account)
        // The Account tab is open at this point, so its version label is on screen.
        assertEquals("v1.0", text(main, R.id.tv_version))
        // `screens` and `links` are parallel lists: link i must start screen i. The drawer loop
        // below reuses `screens` in the same order.
        val screens = listOf(MyProfileActivity::class.java, AddressListActivity::class.java, MyOrderListActivity::class.java,
            WishListActivity::class.java, ApplyCouponActivity::class.java)
        val links = listOf(R.id.tv_my_profile, R.id.tv_my_addresses, R.id.tv_my_orders, R.id.tv_my_wishlist, R.id.tv_my_coupons)
        for (i in links.indices) {
            click(main, links[i])
            // `nextStartedActivity` removes the intent it returns, so each pass reads only the
            // screen that its own click started.
            assertEquals(screens[i].name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        // The negative button only dismisses the logout prompt, so the session stays signed in for
        // the drawer checks that follow.
        click(main, R.id.tv_logout)
        assertEquals(main.getString(R.string.logout_str), message(dialog()))
        press(DialogInterface.BUTTON_NEGATIVE)

        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // `drawerItems` forces a layout so that all six rows exist as child views before their
        // names and icons are read.
        val items = drawerItems(main)
        val names = listOf(R.string.my_profile, R.string.my_addresses, R.string.my_orders, R.string.my_wishlist,
            R.string.my_coupons, R.string.logout).map { main.getString(it) }
        val icons = listOf(R.drawable.ic_account_user, R.drawable.ic_location, R.drawable.ic_coupon, R.drawable.ic_wishlist,
            R.drawable.ic_coupon, R.drawable.ic_logout)
        assertEquals(names, items.map { it.text(R.id.tv_drawer_name) })
        // Robolectric's shadow records which resource each drawable was made from, so icons are
        // compared by resource id rather than by pixels.
        assertEquals(icons, items.map { shadowOf(it.findViewById<ImageView>(R.id.iv_drawer_icon).drawable).createdFromResId })
        // Only the first five rows open screens. Row 5 is logout and is tried last, because
        // confirming it signs the user out.
        for (i in 0 until 5) {
            openDrawer(main)
            drawerItems(main)[i].performClick()
            settle(main)
            // `settle` runs the drawer's close animation to its end, so the drawer must be shut by
            // the time the next screen is checked.
            assertFalse(drawer.isDrawerOpen(GravityCompat.START))
            assertEquals(screens[i].name, shadowOf(main).nextStartedActivity.component!!.className)
        }

        // Home: back closes the open drawer first; two backs within two seconds leave
        click(main, R.id.ll_home)
        // With the drawer open, the first back press must close it and must not count toward
        // leaving.
        openDrawer(main)
        main.onBackPressed()
        settle(main)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(main.isFinishing)
        // Waiting 2100 ms lets any two-second window lapse. Back at 94 arms a window, and after
        // another 2100 ms back at 96 only re-arms it (asserted at 97). Back at 98 comes at once,
        // inside the window, so the activity finishes.
        idle(2100)
        main.onBackPressed()
        idle(2100)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)

        openDrawer(main)
        // Row 5 is logout. Its confirm dialog is answered with the positive button.
        drawerItems(main)[5].performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        // `peekNextStartedActivity` leaves the intent in the queue, so the line after reads the
        // same intent once logout has started it.
        TestShop.waitFor { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(AuthenticateAccount::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /**
     * Two saves in a row must leave only the second set of values, both in the reopened form and
     * in a newly built MainActivity's drawer header.
     */
    @Test
    fun profileSavedTwiceShowsTheLastValuesOnTheNextOpen() {
        val main = TestShop.signIn("9000000102")
        click(main, R.id.ll_account)
        // `openProfile` returns only after the user's details have loaded; this is needed so the
        // typed values are not overwritten when those details arrive.
        var profile = openProfile(main, "9000000102")
        saveProfile(profile, "Asha", "asha@example.com", "1 Lake Road", "400001", "Ground floor", "27AAAAA0000A1Z5")
        saveProfile(profile, "Asha Rao", "asha.rao@example.com", "2 Hill Road", "411001", "Second floor", "27BBBBB1111B1Z6")
        // Finishing the profile lets the second `openProfile` build a new instance, which must
        // load the values from the server rather than keep the old fields.
        profile.finish()

        profile = openProfile(main, "9000000102")
        val shown = listOf(R.id.et_name, R.id.et_email_id, R.id.et_address, R.id.et_pincode, R.id.et_other_details, R.id.et_gst)
            .map { text(profile, it) }
        assertEquals(listOf("Asha Rao", "asha.rao@example.com", "2 Hill Road", "411001", "Second floor", "27BBBBB1111B1Z6"), shown)
        // A separate MainActivity is built here so its header is filled on creation and reflects
        // the profile as stored after the last save.
        val header = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            .findViewById<NavigationView>(R.id.navigation_view).getHeaderView(0)
        assertEquals("Asha Rao", header.text(R.id.tv_user_name))
        assertEquals("asha.rao@example.com", header.text(R.id.tv_user_email))
    }

    @Test
    fun profileRefusesBadFieldsWithoutSending() {
        // This test opens the profile through drawer row 0 rather than the Account tab, so it also
        // covers that route.
        val main = TestShop.signIn("9000000103")
        openDrawer(main)
        drawerItems(main)[0].performClick()
        val profile = next(main, MyProfileActivity::class.java).get()
        // The phone field filling in marks the user-details answer as loaded. Typing before that
        // could be overwritten.
        TestShop.waitFor { text(profile, R.id.et_phone_no) == "9000000103" }
        // Each case pairs four field values with the field expected to carry the error and the
        // message it should show: empty name, email with no domain, and pincode with a letter.
        val cases = listOf(
            listOf("", "a@example.com", "1 Road", "400001") to (R.id.et_name to R.string.enter_name),
            listOf("Asha", "asha@", "1 Road", "400001") to (R.id.et_email_id to R.string.enter_valid_email_id),
            listOf("Asha", "a@example.com", "1 Road", "40A001") to (R.id.et_pincode to R.string.enter_valid_pincode))
        for ((values, error) in cases) {
            listOf(R.id.et_name, R.id.et_email_id, R.id.et_address, R.id.et_pincode).forEachIndexed { i, id ->
                profile.findViewById<EditText>(id).apply { setText(values[i]); this.error = null }
            }
            click(profile, R.id.tv_save)
            assertEquals(profile.getString(error.second), profile.findViewById<EditText>(error.first).error.toString())
        }
        // After a short idle, the log must still hold no profile update, so each bad form was
        // refused before any request went out.
        idle(500)
        assertFalse(TestShop.log.toString().contains("updateProfile"))
    }

    @Test
    fun profileTellsWhenTheServerCannotBeReached() {
        val main = TestShop.signIn("9000000110")
        click(main, R.id.ll_account)
        val profile = openProfile(main, "9000000110")
        // The server is stopped only after `openProfile` has seen the details, so the form is
        // filled and only the save request fails.
        TestShop.server!!.stop()
        listOf(R.id.et_name to "Asha", R.id.et_email_id to "asha@example.com", R.id.et_address to "1 Lake Road", R.id.et_pincode to "400001")
            .forEach { (id, v) -> profile.findViewById<EditText>(id).setText(v) }
        // A dialog counts as new only if it is a different object from the one captured before the
        // click and has a message view. Comparing identity keeps an older dialog that is still the
        // latest from passing.
        val shown = { before: Dialog? -> ShadowDialog.getLatestDialog().let { it !== before && it?.findViewById<View>(android.R.id.message) != null } }
        var before = ShadowDialog.getLatestDialog()
        click(profile, R.id.tv_save)
        TestShop.waitFor { shown(before) }
        assertEquals("Something went wrong. Please try again.", message(dialog()))

        // opened again, the user's details can't be loaded either
        before = ShadowDialog.getLatestDialog()
        // `main` is still on the Account tab, so this link opens a second profile screen whose
        // load request fails.
        click(main, R.id.tv_my_profile)
        next(main, MyProfileActivity::class.java)
        TestShop.waitFor { shown(before) }
        assertEquals("Something went wrong. Please try again.", message(dialog()))
    }

    @Test
    fun addressesAddEditSetDefaultAndDelete() {
        val main = TestShop.signIn("9000000104")
        click(main, R.id.ll_account)
        click(main, R.id.tv_my_addresses)
        // The controller is kept rather than only the activity, so `reload` can pause and resume
        // this list to make it fetch again.
        val list = next(main, AddressListActivity::class.java)
        val screen = list.get()
        assertEquals("My Address", text(screen, R.id.tv_title))
        // The list is opened from the account screens, where its deliver-here action stays hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tv_deliver_here).visibility)
        TestShop.waitFor { screen.findViewById<View>(R.id.tv_no_address).visibility == View.VISIBLE }

        // The first address chooses country code +1. The second keeps the form's default code.
        addAddress(list, "Home one", "Rajasthan", "Jaipur", home = true, phone = "9876543210", code = "+1")
        val form = addAddress(list, "Office two", "Maharashtra", "Pune", home = false, phone = "9876501234")
        // `addAddress` returns the form even though it has finished, so its views can still be
        // read. The switch row shows on this second form.
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.ll_switch).visibility)
        // Both rows end with "302001" because `fillAddress` always types that pincode, whatever
        // city is chosen. India is the country the form picks.
        assertEquals(listOf("Jaipur, Rajasthan, India, 302001", "Pune, Maharashtra, India, 302001"),
            addresses(screen).map { it.text(R.id.tv_address_country) })
        // Only the first address saved is marked default.
        assertEquals(listOf(View.VISIBLE, View.GONE), defaults(screen))

        // edit the first: the form comes filled, its code, state and city chosen again from the stand-in's lists
        addresses(screen)[0].findViewById<View>(R.id.ll_edit_address).performClick()
        val edit = next(screen, AddNewAddressActivity::class.java).get()
        assertEquals("Home one", text(edit, R.id.et_name))
        // The city spinner is refilled from the server's lists, so the edit is only made once it
        // shows the saved city again.
        TestShop.waitFor { edit.findViewById<Spinner>(R.id.city_spinner).selectedItem?.toString() == "Jaipur" }
        // `quiet` lets any second list answer land first; a late reset of the spinners would
        // otherwise change the address being saved.
        quiet()
        edit.findViewById<EditText>(R.id.et_name).setText("Home first")
        click(edit, R.id.tv_confirm)
        TestShop.waitFor { edit.isFinishing }
        // Still 2 rows after the save means the edit replaced the address rather than adding
        // another.
        reload(list, 2)
        assertEquals("Home first", addresses(screen)[0].text(R.id.tv_name))
        // The shown number is the chosen code joined directly to the digits: "+1" and the typed
        // number.
        assertEquals("+19876543210", addresses(screen)[0].text(R.id.tv_mobile_no))

        // a holder of the second row rebound to the default first row selects nothing by itself
        val rv = screen.findViewById<RecyclerView>(R.id.rv_address_list)
        // A fresh holder is bound to row 1 and then to row 0, as when a holder is recycled. The
        // idle gives any click or request that the rebind might post a chance to run.
        val adapter = rv.adapter!! as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val holder = adapter.createViewHolder(rv, 0)
        adapter.bindViewHolder(holder, 1)
        adapter.bindViewHolder(holder, 0)
        idle()
        // The default marks are unchanged, so binding a holder does not by itself change the
        // default.
        assertEquals(listOf(View.VISIBLE, View.GONE), defaults(screen))

        // make the second the default, then delete the first after its confirm
        addresses(screen)[1].performClick()
        // The log line names the endpoint as the server records it. The status 200 shows the
        // default-change request was answered before the list is reloaded.
        TestShop.waitFor { TestShop.log.toString().contains("/api/defaulAddressSet 200") }
        reload(list, 2)
        assertEquals(listOf(View.GONE, View.VISIBLE), defaults(screen))
        // Row 0 is no longer the default after the change, so removing it brings up the confirm
        // dialog instead of being refused.
        addresses(screen)[0].findViewById<View>(R.id.ll_remove).performClick()
        assertEquals(screen.getString(R.string.delete_address_str), message(dialog()))
        press(DialogInterface.BUTTON_POSITIVE)
        TestShop.waitFor { addresses(screen).size == 1 }
        assertEquals("Office two", addresses(screen)[0].text(R.id.tv_name))
    }

    @Test
    fun addressFormChecksAndDefaultRefusal() {
        val main = TestShop.signIn("9000000105")
        click(main, R.id.ll_account)
        click(main, R.id.tv_my_addresses)
        val list = next(main, AddressListActivity::class.java)
        val screen = list.get()
        click(screen, R.id.ll_add_address)
        val form = next(screen, AddNewAddressActivity::class.java).get()
        // The form is filled with a five-digit phone, so confirm is refused from the first
        // attempt.
        fillAddress(form, "Asha", "Rajasthan", "Jaipur", home = true, phone = "12345")
        val phone = form.findViewById<EditText>(R.id.et_phone_no)
        // Both bad numbers are refused: one is too short and the other holds letters.
        for (bad in listOf("12345", "98765abc43")) {
            phone.setText(bad)
            phone.error = null
            click(form, R.id.tv_confirm)
            // The latest toast is passed as the assert's message, so a failure also shows any
            // toast the form raised.
            assertEquals(ShadowToast.getTextOfLatestToast(), form.getString(R.string.enter_valid_phone_number), phone.error?.toString())
        }
        // With no address type checked, confirm must complain about the type, while the leading
        // space in the phone number must not cause a refusal.
        form.findViewById<RadioButton>(R.id.rb_home).isChecked = false
        phone.setText(" 98765432")
        click(form, R.id.tv_confirm)
        assertEquals(form.getString(R.string.select_adress_type), ShadowToast.getTextOfLatestToast())
        form.findViewById<EditText>(R.id.et_landmark).setText("")
        click(form, R.id.tv_confirm)
        // The landmark is checked only after the type has been set; this line asserts the landmark
        // field's own error.
        assertEquals(form.getString(R.string.enter_landmark), form.findViewById<EditText>(R.id.et_landmark).error.toString())
        // None of the refused attempts reached the server's add endpoint.
        assertFalse(TestShop.log.toString().contains("addAddressDetails"))

        // an 8-digit number typed with spaces is taken, trimmed
        form.findViewById<EditText>(R.id.et_landmark).setText("Near the gate")
        // The office radio is checked directly here instead of clicking the office row, as
        // `fillAddress` does.
        form.findViewById<RadioButton>(R.id.rb_office).isChecked = true
        click(form, R.id.tv_confirm)
        TestShop.waitFor { form.isFinishing }
        reload(list, 1)
        val only = addresses(screen)[0]
        // The leading space is trimmed and, with no code chosen, "+91" is put in front: "
        // 98765432" is shown as "+9198765432".
        assertEquals("+9198765432", only.text(R.id.tv_mobile_no))

        // the only address, then the default one of two, can't be deleted; the other asks first
        only.findViewById<View>(R.id.ll_remove).performClick()
        // With a single address, which is also the default, remove shows the default-address toast
        // instead of a confirm dialog.
        assertEquals(screen.getString(R.string.default_address_str), ShadowToast.getTextOfLatestToast())
        addAddress(list, "Second", "Delhi", "New Delhi", home = true, phone = "9876543210")
        // The toast is reset so the next check can only see a toast raised by the second remove.
        ShadowToast.reset()
        val shown = ShadowDialog.getLatestDialog()
        addresses(screen)[0].findViewById<View>(R.id.ll_remove).performClick()
        assertEquals(screen.getString(R.string.default_address_str), ShadowToast.getTextOfLatestToast())
        // The latest dialog is the same object as before, so refusing the default address opened
        // no dialog.
        assertTrue(ShadowDialog.getLatestDialog() === shown)
        // Row 1 is the non-default second address, so removing it asks for confirmation.
        addresses(screen)[1].findViewById<View>(R.id.ll_remove).performClick()
        assertEquals(screen.getString(R.string.delete_address_str), message(dialog()))
    }

    @Test
    fun couponsListedWithTheirDates() {
        val main = TestShop.signIn("9000000106")
        openDrawer(main)
        drawerItems(main)[4].performClick()
        val coupons = next(main, ApplyCouponActivity::class.java).get()
        assertEquals("My Coupons", text(coupons, R.id.tv_title))
        assertEquals(View.GONE, coupons.findViewById<View>(R.id.ll_apply_coupon).visibility)
        // Rows come from a server answer, so the count is waited on before the rows are read.
        TestShop.waitFor { rows(coupons.findViewById(R.id.rv_coupons)).size == 3 }
        val rows = rows(coupons.findViewById(R.id.rv_coupons))
        // The discount cell puts the amount and "OFF" on two lines, and the message states the
        // coupon's minimum order amount.
        assertEquals(listOf("10%\nOFF", "Code: WELCOME10", "Minimum Order Amount should be 500 to avail coupon"),
            listOf(R.id.tv_discount, R.id.tv_code, R.id.tv_message).map { rows[0].text(it) })
        // Expiry dates are expected in the order the rows are listed, with the latest date first.
        assertEquals(listOf("Dec 31 2030", "Oct 31 2030", "Jun 30 2030"), rows.map { it.text(R.id.tv_expiry_date) })
        assertEquals(View.GONE, coupons.findViewById<View>(R.id.tv_no_data_found).visibility)
    }

    @Test
    fun wishlistFromHomeOpensRefreshesAndRemoves() {
        val main = TestShop.signIn("9000000107")
        val home = main.findViewById<RecyclerView>(R.id.rv_products_list)
        // Home's list also holds rows other than product cards, so only the rows with a wishlist
        // heart are counted.
        TestShop.waitFor { cards(home).size >= 2 }
        // Names are captured before any click, so later checks compare against the products as
        // they were listed.
        val saved = cards(home).take(2).map { it.text(R.id.tx_product_name) }
        cards(home)[0].findViewById<View>(R.id.ll_wishlist).performClick()
        TestShop.waitFor { ShadowToast.getTextOfLatestToast() == "Product saved in your WishList" }

        click(main, R.id.iv_wish_list)
        val wish = next(main, WishListActivity::class.java).get()
        val list = wish.findViewById<RecyclerView>(R.id.rv_wishlist)
        TestShop.waitFor { rows(list).size == 1 }
        assertEquals(saved[0], rows(list)[0].text(R.id.tx_product_name))
        rows(list)[0].performClick()
        // Tapping a wishlist row starts the product page from the wishlist screen, passing the
        // product's name in the "product_name" extra.
        val page = shadowOf(wish).nextStartedActivity
        assertEquals(ProductDetailsActivity::class.java.name, page.component!!.className)
        assertEquals(saved[0], page.getStringExtra("product_name"))

        // saved on Home meanwhile: the pull shows it
        ShadowToast.reset()
        cards(home)[1].findViewById<View>(R.id.ll_wishlist).performClick()
        TestShop.waitFor { ShadowToast.getTextOfLatestToast() != null }
        // The pull-to-refresh is what makes the wishlist fetch again and show the second product.
        TestShop.pull(wish.findViewById(R.id.swipe_to_refresh))
        TestShop.waitFor { rows(list).size == 2 }

        // Row 0 is removed twice because the list shifts up after each removal.
        for (i in 0 until 2) {
            ShadowToast.reset()
            rows(list)[0].findViewById<View>(R.id.ll_wishlist).performClick()
            TestShop.waitFor { ShadowToast.getTextOfLatestToast() == "Product removed from your Wishlist" }
        }
        assertEquals(View.VISIBLE, wish.findViewById<View>(R.id.ll_empty_cart).visibility)
        // Home's cards must show the unselected heart again after the wishlist removals.
        for (card in cards(home).take(2)) {
            val heart = card.findViewById<ImageView>(R.id.iv_product_book_mark).drawable
            assertEquals(R.drawable.ic_wishlist_un_selected, shadowOf(heart).createdFromResId)
        }
        // Shop now only closes the wishlist screen.
        click(wish, R.id.btn_shop_now)
        assertTrue(wish.isFinishing)
    }

    @Test
    fun emptyWishlistShowsItsEmptyState() {
        val main = TestShop.signIn("9000000108")
        openDrawer(main)
        drawerItems(main)[3].performClick()
        val wish = next(main, WishListActivity::class.java).get()
        // The empty state is checked only after the progress bar is gone, since it is decided by
        // the loaded answer.
        TestShop.waitFor { wish.findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        assertEquals(View.VISIBLE, wish.findViewById<View>(R.id.ll_empty_cart).visibility)
        assertEquals(View.GONE, wish.findViewById<View>(R.id.rv_wishlist).visibility)
        click(wish, R.id.btn_shop_now)
        assertTrue(wish.isFinishing)
    }

    @Test
    fun helpShowsContactsAndFaq() {
        val main = TestShop.signIn("9000000109")
        click(main, R.id.ll_help)
        // Contact details come from the server, so they are read only once the address has filled
        // in.
        TestShop.waitFor { text(main, R.id.tv_address).isNotEmpty() }
        assertEquals("support@shop.example", text(main, R.id.tv_email))
        assertEquals("12 Market Road, Jaipur, Rajasthan 302001", text(main, R.id.tv_address))
        click(main, R.id.ll_call)
        val dial = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The dial intent only pre-fills the number and doesn't place a call.
        assertEquals(Uri.parse("tel://+919876543210"), dial.data)
        click(main, R.id.ll_email)
        // Tapping email copies the address to the clipboard rather than starting an intent.
        val clip = (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("support@shop.example", clip.getItemAt(0).text.toString())
        click(main, R.id.ll_address)
        val map = shadowOf(main).nextStartedActivity
        // The navigation intent takes the shown address text as its query and is pinned to the
        // Google Maps package.
        assertEquals(Uri.parse("google.navigation:q=12 Market Road, Jaipur, Rajasthan 302001"), map.data)
        assertEquals("com.google.android.apps.maps", map.`package`)
        click(main, R.id.ll_whatsapp)
        val chat = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, chat.action)
        assertEquals("+919876543210", text(main, R.id.tv_whatsapp))
        // The chat link is built from the shown number with its leading plus removed.
        assertEquals(Uri.parse("https://wa.me/919876543210"), chat.data)

        click(main, R.id.ll_faq)
        // The FAQ section becomes visible at once, while its four rows load from the server.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_item_faq).visibility)
        TestShop.waitFor { rows(main.findViewById(R.id.rv_faq)).size == 4 }
        val faq = rows(main.findViewById(R.id.rv_faq))[0]
        val answer = faq.findViewById<TextView>(R.id.tv_faq_description)
        assertEquals("How do I place an order?", faq.text(R.id.tv_faq_title))
        // Answers start collapsed. Tapping the title toggles the answer each time.
        assertEquals(View.GONE, answer.visibility)
        faq.findViewById<View>(R.id.ll_faq_title).performClick()
        assertEquals(View.VISIBLE, answer.visibility)
        assertTrue(answer.text.toString().contains("tap Add to cart and go to checkout"))
        faq.findViewById<View>(R.id.ll_faq_title).performClick()
        assertEquals(View.GONE, answer.visibility)

        // an open row reused for another question shows that one closed, with the expand icon
        faq.findViewById<View>(R.id.ll_faq_title).performClick()
        val rv = main.findViewById<RecyclerView>(R.id.rv_faq)
        (rv.adapter!! as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(rv.getChildViewHolder(faq), 1)
        assertEquals(ContextCompat.getDrawable(main, R.drawable.ic_expand)!!.constantState,
            faq.findViewById<ImageView>(R.id.iv_expand_collapse).drawable.constantState)
        assertEquals(View.GONE, answer.visibility)

        // FaqDetailsActivity: nothing in the app starts it; opened here with its "title" extra
        val details = Robolectric.buildActivity(FaqDetailsActivity::class.java,
            Intent(main, FaqDetailsActivity::class.java).putExtra("title", "FAQ")).setup().get()
        // The screen's title is taken from the "title" extra.
        assertEquals("FAQ", text(details, R.id.tv_title))
        val sections = details.findViewById<android.view.ViewGroup>(R.id.ll_faq_details_dynamic)
        assertEquals(listOf(details.getString(R.string.understanding_and_reselling), details.getString(R.string.share_products)),
            (0 until sections.childCount).map { sections.getChildAt(it).text(R.id.tv_faq_main_title) })
        val question = sections.getChildAt(1).findViewById<android.view.ViewGroup>(R.id.ll_faq_title_list).getChildAt(0)
            .findViewById<TextView>(R.id.tv_faq_list_title)
        question.performClick()
        // Tapping a question swaps the section list for a detail panel that repeats the question.
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.ll_faq_title_Details).visibility)
        assertEquals(question.text.toString(), text(details, R.id.tv_title_question))
        val white = ContextCompat.getColor(details, R.color.white)
        click(details, R.id.tv_yes_thanks)
        // The pressed feedback button turns white. Pressing the other one restores the first to
        // the primary color.
        assertEquals(white, details.findViewById<TextView>(R.id.tv_yes_thanks).currentTextColor)
        click(details, R.id.tv_not_really)
        assertEquals(white, details.findViewById<TextView>(R.id.tv_not_really).currentTextColor)
        assertEquals(ContextCompat.getColor(details, R.color.colorPrimary), details.findViewById<TextView>(R.id.tv_yes_thanks).currentTextColor)
        // Back from the question detail returns to the sections and does not finish the activity.
        details.onBackPressed()
        assertEquals(View.VISIBLE, sections.visibility)
        assertFalse(details.isFinishing)
    }

    @Test
    fun helpLeftBeforeItsAnswersShowsThemOnReturn() {
        val main = TestShop.signIn("9000000110")
        main.findViewById<View>(R.id.ll_help).performClick()
        // Running pending fragment transactions makes each tab switch happen right away, so
        // Account replaces Help before any answer can arrive.
        main.supportFragmentManager.executePendingTransactions()
        main.findViewById<View>(R.id.ll_account).performClick()
        main.supportFragmentManager.executePendingTransactions()
        // Both Help requests must have been served exactly once before the tab is left.
        TestShop.waitFor { served("faqList") == 1 && served("websiteInformation") == 1 }
        // The real-time sleep lets answers still in flight come back while Help is hidden, and the
        // idle runs whatever they posted to the main thread.
        Thread.sleep(500)
        idle()
        // Back returns to Help; the row count must still be four, so reloading did not add
        // duplicate FAQ rows.
        main.onBackPressed()
        TestShop.waitFor { text(main, R.id.tv_address).isNotEmpty() && rows(main.findViewById(R.id.rv_faq)).size == 4 }
        assertEquals("support@shop.example", text(main, R.id.tv_email))
        assertEquals(4, rows(main.findViewById(R.id.rv_faq)).size)
    }

    // ---- helpers ----

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Reads a text view of [a] as a plain string.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** How many times the stand-in answered [call]. */
    private fun served(call: String) = TestShop.log.toString().lines().count { it.startsWith("GET /api/$call ") }

    /**
     * Reads a text view inside this row as a plain string.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The idle after the click runs anything that the click posted to the main looper, such as a
     * fragment switch or a started activity.
     */
    private fun click(a: Activity, id: Int) {
        a.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Returns the most recently shown dialog, which may be stale if nothing new opened since.
     */
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Reads the message line of an alert dialog.
     */
    private fun message(d: Dialog) = d.findViewById<TextView>(android.R.id.message).text.toString()

    /** Presses a button of the latest dialog (AppCompat's or the framework's). */
    private fun press(which: Int) {
        // Dialogs from AppCompat and from the framework are separate classes with the same
        // `getButton`, so the type is checked before the button is fetched.
        val d = dialog()
        (if (d is AlertDialog) d.getButton(which) else (d as android.app.AlertDialog).getButton(which)).performClick()
        idle()
    }

    /** Lays [rv] out on a tall screen, so every row is bound, and returns its rows. */
    private fun rows(rv: RecyclerView): List<View> {
        // Exact 1080 × 20000 specs make every row fit on screen, so none are left unbound or
        // recycled before they are read.
        rv.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    /** Home's product cards (the rows with a heart). */
    private fun cards(home: RecyclerView) = rows(home).filter { it.findViewById<View>(R.id.ll_wishlist) != null }

    /** Builds the activity [from] started, checking it is [cls]. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): ActivityController<T> {
        // Reading the intent also removes it from the queue, so each started screen can be built
        // only once.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** Lets the drawer's slide run to its end (the frame that ends it is drawn by hand). */
    private fun settle(main: Activity) {
        // Idling 1000 ms runs the drawer's slide. `computeScroll` is called by hand for the final
        // frame, and the last idle runs the open or close callbacks.
        idle(1000)
        main.findViewById<DrawerLayout>(R.id.drawer_layout).computeScroll()
        idle()
    }

    /** Opens the drawer with the toolbar's toggle. */
    private fun openDrawer(main: MainActivity) {
        // The toggle is the toolbar's only ImageButton child, found by type since it has no id of
        // its own.
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        settle(main)
        assertTrue(main.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START))
    }

    /** Opens the profile from the Account tab; userDetails has come when the phone shows without its code. */
    private fun openProfile(main: MainActivity, mobile: String): Activity {
        // Expects the Account tab to be showing, since the profile link lives there.
        click(main, R.id.tv_my_profile)
        val profile = next(main, MyProfileActivity::class.java).get()
        TestShop.waitFor { text(profile, R.id.et_phone_no) == mobile }
        return profile
    }

    /**
     * Values go to name, email, address, pincode, other details and GST in that order. The success
     * dialog is confirmed so the next save starts with no dialog open.
     */
    private fun saveProfile(profile: Activity, vararg values: String) {
        listOf(R.id.et_name, R.id.et_email_id, R.id.et_address, R.id.et_pincode, R.id.et_other_details, R.id.et_gst)
            .forEachIndexed { i, id -> profile.findViewById<EditText>(id).setText(values[i]) }
        val before = ShadowDialog.getLatestDialog()
        click(profile, R.id.tv_save)
        // Only a dialog newer than `before` that has a message view counts, so the previous save's
        // dialog cannot pass for this one.
        TestShop.waitFor { ShadowDialog.getLatestDialog().let { it !== before && it?.findViewById<View>(android.R.id.message) != null } }
        assertEquals("Your profile is saved", message(dialog()))
        press(DialogInterface.BUTTON_POSITIVE)
    }

    /** Fills the new-address form: India is the form's own pick, then [state] and [city], and the phone's [code] if given. */
    private fun fillAddress(form: Activity, name: String, state: String, city: String, home: Boolean, phone: String,
                            code: String? = null) {
        // The code is chosen first; when [code] is null the form's default stays, which shows as
        // "+91".
        if (code != null) choose(form.findViewById(R.id.country_code_spinner), code)
        val states = form.findViewById<Spinner>(R.id.state_spinner)
        val cities = form.findViewById<Spinner>(R.id.city_spinner)
        // Choosing a state can reload the city list, and a late answer can reset either spinner,
        // so the pair is chosen again up to three times until both hold.
        for (attempt in 0 until 3) {
            choose(states, state)
            choose(cities, city)
            if (states.selectedItem.toString() == state && cities.selectedItem.toString() == city) break
        }
        // If three tries did not settle the spinners, the test fails here rather than saving the
        // wrong place.
        assertEquals(listOf(state, city), listOf(states.selectedItem.toString(), cities.selectedItem.toString()))
        mapOf(R.id.et_name to name, R.id.et_address to "12 Main Street", R.id.et_landmark to "Near the park",
            R.id.et_pincode to "302001", R.id.et_phone_no to phone).forEach { (id, v) -> form.findViewById<EditText>(id).setText(v) }
        // The home and office rows are clicked, not their radio buttons, so the form's own handler
        // sets the type.
        form.findViewById<View>(if (home) R.id.ll_home else R.id.ll_office).performClick()
    }

    /** Lets late answers land: frames run and about a second passes. */
    private fun quiet() {
        // The real-time sleeps let answers from background threads arrive, and each idle then runs
        // the main-thread work they posted, about 1.3 s of looper time in all.
        idle(500)
        for (n in 0 until 8) {
            Thread.sleep(100)
            idle(100)
        }
    }

    /** Picks [item] once its list has come; again if a late second answer (the form may ask twice) reset the list. */
    private fun choose(spinner: Spinner, item: String) {
        // If the adapter is a different object after `quiet`, a second answer replaced the list
        // and cleared the choice, so it is picked again, up to three times.
        for (attempt in 0 until 3) {
            TestShop.waitFor { (0 until spinner.count).any { spinner.getItemAtPosition(it).toString() == item } }
            spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it).toString() == item })
            val list = spinner.adapter
            quiet()
            if (spinner.adapter === list) break
        }
    }

    /** Adds an address from the list screen and comes back to the reloaded list. */
    private fun addAddress(list: ActivityController<AddressListActivity>, name: String, state: String, city: String,
                           home: Boolean, phone: String, code: String? = null): Activity {
        val before = addresses(list.get()).size
        click(list.get(), R.id.ll_add_address)
        val form = next(list.get(), AddNewAddressActivity::class.java).get()
        fillAddress(form, name, state, city, home, phone, code)
        click(form, R.id.tv_confirm)
        TestShop.waitFor { form.isFinishing }
        reload(list, before + 1)
        return form
    }

    /** Returns to the list (onResume reloads it); the answer must hold [size] rows. */
    private fun reload(list: ActivityController<AddressListActivity>, size: Int) {
        // Pausing and resuming calls onResume, which fetches the list again.
        list.pause().resume()
        // A hidden progress bar marks the reload as finished before rows are counted.
        TestShop.waitFor { list.get().findViewById<View>(R.id.progress_bar).visibility == View.GONE }
        assertEquals(size, addresses(list.get()).size)
    }

    /**
     * Rows of the address list, laid out so all are bound.
     */
    private fun addresses(screen: Activity) = rows(screen.findViewById(R.id.rv_address_list))

    /**
     * Drawer rows, in the order the menu lists them.
     */
    private fun drawerItems(main: Activity) = rows(main.findViewById(R.id.rec_drawer_view))

    /**
     * One visibility per address row: VISIBLE marks the default address and GONE the others.
     */
    private fun defaults(screen: Activity) =
        addresses(screen).map { it.findViewById<View>(R.id.tv_default).visibility }
}
