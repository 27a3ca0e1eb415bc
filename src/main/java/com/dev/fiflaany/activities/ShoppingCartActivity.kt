/*
 * Shows the signed-in user's cart and keeps it in step with the server. getCartList fetches the
 * lines into cartList, which is the same list the adapter draws from. It then fills the three
 * totals, stores the line count as CART_COUNT and switches between the cart panel and the empty
 * panel. It runs on every resume, after a removal and on each "addRemoveWishList" local broadcast.
 * Row taps arrive through ShoppingCartInterface: a removal calls the server and then reloads, a
 * wishlist toggle goes through CommonApis, and an attribute or quantity tap opens
 * CartAttributeValueBottomSheet with the line in a Bundle.
 */
package com.dev.fiflaany.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.R
import com.dev.fiflaany.adapters.ShoppingCartAdapter
import com.dev.fiflaany.extra.DialogLoader
import com.dev.fiflaany.fragments.CartAttributeValueBottomSheet
import com.dev.fiflaany.interfaces.ShoppingCartInterface
import com.dev.fiflaany.models.CartModal
import com.dev.fiflaany.retrofit.CommonApis
import com.dev.fiflaany.retrofit.RetrofitExtra
import com.dev.fiflaany.retrofit.RetrofitService
import com.dev.fiflaany.utils.SessionManager
import com.dev.fiflaany.utils.Utils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The cart: its lines from listCart (response_data.cartList) with the totals beside them
 * (totalPrice, shippingAmount, totalAmount), or the empty state. Quantity and attribute values are
 * changed in CartAttributeValueBottomSheet, which calls getCartList() back after saving.
 */
class ShoppingCartActivity : AppCompatActivity(), ShoppingCartInterface {
    lateinit var context: Context
    lateinit var sessionManager: SessionManager
    private lateinit var dialogLoader: DialogLoader
    private lateinit var shoppingCartAdapter: ShoppingCartAdapter
    private lateinit var ivBack: ImageView
    private lateinit var rvCart: RecyclerView
    private lateinit var llCart: LinearLayout
    private lateinit var llEmptyCart: LinearLayout
    private lateinit var tvSubTotal: TextView
    private lateinit var tvShippingCharges: TextView
    private lateinit var tvGrandTotal: TextView
    private lateinit var tvCheckout: TextView
    private lateinit var btnShopNow: Button
    /**
     * The activity keeps this one list instance for its whole life. ShoppingCartAdapter receives
     * this reference in onCreate, so getCartList clears and refills the list in place and never
     * assigns a new one.
     */
    private val cartList = ArrayList<CartModal>()
    /**
     * Prefixed to each total. It stays empty when CURRENCY_ID matches neither the USD string nor
     * the rupee string, so a totalPrice of "500" then shows as "500", not "$500".
     */
    var currencySymbols = ""

    /**
     * CommonApis sends this once the server has answered a wishlist toggle, so the reload shows
     * the row's new wishlist state.
     */
    private val addRemoveWishListReceiver = object : BroadcastReceiver() {
        // Runs even while the activity is stopped, because the receiver stays registered from
        // onCreate to onDestroy, not from resume to pause.
        override fun onReceive(context: Context?, intent: Intent?) {
            getCartList()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_cart)

        context = this
        sessionManager = SessionManager.getInstance(context)
        dialogLoader = DialogLoader(context)
        // CURRENCY_ID is read only here, so the symbol is fixed for this instance. A currency
        // change made on another screen shows only after the activity is created again.
        if (sessionManager.getString("CURRENCY_ID") == context.getString(R.string.text_fa_fa_usd)) {
            currencySymbols = "$"
        } else if (sessionManager.getString("CURRENCY_ID") == context.getString(R.string.text_fa_fa_rupees)) {
            currencySymbols = "₹"
        }

        ivBack = findViewById(R.id.iv_back)
        rvCart = findViewById(R.id.rv_cart)
        llCart = findViewById(R.id.ll_cart)
        llEmptyCart = findViewById(R.id.ll_empty_cart)
        tvSubTotal = findViewById(R.id.tv_sub_total)
        tvShippingCharges = findViewById(R.id.tv_shipping_charges)
        tvGrandTotal = findViewById(R.id.tv_grand_total)
        tvCheckout = findViewById(R.id.tv_checkout)
        btnShopNow = findViewById(R.id.btn_shop_now)

        rvCart.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        shoppingCartAdapter = ShoppingCartAdapter(context, cartList, this)
        rvCart.adapter = shoppingCartAdapter

        ivBack.setOnClickListener { finish() }
        btnShopNow.setOnClickListener { finish() }

        // Without the "" extra, AddressListActivity shows its "deliver here" button.
        tvCheckout.setOnClickListener {
            startActivity(Intent(context, AddressListActivity::class.java))
        }

        // Registered here and unregistered in onDestroy, so each activity instance has one
        // registration.
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(addRemoveWishListReceiver, IntentFilter("addRemoveWishList"))
    }

    override fun onResume() {
        super.onResume()
        // Reloaded on every resume, so the cart is current after checkout or another screen.
        getCartList()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(addRemoveWishListReceiver)
        super.onDestroy()
    }

