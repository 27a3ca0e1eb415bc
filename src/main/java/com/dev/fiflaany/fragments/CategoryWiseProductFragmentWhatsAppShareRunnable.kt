/*
 * Shares the fragment's HTML description as plain text with the app named by whatsAppPkg. If an
 * activity in that package can take the intent, it shows a toast and starts the share. One second
 * later it hides the "sharing" row and shows the "shared" row. If not, it shows a toast and closes
 * the share dialog if that dialog is open. Both paths then clear isWhatsAppShare, productName and
 * description, so the fragment must set description and whatsAppPkg before it runs this.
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

internal class CategoryWiseProductFragmentWhatsAppShareRunnable(private val fragment: CategoryWiseProductFragment) : Runnable {
    override fun run() {
        val whatsappIntent = Intent()
        whatsappIntent.action = Intent.ACTION_SEND
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // API 24 and above take the FROM_HTML_MODE_LEGACY flag. Older versions use the
            // one-argument form. The converted text follows a leading newline.
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, "\n" + Html.fromHtml(fragment.description, Html.FROM_HTML_MODE_LEGACY))
        } else {
            whatsappIntent.putExtra(Intent.EXTRA_TEXT, "\n" + Html.fromHtml(fragment.description))
        }
        whatsappIntent.type = "text/plain"
        // Limiting the intent to one package means resolveActivity returns null when that app
        // cannot handle it.
        whatsappIntent.setPackage(fragment.whatsAppPkg)

        // activity!! throws if the fragment is no longer attached when this runs.
        if (whatsappIntent.resolveActivity(fragment.activity!!.packageManager) != null) {
            Toast.makeText(fragment.activity, fragment.getString(R.string.sharing_description), Toast.LENGTH_SHORT).show()
            fragment.startActivity(whatsappIntent)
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

        // The intent has already copied the description, so clearing the fields here does not
        // affect the share that was started.
        fragment.isWhatsAppShare = false
        fragment.productName = ""
        fragment.description = ""
    }
}
