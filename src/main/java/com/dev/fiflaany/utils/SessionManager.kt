/*
 * Stores session state such as login flags, an auth token, address and wishlist strings, and
 * arbitrary keyed values in one private SharedPreferences file. The init block opens the file and
 * creates a single editor that every setter reuses. Each setter calls commit, so the write is
 * flushed synchronously before it returns. Getters fall back to an empty string, false or zero
 * when a key is absent, and getInstance hands out one shared instance built on the application
 * context.
 */
package com.dev.fiflaany.utils

import android.content.Context
import android.content.SharedPreferences

class SessionManager(mContext: Context) {
    var mPref: SharedPreferences
    var mEditor: SharedPreferences.Editor
    var privateMode = Context.MODE_PRIVATE

    /**
     * Reads false until setLogin(true) has been committed, and again after clearPreferenceData.
     */
    val isLogin: Boolean
        get() = mPref.getBoolean(IS_LOGIN, false)

    fun isUserAuthenticate(): Boolean {
        return mPref.getBoolean(IS_USER_AUTHENTICATE, false)
    }

    fun setUserAuthenticate(status: Boolean) {
        mEditor.putBoolean(IS_USER_AUTHENTICATE, status)
        mEditor.commit()
    }

    fun setLogin(isLogin: Boolean) {
        mEditor.putBoolean(IS_LOGIN, isLogin).commit()
    }

    fun getAddresses(): String {
        // The !! holds because a missing key yields the empty default passed here.
        return mPref.getString(ADDRESS_LIST, "")!!
    }

    fun setAddresses(addresses: String) {
        mEditor.putString(ADDRESS_LIST, addresses).commit()
    }


    fun getWishlist(): String {
        return mPref.getString(WISHLIST, "")!!
    }

    fun setWishlist(wishlist: String) {
        mEditor.putString(WISHLIST, wishlist).commit()
    }

    fun getProfileAddress(): String {
        return mPref.getString(PROFILE_ADDRESS, "")!!
    }

    fun setProfileAddress(profile: String) {
        mEditor.putString(PROFILE_ADDRESS, profile).commit()
    }

    fun getAuthToken(): String {
        return mPref.getString(AUTH_TOKEN, "")!!
    }

    fun setAuthToken(token: String) {
        mEditor.putString(AUTH_TOKEN, token).commit()
    }


    fun setInt(key: String, value: Int) {
        mEditor.putInt(key, value)
        mEditor.commit()
    }

    fun getInt(key: String): Int {
        return mPref.getInt(key, 0)
    }

    /**
     * Passing null removes the key, so getString and the typed getters then return their empty
     * defaults.
     */
    fun setString(key: String, value: String?) {
        mEditor.putString(key, value)
        mEditor.commit()
    }

    fun getString(key: String): String? {
        return mPref.getString(key, "")
    }

    fun setBoolean(key: String, value: Boolean) {
        mEditor.putBoolean(key, value)
        mEditor.commit()
    }

    fun getBoolean(key: String): Boolean {
        return mPref.getBoolean(key, false)
    }

    fun setLong(key: String, value: Long) {
        mEditor.putLong(key, value)
        mEditor.commit()
    }

    fun getLong(key: String): Long {
        return mPref.getLong(key, 0)
    }

    fun clearPreferenceData() {
        // Removes every key in the file, including the login flags and auth token, so isLogin and
        // isUserAuthenticate read false afterwards.
        mEditor.clear()
        mEditor.commit()
    }

    companion object {
        private const val PREF_NAME = "ManufactorePref"
        private const val IS_USER_AUTHENTICATE = "is_user_authenticate"
        const val IS_LOGIN = "isLoggedIn"
        const val CART_COUNT = "CART_COUNT"
        const val CURRENCY_ID = "CURRENCY_ID"
        const val ADDRESS_LIST = "addressList"
        const val WISHLIST = "wishlist"
        const val PROFILE_ADDRESS = "profile_address"
        const val AUTH_TOKEN = "auth_token"

        private var sessionManager: SessionManager? = null

        @Synchronized
        fun getInstance(context: Context): SessionManager {
            // Wraps applicationContext so the shared instance does not keep the caller's Activity
            // alive, and @Synchronized keeps two threads from each creating an instance.
            if (sessionManager == null) sessionManager = SessionManager(context.applicationContext)
            return sessionManager as SessionManager
        }
    }

    init {
        // privateMode must stay declared above this block, because property initializers and init
        // blocks run in textual order.
        mPref = mContext.getSharedPreferences(PREF_NAME, privateMode)
        mEditor = mPref.edit()
    }
}
