/*
 * Shows the failed-order screen. Its try-again button opens MainActivity, and finishAffinity
 * closes this screen together with the activities below it in the task.
 */
package com.dev.fiflaany.activities

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import com.dev.fiflaany.R

class OrderFailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_fail)


        findViewById<AppCompatTextView>(R.id.btn_try_again).setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finishAffinity()
        }
    }
}
