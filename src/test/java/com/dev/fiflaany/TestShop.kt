package com.dev.fiflaany

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.widget.EditText
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dev.fiflaany.activities.AuthenticateAccount
import com.dev.fiflaany.activities.MainActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.time.Duration

/** Test helpers: the shop-server stand-in, following started activities, waiting for answers. */
object TestShop {
    val log = ByteArrayOutputStream()
    var server: ShopServer? = null

    /** Starts the stand-in on a free loopback port and points the app at it; null when -Dshop.server.url names one already. */
    fun startServer(): ShopServer? {
        // SessionManager keeps its first instance for the process; each test starts with a fresh one
        com.dev.fiflaany.utils.SessionManager::class.java.getDeclaredField("sessionManager")
            .apply { isAccessible = true }.set(null, null)
        // so does LocalBroadcastManager, with the receivers of earlier tests' activities
        androidx.localbroadcastmanager.content.LocalBroadcastManager::class.java.getDeclaredField("mInstance")
            .apply { isAccessible = true }.set(null, null)
        if (System.getProperty("shop.server.url") != null && System.getProperty("shop.server.ours") == null) return null
        server?.stop()
        log.reset()
        val out = PrintStream(object : java.io.OutputStream() {
            override fun write(b: Int) { log.write(b); System.out.write(b) }
        }, true)
        return ShopServer.start(0, out).also {
            server = it
            System.setProperty("shop.server.url", it.baseUrl())
            System.setProperty("shop.server.ours", "true")
        }
    }

    /** The OTP the stand-in printed for this mobile, read as a user reads it. */
    fun otpFor(mobile: String): String =
        Regex("OTP for $mobile: (\\d{4})").findAll(log.toString()).last().groupValues[1]

    /** Runs the main looper for [ms] of clock time, then builds the activity that [from] started. */
    fun follow(from: Activity, ms: Long = 0): Activity {
        if (ms > 0) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        val intent = shadowOf(from).nextStartedActivity
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Signs [mobile] in through the app's own login and OTP screens; returns the MainActivity it opens. */
    fun signIn(mobile: String): MainActivity {
        startServer()
        val login = Robolectric.buildActivity(AuthenticateAccount::class.java).setup().get()
        waitFor { login.findViewById<android.widget.Spinner>(R.id.country_code_spinner).count > 1 }
        login.findViewById<EditText>(R.id.ed_phone_number).setText(mobile)
        login.findViewById<android.view.View>(R.id.btn_next).performClick()
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        val verify = follow(login)
        verify.findViewById<EditText>(R.id.otp_view).setText(otpFor(mobile))
        verify.findViewById<android.view.View>(R.id.btn_otp_submit).performClick()
        waitFor { shadowOf(verify).peekNextStartedActivity() != null }
        return follow(verify) as MainActivity
    }

    /** A pull to refresh: calls the listener a released pull ends in (its release animation does not end under Robolectric). */
    fun pull(layout: SwipeRefreshLayout) {
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Registers a [TestMediaStore] as the device's media store and returns it. */
    fun mediaStore(): TestMediaStore = Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)

    /** Lets network answers arrive on the main looper until [done] holds (or about 5 s pass). */
    fun waitFor(done: () -> Boolean) {
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (runCatching(done).getOrDefault(false)) return // a list mid-update may throw: not yet
            Thread.sleep(100)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** Stands in, in tests, for the device's media store: each inserted row is kept, and its picture as a file whose path it answers. */
class TestMediaStore : ContentProvider() {
    val rows = ArrayList<ContentValues>()
    private fun file(uri: Uri) = File(context!!.cacheDir, "media-" + uri.lastPathSegment + ".jpg")
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        rows.add(values!!)
        return Uri.withAppendedPath(uri, rows.size.toString()).also {
            shadowOf(context!!.contentResolver).registerOutputStreamSupplier(it) { file(it).outputStream() }
        }
    }
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?) =
        MatrixCursor(arrayOf(MediaStore.Images.Media.DATA)).apply { addRow(arrayOf(file(uri).path)) }
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 1
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun getType(uri: Uri) = "image/jpeg"
}
