/*
 * Shares the fragment's details, rendered from HTML to plain text, with the app named by
 * whatsAppPkg. If that app resolves, it shows a sharing toast, starts the app and, one second
 * later, swaps in the shared layout. Otherwise it reports the app as not installed and dismisses
 * the share dialog if it is showing. In both cases it then clears isWhatsAppShare, productName and
 * description.
 */
package com.dev.fiflaany.fragments

import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.widget.Toast

import com.dev.fiflaany.R

internal class WhatsAppShareRunnable(
    private val fragment: ProductDescriptionCatalogFragment
    ) : Runnable {

    override fun run() {
        val share = Intent()
        share.action = Intent.ACTION_SEND
        // API 24 and above take a mode flag; older levels use the single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            share.putExtra(
                Intent.EXTRA_TEXT,
                "\n" + Html.fromHtml(fragment.details, Html.FROM_HTML_MODE_LEGACY)
            )
        } else {
            share.putExtra(
                Intent.EXTRA_TEXT,
                "\n" + Html.fromHtml(fragment.details)
            )
        }
        share.type = "text/plain"
        share.setPackage(fragment.whatsAppPkg)

        // setPackage limits resolution to that one app, so null means it is absent or cannot
        // handle plain text.
        if (share.resolveActivity(
                fragment.activity!!.packageManager
            ) != null
        ) {
            Toast.makeText(
                fragment.activity,
                fragment.getString(R.string.sharing_description),
                Toast.LENGTH_SHORT
            ).show()
            fragment.startActivity(share)
            Handler(Looper.getMainLooper()).postDelayed(
                SharedDescriptionRunnable(fragment),
                1000
            )

        } else {
            Toast.makeText(
                fragment.activity,
                fragment.getString(R.string.whatsapp_not_installed),
                Toast.LENGTH_SHORT
            ).show()

            if (fragment.whatsAppShareDialog != null)
                if (fragment.whatsAppShareDialog!!.isShowing)
                    fragment.whatsAppShareDialog!!.dismiss()
        }

        fragment.apply {
            isWhatsAppShare = false
            productName = ""
            description = ""
        }
    }
}
