/*
 * Gson maps the response_data of getCheckOutDetails onto nested classes. Gateway carries the
 * cash-on-delivery switch and the list of payment gateways, ProductTotalAmount carries the price
 * breakdown, and Product carries only each item's name. A gateway's settings sit two levels deep,
 * as keys[i].value.value. Every JSON-backed field is nullable, so a missing key leaves null
 * instead of a default.
 */
package com.dev.fiflaany.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The "response_data" object of getCheckOutDetails. Its "couponList" is read separately.
 */
class GetCheckOutDetailsModal {
    @SerializedName("gateway")
    @Expose
    var gateway: Gateway? = null

    @SerializedName("product_total_amount")
    @Expose
    var productTotalAmount: ProductTotalAmount? = null

    @SerializedName("product")
    @Expose
    var product: List<Product>? = null

    class Gateway {
        /**
         * 0 hides cash on delivery; null or any other value keeps it.
         */
        @SerializedName("cod_enable")
        @Expose
        var codEnable: Int? = null

        @SerializedName("gateway_list")
        @Expose
        var gatewayList: List<GatewayDetails>? = null
    }

    class GatewayDetails {
        /**
         * 3 is cash on delivery, 4 PayUmoney, 8 Razorpay.
         */
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("description")
        @Expose
        var description: String? = null

        @SerializedName("payumoney_success_url")
        @Expose
        var payumoneySuccessUrl: String? = null

        @SerializedName("payumoney_failure_url")
        @Expose
        var payumoneyFailureUrl: String? = null

        /**
         * For PayUmoney, [0] holds the merchant key and [1] the salt.
         */
        @SerializedName("keys")
        @Expose
        var keys: List<Key>? = null

        var isSelected = false
    }

    class Key {
        @SerializedName("value")
        @Expose
        var value: Value? = null
    }

    /**
     * The inner holder of a Key's string. For example, the PayUmoney merchant key is
     * keys[0].value?.value.
     */
    class Value {
        @SerializedName("value")
        @Expose
        var value: String? = null
    }

    /**
     * Each amount is null when its key is absent from the response.
     */
    class ProductTotalAmount {
        @SerializedName("sub_total")
        @Expose
        var subTotal: Double? = null

        @SerializedName("discount_amount")
        @Expose
        var discountAmount: Double? = null

        @SerializedName("shipping_address_price")
        @Expose
        var shippingAddressPrice: Double? = null

        @SerializedName("grand_total")
        @Expose
        var grandTotal: Double? = null
    }

    class Product {
        @SerializedName("change_product_name")
        @Expose
        var changeProductName: String? = null
    }
}
