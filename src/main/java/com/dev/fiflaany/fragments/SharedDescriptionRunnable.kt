/*
 * Hides the fragment's sharing-in-progress layout and shows the shared layout;
 * WhatsAppShareRunnable posts it one second after starting the share.
 */
package com.dev.fiflaany.fragments

import android.view.View

internal class SharedDescriptionRunnable(
    private val fragment: ProductDescriptionCatalogFragment
    ) : Runnable {

    override fun run() {
        fragment.apply {
            llSharingDescription.visibility = View.GONE
            llSharedDescription.visibility = View.VISIBLE
        }
    }
}
