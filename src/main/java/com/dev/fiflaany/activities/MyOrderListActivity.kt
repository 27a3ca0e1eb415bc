/*
 * Shows the signed-in user's orders as one paged, scrollable list in which each order is split
 * into its items. Every onResume resets to page 1 and calls getOrderList, which sends an
 * authenticated request. Its callback either replaces the list and adapter (page 1) or appends to
 * them (later pages). The scroll listener asks for the next page when the list nears its end,
 * sharing pageNo, totalPage and lastPos as paging state that the failure path rolls back. Tapping
 * an item opens its order's details.
 */
package com.dev.fiflaany.activities

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.R
import com.dev.fiflaany.adapters.MyOrdersAdapter
import com.dev.fiflaany.extra.Keys
import com.dev.fiflaany.interfaces.OrderListInterface
import com.dev.fiflaany.models.OrderDetailListModal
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

class MyOrderListActivity : AppCompatActivity(), OrderListInterface {

    //order list
    private var orderItemOrderByList: ArrayList<OrderDetailListModal.OrderItemOrderBy> = ArrayList()
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Page number sent by getOrderList, starting at 1; onResume resets it, scrolling raises it and
     * a failed later page lowers it again.
     */
    var pageNo: Int = 1
    /**
     * Holds the server's last_page; while it is still 0, before the first answer, pageNo <
     * totalPage is false and no further page is asked for.
     */
    var totalPage = 0
    lateinit var sessionManager: SessionManager
    var totalItemCount: Int = 0
    private lateinit var myOrderAdapter: MyOrdersAdapter
    /**
     * Last fully visible position that already started a load, so the same scroll position does
     * not send the same request twice.
     */
    var lastPos: Int = 0

    /**
     * Also runs right after onCreate, so this is where the first page is loaded, and coming back
     * to the screen reloads from page 1.
     */
    override fun onResume() {
        super.onResume()
        pageNo = 1
        getOrderList()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_list)

        linearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_order_list)!!.layoutManager = linearLayoutManager
        // Must be set here before onResume runs, since getOrderList reads the auth token from it.
        sessionManager = SessionManager.getInstance(this)!!

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
        }


        findViewById<ImageView>(R.id.iv_wish_list).setOnClickListener {
            val intent = Intent(this, WishListActivity::class.java)
            // Opens the wish list with the request code Keys.WISHLIST.
            startActivityForResult(intent, Keys.WISHLIST)
        }


        // Load the next page once the list is scrolled close to its end
        findViewById<RecyclerView>(R.id.rv_order_list)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val lastCompletelyVisible = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                // Fires only when the second-to-last item is the last fully visible one and lies
                // past lastPos. For example, with 10 items, index 8 triggers once and sets lastPos
                // to 8, so further small scrolls that stay at 8 do nothing. NO_POSITION means no
                // item is fully visible.
                if (lastCompletelyVisible != RecyclerView.NO_POSITION) if (orderItemOrderByList!!.size > 0 && lastCompletelyVisible == orderItemOrderByList!!.size - 2 && lastCompletelyVisible > lastPos) {
                    lastPos = lastCompletelyVisible
                    // totalPage is the server's "last_page"; more pages are requested only while the
                    // last one loaded is before it. "total" can't tell this, as each order is
                    // flattened into its items.
                    if (pageNo < totalPage) {
                        pageNo += 1
                        getOrderList()
                    }
                }
            }
        })

        if (orderItemOrderByList.size > 0) {
            myOrderAdapter = MyOrdersAdapter(this, orderItemOrderByList, this)
            findViewById<RecyclerView>(R.id.rv_order_list)!!.adapter = myOrderAdapter
        }
    }

    /**
     * Requests page pageNo. Page 1 shows the full-screen progress bar and later pages show the
     * load-more footer, and both callbacks hide them again. Without a network it only shows a
     * toast and sends nothing.
     */
    private fun getOrderList() {
        if (Utils.isNetworkAvailable(this)) {
            if (findViewById<ProgressBar>(R.id.progress_bar) != null) {
                if (pageNo == 1) findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            }
            if (findViewById<LinearLayout>(R.id.ll_load_more) != null) {
                if (pageNo > 1) findViewById<LinearLayout>(R.id.ll_load_more).visibility = View.VISIBLE
            }
            // Built on each call with the session's current auth token.
            val call: Call<JsonObject> =
                RetrofitExtra.getRetroAuthInstance(
                    sessionManager.getAuthToken()
                ).create(RetrofitService::class.java).getOrderList(pageNo)
            call!!.enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Log.e("orderList", "orderList : onFailure: ")
                    if (findViewById<ProgressBar>(R.id.progress_bar) != null) findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    if (findViewById<LinearLayout>(R.id.ll_load_more) != null) findViewById<LinearLayout>(R.id.ll_load_more).visibility = View.GONE
                    // A later page that failed is asked for again when the list is next scrolled
                    // to its end.
                    if (pageNo > 1) {
                        pageNo -= 1
                        lastPos -= 1
                    }
                    Utils.showErrorDialog(this@MyOrderListActivity, Utils.checkErrorMessage(null))
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

                    Log.e("orderList", "orderList : onResponse: ")

                    if (response.body() != null) {
                        // The Gson JsonObject body is turned into text and parsed again as an
                        // org.json JSONObject, so keys can be checked with Utils.contains.
                        val jsonObject: JSONObject = JSONObject(response.body().toString())
                        if (Utils.contains(jsonObject, "response_data")) {
                            val responseData: JSONObject = jsonObject.getJSONObject("response_data")
                            if (Utils.contains(responseData, "total")) {
                                totalItemCount = responseData.getInt("total")
                            }
                            if (Utils.contains(responseData, "last_page")) {
                                totalPage = responseData.getInt("last_page")
                            }
                            if (Utils.contains(responseData, "data")) {
                                // TypeToken keeps the generic element type that erasure would
                                // drop, so Gson builds OrderListModal objects rather than plain
                                // maps.
                                val itemType = object : TypeToken<java.util.ArrayList<OrderDetailListModal.OrderListModal>>() {}.type
                                val jsonArray: JSONArray = responseData.getJSONArray("data")
                                val orderList: java.util.ArrayList<OrderDetailListModal.OrderListModal> = java.util.ArrayList()
                                orderList.addAll(Gson().fromJson<Collection<OrderDetailListModal.OrderListModal>>(jsonArray.toString(), itemType))
                                // A first-page answer with data starts a new list and resets lastPos
                                // so the scroll trigger works again from the top; an answer without
                                // data keeps the list the adapter shows.
                                if (pageNo == 1) {
                                    orderItemOrderByList = ArrayList()
                                    lastPos = 0
                                }
                                // Splits the orders into their items and numbers each item within
                                // its own order from 1; an order with three items gives counts 1,
                                // 2 and 3.
                                for (i in orderList.indices) {
                                    for (j in 0 until orderList[i].orderItemOrderBy.size) {
                                        orderList[i].orderItemOrderBy[j].orderItemCount = j + 1
                                        orderItemOrderByList.add(orderList[i].orderItemOrderBy[j])
                                    }
                                }
                                // Page 1 gets a new adapter built on the new list object; later
                                // pages append to the existing list and only ask the current
                                // adapter to redraw.
                                if (pageNo == 1) {
                                    myOrderAdapter = MyOrdersAdapter(this@MyOrderListActivity, orderItemOrderByList, this@MyOrderListActivity)
                                    findViewById<RecyclerView>(R.id.rv_order_list)!!.adapter = myOrderAdapter
                                } else {
                                    myOrderAdapter.notifyDataSetChanged()
                                }

                                // If the list is still empty after this page, the list is hidden
                                // and the no-data text is shown instead.
                                if (orderItemOrderByList.size > 0) {
                                    findViewById<RecyclerView>(R.id.rv_order_list)!!.visibility = View.VISIBLE
                                    findViewById<TextView>(R.id.tv_no_data_found)!!.visibility = View.GONE
                                } else {
                                    findViewById<RecyclerView>(R.id.rv_order_list)!!.visibility = View.GONE
                                    findViewById<TextView>(R.id.tv_no_data_found)!!.visibility = View.VISIBLE
                                }
                            }
                        }
                    } else if (response.errorBody() != null) {
                        val errorResponse = response.errorBody()!!.string()
                        Utils.showAlertDialog(this@MyOrderListActivity, Utils.checkErrorMessage(errorResponse))
                    }

                    if (findViewById<ProgressBar>(R.id.progress_bar) != null) findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    if (findViewById<LinearLayout>(R.id.ll_load_more) != null) findViewById<LinearLayout>(R.id.ll_load_more).visibility = View.GONE
                }
            })
        } else {
            Utils.showToast(this, getString(R.string.no_network_connected))
        }
    }

    /**
     * The position indexes the item list, so the extra passed under the key orderItemId is the
     * orderId of the tapped item's order.
     */
    override fun onItemSelected(position: Int) {
        val intent = Intent(this, OrderDetailActivity::class.java)
        intent.putExtra("orderItemId", orderItemOrderByList!![position].orderId)
        startActivity(intent)
    }

    /**
     * Back opens MainActivity instead of the default back behaviour.
     */
    override fun onBackPressed() {
        startActivity(Intent(this, MainActivity::class.java))
    }
}
