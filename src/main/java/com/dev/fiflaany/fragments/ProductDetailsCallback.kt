/*
 * Turns the product details reply of a Retrofit call into state on the owning fragment and its
 * views. onResponse re-parses the Gson body with org.json, reads response_data, copies product
 * fields into owner fields, fills labels, image lists and adapters, and builds an HTML details
 * string one line at a time. That string is then rendered into the description view, and a
 * line-count runnable and the "view more" listener are handed the same counter. Order matters:
 * details is reset first, and prices, name, quantity and percentage are set before the image loop
 * copies them into ProductCatalogModel entries. Both callbacks return early when the fragment has
 * no view, and otherwise end by hiding the progress bar.
 */
package com.dev.fiflaany.fragments

import android.graphics.Paint
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.dev.fiflaany.R
import com.dev.fiflaany.adapters.ProductCatalogListAdapter
import com.dev.fiflaany.adapters.ProductImagesAdapter
import com.dev.fiflaany.models.HomePageProductListModel
import com.dev.fiflaany.models.ProductCatalogModel
import com.dev.fiflaany.utils.Utils
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps no state of its own: every result is written into owner's fields and views, so anything
 * the fragment reads later depends on the order in which this callback assigns them.
 */
class ProductDetailsCallback(private val owner: ProductDescriptionCatalogFragment) :
    Callback<JsonObject> {

    /**
     * Touches views directly, so it relies on Retrofit delivering callbacks on the main thread, as
     * it does by default on Android.
     */
    override fun onResponse(
        call: Call<JsonObject>,
        response: Response<JsonObject>
    ) {
        Log.e("ProductDetails", "onResponse: ")
        // The page was left before the answer came: there is nothing left to fill.
        if (owner.view == null) return
        // Retrofit gives a body only for a successful HTTP code; any other code leads to the
        // error-body branch, and both paths then fall through to hide the progress bar.
        if (response.body() != null) {
            // The Gson JsonObject is printed back to JSON text and parsed again as an org.json
            // JSONObject, which the rest of the method reads through getString, getInt and
            // getJSONObject.
            val responseData = response.body().toString()
            Log.e("ProductDetails", "onResponse: Body : " + responseData)
            var dataObject: JSONObject
            var responseDataJsonObject: JSONObject
            var productJSonObject: JSONObject

            // findViewById returns null when the inflated layout has no view with that id, so each
            // lookup is checked before it is used.
            if (owner.requireView().findViewById<LinearLayout>(R.id.ll_product_details) != null) {
                owner.requireView().findViewById<LinearLayout>(R.id.ll_product_details).visibility =
                    View.VISIBLE
            }
            dataObject = JSONObject(responseData)
            // Reset before any line is appended, so a second response for the same fragment starts
            // a fresh description instead of adding to the old one.
            owner.details =
                    ""

            // Without response_data nothing is read, and the description below is set from the
            // empty details string.
            if (Utils.contains(dataObject, "response_data")) {
                responseDataJsonObject =
                    dataObject.getJSONObject("response_data")
                // Read before the image loop, because every ProductCatalogModel built there copies
                // checkIsCod.
                if (Utils.contains(responseDataJsonObject, "checkIsCod"))
                    owner.checkIsCod =
                        responseDataJsonObject.getInt("checkIsCod")

                if (Utils.contains(responseDataJsonObject, "product")) {
                    productJSonObject =
                        responseDataJsonObject.getJSONObject("product")
                    // getInt throws JSONException when the value is not numeric; a numeric string
                    // such as "5" is coerced to 5.
                    if (Utils.contains(productJSonObject, "minimum_order_qty")) {
                        owner.qty =
                            productJSonObject.getInt("minimum_order_qty")
                    }
                    if (Utils.contains(productJSonObject, "is_single_product")) {
                        // Checked against 0 three times below: for the Full Catalogue Rate line
                        // and for choosing between the slider and the catalogue list.
                        owner.isSingleProduct =
                            productJSonObject.getInt("is_single_product")
                    }
                    if (Utils.contains(productJSonObject, "name")) {
                        // Set here so the models built in the image loop carry the name; the
                        // details line renders as "Name : <name>" in bold followed by a line
                        // break.
                        owner.productName = productJSonObject.getString("name")
                        owner.details = owner.details +
                                "<b><font color=\"#000000\">Name</font> : </b> " +
                                productJSonObject.getString("name") +
                                "<br/>"
                    }
                    if (Utils.contains(productJSonObject, "minimum_order_qty")) {
                        // A value that getInt rejects leaves out only the Quantity line; the rest
                        // of the details keep building.
                        try {
                            owner.details = owner.details + "<b><font color=\"#000000\">Quantity</font> : </b>" +
                                    productJSonObject.getInt("minimum_order_qty") +
                                    "<br/>"
                        } catch (e: Exception) {
                        }
                    }
                    // Integer per-piece rate, parsed from change_offer_price or change_price
                    // depending on the branch below; it stays 0 if that parse fails.
                    var change_offer_price = 0
                    var total_amount = 0
                    // A totalPrice that is missing or not numeric leaves total_amount at 0, which
                    // the per-piece rate may replace further down.
                    if (Utils.contains(productJSonObject, "totalPrice")) {
                        try {
                            total_amount =
                                productJSonObject.getInt("totalPrice")
                        } catch (e: Exception) {
                            total_amount = 0
                        }
                    }
                    // Set before total_amount can fall back to the per-piece rate, so with no
                    // totalPrice and a rate of 250 this label reads the symbol followed by 0 while
                    // the Full Catalogue Rate line shows 250.
                    owner.txProductSalePrice.text =
                        owner.currencySymbols + total_amount
                    // The offer branch runs only when change_offer_price is present, non-empty and
                    // not "0"; the && order matters, since getString on an absent key would throw.
                    // A value of "0" goes to the else branch, where change_price becomes the only
                    // price.
                    if (Utils.contains(
                            productJSonObject,
                            "change_offer_price"
                        ) && !TextUtils.isEmpty(
                            productJSonObject.getString("change_offer_price")
                        ) && !productJSonObject.getString("change_offer_price")
                            .equals("0", ignoreCase = true)
                    ) {
                        // discountPrice and salePrice keep the currency prefix as strings; they
                        // are what each ProductCatalogModel receives.
                        owner.discountPrice = owner.currencySymbols +
                                productJSonObject.getString("change_offer_price")
                        if (Utils.contains(productJSonObject, "change_price")) {
                            owner.salePrice =
                                (owner.currencySymbols +
                                        productJSonObject.getString("change_price"))
                            // Shown as the original price; the strike-through flag is added to
                            // this view further down.
                            owner.txProductOriginalPrice.text = (owner.currencySymbols +
                                    productJSonObject.getString("change_price"))
                        }
                        owner.details = (owner.details
                                + "<b><font color=\"#000000\">Per piece Rate</font> : </b>" + owner.currencySymbols +
                                productJSonObject.getString("change_offer_price") +
                                " <br/>")
                        // The rate is appended to details as a string first, then parsed
                        // separately; if the parse throws, the Full Catalogue Rate line is skipped
                        // but the Per piece Rate line stays.
                        try {
                            change_offer_price =
                                productJSonObject.getInt("change_offer_price")
                            // Fallback: with no usable totalPrice the catalogue total is the
                            // per-piece rate, e.g. rate 180 and total 0 gives a Full Catalogue
                            // Rate of 180.
                            if (total_amount == 0) {
                                total_amount = change_offer_price
                            }
                            // Only when isSingleProduct is 0 is the catalogue total added to the
                            // details.
                            if (owner.isSingleProduct == 0) {
                                owner.details = owner.details + "<b><font color=\"#000000\">Full Catalogue Rate</font> : </b> " + owner.currencySymbols +
                                        total_amount +
                                        "<br/>"

                            }

                        } catch (e: Exception) {
                        }

                    } else {
                        // Without an offer, change_price is the price shown as the discount price
                        // and there is no struck-through original.
                        if (Utils.contains(productJSonObject, "change_price")) {
                            owner.discountPrice = owner.currencySymbols +
                                    productJSonObject.getString("change_price")
                        }
                        // Cleared so the original price view and the models built below show no
                        // second price.
                        owner.salePrice = ""
                        owner.txProductOriginalPrice.text = ""
                        // Without change_price either, there is no per-piece line.
                        if (Utils.contains(productJSonObject, "change_price"))
                            owner.details = (owner.details
                                    + "<b><font color=\"#000000\">Per piece Rate</font> : </b>" + owner.currencySymbols +
                                    productJSonObject.getString("change_price") + " <br/>")
                        // A missing or non-numeric change_price throws here and is swallowed,
                        // leaving change_offer_price at 0 and adding no Full Catalogue Rate line.
                        try {
                            change_offer_price =
                                productJSonObject.getInt("change_price")
                            if (total_amount == 0) {
                                total_amount = change_offer_price
                            }
                            if (owner.isSingleProduct == 0) {
                                owner.details =
                                    (owner.details
                                            + "<b><font color=\"#000000\">Full Catalogue Rate</font> : </b>" + owner.currencySymbols +
                                            total_amount +
                                            " <br/>")

                            }
                        } catch (e: Exception) {
                        }
                    }
                    // Stored for the models and shown wrapped in parentheses: a value X displays
                    // as "(X)".
                    if (Utils.contains(productJSonObject, "percentage")) {
                        owner.percentage =
                            productJSonObject.getString("percentage")
                        owner.txProductDiscount.text =
                            "(" + productJSonObject.getString("percentage") + ")"
                    }
                    if (Utils.contains(productJSonObject, "weight")) {
                        owner.weight = productJSonObject.getString("weight")
                    }
                    // Parsed with Gson and appended with addAll, before the image loop, so each
                    // model built there receives the filled list; this method never clears it
                    // first.
                    if (Utils.contains(responseDataJsonObject, "attributes")) {
                        // Gson needs a full generic Type to build a typed list; a plain class
                        // token would not carry the element type.
                        val type: Type = ProductAttributesListType().type
                        owner.productAttributesList.addAll(
                            Gson().fromJson(
                                responseDataJsonObject.get("attributes")
                                    .toString(),
                                type
                            )
                        )
                    }
                    // isSingleProduct 0 fills the image slider; any other value builds the
                    // catalogue list with one model per image.
                    if (owner.isSingleProduct == 0) {
                        if (Utils.contains(productJSonObject, "images")) {
                            val jsonArray =
                                productJSonObject.getJSONArray("images")
                            if (jsonArray.length() > 0) {
                                // Cleared and replaced so only this response's images remain; in
                                // this branch only the first image's id is kept.
                                owner.singleProductImage.clear()
                                owner.imagesList = ArrayList()
                                val length =
                                    jsonArray.length()
                                for (i in 0 until length) {
                                    val jsonObject =
                                        jsonArray.getJSONObject(i)
                                    try {
                                        // The URL is added before the id and the model, so an
                                        // entry with a URL but no id keeps its URL in imagesList
                                        // while its model is skipped.
                                        owner.imagesList.add(jsonObject.getString("product_image_url"))
                                        if (i == 0) {
                                            owner.singleProductImage.add(jsonObject.getString("id"))
                                        }
                                        // Models are appended in image order. An entry whose fields
                                        // throw is logged and skipped, and the loop continues with
                                        // the next image.
                                        owner.productCatalogModels.add(
                                            ProductCatalogModel(
                                                owner.productId,
                                                owner.imagesList[0] as String,
                                                owner.productName,
                                                "",
                                                owner.discountPrice,
                                                owner.salePrice,
                                                owner.percentage,
                                                "",
                                                "",
                                                "",
                                                "",
                                                false,
                                                owner.sumRating,
                                                owner.avgrating,
                                                owner.qty,
                                                1,
                                                owner.checkIsCod,
                                                owner.isSingleProduct,
                                                owner.singleProductImage,
                                                owner.productAttributesList,
                                                productJSonObject.getBoolean("stock")
                                            )
                                        )
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                                // The first URL becomes productImage, and the slider adapter is
                                // given the full list of URLs.
                                if (owner.imagesList.size >= 1) {
                                    owner.productImage = owner.imagesList[0] as String
                                    owner.rvProductImages.adapter = ProductImagesAdapter(
                                        owner.context,
                                        owner.imagesList
                                    )
                                }
                            }
                        }
                    } else {
                        // A fresh model list for the catalogue; imagesList is not replaced in this
                        // branch, so URLs are appended to whatever it already holds.
                        owner.productCatalogModels = ArrayList()
                        if (Utils.contains(productJSonObject, "images")) {
                            val jsonArray =
                                productJSonObject.getJSONArray("images")
                            if (jsonArray.length() > 0) {
                                owner.singleProductImage.clear()
                                val length =
                                    jsonArray.length()
                                for (i in 0 until length) {
                                    val jsonObject =
                                        jsonArray.getJSONObject(i)
                                    try {
                                        // Because imagesList may already hold entries, each model
                                        // takes last(), the URL just added, rather than the
                                        // element at index i.
                                        owner.imagesList.add(jsonObject.getString("product_image_url"))
                                        // Unlike the slider branch, every image contributes its
                                        // id, so singleProductImage ends with one id per image
                                        // whose fields all parsed.
                                        owner.singleProductImage.add(jsonObject.getString("id"))
                                        owner.productCatalogModels.add(
                                            ProductCatalogModel(
                                                owner.productId,
                                                owner.imagesList.last(),
                                                owner.productName,
                                                "",
                                                owner.discountPrice,
                                                owner.salePrice,
                                                owner.percentage,
                                                "",
                                                "",
                                                "",
                                                "",
                                                false,
                                                owner.sumRating,
                                                owner.avgrating,
                                                owner.qty,
                                                1,
                                                owner.checkIsCod,
                                                owner.isSingleProduct,
                                                owner.singleProductImage,
                                                owner.productAttributesList,
                                                productJSonObject.getBoolean("stock")
                                            )
                                        )
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                        // The catalogue view replaces the slider; the cast throws
                        // ClassCastException if the fragment does not implement
                        // OnProductSelectListener.
                        owner.llProductSliderDetails.visibility = View.GONE
                        owner.recProductCatalogView.visibility = View.VISIBLE
                        owner.productCatalogListAdapter =
                            ProductCatalogListAdapter(owner.context, owner.productCatalogModels, owner as ProductCatalogListAdapter.OnProductSelectListener)
                        owner.recProductCatalogView.adapter =
                            owner.productCatalogListAdapter
                    }
                    // Stock drives whether Add to Cart and Buy Now or the out-of-stock label is
                    // shown, for catalogues and single products alike.
                    if (productJSonObject.getBoolean("stock")) {
                        // Visible buttons and the out-of-stock label are always set as opposite
                        // states.
                        owner.llAddToCartBuyNow.visibility = View.VISIBLE
                        owner.tvOutOfStock.visibility = View.GONE
                    } else {
                        owner.llAddToCartBuyNow.visibility = View.GONE
                        owner.tvOutOfStock.visibility = View.VISIBLE
                    }
                    // A new WishList each response, so fields absent from this reply do not carry
                    // over from an earlier one.
                    owner.wishlist = HomePageProductListModel.WishList()

                    if (Utils.contains(productJSonObject, "wishlist")) {
                        val wishList: JSONObject =
                            productJSonObject.getJSONObject("wishlist")

                        if (Utils.contains(wishList, "id")) {
                            owner.wishlist!!.id = wishList.getInt("id")
                        }
                        if (Utils.contains(wishList, "product_id")) {
                            owner.wishlist!!.productId = wishList.getInt("product_id")
                        }
                        if (Utils.contains(wishList, "deleted_at")) {
                            owner.wishlist!!.deleted_at = wishList.getString("deleted_at")
                        }
                        // An empty deleted_at marks the product as wishlisted and selects both
                        // icons; any timestamp there marks it as removed.
                        if (TextUtils.isEmpty(owner.wishlist!!.deleted_at)) {
                            owner.ivProductBookMark.setImageResource(R.drawable.ic_wishlist_selected)
                            owner.ivWishList.setImageResource(R.drawable.ic_wishlist_selected)
                        } else {
                            owner.ivProductBookMark.setImageResource(R.drawable.ic_wishlist_un_selected)
                            owner.ivWishList.setImageResource(R.drawable.ic_wishlist_un_selected)
                        }
                    } else {
                        // With no wishlist object, deleted_at is filled with the current local
                        // time as "yyyy-MM-dd HH:mm:ss", so it is non-empty and matches the
                        // unselected icons set below.
                        owner.wishlist!!.productId = owner.productId
                        owner.wishlist!!.deleted_at = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
                        owner.ivProductBookMark.setImageResource(R.drawable.ic_wishlist_un_selected)
                        owner.ivWishList.setImageResource(R.drawable.ic_wishlist_un_selected)
                    }

                    if (Utils.contains(
                            productJSonObject,
                            "product_all_ratings"
                        )
                    ) {
                        val productAllRatings: JSONObject =
                            productJSonObject.getJSONObject("product_all_ratings")

                        // Star counts are kept as strings under the keys "1" to "5"; a missing key
                        // leaves that field as it was.
                        if (Utils.contains(productAllRatings, "1")) {
                            owner.oneRating = productAllRatings.getString("1")
                        }
                        if (Utils.contains(productAllRatings, "2")) {
                            owner.twoRating = productAllRatings.getString("2")
                        }
                        if (Utils.contains(productAllRatings, "3")) {
                            owner.thirdRating = productAllRatings.getString("3")
                        }
                        if (Utils.contains(productAllRatings, "4")) {
                            owner.fourthRating = productAllRatings.getString("4")
                        }
                        if (Utils.contains(productAllRatings, "5")) {
                            owner.fiveRating = productAllRatings.getString("5")
                        }
                    }
                    // Read after the image loop, so the models built above received the sumRating
                    // and avgrating values the owner held before this response.
                    if (Utils.contains(
                            productJSonObject,
                            "sum_product_rating"
                        )
                    ) {
                        owner.sumRating = productJSonObject.getString("sum_product_rating")
                    }
                    if (Utils.contains(
                            productJSonObject,
                            "avg_product_rating"
                        )
                    ) {
                        owner.avgrating = productJSonObject.getString("avg_product_rating")
                    }


                    if (owner.requireView().findViewById<TextView>(R.id.tx_total_rating) != null) {
                        // Shown as received, without formatting.
                        owner.requireView().findViewById<TextView>(R.id.tx_total_rating).text =
                            owner.avgrating
                    }
                    if (owner.requireView().findViewById<TextView>(R.id.tx_rating_count) != null) {
                        // The count and its label sit on two lines: "12" shows as "12\nRatings".
                        owner.requireView().findViewById<TextView>(R.id.tx_rating_count).text = (owner.sumRating
                                + "\nRatings")
                    }
                    // Called after the five star counts and both totals are set.
                    owner.showRatings()

                    // Both review sections are hidden first; only the images section is shown
                    // again below, and only when reviews parse.
                    if (owner.requireView().findViewById<LinearLayout>(R.id.ll_images_by_customer) != null) {
                        owner.requireView().findViewById<LinearLayout>(R.id.ll_images_by_customer).visibility =
                            View.GONE
                    }
                    if (owner.requireView().findViewById<View>(R.id.ll_user_review_layout) != null) {
                        owner.requireView().findViewById<View>(R.id.ll_user_review_layout).visibility =
                            View.GONE
                    }
                    if (Utils.contains(
                            productJSonObject,
                            "product_rating"
                        )
                    ) {
                        // Read with get so a value that is not a JSONArray, such as an object or a
                        // string, can be detected and the section hidden.
                        val productRating =
                            productJSonObject["product_rating"]
                        if (productRating is JSONArray) {
                            // An empty array leaves the section hidden by the step above and the
                            // review lists untouched.
                            if (productRating.length() > 0) {
                                // Lists are replaced before parsing, so a Gson failure leaves them
                                // empty and the else branch hides the section.
                                owner.productUserReviewsModels = ArrayList()
                                owner.productUserReviewImageModels = ArrayList()
                                try {
                                    val type: Type = UserReviewListType().type
                                    owner.productUserReviewsModels.addAll(
                                        Gson().fromJson(
                                            productRating.toString(),
                                            type
                                        )
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                if (owner.productUserReviewsModels.size > 0) {
                                    if (owner.requireView().findViewById<LinearLayout>(R.id.ll_images_by_customer) != null) {
                                        owner.requireView().findViewById<LinearLayout>(R.id.ll_images_by_customer).visibility =
                                            View.VISIBLE
                                    }
                                    // Called only when at least one review parsed.
                                    owner.showUserReviews()
                                    owner.showResellerImages()
                                } else {
                                    if (owner.requireView().findViewById<LinearLayout>(R.id.ll_images_by_customer) != null) {
                                        owner.requireView().findViewById<LinearLayout>(R.id.ll_images_by_customer).visibility =
                                            View.GONE
                                    }
                                }
                            }
                        } else {
                            if (owner.requireView().findViewById<LinearLayout>(R.id.ll_images_by_customer) != null) {
                                owner.requireView().findViewById<LinearLayout>(R.id.ll_images_by_customer).visibility =
                                    View.GONE
                            }
                        }
                    } else {
                        if (owner.requireView().findViewById<LinearLayout>(R.id.ll_images_by_customer) != null) {
                            owner.requireView().findViewById<LinearLayout>(R.id.ll_images_by_customer).visibility =
                                View.GONE
                        }
                    }
                    // Missing or empty delivery time hides the delivery row.
                    if (Utils.contains(
                            productJSonObject, "change_delivery_time"
                        )
                    ) {
                        val deliveryTime =
                            productJSonObject.getString("change_delivery_time")
                        if (!TextUtils.isEmpty(deliveryTime)) {
                            if (owner.requireView().findViewById<LinearLayout>(R.id.ll_delivery_times) != null) {
                                owner.requireView().findViewById<LinearLayout>(R.id.ll_delivery_times).visibility =
                                    View.VISIBLE
                            }
                            // Matched case-insensitively anywhere in the text and shown verbatim;
                            // otherwise the value is treated as a day count.
                            if (deliveryTime.uppercase(Locale.getDefault()).contains("AS PER SELECTION OF SHIPPING")) {
                                if (owner.requireView().findViewById<TextView>(R.id.tv_delivery_time) != null) {
                                    owner.requireView().findViewById<TextView>(R.id.tv_delivery_time).text =
                                        deliveryTime
                                }
                            } else {
                                // "1" gives "Within 1 Working Day"; any other value, e.g. "3",
                                // gives "Within 3 Working Days".
                                if (deliveryTime.equals("1", ignoreCase = true)) {
                                    owner.requireView().findViewById<TextView>(R.id.tv_delivery_time).text =
                                        "Within $deliveryTime Working Day"
                                } else {
                                    owner.requireView().findViewById<TextView>(R.id.tv_delivery_time).text =
                                        "Within $deliveryTime Working Days"
                                }
                            }
                        } else {
                            if (owner.requireView().findViewById<LinearLayout>(R.id.ll_delivery_times) != null) {
                                owner.requireView().findViewById<LinearLayout>(R.id.ll_delivery_times).visibility =
                                    View.GONE
                            }
                        }
                    } else {
                        if (owner.requireView().findViewById<LinearLayout>(R.id.ll_delivery_times) != null) {
                            owner.requireView().findViewById<LinearLayout>(R.id.ll_delivery_times).visibility =
                                View.GONE
                        }
                    }
                    // OR-ing keeps the view's other paint flags, and setting the flag again on a
                    // later response changes nothing.
                    owner.txProductOriginalPrice.paintFlags =
                        owner.txProductOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                    if (Utils.contains(
                            productJSonObject,
                            "cod_enable"
                        )
                    ) {
                        // 1 shows free cash on delivery; any other integer shows the no-COD text
                        // and icon; a missing key leaves both views unchanged.
                        if (productJSonObject.getInt("cod_enable") == 1) {
                            owner.tvCashOnDelivery.text =
                                owner.context.getString(R.string.text_free_cash_on_delivery)
                            owner.ivCashonDelivery.setImageResource(R.drawable.ic_cash_on_delivery)
                        } else {
                            owner.tvCashOnDelivery.text =
                                owner.context.getString(R.string.text_no_free_cash_on_delivery)
                            owner.ivCashonDelivery.setImageResource(R.drawable.ic__no_cod)
                        }
                    }

                    if (Utils.contains(
                            productJSonObject,
                            "free_shipping"
                        )
                    ) {
                        // The row appears whenever the key exists; its text depends on whether the
                        // value is 1.
                        owner.llFreeShipping.visibility = View.VISIBLE
                        if (productJSonObject.getInt("free_shipping") == 1) {
                            owner.tvFreeShipping.text =
                                owner.context.getString(R.string.free_shipping)
                        } else {
                            owner.tvFreeShipping.text =
                                owner.context.getText(R.string.no_free_shipping)
                        }
                    } else {
                        owner.llFreeShipping.visibility = View.GONE
                    }

                    if (Utils.contains(
                            productJSonObject,
                            "easy_return"
                        )
                    ) {
                        // easy_return 0 means only defective products are returnable; any other
                        // value shows the day count from response_data, not from product.
                        if (productJSonObject.getInt("easy_return") == 0) {
                            owner.tvReturnDays.text =
                                owner.context.getString(R.string.text_defective_product_returnable)
                        } else {
                            if (Utils.contains(
                                    responseDataJsonObject,
                                    "orderReturnDays"
                                )
                            ) {
                                val orderReturnDays =
                                    responseDataJsonObject.getString("orderReturnDays")
                                // Built as the raw orderReturnDays string, a space, then the
                                // string resource, e.g. "7" followed by the days text.
                                owner.tvReturnDays.text =
                                    orderReturnDays.toString() + " " + owner.context.getString(
                                        R.string.text_days_easy_returns
                                    )
                            } else {
                                // Used when easy returns apply but the reply gives no day count.
                                owner.tvReturnDays.text = "Easy Returns"
                            }
                        }
                    }

                    if (Utils.contains(
                            responseDataJsonObject,
                            "returnText"
                        )
                    ) {
                        // returnText only enables the row and shows "know more"; the click
                        // listener is attached in both cases.
                        owner.llReturnDays.isEnabled = true
                        owner.tvKnowMore.visibility = View.VISIBLE
                    } else {
                        owner.llReturnDays.isEnabled = false
                        owner.tvKnowMore.visibility = View.GONE
                    }
                    // The listener is given the whole response_data object.
                    owner.llReturnDays.setOnClickListener(
                        ReturnPolicyClickListener(
                    owner,
                    responseDataJsonObject
                        )
                    )

                }

                // Runs even when product is missing, since it reads response_data directly; it
                // adds one details line per attribute.
                if (Utils.contains(responseDataJsonObject, "attributes")) {
                    val attributes =
                        responseDataJsonObject.getJSONArray("attributes")
                    val attLength = attributes.length()
                    for (i in 0 until attLength) {
                        val attrObject = attributes.getJSONObject(i)

                        if (Utils.contains(attrObject, "values")) {
                            val valuesArray =
                                attrObject.getJSONArray("values")
                            // Values are joined with ", ": entries "Red" and "Blue" under name
                            // "Color" give "Color : Red, Blue" in bold markup.
                            var value = ""
                            val size = valuesArray.length()
                            for (j in 0 until size) {
                                val valueNameObject = valuesArray.getJSONObject(j)
                                if (Utils.contains(valueNameObject, "value")) {
                                    if (!TextUtils.isEmpty(value)) {
                                        value = (value + ", "
                                                + valueNameObject.getString("value"))
                                    } else {
                                        value =
                                            valueNameObject.getString("value")
                                    }
                                }
                            }
                            // An attribute with values but no name adds no line.
                            if (Utils.contains(attrObject, "name")) {
                                owner.details =
                                    (owner.details + "<b><font color" +
                                            "=\"#000000\">" +
                                            attrObject.getString("name") +
                                            "</font> : </b>" + value + "<br/>")
                            }
                        }
                    }
                }
                // Like the guarded read above, a missing product is allowed: an empty object
                // stands in, so no property or description line is added.
                productJSonObject =
                    responseDataJsonObject.optJSONObject("product") ?: JSONObject()
                // Each property entry must hold a nested "properites" object, spelled as the reply
                // spells it, for the name; getJSONObject throws when it is absent.
                if (Utils.contains(productJSonObject, "property")) {
                    val properties =
                        productJSonObject.getJSONArray("property")
                    val leng = properties.length()
                    for (i in 0 until leng) {
                        val propertObj = properties.getJSONObject(i)
                        val propertiesObj =
                            propertObj.getJSONObject("properites")
                        // Entries without a value are skipped, though their nested object is still
                        // read first.
                        if (Utils.contains(propertObj, "value")) {
                            owner.details =
                                (owner.details
                                        + "<b><font color=\"#000000\">" + propertiesObj.getString(
                                    "name"
                                ) + "</font> : </b>" +
                                        propertObj.getString("value") + "<br/>")
                        }
                    }
                }

                // Appended last and unescaped, so any HTML markup in the description is rendered
                // by Html.fromHtml.
                if (Utils.contains(productJSonObject, "description")) {
                    owner.details = owner.details + productJSonObject.getString(
                        "description"
                    )
                }

            }
            // fromHtml turns each "<br/>" into a line break, and trim drops the break left by the
            // last appended line.
            owner.txProductDescription.text = Html.fromHtml(owner.details).trim()
            // Shared by the layout runnable and the "view more" listener
            val lineCount = Ref.IntRef()
            // post queues the runnable on the view's message queue, so it runs after the pending
            // layout pass has measured the new text.
            owner.txProductDescription.post(LineCountRunnable(owner, lineCount))

            // Given the same IntRef as the runnable, so a count one of them stores is visible to
            // the other.
            owner.txViewMore.setOnClickListener(
                ViewMoreClickListener(
                owner,
                lineCount
                ))
        } else if (response.errorBody() != null) {
            // string() consumes the error body, so it is read once here and passed on as text.
            val error = response.errorBody()!!.string()
            // The view check at the top guarantees the fragment is attached, so activity is
            // present here.
            Utils.showAlertDialog(
                owner.activity!!,
                Utils.checkErrorMessage(error)
            )
        }
        // Reached on success, on error and when the body is null, so the spinner is hidden after
        // every response.
        if (owner.requireView()
                .findViewById<ProgressBar>(R.id.progress_bar) != null
        ) {
            owner.requireView()
                .findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        }
    }

    /**
     * Called for network failures and for exceptions while building the request or converting the
     * reply; no message is shown, only the spinner is hidden.
     */
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        Log.e("ProductDetails", "onFailure: ")
        t.printStackTrace()
        // Checked after logging so the failure is logged even when the page is already gone.
        if (owner.view == null) return
        if (owner.requireView()
                .findViewById<ProgressBar>(R.id.progress_bar) != null
        ) {
            owner.requireView()
                .findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
        }
    }
}
