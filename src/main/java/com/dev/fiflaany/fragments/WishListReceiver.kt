/*
 * Turns the broadcast's product_id and wishlist flag into a WishList entry: an empty deleted_at
 * when the flag is set, otherwise the current time.
 */
package com.dev.fiflaany.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.dev.fiflaany.models.HomePageProductListModel

import java.text.SimpleDateFormat
import java.util.Date

class WishListReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent!=null) {
            // extras!! throws when the intent has no extras; missing keys read as 0 and false.
            val productId = intent.extras!!.getInt("product_id")
            val isWishlist = intent.extras!!.getBoolean("wishlist")

            val wishlist = HomePageProductListModel.WishList()
            wishlist.productId = productId
            if (isWishlist){
                wishlist.deleted_at = ""
            }else{
                val now = Date()
                // Formats local time as year-month-day and a 24-hour time, in the default locale
                // and time zone.
                val sdfDate =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                val strDate = sdfDate.format(now)
                wishlist.deleted_at = strDate
            }
        }

    }
}