    /**
     * Needs onCreate to have run first, because it uses the views, the adapter and sessionManager.
     * Offline, it only shows a toast, and the list and totals keep their previous values.
     */
    fun getCartList() {
        if (Utils.isNetworkAvailable(context)) {
            dialogLoader.showProgressDialog()
            val apiInterface = RetrofitExtra.getRetroAuthInstance(sessionManager.getAuthToken()).create(RetrofitService::class.java)
            apiInterface.getCartList().enqueue(object : Callback<JsonObject?> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    Utils.printLog("ShoppingCart", "getCartList: onResponse")
                    if (response.body() != null) {
                        val jsonObject = JSONObject(response.body().toString())
                        // The list is cleared only once a body has arrived. On an error body or a
                        // failure, the previous lines stay on screen.
                        cartList.clear()
                        if (Utils.contains(jsonObject, "response_data")) {
                            val responseData = jsonObject["response_data"]
                            if (responseData is JSONObject) {
                                if (Utils.contains(responseData, "cartList")) {
                                    val cart = responseData["cartList"]
                                    if (cart is JSONArray) {
                                        val listType = object : TypeToken<ArrayList<CartModal>>() {}.type
                                        // Gson builds the lines from the array's text. A cartList
                                        // that is missing or is not an array leaves the list
                                        // empty, which then selects the empty panel.
                                        cartList.addAll(Gson().fromJson<ArrayList<CartModal>>(cart.toString(), listType))
                                    }
                                }
                                // optString gives "" for a missing key, so a missing total shows
                                // only the symbol. When response_data is absent or is not an
                                // object, the totals keep their earlier text.
                                tvSubTotal.text = currencySymbols + responseData.optString("totalPrice")
                                tvShippingCharges.text = currencySymbols + responseData.optString("shippingAmount")
                                tvGrandTotal.text = currencySymbols + responseData.optString("totalAmount")
                            }
                        }
                        // Reached for every body, including one without a usable response_data; in
                        // that case CART_COUNT below becomes 0.
                        shoppingCartAdapter.notifyDataSetChanged()
                        // The cached badge count follows the number of lines in the cart.
                        sessionManager.setInt("CART_COUNT", cartList.size)
                    } else if (response.errorBody() != null) {
                        val errorBody = response.errorBody()!!.string()
                        Utils.showAlertDialog(context, Utils.checkErrorMessage(errorBody))
                    }
                    // This check runs after both branches, so an error response arriving while
                    // lines are loaded keeps the cart panel visible. onFailure skips this step and
                    // leaves the panels as they were.
                    if (cartList.isEmpty()) {
                        llCart.visibility = View.GONE
                        llEmptyCart.visibility = View.VISIBLE
                    } else {
                        llCart.visibility = View.VISIBLE
                        llEmptyCart.visibility = View.GONE
                    }
                    dialogLoader.hideProgressDialog()
                }

                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    Utils.printLog("ShoppingCart", "getCartList: onFailure")
                    t.printStackTrace()
                    // Only the spinner is removed; the user sees no message.
                    dialogLoader.hideProgressDialog()
                }
            })
        } else {
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    override fun removeFromCart(position: Int) {
        if (Utils.isNetworkAvailable(context)) {
            dialogLoader.showProgressDialog()
            val apiInterface = RetrofitExtra.getRetroAuthInstance(sessionManager.getAuthToken()).create(RetrofitService::class.java)
            // position is read when the request is built, so it must still index cartList at that
            // moment. The reload that follows a body replaces the list that the adapter's
            // positions refer to.
            apiInterface.removeFromCart(cartList[position].cartId).enqueue(object : Callback<JsonObject?> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    Utils.printLog("ShoppingCart", "removeFromCart: onResponse")
                    // Hidden first so that getCartList, called next, can show its own spinner.
                    dialogLoader.hideProgressDialog()
                    if (response.body() != null) {
                        val jsonObject = JSONObject(response.body().toString())
                        if (Utils.contains(jsonObject, "response_message")) {
                            Utils.showToast(context, jsonObject.getString("response_message"))
                        }
                        // Reloads only when a body arrived. An error body shows an alert and
                        // leaves the list unchanged.
                        getCartList()
                    } else if (response.errorBody() != null) {
                        val errorBody = response.errorBody()!!.string()
                        Utils.showAlertDialog(context, Utils.checkErrorMessage(errorBody))
                    }
                }

                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    Utils.printLog("ShoppingCart", "removeFromCart: onFailure")
                    t.printStackTrace()
                    dialogLoader.hideProgressDialog()
                }
            })
        } else {
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    /**
     * The list is reloaded by addRemoveWishListReceiver once the server has answered.
     */
    override fun wishListAddOrRemove(position: Int) {
        CommonApis().addRemoveFromWishList(context, cartList[position].productId, true)
    }

    /**
     * A tap on the row: position is the cart line, parentPosition the attribute (0, the quantity).
     */
    override fun onItemSelected(position: Int, parentPosition: Int) {
        showAttributeValues(position, parentPosition)
    }

    /**
     * A tap on an attribute: position is the attribute, parentPosition the cart line.
     */
    override fun attributeSelected(position: Int, parentPosition: Int) {
        showAttributeValues(parentPosition, position)
    }

    private fun showAttributeValues(cartPosition: Int, attributePosition: Int) {
        val cartModal = cartList[cartPosition]
        // An attributePosition at or past the end of attributes opens nothing. For example, 0 on a
        // line with no attributes opens nothing.
        if (attributePosition < cartModal.attributes.size) {
            val bundle = Bundle()
            // CartAttributeValueBottomSheet receives the keys "attributes", "cartDetails", "name"
            // and "position". The values list and the whole CartModal are passed as Serializable,
            // which CartModal and its nested types implement.
            bundle.putSerializable("attributes", cartModal.attributes[attributePosition].values)
            bundle.putSerializable("cartDetails", cartModal)
            bundle.putString("name", cartModal.attributes[attributePosition].name)
            bundle.putInt("position", attributePosition)
            val cartAttributeValueBottomSheet = CartAttributeValueBottomSheet()
            cartAttributeValueBottomSheet.arguments = bundle
            cartAttributeValueBottomSheet.show(supportFragmentManager, cartAttributeValueBottomSheet.tag)
        }
    }
}
