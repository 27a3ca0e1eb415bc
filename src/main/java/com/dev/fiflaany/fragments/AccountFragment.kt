/*
 * Shows the account screen: text rows that open other activities, an app version label and a
 * logout row. onCreateView inflates the layout and looks up both the fragment's own rows and
 * toolbar views owned by the host activity. onViewCreated then fetches the session and wires the
 * click handlers, and onResume restyles the shared toolbar every time the screen comes back.
 * Logout runs through a confirmation dialog, a network check and an authenticated request whose
 * callback decides whether Utils.logoutUser is called.
 */
package com.dev.fiflaany.fragments

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.dev.fiflaany.R
import com.dev.fiflaany.activities.AddressListActivity
import com.dev.fiflaany.activities.ApplyCouponActivity
import com.dev.fiflaany.activities.MainActivity
import com.dev.fiflaany.activities.MyOrderListActivity
import com.dev.fiflaany.activities.MyProfileActivity
import com.dev.fiflaany.activities.WishListActivity
import com.dev.fiflaany.extra.DialogLoader
import com.dev.fiflaany.extra.Keys
import com.dev.fiflaany.retrofit.RetrofitExtra
import com.dev.fiflaany.retrofit.RetrofitService
import com.dev.fiflaany.utils.SessionManager
import com.dev.fiflaany.utils.Utils

