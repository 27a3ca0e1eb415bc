/*
 * Drives the checkout screen: it loads the user's profile and the order's totals, payment gateways
 * and coupons from the server, then places the order with the chosen gateway. Each call to
 * getCheckOutDetails replaces the gateway and coupon lists and rebuilds both adapters, and the
 * adapters report taps back through onSelectPayment and onCouponApplyClick. Cash on delivery
 * places the order at once. For PayUmoney, placeOrder runs first and its response starts the
 * PayUmoney flow, whose result comes back in onActivityResult. For Razorpay, a payment order is
 * created on a background thread, Checkout is opened, and onPaymentSuccess then calls placeOrder
 * with the payment id.
 */
package com.dev.fiflaany.activities

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.dev.fiflaany.R
import com.dev.fiflaany.adapters.CouponListAdapter
import com.dev.fiflaany.adapters.PaymentsAdapter
import com.dev.fiflaany.extra.Keys
import com.dev.fiflaany.interfaces.CouponListInterface
import com.dev.fiflaany.interfaces.PaymentListInterface
import com.dev.fiflaany.models.CouponListModal
import com.dev.fiflaany.models.GetCheckOutDetailsModal
import com.dev.fiflaany.models.GetCheckOutDetailsModal.GatewayDetails
import com.dev.fiflaany.models.UserDetailsModal
import com.dev.fiflaany.retrofit.RetrofitExtra
import com.dev.fiflaany.retrofit.RetrofitService
import com.dev.fiflaany.utils.SessionManager
import com.dev.fiflaany.utils.Utils
import com.dev.fiflaany.utils.ValidateInputs
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.payumoney.core.PayUmoneyConfig
import com.payumoney.core.PayUmoneySdkInitializer
import com.payumoney.core.PayUmoneySdkInitializer.PaymentParam
import com.payumoney.core.entity.TransactionResponse
import com.payumoney.core.response.PayumoneyError
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager
import com.payumoney.sdkui.ui.utils.ResultModel
import com.razorpay.Checkout
import com.razorpay.PaymentResultListener
import com.razorpay.RazorpayClient
import java.lang.reflect.Type
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlinx.android.synthetic.main.activity_payment_methods.*
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The screen is its own listener for the payment and coupon adapters and for Razorpay Checkout, so
 * every selection, coupon tap and payment result comes back to a method of this class.
 */
