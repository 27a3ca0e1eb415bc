/*
 * Holds a user record parsed from JSON with Gson, with each snake_case key mapped to a nullable
 * property. A property stays null when its key is absent or null in the JSON. Keys declared as
 * Any? accept whatever JSON type arrives, so readers must check the runtime type before use.
 */
package com.dev.fiflaany.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserDetailsModal {

    @SerializedName("address")
    @Expose
    var address: String? = null

    /**
     * As Any?, Gson fills this with a String, a Double, a Boolean, a map, a list or null,
     * depending on the JSON value.
     */
    @SerializedName("cart_session_id")
    @Expose
    var cartSessionId: Any? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("deleted_at")
    @Expose
    var deletedAt: Any? = null

    @SerializedName("details")
    @Expose
    var details: String? = null

    @SerializedName("email")
    @Expose
    var email: String? = null

    @SerializedName("expiry_link")
    @Expose
    var expiryLink: Int? = null

    @SerializedName("facebook_id")
    @Expose
    var facebookId: Any? = null

    @SerializedName("gender")
    @Expose
    var gender: Any? = null

    @SerializedName("google_id")
    @Expose
    var googleId: Any? = null

    @SerializedName("gst_number")
    @Expose
    var gstNumber: String? = null

    /**
     * The Int? type lets a missing id stay null instead of becoming 0.
     */
    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("mobile")
    @Expose
    var mobile: String? = null

    @SerializedName("mobile_c_code")
    @Expose
    var mobileCCode: String? = null

    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("otp")
    @Expose
    var otp: Int? = null

    @SerializedName("pincode")
    @Expose
    var pincode: String? = null

    @SerializedName("profile_image")
    @Expose
    var profileImage: Any? = null

    @SerializedName("seller_code")
    @Expose
    var sellerCode: Any? = null

    /**
     * Declared as Any?, so a numeric state id arrives from Gson as a Double, not an Int.
     */
    @SerializedName("state_id")
    @Expose
    var stateId: Any? = null

    @SerializedName("status")
    @Expose
    var status: Int? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("user_id")
    @Expose
    var userId: Any? = null

    /**
     * The balance is kept as text, so callers must parse it before doing any arithmetic.
     */
    @SerializedName("wallet_balance")
    @Expose
    var walletBalance: String? = null

    @SerializedName("website_id")
    @Expose
    var websiteId: Int? = null

}
