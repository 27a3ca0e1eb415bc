/*
 * Robolectric checks of where the app goes from its first screens: with a fresh local shop server,
 * the splash opens login when no session is stored and home when a user and the signed-in flag
 * are, and a full login-and-OTP sign-in ends on home.
 */
package com.dev.fiflaany

import androidx.test.core.app.ApplicationProvider
import com.dev.fiflaany.activities.AuthenticateAccount
import com.dev.fiflaany.activities.MainActivity
import com.dev.fiflaany.activities.Splash
import com.dev.fiflaany.utils.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun splashWithoutSessionOpensLogin() {
        TestShop.startServer()
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        assertEquals(AuthenticateAccount::class.java, TestShop.follow(splash, 2000).javaClass)
    }

    @Test
    fun splashWithSessionOpensHome() {
        TestShop.startServer()
        // startServer has just reset the SessionManager singleton, so this instance is new and the
        // splash built next reads the values set here.
        val session = SessionManager.getInstance(ApplicationProvider.getApplicationContext())
        session.setString("user", "{\"name\":\"Asha\",\"email\":\"asha@example.com\"}")
        session.setUserAuthenticate(true)
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        assertEquals(MainActivity::class.java, TestShop.follow(splash, 2000).javaClass)
    }

    @Test
    fun signInOpensHome() {
        val main = TestShop.signIn("9876543210")
        assertEquals(MainActivity::class.java, main.javaClass)
    }
}