class PaymentMethodsActivity : AppCompatActivity(), PaymentListInterface, CouponListInterface,
    PaymentResultListener {

    lateinit var context: Context
    lateinit var sessionManager: SessionManager
    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var paymentAdapter: PaymentsAdapter
    private lateinit var couponListAdapter: CouponListAdapter
    /**
     * Refilled in place by getCheckOutDetails; couponListPosition indexes into it, and placeOrder
     * reads the coupon code from that index.
     */
    private var couponList = ArrayList<CouponListModal>()
    /**
     * Read from the launching intent and sent both to the checkout-details query and to the
     * place-order body.
     */
    var defaultAddressId = 0
    var currencySymbols = ""
    var razorPayCurrency = ""
    var mobileNo = ""
    var userName = ""
    /**
     * Empty until a PayUmoney attempt stamps it with the current time in milliseconds or a
     * Razorpay success sets it to the payment id; placeOrder sends it only when it is not empty.
     */
    var txnId = ""
    /**
     * Holds the server's order id between placeOrder and the PayUmoney result, so onActivityResult
     * can show it on the success screen.
     */
    var orderId = ""
    var couponListPosition = 0
    /**
     * Index into gatewayList of the gateway last tapped; placeOrder and the PayUmoney setup read
     * the gateway's id, URLs and keys through it.
     */
    var position = 0
    /**
     * Gateway id of the selected entry, compared with the Keys constants to choose the payment
     * branch.
     */
    var paymentId = 0
    lateinit var mPaymentParams: PayUmoneySdkInitializer.PaymentParam
    lateinit var dialog: Dialog

    /**
     * Replaced as a whole by each checkout-details response; setDetails and both payment flows
     * read the totals from it.
     */
    var getCheckOutDetailsModal = GetCheckOutDetailsModal()
    var userDetailModal = UserDetailsModal()
    /**
     * Holds only the gateways that pass the cash-on-delivery filter, in server order; this is the
     * list the payment adapter shows.
     */
    var gatewayList = ArrayList<GatewayDetails>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_methods)

        // Loads Razorpay Checkout ahead of time so opening it later in startPayment is quicker.
        Checkout.preload(applicationContext)

        context = this
        sessionManager = SessionManager.getInstance(context)!!
        defaultAddressId = intent.getIntExtra("address_id", 0)
        mobileNo = intent.getStringExtra("mobile").toString()
        userName = intent.getStringExtra("user").toString()
        // Gives the lateinit dialog a value at once; openEmailDialog replaces it with the email
        // dialog that doUpdateProfile later dismisses.
        dialog = Dialog(context)

        // The stored currency id chooses both the symbol shown before amounts and the currency
        // code sent to Razorpay; if it matches neither string, both stay empty.
        if(SessionManager.getInstance(context)!!.getString("CURRENCY_ID") == getString(R.string.text_fa_fa_usd)) {
            currencySymbols = "$"
            razorPayCurrency = "USD"
        } else if(SessionManager.getInstance(context)!!.getString("CURRENCY_ID") == getString(R.string.text_fa_fa_rupees)) {
            currencySymbols = "₹"
            razorPayCurrency = "INR"
        }
        // Both requests run asynchronously and their responses can arrive in either order; the
        // first checkout query passes "0" so no coupon is applied.
        getUserDetails()
        getCheckOutDetails("0","0")

        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv_payments.layoutManager = linearLayoutManager
        rv_payments.isNestedScrollingEnabled = false

        rv_coupon_list.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv_coupon_list.isNestedScrollingEnabled = false

        iv_back.setOnClickListener {
            finish()
        }

        ll_apply_coupon.setOnClickListener {
            val i = Intent(context, ApplyCouponActivity::class.java)
            startActivityForResult(i, 2)
        }

        tv_process_order.setOnClickListener {
            // A gateway counts as chosen only when its isSelected flag is set; getCheckOutDetails
            // clears every flag, so after each reload the user has to pick again.
            var checkSelectPayment = false
            if(getCheckOutDetailsModal.gateway != null) {
                // onSelectPayment leaves at most one entry selected, so the id found here belongs
                // to the same entry that position points at.
                for (i in gatewayList.indices) {
                    if (gatewayList[i].isSelected) {
                        paymentId = gatewayList[i].id!!
                        checkSelectPayment = true
                    }
                }
            }

            if(checkSelectPayment) {
                if (paymentId == Keys.cashOnDelivery) {
                    placeOrder()
                } else if (paymentId == Keys.payumoney) {
                    // PayUmoney needs an email, so a missing or empty one opens the email dialog
                    // instead, and the user has to tap again once the profile is updated.
                    if(userDetailModal.email != null && userDetailModal.email!!.isNotEmpty()) {
                        // The timestamp becomes the PayUmoney transaction id; it goes to the
                        // server with the order and is later used in the payment parameters and
                        // the hash.
                        txnId = "" + System.currentTimeMillis()
                        placeOrder()
                    } else {
                        openEmailDialog()
                    }
                } else if(paymentId == Keys.razorpay){
                    // Razorpay takes the payment first; the order is placed only from
                    // onPaymentSuccess.
                    launchRazorPayFlow()
                }
            } else {
                Toast.makeText(context, getString(R.string.select_a_payment_option), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Fetches the profile and parses response_data into userDetailModal, whose email and mobile
     * the PayUmoney path relies on; a network failure leaves the previous model unchanged.
     */
    private fun getUserDetails() {
        if (Utils.isNetworkAvailable(context))
        {
            val sessionManager = SessionManager.getInstance(this)
            val mApiService: RetrofitService =
                RetrofitExtra.getRetroAuthInstance(sessionManager?.getAuthToken().toString()).create(RetrofitService::class.java)
            val call: Call<JsonObject> = mApiService.getUserDetails()
            call.enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {

                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.body() != null) {
                        val jsonObject = JSONObject(response.body().toString())
                        // A body without response_data leaves userDetailModal as it was.
                        if (Utils.contains(jsonObject, "response_data")) {
                            val response_data = jsonObject.getJSONObject("response_data")
                            val userDetailsType: Type = object : TypeToken<UserDetailsModal>(){}.type
                            userDetailModal = Gson().fromJson(response_data.toString(), userDetailsType)
                        }
                    } else if (response.errorBody() != null) {
                        // An error body ends in a non-cancelable dialog whose OK button closes
                        // this screen.
                        val errorMessage = response.errorBody()!!.string()
                        AlertDialog.Builder(context)
                            .setTitle(context.resources.getString(R.string.app_name))
                            .setMessage(Utils.checkErrorMessage(errorMessage))
                            .setCancelable(false)
                            .setNeutralButton(context.resources.getString(android.R.string.ok)) { dialog, id ->
                                dialog.dismiss()
                                this@PaymentMethodsActivity.finish()
                            }
                            .setIcon(R.mipmap.ic_launcher)
                            .show()
                    }
                    // Hides the spinner even though this request never shows it;
                    // getCheckOutDetails and placeOrder are what show it.
                    progress_bar?.visibility = View.GONE
                }
            })
        }
        else{
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    /**
     * Builds a fresh untitled dialog for each call and stores it in the dialog field so
     * doUpdateProfile's response can dismiss it.
     */
    private fun openEmailDialog() {
        dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_email)

        val tvClose = dialog.findViewById<View>(R.id.tv_close) as AppCompatTextView
        val tvUpdate = dialog.findViewById<View>(R.id.tv_update) as AppCompatTextView
        val etEmailId = dialog.findViewById<View>(R.id.et_email) as AppCompatEditText

        tvClose.setOnClickListener {
            dialog.dismiss()
        }

        // An empty field and an invalid address each get their own toast; only a valid, trimmed
        // address reaches doUpdateProfile, though the untrimmed text is what gets sent.
        tvUpdate.setOnClickListener {
            if (etEmailId.text!!.length == 0) {
                Utils.showToast(context, resources.getString(R.string.text_enter_email))
            } else if(!ValidateInputs.isValidEmail(etEmailId.text.toString().trim())) {
                Utils.showToast(context, resources.getString(R.string.enter_valid_email_id))
            } else {
                doUpdateProfile(etEmailId.text.toString())
            }
        }

        dialog.show()
    }

    /**
     * Sends the email in an update-profile request and, on success, refreshes the profile so the
     * next tap on process order finds the email.
     */
    private fun doUpdateProfile(email: String) {
        if (Utils.isNetworkAvailable(context)) {
            val mApiService: RetrofitService =
                RetrofitExtra.getRetroAuthInstance(sessionManager.getAuthToken()).create(
                    RetrofitService::class.java
                )

            val body = JsonObject()
            body.addProperty("email", email)
            // The body carries type 1 next to the email field.
            body.addProperty("type", 1)

            val call: Call<JsonObject> = mApiService.updateProfile(body)
            call.enqueue(object : Callback<JsonObject?> {
                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    Utils.printLog("Profile", "updateProfile : onFailure")
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<JsonObject?>,
                    response: Response<JsonObject?>
                ) {
                    if (response.body() != null) {
                        val jsonObject = JSONObject(response.body().toString())

                        // The dialog closes only on a 200 that includes response_message;
                        // otherwise it stays open for another try.
                        if (response.code() == 200) {
                            if (Utils.contains(jsonObject, "response_message")) {
                                dialog.dismiss()

                                getUserDetails()
                            }
                        }

                        // Each user field the server returns is copied into the session one by
                        // one, then the whole user object is stored as a JSON string under user.
                        if (Utils.contains(jsonObject, "response_data")) {
                            val responseData = jsonObject.getJSONObject("response_data")
                            if (Utils.contains(responseData, "user")) {
                                val userObject = responseData.getJSONObject("user")

                                if (Utils.contains(userObject, "id")) {
                                    sessionManager.setInt(
                                        "userId",
                                        userObject.getInt("id")
                                    )
                                }
                                if (Utils.contains(userObject, "name")) {
                                    sessionManager.setString(
                                        "name",
                                        userObject.getString("name")
                                    )
                                }
                                if (Utils.contains(userObject, "mobile")) {
                                    sessionManager.setString(
                                        "mobile",
                                        userObject.getString("mobile")
                                    )
                                }
                                if (Utils.contains(userObject, "mobile_c_code")) {
                                    sessionManager.setString(
                                        "mobileCode",
                                        userObject.getString("mobile_c_code")
                                    )
                                }
                                if (Utils.contains(userObject, "profile_image")) {
                                    sessionManager.setString(
                                        "profile_image",
                                        userObject.getString("profile_image")
                                    )
                                }
                                sessionManager.setString("user", userObject.toString())
                            }
                        }
                    } else if (response.errorBody() != null) {
                        val errorMessage = response.errorBody()?.string()
                        // Uses the shared error dialog, which, unlike the one in getUserDetails,
                        // is not shown here to close the screen.
                        Utils.showErrorDialog(context, Utils.checkErrorMessage(errorMessage))
                    }
                }
            })
        } else {
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    /**
     * Creates a Razorpay order for the grand total, then hands its id to startPayment on the main
     * thread.
     */
    private fun launchRazorPayFlow() {
        // The total is multiplied by 100 to get the smallest currency unit, so a grand total of
        // 250 is sent as 25000.
        val amountPayable = (getCheckOutDetailsModal.productTotalAmount!!.grandTotal!! * 100)
        // RazorpayClient makes a blocking network request, which Android does not allow on the
        // main thread, so the work runs on a new Thread.
        val runnable = object : Runnable {
            override fun run() {
                try {
                    val razorpay = RazorpayClient(
                        "RAZORPAY_KEY_ID",
                        "RAZORPAY_KEY_SECRET"
                    )
                    val orderRequest = JSONObject()
                    orderRequest.put("amount", amountPayable) // amount in the smallest currency unit
                    orderRequest.put("currency", razorPayCurrency)
                    orderRequest.put("receipt","order_rcptid_11")

                    // The returned order is turned back into JSON so its id field can be read.
                    val order = razorpay.Orders.create(orderRequest)

                    val jsonObject = JSONObject(order.toString())
                    val orderId = jsonObject.getString("id")
                    Log.d("orderId", orderId)

                    // Checkout.open needs the activity on the UI thread, so the id is passed back
                    // with runOnUiThread.
                    runOnUiThread { createRazorPayOrder(orderId) }

                } catch (e: Exception){
                    // A failure is only logged, so the user sees no message and the button can be
                    // tapped again.
                    e.printStackTrace()
                    Log.d("Fail",e.message.toString())
                }
            }

        }
        Thread(runnable).start()
    }

    private fun createRazorPayOrder(id: String) {
        startPayment(id)
    }

    // this is final method called after all operation are performed to open the checkout page
    private fun startPayment(id: String) {
        // Razorpay reports the outcome to this activity through onPaymentSuccess or
        // onPaymentError.
        val activity: Activity = this
        val co = Checkout()
        try {
            val options = JSONObject()
            options.put("name", resources.getString(R.string.app_name))
            options.put("description", "")
            options.put("image", "https://rzp-mobile.s3.amazonaws.com/images/rzp.png")
            // The currency and amount have to match the order created in launchRazorPayFlow, so
            // both use the same currency code and the same total times 100.
            options.put("currency", razorPayCurrency)
            options.put("order_id", id)
            options.put("amount", getCheckOutDetailsModal.productTotalAmount!!.grandTotal!! * 100)

            val preFill = JSONObject()
            // Prefills the contact field with the mobile number from the launching intent.
            preFill.put("contact",mobileNo)
            options.put("prefill",preFill)
            co.open(activity, options)
        } catch (e: Exception) {
            Toast.makeText(activity, "Error in payment: " + e.message, Toast.LENGTH_SHORT).show()
            e.printStackTrace()
        }
    }

    /**
     * Runs only from placeOrder's response, after the order exists on the server, and builds the
     * PayUmoney payment from the totals, the profile and the gateway at position.
     */
    private fun launchPayUMoneyFlow() {
        PayUmoneyConfig.getInstance()

        val builder = PaymentParam.Builder()

        // The amount, phone, first product name and email come from the two models loaded earlier;
        // the first name comes from the intent's user extra.
        val amount = getCheckOutDetailsModal.productTotalAmount!!.grandTotal
        val phone = userDetailModal!!.mobile
        val productName = getCheckOutDetailsModal.product!![0].changeProductName
        val firstName = userName!!
        val email = userDetailModal.email

        builder.setAmount(amount.toString())                          // Payment amount
            .setTxnId(txnId)                                          // Transaction ID
            .setPhone(phone)                                          // User Phone number
            .setProductName(productName!!)                            // Product Name or description
            .setFirstName(firstName!!)                                // User First name
            .setEmail(email)                                          // User Email ID
            .setsUrl(gatewayList[position].payumoneySuccessUrl)                                          // Success URL (surl)
            .setfUrl(gatewayList[position].payumoneyFailureUrl)               // Failure URL (furl)
            .setUdf1("")
            .setUdf2("")
            .setUdf3("")
            .setUdf4("")
            .setUdf5("")
            .setUdf6("")
            .setUdf7("")
            .setUdf8("")
            .setUdf9("")
            .setUdf10("")
            .setIsDebug(false)
            .setKey(gatewayList[position].keys!![0].value!!.value.toString())          // Merchant key
            .setMerchantId(gatewayList[position].keys!![0].value!!.value.toString())

        try {
            mPaymentParams = builder.build()

            // The hash is computed on the device with the salt from the gateway keys
            mPaymentParams = calculateServerSideHashAndInitiatePayment1(mPaymentParams);

            // The result comes back to onActivityResult under REQUEST_CODE_PAYMENT; any exception
            // thrown while building or starting is shown as a long toast.
            PayUmoneyFlowManager.startPayUMoneyFlow(
                mPaymentParams,
                this,
                R.style.PayumoneyTheme,
                true
            )

        } catch (e: Exception) {
            Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Joins the payment fields with pipes in a fixed order, adds the value of the gateway's second
     * key entry at the end, and sets the SHA-512 of that string as the merchant hash.
     */
    private fun calculateServerSideHashAndInitiatePayment1(paymentParam: PaymentParam): PaymentParam {
        val stringBuilder = StringBuilder()
        val params = paymentParam.params

        // The hash only matches if the order of the fields and the values are exactly the ones set
        // on the builder.
        stringBuilder.append(params["key"] + "|")
        stringBuilder.append(params["txnid"] + "|")
        stringBuilder.append(params["amount"] + "|")
        stringBuilder.append(params["productInfo"] + "|")
        stringBuilder.append(params["firstName"] + "|")
        stringBuilder.append(params["email"] + "|")
        stringBuilder.append(params["udf1"] + "|")
        stringBuilder.append(params["udf2"] + "|")
        stringBuilder.append(params["udf3"] + "|")
        stringBuilder.append(params["udf4"] + "|")
        // udf5 is followed by six pipes, which leaves five empty fields before the key value
        // appended next.
        stringBuilder.append(params["udf5"] + "||||||")
        stringBuilder.append(gatewayList[position].keys!![1].value!!.value.toString())

        paymentParam.setMerchantHash(hashCal(stringBuilder.toString()))

        return paymentParam
    }

    /**
     * Returns the SHA-512 digest of the string's bytes in the platform default charset as
     * lowercase hex, two characters per byte, so the result is 128 characters.
     */
    fun hashCal(str: String): String {
        val hashSequence = str
        val sb = StringBuilder()
        try {
            val messageDigest = MessageDigest.getInstance("SHA-512")
            messageDigest.reset()
            messageDigest.update(hashSequence.toByteArray())
            val mdbytes = messageDigest.digest()
            for (b in mdbytes) {
                // Masking with 0xff turns a signed byte into 0 to 255, so -1 becomes ff and not
                // ffffffff.
                val hex = Integer.toHexString(0xff and b.toInt())
                // toHexString drops leading zeros, so the byte 0x0a gives a and is padded to 0a to
                // keep every byte two characters wide.
                if (hex.length == 1) sb.append('0')
                sb.append(hex)
            }
        } catch (e: NoSuchAlgorithmException) {

        }
        return sb.toString()
    }

    /**
     * Sends the address, the selected gateway, any transaction id and any applied coupon to the
     * place-order endpoint, then routes to PayUmoney, the success screen or the failure screen.
     */
    private fun placeOrder() {
        if (Utils.isNetworkAvailable(context)) {
            progress_bar?.visibility = View.VISIBLE

            val mApiService: RetrofitService =
                RetrofitExtra.getRetroAuthInstance(sessionManager.getAuthToken()).create(RetrofitService::class.java)

            val body = JsonObject()
            body.addProperty("address_id", defaultAddressId)
            // Uses the gateway at position, which should be the one whose id was copied into
            // paymentId.
            body.addProperty("gateway", gatewayList[position].id)

            // Cash on delivery gets a transaction id only if an earlier attempt on this screen set
            // txnId.
            if(txnId.isNotEmpty()) {
                body.addProperty("transactionId", txnId)
            }
            // The coupon is sent only when the entry at couponListPosition is flagged as applied,
            // which getCheckOutDetails sets when called with couponCheck "1".
            if(couponList.size > 0) {
                if (couponList[couponListPosition].isCouponApplied!!) {
                    body.addProperty("couponCode", couponList[couponListPosition].code)
                }
            }

            val call: Call<JsonObject> = mApiService.placeOrder(body)
            call.enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Utils.printLog("PlaceOrder", "onFailure")
                    progress_bar?.visibility = View.GONE

                    // A transport failure leads straight to the order-failed screen.
                    val i = Intent(context, OrderFailActivity::class.java)
                    startActivity(i)
                }

                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    if (response.body() != null) {
                        val jsonObject = JSONObject(response.body().toString())

                        if (Utils.contains(jsonObject, "response_data")) {
                            val response_data = jsonObject.getJSONObject("response_data")

                            // The response is acted on only when it carries an orderId; any other
                            // body hides the spinner and leaves the screen unchanged.
                            if (Utils.contains(response_data, "orderId")) {
                                // For PayUmoney the order is placed before payment, so its id is
                                // kept for the success screen and the payment flow starts now.
                                if (paymentId == Keys.payumoney) {
                                    orderId = response_data.getString("orderId")
                                    launchPayUMoneyFlow()
                                } else {
                                    // Every other gateway counts as complete here, so the cart
                                    // count is reset and the success screen opens with the order
                                    // id.
                                    SessionManager.getInstance(context)?.setInt("CART_COUNT", 0)

                                    val i = Intent(context, OrderPlaceSuccessActivity::class.java)
                                    i.putExtra("orderId", response_data.getString("orderId"))
                                    startActivity(i)
                                }
                            }
                        }
                    } else if (response.errorBody() != null) {
                        val errorMessage = response.errorBody()!!.string()
                        Utils.showAlertDialog(
                            context,
                            Utils.checkErrorMessage(errorMessage)
                        )
                    }
                    progress_bar?.visibility = View.GONE
                }
            })
        }
        else{
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    /**
     * couponCheck is "0" on first load, "1" to apply and "2" to remove code; the server returns
     * totals, gateways and coupons for defaultAddressId, and the whole screen is rebuilt from
     * that.
     */
    private fun getCheckOutDetails(couponCheck: String, code: String) {
        if (Utils.isNetworkAvailable(context))
        {
            progress_bar?.visibility = View.VISIBLE
            val sessionManager = SessionManager.getInstance(this)
            val mApiService: RetrofitService =
                RetrofitExtra.getRetroAuthInstance(sessionManager?.getAuthToken().toString()).create(RetrofitService::class.java)
            val call: Call<JsonObject> =
                mApiService.getCheckoutDetails(defaultAddressId, couponCheck, code)

            call.enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    progress_bar?.visibility = View.GONE
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.body() != null) {
                        val jsonObject = JSONObject(response.body().toString())
                        if (Utils.contains(jsonObject, "response_data")) {
                            val response_data = jsonObject.getJSONObject("response_data")
                            // A new list replaces the old one, and the adapter built below is
                            // given this new instance.
                            gatewayList = ArrayList()
                            ll_payment.visibility = View.VISIBLE

                            val checkoutDetailsType: Type = object : TypeToken<GetCheckOutDetailsModal>(){}.type
                            // Each response parses a new model, so the "Pay Online" prefix below
                            // is added once to fresh gateway objects and never stacked on an
                            // earlier one.
                            getCheckOutDetailsModal = Gson().fromJson(response_data.toString(), checkoutDetailsType)

                            // If codEnable is null or non-zero, every gateway is kept; if it is 0,
                            // cash on delivery is left out. In both cases each other gateway is
                            // renamed, so a gateway named Card is shown as Pay Online(Card).
                            for (i in 0 until getCheckOutDetailsModal.gateway!!.gatewayList!!.size){

                                if (getCheckOutDetailsModal.gateway!!.codEnable == null || getCheckOutDetailsModal.gateway!!.codEnable != 0){
                                    if (getCheckOutDetailsModal.gateway!!.gatewayList!![i].id == null || getCheckOutDetailsModal.gateway!!.gatewayList!![i].id != Keys.cashOnDelivery) {
                                        getCheckOutDetailsModal.gateway!!.gatewayList!![i].name = "Pay Online"+"(" + getCheckOutDetailsModal.gateway!!.gatewayList!![i].name + ")"
                                    }
                                    gatewayList.add(getCheckOutDetailsModal.gateway!!.gatewayList!![i])
                                } else {
                                    if (getCheckOutDetailsModal.gateway!!.gatewayList!![i].id == null || getCheckOutDetailsModal.gateway!!.gatewayList!![i].id != Keys.cashOnDelivery) {
                                        getCheckOutDetailsModal.gateway!!.gatewayList!![i].name = "Pay Online"+"(" + getCheckOutDetailsModal.gateway!!.gatewayList!![i].name + ")"
                                        gatewayList.add(getCheckOutDetailsModal.gateway!!.gatewayList!![i])
                                    }
                                }
                            }

                            // Clears any selected state the server sent, so tv_process_order shows
                            // a toast until the user picks a gateway.
                            for (i in gatewayList.indices) {
                                gatewayList[i].isSelected = false
                            }
                            setDetails()

                            // Each response creates a new adapter, which reports taps to
                            // onSelectPayment.
                            paymentAdapter = PaymentsAdapter(context, gatewayList, this@PaymentMethodsActivity)
                            rv_payments.adapter = paymentAdapter

                            // The list is cleared and refilled instead of replaced, so couponList
                            // stays the same ArrayList instance.
                            couponList.clear()
                            val couponArray = response_data.getJSONArray("couponList")
                            val listType: Type = object : TypeToken<ArrayList<CouponListModal>>() {}.type
                            couponList.addAll(Gson().fromJson(couponArray.toString(), listType))
                            // With "1", every coupon whose code equals code is flagged as applied,
                            // and couponListPosition ends on the last match.
                            if (couponCheck == "1") {
                                for (i in couponList.indices) {
                                    if (code == couponList[i].code) {
                                        couponList[i].isCouponApplied = true
                                        couponListPosition = i
                                    }
                                }
                            }
                            // The true argument and this activity as listener are passed to the
                            // adapter, which reports taps to onCouponApplyClick.
                            couponListAdapter = CouponListAdapter(context, couponList, true, this@PaymentMethodsActivity)
                            rv_coupon_list.adapter = couponListAdapter
                        }
                    } else if (response.errorBody() != null) {
                        val errorMessage = response.errorBody()!!.string()
                        AlertDialog.Builder(context)
                            .setTitle(context.resources.getString(R.string.app_name))
                            .setMessage(Utils.checkErrorMessage(errorMessage))
                            .setCancelable(false)
                            .setNeutralButton(context.resources.getString(android.R.string.ok)) { dialog, id ->
                                dialog.dismiss()
                                this@PaymentMethodsActivity.finish()
                            }
                            .setIcon(R.mipmap.ic_launcher)
                            .show()
                    }
                    progress_bar?.visibility = View.GONE
                }
            })
        }
        else{
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    /**
     * Writes the totals into the summary views with the currency symbol in front, so a subtotal of
     * 120 in rupees shows as ₹120.
     */
    fun setDetails() {
        tv_sub_total.text = currencySymbols + getCheckOutDetailsModal.productTotalAmount!!.subTotal!!.toString()
        // A missing discount is shown as zero rather than left blank.
        if(getCheckOutDetailsModal.productTotalAmount!!.discountAmount != null) {
            tv_new_discount.text = currencySymbols + getCheckOutDetailsModal.productTotalAmount!!.discountAmount!!.toString()
        } else {
            tv_new_discount.text = currencySymbols + "0"
        }
        // When there is no shipping price, the shipping view keeps whatever text it already had.
        if(getCheckOutDetailsModal.productTotalAmount!!.shippingAddressPrice != null) {
            tv_shipping_charges.text =
                currencySymbols + getCheckOutDetailsModal.productTotalAmount!!.shippingAddressPrice!!.toString()
        }
        tv_grand_total.text = currencySymbols + getCheckOutDetailsModal.productTotalAmount!!.grandTotal.toString()
    }

    /**
     * Called by the payments adapter when a row is tapped; it stores the index and leaves only
     * that row selected.
     */
    override fun onSelectPayment(position: Int, payment: GatewayDetails) {
        this.position = position

        gatewayList[position].isSelected = true
        for (i in gatewayList.indices) {
            if (i != position) {
                gatewayList[i].isSelected = false
            }
        }

        // The adapter exists only after the first checkout response, so a call before that only
        // updates the flags.
        if(this::paymentAdapter.isInitialized) {
            // Posting delays the refresh until after the current callback, so it does not run
            // while the RecyclerView may still be in layout.
            rv_payments.post { paymentAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Tapping an applied coupon reloads checkout with "2" to remove it; tapping any other reloads
     * with "1" to apply it, and the totals and coupon list are rebuilt from the response.
     */
    override fun onCouponApplyClick(position: Int) {
        couponListPosition = position

        if(couponList[position].isCouponApplied!!) {
            getCheckOutDetails("2", couponList[couponListPosition].code!!)
        } else {
            getCheckOutDetails("1", couponList[couponListPosition].code!!)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // ApplyCouponActivity answers with the code the server accepted
        if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            getCheckOutDetails("1", data.getStringExtra("couponCode")!!)
        }
        // Only a RESULT_OK with data is handled; a cancelled PayUmoney flow does nothing here, and
        // the order placed earlier is left as it is.
        if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == RESULT_OK && data != null) {
            val transactionResponse: TransactionResponse? = data.getParcelableExtra(
                PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE
            )

            val resultModel: ResultModel? = data.getParcelableExtra("result")

            // Check which object is non-null
            if (transactionResponse != null && transactionResponse.payuResponse != null) {
                // The order already exists, so only the status decides between the success screen
                // with the saved orderId and the failure screen.
                if (transactionResponse.transactionStatus == TransactionResponse.TransactionStatus.SUCCESSFUL) {
                    SessionManager.getInstance(context)?.setInt("CART_COUNT", 0)

                    val i = Intent(context, OrderPlaceSuccessActivity::class.java)
                    i.putExtra("orderId", orderId)
                    startActivity(i)
                } else{
                    Toast.makeText(this, "payumoney payment fail", Toast.LENGTH_SHORT).show()
                    startActivity(Intent(context, OrderFailActivity::class.java))
                }

                val payuResponse = transactionResponse.payuResponse
            } else if (resultModel != null && resultModel.error != null) {
                val error: PayumoneyError = resultModel.error
                Log.d("", "Error response : " + error.transactionResponse)
            } else {
                Log.d("", "Both objects are null!")
            }
        }
    }

    /**
     * Razorpay calls this after a successful checkout, and the order is placed only now, with the
     * payment id as its transaction id.
     */
    override fun onPaymentSuccess(razorpayPaymentId: String) {
        Toast.makeText(this, "payment success", Toast.LENGTH_SHORT).show()

        // Sent with the order as its transactionId, so the server can match the payment to it
        txnId = razorpayPaymentId
        placeOrder()
    }

    /**
     * A failed or cancelled Razorpay payment only shows a toast; no order is placed and the user
     * stays on this screen.
     */
    override fun onPaymentError(code: Int, response: String) {
        Toast.makeText(this, "payment fail", Toast.LENGTH_SHORT).show()
    }
}
