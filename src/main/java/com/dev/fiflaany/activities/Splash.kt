/*
 * Shows the splash layout, then after a delay opens MainActivity if SessionManager reports an
 * authenticated user and AuthenticateAccount otherwise. The check happens once in onCreate, before
 * the delay starts. Each branch finishes the splash after starting the next screen, so back
 * navigation does not return to it.
 */
package com.dev.fiflaany.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.dev.fiflaany.R
import com.dev.fiflaany.utils.SessionManager

class Splash : AppCompatActivity() {
    lateinit var context: Context
    lateinit var sessionManager: SessionManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        context = this
        sessionManager = SessionManager.getInstance(context)!!
        if (sessionManager.isUserAuthenticate()) {
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                val intent = Intent(context, MainActivity::class.java)
                startActivity(intent)
                finish()
            }, 1500)
        } else {
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
                val intent = Intent(context, AuthenticateAccount::class.java)
                startActivity(intent)
                finish()
            }, 1500)
        }
    }
}
