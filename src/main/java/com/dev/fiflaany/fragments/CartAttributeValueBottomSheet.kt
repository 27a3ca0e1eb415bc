/*
 * A bottom sheet for changing one attribute of a cart line, or its quantity when opened at
 * position 0, which then sends the whole line's current choices back to the cart endpoint.
 * onActivityCreated reads the value list, the cart line, a name and a position from the arguments,
 * and marks the cart's chosen values as selected. The list is shown horizontally, and taps come
 * back through selectValue, which keeps a single value selected. Done gathers the quantity and the
 * selected ids, posts them through Retrofit, and on success closes the sheet and asks the host
 * cart to reload.
 */
package com.dev.fiflaany.fragments

import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.R
import com.dev.fiflaany.activities.ShoppingCartActivity
import com.dev.fiflaany.adapters.CartAttributeValueAdapter
import com.dev.fiflaany.interfaces.CartProductAttributesInterface
import com.dev.fiflaany.models.CartModal
import com.dev.fiflaany.models.CartModal.Value
import com.dev.fiflaany.retrofit.RetrofitExtra
import com.dev.fiflaany.retrofit.RetrofitService
import com.dev.fiflaany.utils.SessionManager
import com.dev.fiflaany.utils.Utils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject

import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CartAttributeValueBottomSheet : BottomSheetDialogFragment(), CartProductAttributesInterface {
    private lateinit var rvCartAttributeValue: RecyclerView
    private lateinit var ivClose: ImageView
    private lateinit var tv_product_sale_price: TextView
    private lateinit var tv_product_original_price: TextView
    private lateinit var tv_product_discount: TextView
    private lateinit var tv_variant_name: TextView
    private lateinit var tv_done: TextView
    private lateinit var cartAttributeValueAdapter: CartAttributeValueAdapter
    /**
     * Taken from the "position" argument; 0 means the list holds quantity choices, and any other
     * value means an attribute's values.
     */
    private var position = 0
    /**
     * The adapter is given this same list instance, so selectValue's flag changes are what the
     * adapter draws.
     */
    private var list: ArrayList<Value> = ArrayList()
    private var cartModal: CartModal = CartModal()
    private var attributeName = ""
    private var imageList: ArrayList<String> = ArrayList()
    /**
     * Rebuilt from scratch on each Done tap from the selected value ids of every attribute in
     * cartModal.
     */
    private var attributeList: ArrayList<String> = ArrayList()
    /**
     * Stays 0 when position is 0 and no value in list is selected.
     */
    private var qty = 0
    /**
     * Stays "" when the stored currency id matches neither resource string, so prices then show
     * with no symbol.
     */
    var currencySymbols = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the dialog fragment adds the returned view itself.
        val view = inflater.inflate(R.layout.cart_attribute_value_bottom_sheet, container, false)
        rvCartAttributeValue = view.findViewById(R.id.rv_cart_attribute_value)
        ivClose = view.findViewById(R.id.iv_close)
        tv_product_sale_price = view.findViewById(R.id.tv_product_sale_price)
        tv_product_original_price = view.findViewById(R.id.tv_product_original_price)
        tv_product_discount = view.findViewById(R.id.tv_product_discount)
        tv_variant_name = view.findViewById(R.id.tv_variant_name)
        tv_done = view.findViewById(R.id.tv_done)

        return view
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        arguments?.let {
            // If arguments is null the fields keep their defaults: an empty list, a new CartModal
            // and position 0. A missing key gives null, and casting it to these non-null types
            // throws.
            list = it.getSerializable("attributes") as ArrayList<Value>
            cartModal = it.getSerializable("cartDetails") as CartModal
            // A missing "name" becomes the text "null", because toString() on a null String?
            // returns "null".
            attributeName = it.getString("name").toString()
            position = it.getInt("position")
        }

        if (SessionManager.getInstance(context!!)!!.getString("CURRENCY_ID") == context!!.getString(R.string.text_fa_fa_usd)) {
            currencySymbols = "$"
        } else if (SessionManager.getInstance(context!!)!!.getString("CURRENCY_ID") == context!!.getString(R.string.text_fa_fa_rupees)) {
            currencySymbols = "₹"
        }
        // For example, "$" and a productPrice of 499 show as "$499".
        tv_product_sale_price.text = currencySymbols + cartModal.productPrice
        // The cart line carries no original price, so the struck-through field is left blank.
        tv_product_original_price.text = ""
        tv_product_discount.text = cartModal.percentage
        tv_variant_name.text = attributeName

        // OR-ing the flag keeps the view's existing paint flags and adds only the strike-through.
        tv_product_original_price.paintFlags = tv_product_original_price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        // Pre-select every value whose id is one of the cart's comma-separated attributesId, so the
        // sheet opens showing the choices already in the cart. Values with a null id keep whatever
        // flag they had.
        for (i in cartModal.attributes.indices) {
            for (j in cartModal.attributes[i].values.indices) {
                if (cartModal.attributes[i].values[j].id!=null) {
                    // For attributesId "3,7", values with ids 3 and 7 become selected and one with
                    // id 5 is cleared. The string is split again for every value.
                    cartModal.attributes[i].values[j].isSelected = cartModal.attributesId.split(",").contains(cartModal.attributes[i].values[j].id.toString())
                }
            }
        }

        ivClose.setOnClickListener {
            dismiss()
        }

        tv_done.setOnClickListener {
            // At position 0 the sheet picks the quantity; otherwise the cart quantity is kept
            if (position==0) {
                // If more than one value were selected, the last one in list order would set qty.
                for (i in list.indices) {
                    if (list[i].isSelected) {
                        qty = list[i].value.toInt()
                    }
                }
            } else {
                qty = cartModal.qty
            }

            // Clearing first keeps repeated Done taps from sending duplicate ids.
            attributeList.clear()
            for (i in cartModal.attributes.indices) {
                for (j in cartModal.attributes[i].values.indices) {
                    if (cartModal.attributes[i].values[j].isSelected) {
                        if (cartModal.attributes[i].values[j].id!=null)
                        attributeList.add(cartModal.attributes[i].values[j].id.toString())
                    }
                }
            }

            if (Utils.isNetworkAvailable(context)) {
                val retro = RetrofitExtra.getRetroAuthInstance(SessionManager.getInstance(context!!)!!.getAuthToken()).create(
                    RetrofitService::class.java)

                val jsonObject = JsonObject()
                jsonObject.addProperty("productId", cartModal.productId)
                jsonObject.addProperty("qty", qty)
                jsonObject.addProperty("fromDetail", "0")
                // cartId tells the server which existing cart line to update.
                jsonObject.addProperty("cartId", cartModal.cartId)
                imageList.clear()
                // Only when isSingleProduct equals 1 is the product image id sent, as a
                // one-element array; null or any other number sends JSON null.
                if (cartModal.isSingleProduct != null && cartModal.isSingleProduct == 1) {
                    imageList.add("${cartModal.productImage.id}")
                    val imgarr = GsonBuilder().create().toJsonTree(imageList).asJsonArray
                    jsonObject.add("singleProductImage", imgarr)
                } else {
                    jsonObject.add("singleProductImage", null)
                }
                var attr: JsonArray? = null
                // With no selected ids, "attrs" is sent as JSON null rather than an empty array.
                if (attributeList.size > 0) {
                    attr = GsonBuilder().create().toJsonTree(attributeList).asJsonArray
                }
                jsonObject.add("attrs", attr)
                // The cart that opened the sheet; the sheet may be closed before the answer comes.
                val host = activity as ShoppingCartActivity?
                retro.addToCart(jsonObject).enqueue(object : Callback<JsonObject?> {
                    override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                        Log.e("ProductDetails", "checkPinCode : onResponse: ")
                        if (response.body() != null) {
                            // The body is converted back to a string and parsed with org.json,
                            // whose getString throws when "response_message" is absent.
                            val `object` = JSONObject(response.body().toString())
                            Utils.showToast(context, `object`.getString("response_message"))
                            // After a success, the sheet is dismissed if still open, and the host
                            // activity, if still there, reloads the cart so the edited line shows
                            // its new quantity and attributes.
                            if (isAdded) dismiss()
                            if (host != null && !host.isDestroyed) host.getCartList()
                        } else if (response.errorBody() != null) {
                            // string() reads the whole error body, and Utils.checkErrorMessage
                            // pulls out the text for the alert.
                            val responseObject: ResponseBody = response.errorBody()!!
                            val responseBody = responseObject.string()
                            val message: String = Utils.checkErrorMessage(responseBody)
                            Utils.showAlertDialog(context, message)
                        }
                    }

                    // A network failure is only logged. The sheet stays open and the user sees no
                    // message.
                    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                        t.printStackTrace()
                        Log.e("ProductDetails", "checkPinCode : onFailure: ")
                    }
                })
            } else {
                // With no network nothing is sent, and the sheet stays open so Done can be tapped
                // again.
                Toast.makeText(context, context?.resources?.getString(R.string.no_network_connected),
                    Toast.LENGTH_SHORT).show()
            }
        }

        // The adapter receives this sheet as its CartProductAttributesInterface, so item taps call
        // selectValue().
        rvCartAttributeValue.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // context!! throws if the fragment is no longer attached when this runs.
        cartAttributeValueAdapter =
            CartAttributeValueAdapter(
                context!!,
                list, this)
        rvCartAttributeValue.adapter = cartAttributeValueAdapter
    }

    /**
     * Tapping the value that is already selected does nothing, so the sheet can't be left with no
     * selection. Otherwise it selects the tapped value and clears every other one. For example,
     * with index 0 selected, a tap on 2 gives flags [false, false, true], and then the whole list
     * is redrawn.
     */
    override fun selectValue(position: Int) {
        if (!list[position].isSelected) {
            list[position].isSelected = true
            for (i in list.indices) {
                if (i != position) {
                    list[i].isSelected = false
                }
            }
            cartAttributeValueAdapter.notifyDataSetChanged()
        }
    }
}
