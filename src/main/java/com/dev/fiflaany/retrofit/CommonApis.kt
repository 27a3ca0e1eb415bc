/*
 * Toggles a product in the server-side wishlist and reports the outcome to the user and,
 * optionally, to other screens. The method checks connectivity, builds an authenticated Retrofit
 * service, posts the product id, and reads the resulting state from response_data.wishlist in the
 * asynchronous callback. A local broadcast with action addRemoveWishList carries product_id and a
 * boolean wishlist so listeners can update their views. A toast confirms the change, HTTP errors
 * go to an alert dialog, and call failures are only logged.
 */
package com.dev.fiflaany.retrofit

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dev.fiflaany.R
import com.dev.fiflaany.utils.SessionManager
import com.dev.fiflaany.utils.Utils
import com.google.gson.JsonObject
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommonApis {
    /**
     * One endpoint both adds and removes, and the client learns which happened only from the
     * wishlist object in the reply. isBroadCast controls only the local broadcast, so a toast
     * appears whenever the reply contains response_data.wishlist, whatever this flag is.
     */
    fun addRemoveFromWishList(context: Context, productId: Int, isBroadCast: Boolean) {
        if (Utils.isNetworkAvailable(context)) {
            // SessionManager.getInstance must return non-null here, or the !! throws before any
            // request is made.
            val service = RetrofitExtra.getRetroAuthInstance(SessionManager.getInstance(context)!!.getAuthToken()).create(
                RetrofitService::class.java
            )
            val jsonObject = JsonObject()
            // The request body is a single property, e.g. {"productId": 42}.
            jsonObject.addProperty("productId", productId)
            service.addRemoveFromWishList(jsonObject)
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                    ) {
                        Log.e("CommonApis", "addRemoveFromWishList : onResponse: ")
                        // Retrofit leaves body null for unsuccessful status codes, and errorBody
                        // holds the reply instead. If both are null, nothing is shown.
                        if (response.body() != null) {
                            // Re-parses the Gson tree from its JSON text into an org.json
                            // JSONObject, the type that Utils.contains and the getters below work
                            // on.
                            val responseObject = JSONObject(response.body().toString())
                            if (Utils.contains(responseObject, "response_data")) {
                                val response_data = responseObject.getJSONObject("response_data")
                                if (Utils.contains(response_data, "wishlist")) {
                                    val wishlistObject = response_data.getJSONObject("wishlist")
                                    // An empty "deleted_at" means the product is now in the wishlist
                                    if (Utils.contains(wishlistObject, "deleted_at")) {
                                        // For example, {"deleted_at": ""} counts as added and
                                        // broadcasts wishlist=true, while any non-empty deleted_at
                                        // counts as removed and broadcasts wishlist=false.
                                        if (TextUtils.isEmpty(
                                                wishlistObject.getString(
                                                    "deleted_at"
                                                )
                                            )
                                        ) {

                                            // LocalBroadcastManager delivers only within this
                                            // app's process, to receivers registered for the
                                            // addRemoveWishList action.
                                            if (isBroadCast) {
                                                val intent =
                                                    Intent("addRemoveWishList")
                                                intent.putExtra("product_id", productId)
                                                intent.putExtra("wishlist", true)
                                                LocalBroadcastManager.getInstance(context)
                                                    .sendBroadcast(intent)
                                            }


                                            Toast.makeText(
                                                context,
                                                "Product saved in your WishList",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        } else {
                                            if (isBroadCast) {
                                                val intent =
                                                    Intent("addRemoveWishList")
                                                intent.putExtra("product_id", productId)
                                                intent.putExtra("wishlist", false)
                                                LocalBroadcastManager.getInstance(context)
                                                    .sendBroadcast(intent)
                                            }
                                            Toast.makeText(
                                                context,
                                                "Product removed from your Wishlist",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                        }
                                    } else {

                                        // When the wishlist object has no deleted_at key at all,
                                        // the product is treated as added, the same as an empty
                                        // value.
                                        if (isBroadCast) {
                                            val intent =
                                                Intent("addRemoveWishList")
                                            intent.putExtra("product_id", productId)
                                            intent.putExtra("wishlist", true)
                                            LocalBroadcastManager.getInstance(context)
                                                .sendBroadcast(intent)
                                        }

                                        Toast.makeText(
                                            context,
                                            "Product saved in your WishList",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                            }
                        } else if (response.errorBody() != null) {
                            // string() reads the error body once, and whatever
                            // Utils.checkErrorMessage returns for that raw text is shown in an
                            // alert.
                            val responseString = response.errorBody()!!.string()
                            Utils.showAlertDialog(context, Utils.checkErrorMessage(responseString))
                        }
                    }

                    // On failure there is no toast and no broadcast, so listeners keep their
                    // previous wishlist state.
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        t.printStackTrace()
                        Log.e("CommonApis", "addRemoveFromWishList : onFailure: ")
                    }
                })
        } else {
            // When offline, no request is made and no broadcast is sent; only the
            // no_network_connected text appears.
            Toast.makeText(context, context.resources.getString(R.string.no_network_connected), Toast.LENGTH_SHORT)
                .show()
        }
    }
}
