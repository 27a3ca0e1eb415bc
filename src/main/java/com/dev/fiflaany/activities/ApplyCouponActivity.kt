/*
 * Fetches the user's coupons from the server, lists them, and, unless the screen was opened in
 * list-only mode, lets the user type a code and apply it. onCreate reads a boolean flag from the
 * launch intent into isFromDrawer, starts the coupon-list request and wires the back and apply
 * buttons. That flag hides the code-entry row and, in onResume, picks the title. The list request
 * fills couponList and builds the adapter inside its callback, then switches between the list and
 * the empty-state views. Applying sends the typed code and, on success, returns the server's code
 * to the caller through setResult before finishing.
 */
package com.dev.fiflaany.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dev.fiflaany.R
import com.dev.fiflaany.adapters.CouponListAdapter
import com.dev.fiflaany.interfaces.CouponListInterface
import com.dev.fiflaany.models.CouponListModal
import com.dev.fiflaany.retrofit.RetrofitExtra
import com.dev.fiflaany.retrofit.RetrofitService
import com.dev.fiflaany.utils.SessionManager
import com.dev.fiflaany.utils.Utils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements CouponListInterface so the adapter can report taps back here through
 * onCouponApplyClick.
 */
class ApplyCouponActivity : AppCompatActivity(), CouponListInterface {
    lateinit var context: Context
    /**
     * Only the list callback fills this, and it appends. The request is made once per onCreate, so
     * one instance does not repeat entries.
     */
    private var couponList = ArrayList<CouponListModal>()
    private lateinit var couponListAdapter: CouponListAdapter
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Stays false unless the launch intent's extras carry a true boolean. It drives both the entry
     * row's visibility and the title.
     */
    private var isFromDrawer = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_coupon)
        context = this

        // Must run before the visibility check below, because isFromDrawer is still false until
        // the extras are read.
        getDataFromIntent()
        getCouponList()

        if (isFromDrawer) {
            findViewById<LinearLayout>(R.id.ll_apply_coupon).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_apply_coupon).visibility = View.VISIBLE
        }

        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_coupons).layoutManager = linearLayoutManager

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // This title is provisional: onResume runs after onCreate and replaces it with my_coupons
        // when the screen is in list-only mode.
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.apply_coupon);

        findViewById<TextView>(R.id.tv_apply).setOnClickListener {
            applyCoupon()
        }
    }

    override fun onResume() {
        super.onResume()

        if (isFromDrawer) {
            findViewById<TextView>(R.id.tv_title).text = getString(R.string.my_coupons);
        } else {
            findViewById<TextView>(R.id.tv_title).text = getString(R.string.apply_coupon);
        }
    }

    private fun getDataFromIntent() {
        // With no extras the flag keeps its false default, so the screen opens in apply mode.
        // Bundle.getBoolean also returns false when the key is missing.
        if (intent != null && intent!!.extras != null) {
            val extras = intent!!.extras
            isFromDrawer = extras!!.getBoolean("")
        }
    }

    private fun getCouponList() {

        // When offline, only a toast is shown and no request is made.
        if (Utils.isNetworkAvailable(context)) {

            // findViewById returns null when the layout has no such view, so the spinner is
            // touched only if it exists.
            if (findViewById<ProgressBar?>(R.id.progress_bar) != null) {
                findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            }

            val sessionManager = SessionManager.getInstance(this)
            val retrofitService: RetrofitService = RetrofitExtra.getRetroAuthInstance(sessionManager?.getAuthToken().toString())
                .create(RetrofitService::class.java)

            val responseCall: Call<JsonObject> = retrofitService.getCouponList()
            responseCall.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

                    if (response.body() != null) {
                        // The Gson body is turned into text and parsed again as an org.json
                        // object, so the array can be pulled out by key.
                        val responseObject = JSONObject(response.body().toString())

                        if (Utils.contains(responseObject, "response_data")) {

                            val couponListArray: JSONArray = responseObject.getJSONArray("response_data")
                            // An anonymous TypeToken subclass keeps the generic element type,
                            // which Gson needs to build CouponListModal items rather than plain
                            // maps.
                            val couponListType: Type = object: TypeToken<ArrayList<CouponListModal>>() {}.type

                            couponList.addAll(Gson().fromJson(couponListArray.toString(), couponListType))
                            // The adapter is created here, only after the data arrives, and is
                            // given false and this activity as its listener.
                            couponListAdapter = CouponListAdapter(context, couponList, false,this@ApplyCouponActivity)
                            findViewById<RecyclerView>(R.id.rv_coupons).adapter = couponListAdapter;

                            // For example, a response_data of [] leaves the size at 0, so the list
                            // and its heading are hidden and the no-data text is shown.
                            if (couponList.size > 0) {
                                findViewById<RecyclerView>(R.id.rv_coupons).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_available_coupon).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_no_data_found).visibility = View.GONE
                            } else {
                                findViewById<TextView>(R.id.tv_available_coupon).visibility = View.GONE
                                findViewById<RecyclerView>(R.id.rv_coupons).visibility = View.GONE
                                findViewById<TextView>(R.id.tv_no_data_found).visibility = View.VISIBLE
                            }
                        }
                    } else if (response.errorBody() != null) {
                        // Retrofit leaves body null for an unsuccessful reply. Its error text goes
                        // through Utils.checkErrorMessage and is shown in a dialog.
                        Utils.showAlertDialog(context, Utils.checkErrorMessage(response.errorBody()!!.string()))
                    }

                    // Reached on success, on error and when response_data is absent, so the
                    // spinner is cleared after a response on each of these paths.
                    if (findViewById<ProgressBar?>(R.id.progress_bar) != null) {
                        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    }
                }

                // A network failure only clears the spinner; no message is shown to the user.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    if (findViewById<ProgressBar?>(R.id.progress_bar) != null) {
                        findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    }
                }
            })
        } else {
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    override fun onCouponApplyClick(position: Int) {

    }

    private fun applyCoupon() {
        val isNetworkAvailable = Utils.isNetworkAvailable(context)
        if (isNetworkAvailable) {

            val sessionManager = SessionManager.getInstance(context)!!
            val retrofitService: RetrofitService = RetrofitExtra.getRetroAuthInstance(sessionManager.getAuthToken()).create(RetrofitService::class.java)
            val requestCall: Call<JsonObject> = retrofitService.applyCoupon(JsonObject().apply {
                // An empty field sends couponCode as an empty string and leaves validation to the
                // server, whose rejection arrives through errorBody.
                addProperty("couponCode", if (findViewById<EditText>(R.id.et_coupon_code).text != null && findViewById<EditText>(R.id.et_coupon_code).text.isNotEmpty()) { findViewById<EditText>(R.id.et_coupon_code).text.toString() } else { "" })
            })

            requestCall.enqueue(object : Callback<JsonObject?> {
                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    t.printStackTrace()
                    Log.e("ProductDetails", "checkPinCode : onFailure: ")
                }

                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    Log.e("ProductDetails", "checkPinCode : onResponse: ")
                    // A successful body first shows the server's message, then reads
                    // response_data.code as the result extra.
                    if (response.body() != null) {
                        val responseObject = JSONObject(response.body().toString())
                        Utils.showToast(context, responseObject.getString("response_message"))
                        // The checkout that opened this screen applies the code the server accepted
                        setResult(RESULT_OK, Intent().putExtra("couponCode", responseObject.getJSONObject("response_data").getString("code")))
                        // Closing right after setResult hands the code back to the screen that
                        // launched this one.
                        finish()
                    } else if (response.errorBody() != null) {
                        // On rejection the screen stays open, so the user can edit the code and
                        // try again.
                        Utils.showAlertDialog(context, Utils.checkErrorMessage(response.errorBody()!!.string()))
                    }
                }
            })
        } else {
            Toast.makeText(context, context.resources?.getString(R.string.no_network_connected), Toast.LENGTH_SHORT).show()
        }
    }
}
