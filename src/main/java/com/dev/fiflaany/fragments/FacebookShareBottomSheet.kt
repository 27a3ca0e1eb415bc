/*
 * A bottom sheet that shows a product name and offers to send a list of image URIs to Facebook or
 * Messenger. onCreateView binds the views. onActivityCreated, which runs after it, reads the
 * arguments and sets up the click handlers. Each handler checks through Utils that its target
 * package is installed. If so, it calls postData with that package, which sends every URI in one
 * ACTION_SEND_MULTIPLE intent. If not, it shows a toast for that app.
 */
package com.dev.fiflaany.fragments

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.dev.fiflaany.R
import com.dev.fiflaany.utils.Utils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class FacebookShareBottomSheet: BottomSheetDialogFragment() {

    lateinit var llFacebook: LinearLayout
    lateinit var llMessenger: LinearLayout
    lateinit var tvProductName: TextView

    /**
     * Holds the images to share. It stays empty unless the arguments replace it.
     */
    private var imageUriArray: ArrayList<Uri> = ArrayList()
    private var productName = ""

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.facebook_share_bottom_sheet, container, false)

        llFacebook = view.findViewById(R.id.ll_facebook)
        llMessenger = view.findViewById(R.id.ll_messenger)
        tvProductName = view.findViewById(R.id.tv_product_name)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val bundle = arguments
        // With no arguments, the empty list and blank name stay, and sharing sends no images.
        if (bundle != null) {
            // The !! throws if the arguments bundle has no "imageUriArray" list.
            imageUriArray = bundle.getParcelableArrayList("imageUriArray")!!
            // A missing "product_name" becomes the text "null" through toString on a null String.
            productName = bundle.getString("product_name").toString()
        }

        tvProductName.text = productName

        llFacebook.setOnClickListener {
            if (Utils.isAppInstalledOrNot(context, "com.facebook.katana")) {
                postData("com.facebook.katana")
            } else {
                Toast.makeText(activity, getString(R.string.text_facebook_not_installed), Toast.LENGTH_SHORT).show()
            }
        }

        llMessenger.setOnClickListener {
            if (Utils.isAppInstalledOrNot(context, "com.facebook.orca")) {
                postData("com.facebook.orca")
            } else {
                Toast.makeText(activity, getString(R.string.text_messenger_not_installed), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * The click handlers call this only after Utils.isAppInstalledOrNot returns true for the same
     * package.
     */
    fun postData(packageName: String) {
        val waIntent = Intent()
        waIntent.action = Intent.ACTION_SEND_MULTIPLE
        waIntent.type = "image/*"
        waIntent.setPackage(packageName)
        waIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        // Grants the receiving app read access to the content URIs in EXTRA_STREAM so it can open
        // the images.
        waIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        waIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriArray)
        startActivity(waIntent)
    }

}
