/*
 * Lets the user pick a reason for cancelling one order item and sends that cancel request to the
 * server. onCreate reads the two ids from the fragment arguments. onCreateView inflates the layout
 * and binds the views. onViewCreated then wires the clicks. The reason buttons fill the shared
 * fields cancelReason and isCheckBoxSelected, and Save reads those fields before calling
 * cancelOrder. cancelOrder builds a JSON body and queues an authenticated Retrofit call, and its
 * callback closes the sheet and refreshes the host page when the call succeeds.
 */
package com.dev.fiflaany.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import com.dev.fiflaany.R
import com.dev.fiflaany.activities.OrderDetailActivity
import com.dev.fiflaany.retrofit.RetrofitExtra
import com.dev.fiflaany.retrofit.RetrofitService
import com.dev.fiflaany.utils.SessionManager
import com.dev.fiflaany.utils.Utils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.JsonObject
import org.json.JSONObject

/**
 * Bottom sheet for choosing one of three cancel reasons and posting the cancel request for one
 * order item. Its host must be OrderDetailActivity, because it is cast to it when the request is
 * sent.
 */
class BottomSheetCancelOrder : BottomSheetDialogFragment() {
    lateinit var cancelOrderDialogView: View
    lateinit var etCancelReason: AppCompatEditText
    lateinit var tvSave: AppCompatTextView
    lateinit var tvClose: AppCompatTextView
    lateinit var radio_another_found: RadioButton
    lateinit var radio_delay_delivery: RadioButton
    lateinit var radio_trial_order: RadioButton
    /**
     * Stays 0 when no arguments are given or the key is missing, and 0 is then sent in the
     * request.
     */
    private var orderItemId: Int = 0
    private var orderId = 0
    /**
     * Any reason click sets this to true and nothing sets it back, so Save stays inactive only
     * until the first click.
     */
    private var isCheckBoxSelected: Boolean = false
    /**
     * Holds the visible label of the last clicked reason button, which is sent as cancel_reason.
     */
    private var cancelReason: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getInt returns 0 for an absent key, so a missing id does not throw here.
        if (arguments != null) {
            orderItemId = requireArguments().getInt("orderItemId")
            orderId = requireArguments().getInt("orderId")
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.bottom_sheet_cancle_order, container, false)
        cancelOrderDialogView = view
        radio_trial_order = cancelOrderDialogView.findViewById(R.id.radio_trial_order)
        radio_another_found = cancelOrderDialogView.findViewById(R.id.radio_another_found)
        radio_delay_delivery = cancelOrderDialogView.findViewById(R.id.radio_delay_delivery)
        tvSave = cancelOrderDialogView.findViewById(R.id.tv_save)
        tvClose = cancelOrderDialogView.findViewById(R.id.tv_close)
        etCancelReason = cancelOrderDialogView.findViewById(R.id.et_cancel_reason)
        return cancelOrderDialogView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each reason listener checks its own button and unchecks the other two, so only the last
        // clicked reason stays checked.
        radio_trial_order.setOnClickListener {
            etCancelReason.visibility = View.GONE
            cancelReason = radio_trial_order.text.toString()
            isCheckBoxSelected = true
            radio_trial_order.isChecked = true
            radio_another_found.isChecked = false
            radio_delay_delivery.isChecked = false
        }
        radio_another_found.setOnClickListener {
            // Only this reason shows the text field, where the user enters a link to where the
            // item was bought instead.
            etCancelReason.visibility = View.VISIBLE
            cancelReason = radio_another_found.text.toString()
            isCheckBoxSelected = true
            radio_another_found.isChecked = true
            radio_trial_order.isChecked = false
            radio_delay_delivery.isChecked = false
        }
        radio_delay_delivery.setOnClickListener {
            etCancelReason.visibility = View.GONE
            isCheckBoxSelected = true
            cancelReason = radio_delay_delivery.text.toString()
            radio_delay_delivery.isChecked = true
            radio_trial_order.isChecked = false
            radio_another_found.isChecked = false
        }

        tvSave.setOnClickListener {
            // With no reason chosen, Save does nothing and shows no message.
            if (isCheckBoxSelected) {
                // A link to the other purchase is required when that reason is chosen
                if (radio_another_found.isChecked){
                    // An empty link shows a toast and sends no request, so the sheet stays open
                    // for another try.
                    if(etCancelReason.text!!.isEmpty()){
                        Toast.makeText(
                            context,
                            "Please enter past link from where you have purchased",
                            Toast.LENGTH_SHORT
                        ).show()
                    }else{
                        cancelOrder()
                    }
                }else{
                    cancelOrder()
                }
            }
        }
        tvClose.setOnClickListener {
            dismiss()
        }

    }

    private fun cancelOrder() {
        // The request is sent only when a network is available; otherwise the toast in the else
        // branch is shown.
        if (Utils.isNetworkAvailable(context)) {
            // The session's auth token is passed to the Retrofit instance, so the cancel call is
            // sent as the logged-in user.
            val sessionManager = SessionManager.getInstance(requireContext())!!
            val retroInterface = RetrofitExtra.getRetroAuthInstance(sessionManager.getAuthToken())
                .create(RetrofitService::class.java)
            val jsonObject = JsonObject()
            jsonObject.addProperty("orderItemId", orderItemId)
            jsonObject.addProperty("orderId", orderId)
            jsonObject.addProperty("cancel_reason", cancelReason)
            // The link is added only for the other-purchase reason, for example
            // {"orderItemId":5,"orderId":2,"cancel_reason":"<label>","link":"<text>"}.
            if(radio_another_found.isChecked){
                jsonObject.addProperty("link", etCancelReason.text.toString())
            }
            // The page that opened the sheet; the sheet may be closed before the answer comes.
            val host = activity as OrderDetailActivity
            retroInterface.cancelOrder(jsonObject).enqueue(object : retrofit2.Callback<JsonObject> {
                override fun onResponse(
                    call: retrofit2.Call<JsonObject>,
                    response: retrofit2.Response<JsonObject>
                ) {
                    Log.e("ProductDetails", "checkPinCode : onResponse: ")
                    // A non-null body counts as success; its JSON text is parsed again with
                    // org.json to read response_message.
                    if (response.body() != null) {
                        val body = response.body().toString()
                        val responseJsonObject = JSONObject(body)
                        // On success the sheet is dismissed, if still open, and the host, if
                        // still there, reloads the order details.
                        if (isAdded) dismiss()
                        if (!host.isDestroyed) host.getOrderDetails()
                        Utils.showToast(
                            host, responseJsonObject.getString("response_message")
                        )
                    } else if (response.errorBody() != null) {
                        val errorData = response.errorBody()!!.string()
                        Utils.showAlertDialog(context, Utils.checkErrorMessage(errorData))
                    }
                }

                // A network failure is only logged, so the sheet stays open and the user sees
                // nothing.
                override fun onFailure(call: retrofit2.Call<JsonObject>, t: Throwable) {
                    t.printStackTrace()
                    Log.e("ProductDetails", "checkPinCode : onFailure: ")
                }
            })
        }else{
            // The message text comes from a string resource, read through the current context.
            Toast.makeText(context, context?.resources?.getString(R.string.no_network_connected), Toast.LENGTH_SHORT).show()
        }
    }

}
