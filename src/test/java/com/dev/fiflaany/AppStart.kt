package com.dev.fiflaany

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dev.fiflaany.activities.Splash
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start, run from the README: launches the launcher activity Splash under Robolectric
 * against the shop-server stand-in (started here unless -Dshop.server.url names a running one),
 * waits out the splash, then reports the screen it reached and writes it to target/start-screen.png.
 * Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val server = TestShop.startServer()
        try {
            val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
            val screen = TestShop.follow(splash, 2000)
            TestShop.waitFor { false }
            println("Screen reached: " + screen.javaClass.name)
            texts(screen.window.decorView).forEach { println("  text: $it") }
            val png = File("target/start-screen.png")
            draw(screen, png)
            println("Screenshot: " + png.absolutePath)
        } finally {
            server?.stop()
        }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf((view.text ?: view.hint ?: "").toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun draw(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
