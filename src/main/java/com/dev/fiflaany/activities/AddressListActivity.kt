/*
 * Shows the user's saved delivery addresses in a vertical list, reloads them from the server on
 * every resume, and lets the user pick, edit, add or delete one. The adapter calls back into this
 * activity through AddressListInterface: selecting updates is_default locally and on the server,
 * and deleting asks for confirmation, calls the server and then reloads. The addressList field is
 * shared state: the adapter is built over it, the deliver button scans it for the default, and
 * each reload replaces it with a new list and a new adapter. isFromDrawer is read from the
 * launching intent before the views are set up, and it hides the deliver button and picks the
 * screen title.
 */
package com.dev.fiflaany.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import com.dev.fiflaany.R
import com.dev.fiflaany.adapters.AddressListAdapter
import com.dev.fiflaany.extra.DialogLoader
import com.dev.fiflaany.interfaces.AddressListInterface
import com.dev.fiflaany.models.AddressModel
import com.dev.fiflaany.retrofit.RetrofitExtra
import com.dev.fiflaany.retrofit.RetrofitService
import com.dev.fiflaany.utils.SessionManager
import com.dev.fiflaany.utils.Utils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.activity_address_list.*

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddressListActivity : AppCompatActivity(), AddressListInterface {
    lateinit var context: Context
    lateinit var sessionManager: SessionManager
    private lateinit var addressListAdapter: AddressListAdapter
    private lateinit var dialogLoader: DialogLoader
    private lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Reassigned to a new list on each successful fetch, which is why getAddressList also builds a
     * new adapter over it.
     */
    private var addressList = ArrayList<AddressModel>()
    private var isCreate = false
    private var isFromDrawer = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_address_list)

        // Must run before the views are configured below, because isFromDrawer decides the deliver
        // button's visibility.
        getDataFromIntent()
        context = this
        sessionManager = SessionManager.getInstance(context)!!
        dialogLoader = DialogLoader(context)
        isCreate = true


        if (isFromDrawer) {
            tv_deliver_here.visibility = View.GONE
        } else {
            tv_deliver_here.visibility = View.VISIBLE
        }

        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rv_address_list.isNestedScrollingEnabled = false
        rv_address_list.layoutManager = linearLayoutManager
        // Starts empty. The real rows arrive from getAddressList, which onResume calls after
        // onCreate.
        addressListAdapter = AddressListAdapter(context, addressList, this)
        rv_address_list.adapter = addressListAdapter

        iv_back.setOnClickListener { finish() }

        ll_add_address.setOnClickListener {
            val intent = Intent(context, AddNewAddressActivity::class.java)
            intent.putExtra("isFromAddressList", true)
            // Passes the current number of addresses along with the flag that marks this screen as
            // the caller.
            intent.putExtra("address_size", addressList.size)
            startActivity(intent)
        }

        tv_deliver_here.setOnClickListener {
            // Deliver to the address currently marked as default
            var addressId = 0
            var mobile = ""
            var user = ""
            // If several rows have is_default set to 1, the last one wins. For example, with flags
            // [0,1,0] the second row's id, name and phone are sent. The phone is the country code
            // and the number joined as plain strings.
            for (i in 0 until addressList.size) {
                if (addressList[i].is_default == 1) {
                    addressId = addressList[i].id
                    mobile = addressList[i].mobile_c_code + addressList[i].mobile
                    user = addressList[i].address_name
                }
            }
            // An id of 0 counts as no default found, and that includes an empty list.
            if (addressId == 0) {
                Toast.makeText(this, "Please add new address", Toast.LENGTH_SHORT).show()
            } else {
                val intent = Intent(context, PaymentMethodsActivity::class.java)
                intent.putExtra("address_id", addressId)
                intent.putExtra("mobile", mobile)
                intent.putExtra("user", user)
                startActivity(intent)
            }
        }
    }

    private fun getDataFromIntent() {
        if (intent != null && intent.extras != null) {
            isFromDrawer = intent.extras!!.getBoolean("")
        }
    }

    override fun onResume() {
        super.onResume()
        if (isFromDrawer) {
            tv_title.text = getString(R.string.my_address)
        } else {
            tv_title.text = getString(R.string.edit_change_address)
        }
        // Refetching on every resume makes edits and additions made in AddNewAddressActivity
        // appear when the user comes back.
        getAddressList()
    }

    override fun onSelectAddress(position: Int, address: AddressModel) {
        // The server is told only when the tapped address was not already the default. The local
        // flags below are set either way, without waiting for that call's result.
        if (address.is_default != 1) {
            setDefaultAddress(address.id)
        }


        // After this loop exactly one row has is_default 1, the tapped position, and every other
        // row is reset to 0.
        addressList[position].is_default = 1
        for (i in 0 until addressList.size) {
            if (i != position) {
                addressList[i].is_default = 0
            }
        }
        if (::addressListAdapter.isInitialized) {
            // Posting to the RecyclerView defers the refresh to a later pass of the main loop
            // instead of running it inside the adapter's own click handling.
            rv_address_list.post { addressListAdapter.notifyDataSetChanged() }
        }
    }

    override fun removeAddress(position: Int, address: AddressModel) {
        // Deletion is offered only when more than one address exists and the chosen one is not the
        // default. Both other cases show the same message.
        if (addressList.size != 1) {
            if (address.is_default != 1) {
                deleteAddressPopup(position, address)
            } else {
                Toast.makeText(context, getString(R.string.default_address_str), Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(context, getString(R.string.default_address_str), Toast.LENGTH_LONG).show()
        }
    }

    override fun editAddress(position: Int, address: AddressModel) {
        val intent = Intent(context, AddNewAddressActivity::class.java)
        intent.putExtra("isUpdateAddress", true)
        intent.putExtra("address", Gson().toJson(address))
        intent.putExtra("isFromAddressList", true)
        intent.putExtra("address_size", addressList.size)
        startActivity(intent)
    }


    private fun deleteAddressPopup(position: Int, address: AddressModel) {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setMessage(getString(R.string.delete_address_str))
        alertDialog.setPositiveButton(getString(R.string.yes)) { dialog, which ->
            dialog.dismiss()
            // The id is read from addressList when Yes is tapped, at the position captured when
            // the popup opened.
            deleteAddress(addressList[position].id, position, address.is_default)
        }
        alertDialog.setNegativeButton(getString(R.string.no)) { dialog, which ->
            dialog.dismiss()
        }
        val dialog = alertDialog.create()
        // Not cancelable, so the dialog closes only through Yes or No.
        dialog.setCancelable(false)
        dialog.show()
    }

    private fun getAddressList() {
        if (Utils.isNetworkAvailable(context)) {
            progress_bar.visibility = View.VISIBLE
            // Each request builds a Retrofit service that carries the session's auth token.
            val apiInterface = RetrofitExtra.getRetroAuthInstance(sessionManager.getAuthToken()).create(RetrofitService::class.java)
            val call = apiInterface.getAddressList()
            call.enqueue(object : Callback<JsonObject?> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    Utils.printLog("Address", "getAddressList: onResponse")
                    if (response.body() != null) {
                        val jsonObject = JSONObject((response.body()!!).toString())
                        // Only a missing response_data key shows the empty-list label. A value
                        // that is present but not an array leaves both the list and the label
                        // unchanged.
                        if (Utils.contains(jsonObject,"response_data")) {
                            val responseData = jsonObject["response_data"]
                            if (responseData is JSONArray) {
                                tv_no_address.visibility = View.GONE

                                val listType = object : TypeToken<ArrayList<AddressModel>>() {}.type
                                // Gson fills a fresh list from the array. A new adapter is then
                                // attached, because the field now points to a different list
                                // object.
                                addressList = ArrayList()
                                addressList.addAll(Gson().fromJson(responseData.toString(), listType))
                                addressListAdapter = AddressListAdapter(context, addressList, this@AddressListActivity)
                                rv_address_list.adapter = addressListAdapter
                            }
                        } else {
                            tv_no_address.visibility = View.VISIBLE
                        }
                    } else if (response.errorBody() != null) {
                        val errorBody = response.errorBody()!!.string()
                        Utils.showErrorDialog(context, Utils.checkErrorMessage(errorBody))
                    }
                    isCreate = false
                    // The progress bar is hidden on every response path. onFailure also hides it
                    // but shows the user no message.
                    progress_bar.visibility = View.GONE
                }

                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    Utils.printLog("Address", "getAddressList: onFailure")
                    t.printStackTrace()
                    progress_bar.visibility = View.GONE
                }
            })
        } else {
            // When offline, only a toast is shown and the current list stays on screen.
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    private fun deleteAddress(addressId: Int, position: Int, isDefault: Int) {
        if (Utils.isNetworkAvailable(context)) {
            dialogLoader.showProgressDialog()
            val apiInterface = RetrofitExtra.getRetroAuthInstance(sessionManager.getAuthToken()).create(RetrofitService::class.java)
            val call = apiInterface.deleteAddress(addressId)
            call.enqueue(object : Callback<JsonObject?> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    Utils.printLog("Address", "deleteAddress: onResponse")
                    if (response.body() != null) {
                        // Only a non-null body with HTTP 200 triggers a reload. The reload shows
                        // its own progress bar, and this dialog is hidden just after.
                        if (response.code() == 200) {
                            try {
                                getAddressList()
                            } catch (e: Exception) {
                            }
                        }
                    } else if (response.errorBody() != null) {
                        val errorBody = response.errorBody()!!.string()
                        Utils.showErrorDialog(context, Utils.checkErrorMessage(errorBody))
                    }
                    // Runs after the body and error branches, so the blocking dialog closes
                    // whatever the response was.
                    dialogLoader.hideProgressDialog()
                }

                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    Utils.printLog("Address", "deleteAddress: onFailure")
                    t.printStackTrace()
                    dialogLoader.hideProgressDialog()
                }
            })
        } else {
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    /**
     * Tells the server which address is now the default. The screen has already updated locally,
     * so the user sees only an error body or the offline toast.
     */
    private fun setDefaultAddress(addressId: Int) {
        if (Utils.isNetworkAvailable(context)) {
            val apiInterface = RetrofitExtra.getRetroAuthInstance(sessionManager.getAuthToken()).create(RetrofitService::class.java)
            val call = apiInterface.setDefaultAddress(addressId)
            call.enqueue(object : Callback<JsonObject?> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    Utils.printLog("Address", "setDefaultAddress: onResponse")
                    if (response.body() != null) {
                        val jsonObject = response.body().toString()
                        response.code()
                    } else if (response.errorBody() != null) {
                        val errorBody = response.errorBody()!!.string()
                        Utils.showErrorDialog(context, Utils.checkErrorMessage(errorBody))
                    }
                }

                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    Utils.printLog("Address", "setDefaultAddress: onFailure")
                    t.printStackTrace()
                }
            })
        } else {
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }
}
