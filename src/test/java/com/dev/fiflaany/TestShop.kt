package com.dev.fiflaany

import android.app.Activity
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration

/** Test helpers: the shop-server stand-in, following started activities, waiting for answers. */
object TestShop {
    val log = ByteArrayOutputStream()
    var server: ShopServer? = null

    /** Starts the stand-in on a free loopback port and points the app at it; null when -Dshop.server.url names one already. */
    fun startServer(): ShopServer? {
        if (System.getProperty("shop.server.url") != null && server == null) return null
        log.reset()
        val out = PrintStream(object : java.io.OutputStream() {
            override fun write(b: Int) { log.write(b); System.out.write(b) }
        }, true)
        return ShopServer.start(0, out).also {
            server = it
            System.setProperty("shop.server.url", it.baseUrl())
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

    /** Lets network answers arrive on the main looper until [done] holds (or about 5 s pass). */
    fun waitFor(done: () -> Boolean) {
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(100)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
