/*
 * Does the same WhatsApp text share as the category runnable, but for HomeFragment. It turns the
 * fragment's HTML description into plain text and sends it to whatsAppPkg. If that package can
 * take the intent, it starts the share and swaps the sharing and shared rows one second later. If
 * not, it shows a toast and closes the open share dialog. Afterwards it always clears
 * isWhatsAppShare, productName and description.
 */
package com.dev.fiflaany.fragments

import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.view.View
import android.widget.Toast
import com.dev.fiflaany.R

internal class HomeFragmentWhatsAppShareRunnable(private val fragment: HomeFragment) : Runnable {
    override fun run() {
        val whatsappIntent = Intent()
        whatsappIntent.action = Intent.ACTION_SEND
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // API 24 and above use FROM_HTML_MODE_LEGACY. Older versions use the deprecated
            // one-argument fromHtml.
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, "\n" + Html.fromHtml(fragment.description, Html.FROM_HTML_MODE_LEGACY))
        } else {
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, "\n" + Html.fromHtml(fragment.description))
        }
        whatsappIntent.type = "text/plain"
        whatsappIntent.setPackage(fragment.whatsAppPkg)

        // A null result means no activity in whatsAppPkg handles ACTION_SEND text.
        if (whatsappIntent.resolveActivity(fragment.activity!!.packageManager) != null) {
            Toast.makeText(fragment.activity, fragment.getString(R.string.sharing_description), Toast.LENGTH_SHORT).show()
            fragment.startActivity(whatsappIntent)
            // The row swap is posted on the main looper so it runs on the UI thread after the
            // share activity has been launched.
            Handler(Looper.getMainLooper()).postDelayed({
                fragment.llSharingDescription.visibility = View.GONE
                fragment.llSharedDescription.visibility = View.VISIBLE
            }, 1000)
        } else {
            Toast.makeText(fragment.activity, fragment.getString(R.string.whatsapp_not_installed), Toast.LENGTH_SHORT).show()
            if (fragment.whatsAppShareDialog != null && fragment.whatsAppShareDialog!!.isShowing) {
                fragment.whatsAppShareDialog!!.dismiss()
            }
        }
        fragment.isWhatsAppShare = false
        fragment.productName = ""
        fragment.description = ""
    }
}
