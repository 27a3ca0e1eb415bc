/*
 * Runs the one-time-code check for a phone number passed in the launching intent. onCreate wires
 * the code field, the submit button and the resend link, then starts a 60-second countdown that
 * keeps the resend link hidden until it ends. Submitting checks that the code has 4 characters and
 * posts it with the phone number. A successful response is copied into SessionManager and, when it
 * holds a user object, the task is replaced with MainActivity. Resending posts the country code
 * and phone number again, and the countdown restarts on HTTP 200.
 */
package com.dev.fiflaany.activities

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.dev.fiflaany.R
import com.dev.fiflaany.extra.DialogLoader
import com.dev.fiflaany.retrofit.RetrofitExtra
import com.dev.fiflaany.retrofit.RetrofitService
import com.dev.fiflaany.utils.SessionManager
import com.dev.fiflaany.utils.Utils
import com.google.gson.JsonObject
import com.mukesh.OnOtpCompletionListener
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.activity_verify_o_t_p.*
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VerifyOTP : AppCompatActivity() {
    private lateinit var context: Context
    private lateinit var sessionManager: SessionManager
    private lateinit var dialogLoader: DialogLoader
    private lateinit var timer: CountDownTimer
    /**
     * Mirrors the code field's text. Both listeners below write it, and verifyOtp sends this value
     * rather than reading the view.
     */
    var otp: String = ""
    private var phoneNo: String = ""
    private var countryCode: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_verify_o_t_p)
        context = this@VerifyOTP
        // The non-null assertion throws here if getInstance returns null.
        sessionManager = SessionManager.getInstance(context)!!
        dialogLoader = DialogLoader(context)

        tx_resend_otp.paintFlags =
            tx_resend_otp.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // Extras are optional. When a key is missing, its field keeps the empty default, and that
        // empty value is what the requests send.
        if (intent != null) {
            if (intent.getExtras() != null) {
                val bundle = intent.getExtras()
                if (bundle!!.getString("+91 ") != null) {
                    countryCode = bundle.getString("+91 ").toString()
                }
                if (bundle.getString("phone_no") != null) {
                    phoneNo = bundle.getString("phone_no").toString()
                }
            }
        }

        // Both listeners store the code. The TextWatcher fires on every edit, so deleting digits
        // after completion also shrinks otp.
        otp_view.setOtpCompletionListener(object : OnOtpCompletionListener {
            override fun onOtpCompleted(otp: String) {
                this@VerifyOTP.otp = otp
            }
        })
        otp_view.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                otp = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
        otp_view.requestFocus()

        btn_otp_submit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkValidation()
            }
        })

        tx_resend_otp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                resendOtp()
            }
        })

        // The resend link stays hidden for the first minute after the screen opens.
        startResendOTPTimer()
    }

    private fun startResendOTPTimer() { //this is the method i call in onCreate()
        tx_resend_otp.visibility = View.GONE
        tx_resend_otp_timer.visibility = View.VISIBLE
        // Cancelling the running countdown before replacing the reference stops its onFinish from
        // showing the link partway through the new countdown.
        if (::timer.isInitialized) {
            timer.cancel()
        }
        // The countdown lasts 60,000 ms in total and ticks every 1,000 ms.
        timer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Subtracting the whole minutes, in seconds, from the total seconds left gives the
                // seconds within the current minute. For example, 45,300 ms gives 45 − 0, shown as
                // "Resend OTP in 45s".
                tx_resend_otp_timer.text = "Resend OTP in " + (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))).toString() + "s"
            }

            override fun onFinish() {
                tx_resend_otp.visibility = View.VISIBLE
                tx_resend_otp_timer.visibility = View.GONE
            }
        }.start()
    }

    /**
     * Reads the view's text, not otp. Empty text shows enter_otp and any length other than 4 shows
     * enter_valid_otp, for example "123". Only a 4-character entry such as "1234" reaches
     * verifyOtp; the error branches send no request.
     */
    private fun checkValidation() {
        if (otp_view.getText().toString().length == 0) {
            otp_view.setError(resources.getString(R.string.enter_otp))
            otp_view.isFocusable = true
        }else if(otp_view.getText().toString().length != 4){
            otp_view.setError(resources.getString(R.string.enter_valid_otp))
            otp_view.isFocusable = true
        }else
            verifyOtp()
    }

    private fun verifyOtp(){
        // Without a network, only a toast is shown and no loader is opened.
        if (Utils.isNetworkAvailable(context)) {
            dialogLoader.showProgressDialog()
            val verifyCall: Call<JsonObject> = RetrofitExtra.getRetroAuthInstance("")
                .create(RetrofitService::class.java).verifyOtp(JsonObject().apply {
                    addProperty("otp", otp)
                    addProperty("mobile", phoneNo)
                })

            // The call runs asynchronously. Every callback path ends by hiding the loader opened
            // above.
            verifyCall.enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Utils.printLog("Verify OTP", "verifyOtp : onFailure")
                    t.printStackTrace()
                    dialogLoader.hideProgressDialog()
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Utils.printLog("Verify OTP", "verifyOtp : onResponse")

                    //Handle Response
                    if (response.body() != null) {
                        // The Gson body is turned back into text and parsed into org.json. Each
                        // read below comes after a Utils.contains check on the same key.
                        val data = JSONObject(response.body().toString())
                        if (Utils.contains(data, "response_data")) {
                            val resData = data.getJSONObject("response_data")
                            if (Utils.contains(resData, "token"))
                                sessionManager.setAuthToken(resData.getString("token"))
                            // Only a user object marks the session authenticated and moves on. A
                            // response with a token but no user stores the token and leaves this
                            // screen open.
                            if (Utils.contains(resData, "user")) {
                                val userData = resData.getJSONObject("user")
                                if (Utils.contains(userData, "id"))
                                    sessionManager.setInt("userId",userData.getInt("id"))
                                if (Utils.contains(userData, "name"))
                                    sessionManager.setString("name",userData.getString("name"))
                                if (Utils.contains(userData, "mobile"))
                                    sessionManager.setString("mobile",userData.getString("mobile"))
                                if (Utils.contains(userData, "mobile_c_code"))
                                    sessionManager.setString("mobileCode",userData.getString("mobile_c_code"))
                                if (Utils.contains(userData, "profile_image"))
                                    sessionManager.setString("profile_image",userData.getString("profile_image"))
                                if (Utils.contains(userData, "email"))
                                    sessionManager.setString("email",userData.getString("email"))

                                // The whole user object is also kept as one string under "user",
                                // next to the separate fields above.
                                sessionManager.setString("user",userData.toString())
                                sessionManager.setUserAuthenticate(true)

                                val mainIntent = Intent(context, MainActivity::class.java)
                                // CLEAR_TASK combined with NEW_TASK removes this screen and any
                                // earlier ones from the back stack, so Back cannot return to code
                                // entry.
                                mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                                startActivity(mainIntent)
                                // finish() does not end this method, so the currency and
                                // cart-count values below are still written after navigation
                                // starts.
                                finish()
                            }

                            if (Utils.contains(resData, "curreny")){
                                val currencyData = resData.getJSONObject("curreny")
                                sessionManager.setString("CURRENCY_ID",currencyData.getString("icon"))
                            }
                            if (Utils.contains(resData, "cartCount")){
                                sessionManager.setInt("CART_COUNT",resData.getInt("cartCount"))
                            }
                        }
                    }else if (response.errorBody() != null){
                        val errMsg = Utils.checkErrorMessage(response.errorBody()?.string())
                        Utils.showErrorDialog(context, errMsg)
                    }
                    // Runs on every response path, including after finish().
                    dialogLoader.hideProgressDialog()
                }
            })
        } else {
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    /**
     * Requests a new code by calling the login endpoint with the same country code and phone
     * number.
     */
    private fun resendOtp() {
        if (Utils.isNetworkAvailable(context)) {
            dialogLoader.showProgressDialog()
            val resendCall: Call<JsonObject> = RetrofitExtra.getRetroAuthInstance("")
                .create(RetrofitService::class.java).login(JsonObject().apply {
                    addProperty("mobileCode",countryCode)
                    addProperty("mobile", phoneNo)
                })

            resendCall.enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Utils.printLog("Login", "login : onFailure")
                    t.printStackTrace()
                    dialogLoader.hideProgressDialog()
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Utils.printLog("Verify OTP", "resendOTP : onResponse")

                    //Handle Response
                    if (response.body() != null) {
                        // The body is only logged; its contents do not change what happens next.
                        Utils.printLog("Verify OTP", "resendOTP : onResponse: " +JSONObject(response.body().toString()).toString())
                        // Only status 200 restarts the countdown and shows otp_sent. Any other
                        // successful response with a body does nothing visible except hide the
                        // loader.
                        if ( response.code() == 200){
                            startResendOTPTimer()
                            Toast.makeText(context,resources.getString(R.string.otp_sent),Toast.LENGTH_SHORT).show()
                        }
                    }else if (response.errorBody() != null){
                        val errMsg = Utils.checkErrorMessage(response.errorBody()?.string())
                        Utils.showErrorDialog(context, errMsg)
                    }
                    dialogLoader.hideProgressDialog()
                }
            })
        } else {
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling here stops onTick and onFinish from touching this activity's views after it
        // is destroyed.
        if (::timer.isInitialized) {
            timer.cancel()
        }
    }
}
