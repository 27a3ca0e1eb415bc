package com.dev.fiflaany.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CouponListModal {
    @SerializedName("code")
    @Expose
    var code: String? = null

    @SerializedName("discount_value")
    @Expose
    var discountValue: String? = null

    /**
     * Parsed with the pattern yyyy-MM-dd.
     */
    @SerializedName("validity")
    @Expose
    var validity: String? = null

    @SerializedName("minimum_amount")
    @Expose
    var minimumAmount: String? = null

    /**
     * Set on the device, not read from JSON.
     */
    var isCouponApplied = false
}