import com.google.gson.JsonObject

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AccountFragment : Fragment() {
    /**
     * Assigned only in onViewCreated; the logout handler reads the auth token from it, so it must
     * be set before any row can be clicked.
     */
    lateinit var sessionManager: SessionManager
    private lateinit var accountRootView: View
    private lateinit var tvAddresses: TextView
    private lateinit var tvMyOrders: TextView
    private lateinit var tvMyWishList: TextView
    private lateinit var tvMyCoupons: TextView
    private lateinit var tvMyProfile: TextView
    private lateinit var tvLogout: TextView
    private lateinit var txToolBar : TextView
    private lateinit var ivSearch:ImageView
    private lateinit var ivAppLogo:ImageView
    private lateinit var ivWishList: ImageView
    private lateinit var ivCart: ImageView
    private lateinit var tvCartCount: TextView
    private lateinit var tvVersion: TextView


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        accountRootView = inflater.inflate(R.layout.fragment_account, container, false)
        // These toolbar views belong to the host activity's layout, not this fragment's, so other
        // screens share them; activity!! throws if the fragment is not attached at this point.
        txToolBar = activity!!.findViewById(R.id.tx_tool_bar)
        tvMyProfile = accountRootView.findViewById(R.id.tv_my_profile)
        tvAddresses = accountRootView.findViewById(R.id.tv_my_addresses)
        tvMyOrders = accountRootView.findViewById(R.id.tv_my_orders)
        tvMyWishList = accountRootView.findViewById(R.id.tv_my_wishlist)
        tvMyCoupons = accountRootView.findViewById(R.id.tv_my_coupons)
        tvLogout = accountRootView.findViewById(R.id.tv_logout)
        tvVersion = accountRootView.findViewById(R.id.tv_version)
        ivAppLogo = activity!!.findViewById(R.id.iv_app_logo)
        ivSearch = activity!!.findViewById(R.id.iv_search)
        ivWishList = activity!!.findViewById(R.id.iv_wish_list)
        ivCart = activity!!.findViewById(R.id.iv_cart)
        tvCartCount = activity!!.findViewById(R.id.tv_count)

        return accountRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Set before initClickListener so the session is ready by the time any listener can fire.
        sessionManager = SessionManager.getInstance(activity!!)!!
        initClickListener()

        try {
            // Reads the installed package's versionName, so a versionName of "2.3" is shown as
            // "v2.3"; if the package lookup fails, the label falls back to "1.0" without the "v"
            // prefix.
            val pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
            val version = pInfo.versionName
            tvVersion.text = "v$version"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            tvVersion.text = "1.0"
        }
    }

    override fun onResume() {
        super.onResume()
        // The bottom tab is synced only when the host is MainActivity; any other host skips this
        // step but still gets the toolbar changes below.
        if (activity is MainActivity) {
            (activity as MainActivity).selectAccountTab()
        }
        // Runs on every resume because other screens change the same shared toolbar views.
        // INVISIBLE keeps the search and wishlist icons' space in the layout, while GONE collapses
        // the logo, cart and count.
        txToolBar.visibility = View.VISIBLE
        ivSearch.visibility = View.INVISIBLE
        ivAppLogo.visibility = View.GONE
        ivWishList.visibility = View.INVISIBLE
        ivCart.visibility = View.GONE
        txToolBar.text = getString(R.string.account)
        tvCartCount.visibility = View.GONE
    }

    private fun initClickListener() {
        tvMyProfile.setOnClickListener {
            val intent = Intent(activity, MyProfileActivity::class.java)
            startActivity(intent)
        }

        tvAddresses.setOnClickListener {
            val intent = Intent(activity, AddressListActivity::class.java)
            intent.putExtra("", true)
            startActivity(intent)
        }

        tvMyOrders.setOnClickListener {
            val intent = Intent(activity, MyOrderListActivity::class.java)
            startActivity(intent)
        }

        tvMyWishList.setOnClickListener {
            val intent = Intent(activity, WishListActivity::class.java)
            // The result comes back to this fragment with request code Keys.WISHLIST.
            startActivityForResult(intent, Keys.WISHLIST)
        }

        tvMyCoupons.setOnClickListener {
            val intent = Intent(activity, ApplyCouponActivity::class.java)
            intent.putExtra("", true)
            startActivity(intent)
        }

        tvLogout.setOnClickListener {
            logoutPopup()
        }
    }

    private fun logoutPopup() {
        // The dialog cannot be cancelled, so only Yes or No closes it, and only Yes goes on to
        // logout().
        val builder = AlertDialog.Builder(activity!!)
        builder.setMessage(getString(R.string.logout_str))
            .setPositiveButton(getString(R.string.yes)) { dialog, id ->
                dialog.dismiss()
                logout()
            }.setNegativeButton(getString(R.string.no)) { dialog, id ->
                dialog.dismiss()
            }
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.show()
    }

    private fun logout() {
        // Without a network connection no request is made and only a toast is shown.
        if (Utils.isNetworkAvailable(activity)) {
            val loader = DialogLoader(activity)
            loader.showProgressDialog()

            val authToken = sessionManager.getAuthToken()
            // The stored auth token is handed to RetrofitExtra so the logout request is sent as
            // the signed-in user.
            val service = RetrofitExtra.getRetroAuthInstance(authToken).create(RetrofitService::class.java)
            val call = service.logout()

            // The request runs asynchronously; the loader stays up until one of the two callbacks
            // hides it.
            call.enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Utils.printLog("Account", "logout : onFailure")
                    t.printStackTrace()
                    // On a failed request only the loader is hidden; Utils.logoutUser is not
                    // called here.
                    loader.hideProgressDialog()
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Utils.printLog("Account", "logout : onResponse")
                    loader.hideProgressDialog()
                    // Three outcomes follow. A body with status 200 calls logoutUser at once. An
                    // error body, for example on a 401, shows the message from checkErrorMessage
                    // and calls logoutUser when that dialog's button is pressed. A response with
                    // neither does nothing further.
                    if (response.body() != null) {
                        // Parses the body; the result itself is not used
                        JSONObject(response.body().toString())
                        // A body with any status other than 200 leaves this screen as it is.
                        if (response.code() == 200) {
                            Utils.logoutUser(activity)
                        }
                    } else if (response.errorBody() != null) {
                        val errorResponse = response.errorBody()?.string()
                        Utils.showAlertDialog(activity, Utils.checkErrorMessage(errorResponse)) { dialog, id ->
                            dialog.dismiss()
                            Utils.logoutUser(activity)
                        }
                    }
                }
            })
        } else {
            Utils.showToast(activity, getString(R.string.no_network_connected))
        }
    }
}
