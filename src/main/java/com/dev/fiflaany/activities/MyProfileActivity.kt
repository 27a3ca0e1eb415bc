/*
 * Shows and edits the signed-in user's profile form. On creation the fields are first filled from
 * the user JSON kept in the session under "user", and then from the server's user-details reply
 * when it arrives. Save checks the fields in a fixed order and sends the trimmed values only when
 * every check passes. The user object the server returns is written back into the session, so the
 * next opening starts from it. Both network calls use the session's auth token, and with no
 * network they only show a toast.
 */
package com.dev.fiflaany.activities

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.dev.fiflaany.R
import com.dev.fiflaany.extra.DialogLoader
import com.dev.fiflaany.models.UserDetailsModal
import com.dev.fiflaany.retrofit.RetrofitExtra
import com.dev.fiflaany.retrofit.RetrofitService
import com.dev.fiflaany.utils.SessionManager
import com.dev.fiflaany.utils.Utils
import com.dev.fiflaany.utils.ValidateInputs
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.activity_my_profile.*
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MyProfileActivity : AppCompatActivity() {
    lateinit var context: Context
    lateinit var sessionManager: SessionManager
    private lateinit var dialogLoader: DialogLoader
    /**
     * Set only by setStoredUserDetails, and joined with phoneNo into the phone field there;
     * neither value is sent on save.
     */
    private var countryCode = ""
    private var phoneNo = ""
    /**
     * Replaced by the parsed reply of getUserDetails and read by setDetails; until then it holds a
     * default-constructed model.
     */
    var userDetailModal = UserDetailsModal()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile)

        context = this
        sessionManager = SessionManager.getInstance(context)!!
        dialogLoader = DialogLoader(context)

        // Order matters: stored values appear at once, and the later server reply overwrites name,
        // phone, email, address, pincode and GST but leaves other details as the stored value set
        // them.
        setStoredUserDetails()
        getUserDetails()

        iv_back.setOnClickListener {
            finish()
        }

        tv_title.text = getString(R.string.my_profile)

        tv_save.setOnClickListener {
            checkValidation()
        }
    }

    private fun setStoredUserDetails() {
        if (!TextUtils.isEmpty(sessionManager.getString("user"))) {
            // Parsing runs only when the stored text starts with "{" and ends with "}", so an
            // empty or non-object value never reaches the JSONObject constructor.
            if (sessionManager.getString("user")!!.startsWith("{") && sessionManager.getString(
                    "user"
                )!!.endsWith("}")
            ) {
                val jsonObject = JSONObject(sessionManager.getString("user"))

                // Each key is copied only when present, so a missing key leaves that field as the
                // layout set it.
                if (Utils.contains(jsonObject, "name")) {
                    et_name.setText(jsonObject.getString("name"))
                }

                if (Utils.contains(jsonObject, "pincode")) {
                    et_pincode.setText(jsonObject.getString("pincode"))
                }

                if (Utils.contains(jsonObject, "address"))
                    et_address.setText(jsonObject.getString("address"))

                if (Utils.contains(jsonObject, "mobile"))
                    phoneNo = jsonObject.getString("mobile")

                if (Utils.contains(jsonObject, "mobile_c_code")) {
                    countryCode = jsonObject.getString("mobile_c_code")
                    // Adds the plus sign when missing: "91" becomes "+91", "+91" stays as it is,
                    // and an empty code stays empty.
                    if (!TextUtils.isEmpty(countryCode) && countryCode.startsWith("+").not())
                        countryCode = "+$countryCode"
                }

                // With code "+91" and mobile "9876543210" the field shows "+91 9876543210"; if
                // neither key exists it gets a single space.
                et_phone_no.setText("$countryCode $phoneNo")

                if (Utils.contains(jsonObject, "email")) {
                    et_email_id.setText(jsonObject.getString("email"))
                }

                if (Utils.contains(jsonObject, "gst_number")) {
                    et_gst.setText(jsonObject.getString("gst_number"))
                }

                if (Utils.contains(jsonObject, "details")) {
                    et_other_details.setText(jsonObject.getString("details"))
                }
            }
        }
    }

    /**
     * Checks run top to bottom and stop at the first failing field, which gets an error message
     * and focus; nothing is sent until all pass. Phone, GST and other details are not checked.
     */
    private fun checkValidation() {
        if (TextUtils.isEmpty(et_name.text.toString().trim())) {
            et_name.error = getString(R.string.enter_name)
            et_name.requestFocus()
        } else if (TextUtils.isEmpty(et_email_id.text.toString().trim())) {
            et_email_id.error = getString(R.string.enter_email_id)
            et_email_id.requestFocus()
        } else if (ValidateInputs.isValidEmail(et_email_id.text.toString().trim()).not()) {
            et_email_id.error = getString(R.string.enter_valid_email_id)
            et_email_id.requestFocus()
        } else if (TextUtils.isEmpty(et_address.text.toString().trim())) {
            et_address.error = getString(R.string.enter_valid_address)
            et_address.requestFocus()
        } else if (TextUtils.isEmpty(et_pincode.text.toString().trim())) {
            et_pincode.error = getString(R.string.enter_pincode)
            et_pincode.requestFocus()
        } else if (!TextUtils.isEmpty(et_pincode.text.toString().trim()) && ValidateInputs.isValidNumber(
                et_pincode.text.toString().trim()
            ).not()
        ) {
            // Reached only with a non-empty pincode, and rejects one that
            // ValidateInputs.isValidNumber turns down.
            et_pincode.error = getString(R.string.enter_valid_pincode)
            et_pincode.requestFocus()
        } else {
            updateUserProfile()
        }
    }

    //method to UpdateProfile Details...
    private fun updateUserProfile() {
        if (Utils.isNetworkAvailable(context)) {
            dialogLoader.showProgressDialog()

            // Builds an authorised service with the token stored in the session; the loader shown
            // just before stays up until one of the callbacks hides it.
            val retrofit = RetrofitExtra.getRetroAuthInstance(sessionManager.getAuthToken()).create(
                RetrofitService::class.java
            )

            val jsonObject = JsonObject()
            jsonObject.addProperty("name", et_name.text.toString().trim())
            jsonObject.addProperty("address", et_address.text.toString().trim())
            jsonObject.addProperty("email", et_email_id.text.toString().trim())
            // The request keys are "pincode" and "gstNumber"; the user the server answers with
            // (stored under "user" and read by setStoredUserDetails) carries "pincode" and
            // "gst_number".
            jsonObject.addProperty("pincode", et_pincode.text.toString().trim())
            jsonObject.addProperty("details", et_other_details.text.toString().trim())
            jsonObject.addProperty("gstNumber", et_gst.text.toString().trim())
            jsonObject.addProperty("type", 0)

            // The request is asynchronous, so the callbacks below run after this method has
            // returned, with the form still editable under the loader.
            retrofit.updateProfile(jsonObject).enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Utils.printLog("Profile", "updateProfile : onFailure")
                    t.printStackTrace()
                    dialogLoader.hideProgressDialog()
                    Utils.showErrorDialog(context, Utils.checkErrorMessage(null))
                }

                override fun onResponse(
                    call: Call<JsonObject>, response: retrofit2.Response<JsonObject>
                ) {
                    Utils.printLog("Profile", "updateProfile : onResponse")
                    if (response.body() != null) {
                        // The Gson body is turned to text and re-parsed as an org.json object so
                        // Utils.contains and the getters can read it.
                        val jsonObject = JSONObject(response.body().toString())
                        // A dialog appears only for code 200. With a "response_message" the screen
                        // stays open and focus is cleared from all fields, and without one, OK
                        // closes the activity.
                        if (response.code() == 200) {
                            if (Utils.contains(jsonObject, "response_message")) {
                                Utils.showAlertDialog(
                                    context,
                                    jsonObject.getString("response_message")
                                ) { dialog, _ ->
                                    dialog.dismiss()
                                    Utils.hideSoftKeyboard(this@MyProfileActivity)
                                    et_name.clearFocus()
                                    et_phone_no.clearFocus()
                                    et_email_id.clearFocus()
                                    et_address.clearFocus()
                                    et_pincode.clearFocus()
                                    et_gst.clearFocus()
                                    et_other_details.clearFocus()
                                }
                            } else {
                                Utils.showAlertDialog(
                                    context,
                                    getString(R.string.profile_saved_successfully)
                                ) { dialog, _ ->
                                    dialog.dismiss()
                                    finish()
                                }
                            }
                        }

                        // Runs for any response with a body, whatever its code, and right after
                        // the dialog is shown, so the session is already updated before the user
                        // presses OK.
                        if (Utils.contains(jsonObject, "response_data")) {
                            val responseData =
                                jsonObject.getJSONObject("response_data")
                            if (Utils.contains(responseData, "user")) {
                                val userObj = responseData.getJSONObject("user")

                                if (Utils.contains(userObj, "id")) {
                                    // Only keys present in the returned user are copied, so a
                                    // missing key keeps the value the session already held.
                                    sessionManager.setInt("userId", userObj.getInt("id"))
                                }

                                if (Utils.contains(userObj, "name")) {
                                    sessionManager.setString("name", userObj.getString("name"))
                                }

                                if (Utils.contains(userObj, "mobile")) {
                                    sessionManager.setString("mobile", userObj.getString("mobile"))
                                }

                                if (Utils.contains(userObj, "mobile_c_code")) {
                                    sessionManager.setString(
                                        "mobileCode",
                                        userObj.getString("mobile_c_code")
                                    )
                                }

                                if (Utils.contains(userObj, "profile_image")) {
                                    sessionManager.setString(
                                        "profile_image",
                                        userObj.getString("profile_image")
                                    )
                                }
                                // The whole user object is kept under "user", the same key
                                // setStoredUserDetails parses on the next open.
                                sessionManager.setString("user", userObj.toString())
                            }
                        }
                    } else if (response.errorBody() != null) {
                        // The error body is read as raw text and passed to Utils.checkErrorMessage
                        // for the message shown.
                        val jsonError = response.errorBody()?.string()
                        Utils.showErrorDialog(context, Utils.checkErrorMessage(jsonError))
                    }
                    // The loader is hidden after both the body and the error-body paths. onFailure
                    // hides it separately and shows a general error.
                    dialogLoader.hideProgressDialog()
                }
            })
        } else {
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    /**
     * Fetches the current user from the server to refresh the form. No loader dialog is used here,
     * only the layout's progress_bar, which is hidden once a response arrives.
     */
    private fun getUserDetails() {
        if (Utils.isNetworkAvailable(context)) {
            // The token is read through a fresh SessionManager lookup rather than the
            // sessionManager field, although both come from getInstance.
            val authToken = SessionManager.getInstance(this)?.getAuthToken().toString()
            val retrofit = RetrofitExtra.getRetroAuthInstance(authToken)
                .create(RetrofitService::class.java)
            retrofit.getUserDetails().enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    // A failed call only shows the general error dialog; the form keeps whatever
                    // setStoredUserDetails put in it.
                    Utils.showErrorDialog(context, Utils.checkErrorMessage(null))
                }

                override fun onResponse(
                    call: Call<JsonObject?>,
                    response: Response<JsonObject?>
                ) {
                    if (response.body() != null) {
                        val jsonObjectMain = JSONObject(response.body().toString())
                        // Without "response_data" the body is ignored and the stored values stay
                        // on screen.
                        if (Utils.contains(jsonObjectMain, "response_data")) {
                            val jsonObjResponse =
                                jsonObjectMain.getJSONObject("response_data")
                            // The TypeToken hands Gson the target type, and the whole
                            // "response_data" object is mapped onto UserDetailsModal.
                            val userDetailsType = object : TypeToken<UserDetailsModal>() {}.type
                            userDetailModal = Gson().fromJson(jsonObjResponse.toString(), userDetailsType)
                            setDetails()
                        }
                    } else if (response.errorBody() != null) {
                        val jsonError = response.errorBody()!!.string()

                        // The dialog cannot be cancelled and its only button closes the activity,
                        // so after a load error the profile cannot be edited or saved.
                        val builder = AlertDialog.Builder(context)
                        builder.setTitle(context.resources.getString(R.string.app_name))
                            .setMessage(Utils.checkErrorMessage(jsonError))
                            .setCancelable(false)
                            .setNeutralButton(context.resources.getString(android.R.string.ok)) { dialog, _ ->
                                dialog.dismiss()
                                finish()
                            }
                            .setIcon(R.mipmap.ic_launcher).show()
                    }
                    // The view from the synthetic import is checked for null before it is hidden.
                    if (progress_bar != null) {
                        progress_bar.visibility = View.GONE
                    }
                }
            })
        } else {
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    /**
     * Copies six model fields into the form. The phone field gets only the mobile value, without
     * the country code that setStoredUserDetails added, and other details is left untouched.
     */
    fun setDetails() {
        et_name.setText(userDetailModal.name)
        et_phone_no.setText(userDetailModal.mobile)
        et_email_id.setText(userDetailModal.email)
        et_address.setText(userDetailModal.address)
        et_pincode.setText(userDetailModal.pincode)
        et_gst.setText(userDetailModal.gstNumber)
    }
}
