/*
 * Loads one order from the server using the id passed in the launching intent and shows its
 * header, delivery address, totals and items. onCreate sets up the session and order id, then
 * starts getOrderDetails, which queues an authenticated request. A response with at least one
 * order and at least one item replaces orderDetailsModal and calls setDetails to fill the views
 * and the item list. The OrderDetailInterface callbacks, fed by OrderItemsAdapter, look up items
 * by position in the first order, so they rely on setDetails having stored that data.
 */
package com.dev.fiflaany.activities

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.R
import com.dev.fiflaany.adapters.OrderItemsAdapter
import com.dev.fiflaany.fragments.BottomSheetCancelOrder
import com.dev.fiflaany.fragments.BottomSheetReturnProduct
import com.dev.fiflaany.interfaces.OrderDetailInterface
import com.dev.fiflaany.models.OrderDetailsModal
import com.dev.fiflaany.retrofit.RetrofitExtra
import com.dev.fiflaany.retrofit.RetrofitService
import com.dev.fiflaany.utils.SessionManager
import com.dev.fiflaany.utils.Utils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType

import kotlinx.android.synthetic.main.activity_order_details.*

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderDetailActivity : AppCompatActivity(), OrderDetailInterface {
    lateinit var sessionManager: SessionManager
    /**
     * Left empty unless the session currency matches one of the two known values, in which case
     * amounts are shown with no symbol.
     */
    var currencySymbols = ""
    /**
     * Falls back to 0 when the intent has no extra, and the request is still sent with "0".
     */
    var orderId = 0
    /**
     * Starts empty and is replaced only by a response that passes the non-empty check. setDetails
     * and the click callbacks read only index 0.
     */
    var orderDetailsModal = ArrayList<OrderDetailsModal>()
    private val imageLoader = ImageLoader.getInstance()
    /**
     * Shows the placeholder while loading and for an empty URI, and caches in memory and on disk.
     * RGB_565 uses 2 bytes per pixel instead of 4.
     */
    private val options = DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.placeholder)
            .showImageOnLoading(R.drawable.placeholder)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details)

        // The !! throws if no session is returned. getOrderDetails reads the auth token from it,
        // so it must be set before that call.
        sessionManager = SessionManager.getInstance(this)!!
        orderId = intent.getIntExtra("orderItemId", 0)

        // The request runs asynchronously, so the listeners below are attached before any response
        // is handled.
        getOrderDetails()
        // Starts MainActivity on top without finishing this screen.
        tv_continue_shopping.setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
        }
        iv_back.setOnClickListener {
            finish()
        }
        iv_wish_list.setOnClickListener {
            val intent = Intent(this, WishListActivity::class.java)
            startActivity(intent)

        }
    }

    fun getOrderDetails() {
        // When offline, only a toast is shown and nothing is retried.
        if (Utils.isNetworkAvailable(this)) {
            // The null check means a missing progress bar view is skipped rather than crashing.
            if (progress_bar != null)
                progress_bar.visibility = View.VISIBLE

            // The order id is sent as a string, and the session's auth token is used for this
            // call.
            val call: Call<JsonObject> = RetrofitExtra.getRetroAuthInstance(sessionManager.getAuthToken()).create(RetrofitService::class.java).getOrderDetails(orderId.toString())

            call.enqueue(object : Callback<JsonObject?> {
                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    // A transport failure only hides the spinner; no message is shown.
                    Log.e("orderList", "orderList : onFailure: ")
                    if (progress_bar != null)
                        progress_bar.visibility = View.GONE

                }

                override fun onResponse(
                        call: Call<JsonObject?>,
                        response: Response<JsonObject?>
                ) {
                    Log.e("orderList", "orderList : onResponse: ")
                    if (response.body() != null) {
                        // The Gson tree is turned back into a string and parsed with org.json so
                        // that Utils.contains and getJSONArray can be used. getJSONArray throws if
                        // response_data is not an array.
                        val json = JSONObject(response.body().toString())
                        if (Utils.contains(json, "response_data")) {
                            val responseData = json.getJSONArray("response_data")
                            // The anonymous TypeToken subclass keeps the generic list type at
                            // runtime so Gson can build OrderDetailsModal elements.
                            val listType = object : TypeToken<ArrayList<OrderDetailsModal?>?>() {}.type
                            val arrayList: ArrayList<OrderDetailsModal>? = Gson().fromJson(responseData.toString(), listType)
                            // responseData is always a JSONArray here, so Gson returns a list,
                            // which may be empty. setDetails() needs at least one element with at
                            // least one item; without them nothing is shown.
                            if (arrayList!!.isNotEmpty() && arrayList[0].orderItem.isNotEmpty()) {
                                orderDetailsModal = arrayList
                                setDetails()
                            }

                        }
                    } else if (response.errorBody() != null) {
                        // string() consumes the error body, so it is read once here and handed to
                        // checkErrorMessage.
                        val errorBody: String = response.errorBody()!!.string()
                        val errorMessage: String? = Utils.checkErrorMessage(errorBody)
                        Utils.showAlertDialog(this@OrderDetailActivity, errorMessage)
                    }
                    // Runs after every response branch, including a list that was rejected as
                    // empty.
                    if (progress_bar != null)
                        progress_bar.visibility = View.GONE

                }
            })
        } else
            Utils.showToast(this, getString(R.string.no_network_connected))

    }

    private fun setDetails() {
        // The stored CURRENCY_ID is compared with resource strings, not with the symbols
        // themselves.
        if (SessionManager.getInstance(this@OrderDetailActivity)!!.getString("CURRENCY_ID") == getString(R.string.text_fa_fa_usd)) { //$
            this@OrderDetailActivity.currencySymbols = "$"
        } else if (SessionManager.getInstance(this@OrderDetailActivity)!!.getString("CURRENCY_ID") == getString(R.string.text_fa_fa_rupees)) { //₹
            this@OrderDetailActivity.currencySymbols = "₹"
        }

        // For example, orderid 57 gives "Order ID : 57".
        tv_order_id.text = "Order ID : " + orderDetailsModal[0].orderid
        tv_payment_method_value.text = orderDetailsModal[0].gatewayname.name
        // The date comes from the first item, not from the order.
        tv_order_date_value.text = orderDetailsModal[0].orderItem[0].orderCreatedAt
        tv_name.text = orderDetailsModal[0].useraddress.addressName
        tv_address.text = orderDetailsModal[0].useraddress.address + ", " + orderDetailsModal[0].useraddress.landmark
        tv_pincode.text = orderDetailsModal[0].useraddress.zipcode + ", " + orderDetailsModal[0].useraddress.city.name + ", " + orderDetailsModal[0].useraddress.state.name + ", " + orderDetailsModal[0].useraddress.country.name
        // The country code is joined with no separator: "+91" and "9876543210" give
        // "+919876543210".
        if (orderDetailsModal[0].useraddress.mobileCCode != null) {
            tv_mobile_no.text = orderDetailsModal[0].useraddress.mobileCCode + orderDetailsModal[0].useraddress.mobile
        } else {
            tv_mobile_no.text = orderDetailsModal[0].useraddress.mobile
        }
        tv_sub_total.text = currencySymbols + orderDetailsModal[0].amount
        // A null discount is shown as zero with the symbol, for example "$0".
        if (orderDetailsModal[0].discountAmount == null) {
            tv_new_discount.text = currencySymbols + "0"
        } else {
            tv_new_discount.text = currencySymbols + orderDetailsModal[0].discountAmount
        }
        tv_shipping_charges.text = currencySymbols + orderDetailsModal[0].shippingAmount
        tv_cod_charges.text = currencySymbols + orderDetailsModal[0].paymentGatewayCharge
        tv_grand_total.text = currencySymbols + orderDetailsModal[0].finalAmount

        // A new layout manager and adapter are set each time setDetails runs.
        rv_order_items.layoutManager = LinearLayoutManager(
                this,
                RecyclerView.VERTICAL,
                false
        )
        // Passing this as the interface sends the adapter's item clicks back to
        // onProductStatusClick and onReviewProductClick with the item's position.
        val adapter = OrderItemsAdapter(
                this@OrderDetailActivity,
                orderDetailsModal[0].orderid,
                orderDetailsModal[0].orderItem, this)
        rv_order_items.adapter = adapter
    }

    /**
     * Only two combinations act: status "1" with "Return" opens the return sheet with the item id,
     * and status "0" with "Cancel Item" opens the cancel sheet with the item and order ids.
     * Anything else does nothing. The !! throws if an id is null.
     */
    override fun onProductStatusClick(position: Int) {
        if (orderDetailsModal[0].orderItem[position].status == "1") {
            if (orderDetailsModal[0].orderItem[position].orderStatus == "Return") {
                val bundle = Bundle()
                bundle.putInt(
                        "orderItemId",
                        orderDetailsModal[0].orderItem[position].id!!
                )
                val returnProductSheet = BottomSheetReturnProduct()
                returnProductSheet.setArguments(bundle)
                returnProductSheet.show(supportFragmentManager, returnProductSheet.tag)
            }
        } else if (orderDetailsModal[0].orderItem[position].status == "0") {
            if (orderDetailsModal[0].orderItem[position].orderStatus == "Cancel Item") {
                val bundle = Bundle()
                bundle.putInt(
                        "orderItemId",
                        orderDetailsModal[0].orderItem[position].id!!
                )
                bundle.putInt(
                        "orderId",
                        orderDetailsModal[0].orderItem[position].orderId!!
                )
                val cancelOrderSheet = BottomSheetCancelOrder()
                cancelOrderSheet.setArguments(bundle)
                cancelOrderSheet.show(supportFragmentManager, cancelOrderSheet.tag)
            }
        }
    }

    override fun onReviewProductClick(position: Int) {
        val intent = Intent(this, ProductDetailsActivity::class.java)
        // productId must be non-null. It is sent as an Int under product_id, and the name goes
        // under product_name.
        intent.putExtra("product_id", orderDetailsModal[0].orderItem[position].productId!!.toInt())
        intent.putExtra(
                "product_name",
                orderDetailsModal[0].orderItem[position].product.name
        )
        startActivity(intent)
    }
}
