/*
 * On click, copies the response's returnText into a Bundle and shows it in a
 * ReturnPolicyPopUpBottomSheet through the fragment's fragment manager.
 */
package com.dev.fiflaany.fragments

import android.os.Bundle
import android.view.View

import org.json.JSONObject

internal class ReturnPolicyClickListener(
    private val fragment: ProductDescriptionCatalogFragment,
    private val responseData: JSONObject
) : View.OnClickListener {

    override fun onClick(v: View) {

        // getString throws JSONException when returnText is absent from the response.
        val returnPolicy = Bundle().apply {
            putString(
                "returnText",
                this@ReturnPolicyClickListener.responseData.getString("returnText")
            )
        }

        ReturnPolicyPopUpBottomSheet().apply {
            arguments = returnPolicy
            // The !! throws if the fragment has no fragment manager, for example when it is
            // detached.
            show(fragment.fragmentManager!!, tag)
        }
    }
}
