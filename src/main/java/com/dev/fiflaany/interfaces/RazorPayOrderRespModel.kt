/*
 * Gson target for an order response, with each @SerializedName mapping a snake_case JSON key to a
 * nullable camelCase property, so absent keys stay null.
 */
package com.dev.fiflaany.interfaces

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RazorPayOrderRespModel {
    @SerializedName("amount")
    @Expose
    var amount: Int? = null

    @SerializedName("amount_due")
    @Expose
    var amountDue: Int? = null

    @SerializedName("amount_paid")
    @Expose
    var amountPaid: Int? = null

    @SerializedName("attempts")
    @Expose
    var attempts: Int? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: Int? = null

    @SerializedName("currency")
    @Expose
    var currency: String? = null

    @SerializedName("entity")
    @Expose
    var entity: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    /**
     * Typed as Any, so Gson fills notes and offerId with its generic lists, maps, strings or
     * Doubles, and readers must cast them.
     */
    @SerializedName("notes")
    @Expose
    var notes: List<Any>? = null

    @SerializedName("offer_id")
    @Expose
    var offerId: Any? = null

    @SerializedName("receipt")
    @Expose
    var receipt: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

}
