/*
 * Collects a dialing code and a phone number, checks them, and asks the backend to start login,
 * opening VerifyOTP when the server answers 200. onCreate wires the views: a spinner seeded with
 * "+91" whose selection fills countryCode, two CMS links guarded by isCMSPageOpen, and a next
 * button that runs the checks before login(). getCountryCodes replaces the spinner's list and
 * adapter with the server's response_data array and reselects "+91" if it is present. Both network
 * calls are enqueued and answered on Retrofit callbacks, and login's progress dialog is hidden by
 * both of its callbacks.
 */
package com.dev.fiflaany.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.dev.fiflaany.R
import com.dev.fiflaany.extra.DialogLoader
import com.dev.fiflaany.retrofit.RetrofitExtra
import com.dev.fiflaany.retrofit.RetrofitService
import com.dev.fiflaany.utils.Utils
import com.dev.fiflaany.utils.ValidateInputs
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_authenticate_account.*
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AuthenticateAccount : AppCompatActivity() {
    internal lateinit var context: Context
    private lateinit var dialogLoader: DialogLoader
    /**
     * Backs the spinner adapter; getCountryCodes swaps in a new list object instead of mutating
     * this one, so the adapter is rebuilt with it.
     */
    private var countryCodesList = ArrayList<String>()
    private lateinit var countryCodeAdapter: ArrayAdapter<String>
    /**
     * Blocks a double tap from launching two CMSPage activities; onResume clears it when the user
     * returns.
     */
    private var isCMSPageOpen = false
    /**
     * Stays empty until the spinner reports a selection, and btn_next refuses to continue while it
     * is empty.
     */
    private var countryCode = "";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authenticate_account)
        context = this
        dialogLoader = DialogLoader(context)
        // underlining the textview
        tx_privacy_policy.paintFlags =
            tx_privacy_policy.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        tx_terms_of_service.paintFlags =
            tx_terms_of_service.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        // Tapping anywhere on the row opens the spinner popup.
        ll_country_code.setOnClickListener {
            country_code_spinner.performClick()
        }
        //button click to redirect to otp verification.
        btn_next.setOnClickListener {
            // Checks run in order: country code, then non-empty text, then a trimmed length of 6
            // to 16, then ValidateInputs.isValidNumber. For example, "12345" has a trimmed length
            // of 5 and stops at the length check.
            if (countryCode.isEmpty()) {
                Utils.showAlertDialog(context,
                    resources.getString(R.string.select_country_code))
            } else if (ed_phone_number.text.toString().isEmpty()) {
                ed_phone_number.error = resources.getString(R.string.enter_phone_number)
                ed_phone_number.isFocusable = true
                ed_phone_number.requestFocus()
            } else if (!TextUtils.isEmpty(ed_phone_number.text.toString()
                    .trim()) && !(ed_phone_number.text.toString()
                    .trim().length >= 6 && ed_phone_number.text.toString()
                    .trim().length <= 16)
            ) {
                // Reached when the trimmed number is outside 6..16 characters. Input made only of
                // spaces passes the untrimmed isEmpty check, skips this branch because the trimmed
                // text is empty, and falls through to isValidNumber with "".
                ed_phone_number.error =
                    resources.getString(R.string.enter_valid_phone_number)
                ed_phone_number.isFocusable = true
                ed_phone_number.requestFocus()
            } else if (!ValidateInputs.isValidNumber(ed_phone_number.text.toString().trim())
            ) {
                ed_phone_number.error =
                    resources.getString(R.string.enter_valid_phone_number)
                ed_phone_number.isFocusable = true
                ed_phone_number.requestFocus()
            } else {
                login()
            }
        }

        tx_privacy_policy.setOnClickListener {
            if (!isCMSPageOpen) {
                isCMSPageOpen = true
                val intent = Intent(context, CMSPage::class.java)
                // The privacy link sends 0 and the terms link below sends 1 under the same
                // "cms_type" key.
                intent.putExtra("cms_type", 0)
                startActivity(intent)
            }
        }
        tx_terms_of_service.setOnClickListener {
            if (!isCMSPageOpen) {
                isCMSPageOpen = true
                val intent = Intent(context, CMSPage::class.java)
                intent.putExtra("cms_type", 1)
                startActivity(intent)
            }
        }
        // The list starts with "+91" so a code can be picked before the server list arrives.
        countryCodesList = ArrayList()
        countryCodesList.add("+91")
        countryCodeAdapter = ArrayAdapter(
            context,
            R.layout.view_country_code_spinner_item,
            countryCodesList
        )
        countryCodeAdapter.setDropDownViewResource(R.layout.spinner_country_code_list)
        country_code_spinner.adapter = countryCodeAdapter
        country_code_spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                pos: Int,
                id: Long
            ) {
                // Keeps a selection event on an empty list from indexing past its end.
                if (countryCodesList.isNotEmpty()) {
                    countryCode = countryCodesList[pos]
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // Called after the adapter and listener are set, so a server result replaces the default
        // list.
        getCountryCodes()

        Utils.checkStoragePermissions(context)
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the CMS links once the user is back on this screen.
        isCMSPageOpen = false
    }

    /**
     * Asks for the permissions in permits with request code request (1234); the answer comes back
     * in onRequestPermissionsResult.
     */
    private fun requestPermission() {
        ActivityCompat.requestPermissions(this, permits, request)
    }

    private val permits = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
    )

    private fun getCountryCodes() {
        if (Utils.isNetworkAvailable(context)) {
            val service = RetrofitExtra.getRetroAuthInstance("")
                .create(RetrofitService::class.java)
            val apiCall: Call<JsonObject> =
                service.getCountryCodeList()
            apiCall.enqueue(object : Callback<JsonObject?> {
                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    Utils.printLog("Login", "getCountryCodeList : onFailure")
                    t.printStackTrace()
                }

                override fun onResponse(
                    call: Call<JsonObject?>,
                    response: Response<JsonObject?>
                ) {
                    Utils.printLog("Login", "getCountryCodeList : onResponse")
                    if (response.body() != null) {
                        // Converts the Gson body to org.json through its string form so
                        // Utils.contains and the JSONArray type check can be applied.
                        val responseObject = JSONObject(response.body().toString())
                        if (Utils.contains(responseObject, "response_data")) {
                            val response_data = responseObject["response_data"]
                            // Only an array is used; any other shape leaves the current list and
                            // adapter in place.
                            if (response_data is JSONArray) {
                                // The TypeToken keeps the generic element type so Gson builds a
                                // list of strings.
                                val type = object : TypeToken<ArrayList<String?>?>() {}.type
                                countryCodesList = ArrayList()
                                countryCodesList.addAll(
                                    Gson().fromJson(
                                        response_data.toString(),
                                        type
                                    )
                                )
                                // A fresh adapter is needed because the old one still points at
                                // the previous list object.
                                countryCodeAdapter = ArrayAdapter(
                                    context,
                                    R.layout.view_country_code_spinner_item,
                                    countryCodesList
                                )
                                countryCodeAdapter.setDropDownViewResource(R.layout.spinner_country_code_list)
                                country_code_spinner.adapter = countryCodeAdapter
                                // Finds "+91" by position, so ["+1", "+91"] selects index 1; if it
                                // is absent, no explicit selection is made.
                                for (i in 0 until countryCodesList.size) {
                                    if (countryCodesList[i].equals("+91", ignoreCase = true)) {
                                        country_code_spinner.setSelection(i)
                                        break
                                    }
                                }
                            }
                        }
                    } else if (response.errorBody() != null) {
                        // string() consumes the error body, so it is read once into errorBody and
                        // only that copy is used.
                        val errorBody = response.errorBody()!!.string()
                        Utils.showErrorDialog(context, Utils.checkErrorMessage(errorBody))
                    }
                }
            })
        } else {
            // Without a network only a toast is shown, and the spinner keeps the default "+91"
            // list.
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    private val request = 1234

    private fun login() {
        if (Utils.isNetworkAvailable(context)) {
            // The dialog stays up until a callback hides it, which keeps the user from sending a
            // second request mid-flight.
            dialogLoader.showProgressDialog()
            val service = RetrofitExtra.getRetroAuthInstance("")
                .create(RetrofitService::class.java)
            val params = JsonObject()
            // The selected code goes out as mobileCode and the trimmed number as mobile, the same
            // trimmed value the checks in onCreate accepted.
            params.addProperty("mobileCode", countryCode)
            params.addProperty("mobile", ed_phone_number.text.toString().trim())

            val apiCall: Call<JsonObject> =
                service.login(params)
            apiCall.enqueue(object : Callback<JsonObject?> {
                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    Utils.printLog("Login", "login : onFailure")
                    t.printStackTrace()
                    dialogLoader.hideProgressDialog()
                }

                override fun onResponse(
                    call: Call<JsonObject?>,
                    response: Response<JsonObject?>
                ) {
                    Utils.printLog("Login", "login : onResponse")
                    if (response.body() != null) {
                        Utils.printLog(
                            "Login",
                            "login : onResponse: " + JSONObject(response.body().toString())
                        )
                        // Only an exact 200 opens VerifyOTP; any other code that still carries a
                        // body leaves the user here once the dialog is hidden.
                        if (response.code() == 200) {
                            val intent = Intent(context, VerifyOTP::class.java)
                            intent.putExtra("phone_no", ed_phone_number.text.toString().trim())
                            // The extra key is the literal "+91 " with a trailing space, so the
                            // receiving screen must read that exact key to get the code.
                            intent.putExtra("+91 ", countryCode)
                            startActivity(intent)
                        }
                    } else if (response.errorBody() != null) {
                        // string() consumes the error body, so it is read once into errorBody and
                        // only that copy is used.
                        val errorBody = response.errorBody()!!.string()
                        Utils.showErrorDialog(context, Utils.checkErrorMessage(errorBody))
                    }
                    // Runs after every response branch, including one with neither a body nor an
                    // error body.
                    dialogLoader.hideProgressDialog()
                }
            })
        } else {
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // The request code is not examined; results go straight to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

}
