/*
 * Confirms a placed order by showing the id from the orderId extra after the text_order_id label.
 * The view-order button and Back each start a new screen and then call finishAffinity, so the
 * activities beneath this one in the task are closed and Back cannot return here.
 */
package com.dev.fiflaany.activities

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView

import com.dev.fiflaany.R

class OrderPlaceSuccessActivity : AppCompatActivity() {
    var orderId: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_place_success)

        orderId=intent.getStringExtra("orderId").toString()

        findViewById<AppCompatTextView>(R.id.tv_order_id).text=getString(R.string.text_order_id)+orderId
        findViewById<AppCompatTextView>(R.id.tv_view_order).setOnClickListener {
            // The order list becomes the new base screen, and its onResume loads page 1.
            val intent = Intent(this, MyOrderListActivity::class.java)
            startActivity(intent)
            finishAffinity()
        }
    }

    override fun onBackPressed() {
        startActivity(Intent(this, MainActivity::class.java))
        finishAffinity()

    }
}
