/*
 * Gson model of one order from the orderDetails response: its totals and payment gateway, its
 * delivery address, and its items with product prices and attribute values. Nested objects default
 * to empty instances and lists to empty lists, so a response that leaves a key out still gives
 * something to read through, ending in a null name or value rather than a null parent. Gson fills
 * fields by reflection, so a key sent as JSON null can still leave null in a field typed as
 * non-null.
 */
package com.dev.fiflaany.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One order of the orderDetails response.
 */
class OrderDetailsModal {
    /**
     * Empty rather than null when the key is absent; the same holds for amount, shippingAmount,
     * paymentGatewayCharge and finalAmount.
     */
    @SerializedName("orderid")
    @Expose
    var orderid = ""

    @SerializedName("gatewayname")
    @Expose
    var gatewayname = GatewayName()

    @SerializedName("order_item")
    @Expose
    var orderItem: ArrayList<OrderItem> = ArrayList()

    @SerializedName("useraddress")
    @Expose
    var useraddress = UserAddress()

    /**
     * Money values stay strings as sent, so any arithmetic on them needs parsing first;
     * discountAmount, unlike the others, starts as null.
     */
    @SerializedName("amount")
    @Expose
    var amount = ""

    @SerializedName("discount_amount")
    @Expose
    var discountAmount: String? = null

    @SerializedName("shippingAmount")
    @Expose
    var shippingAmount = ""

    @SerializedName("payment_gateway_charge")
    @Expose
    var paymentGatewayCharge = ""

    @SerializedName("final_amount")
    @Expose
    var finalAmount = ""

    class GatewayName {
        @SerializedName("name")
        @Expose
        var name: String? = null
    }

    /**
     * The delivery address. The keys are those of AddressModel.
     */
    class UserAddress {
        @SerializedName("address_name")
        @Expose
        var addressName: String? = null

        @SerializedName("address")
        @Expose
        var address: String? = null

        @SerializedName("landmark")
        @Expose
        var landmark: String? = null

        @SerializedName("zipcode")
        @Expose
        var zipcode: String? = null

        @SerializedName("mobile")
        @Expose
        var mobile: String? = null

        @SerializedName("mobile_c_code")
        @Expose
        var mobileCCode: String? = null

        @SerializedName("city")
        @Expose
        var city = City()

        @SerializedName("state")
        @Expose
        var state = State()

        @SerializedName("country")
        @Expose
        var country = Country()
    }

    class City {
        @SerializedName("name")
        @Expose
        var name: String? = null
    }

    class State {
        @SerializedName("name")
        @Expose
        var name: String? = null
    }

    class Country {
        @SerializedName("name")
        @Expose
        var name: String? = null
    }

    class OrderItem {
        /**
         * id and orderId are nullable, so an absent key stays null instead of reading as 0.
         */
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("orderId")
        @Expose
        var orderId: Int? = null

        /**
         * Parsed with toInt(), so it must hold a whole number.
         */
        @SerializedName("product_id")
        @Expose
        var productId = ""

        @SerializedName("product")
        @Expose
        var product = Product()

        @SerializedName("order_created_at")
        @Expose
        var orderCreatedAt: String? = null

        @SerializedName("status")
        @Expose
        var status: String? = null

        /**
         * Also the label of the item's button: "Cancel Item" and "Return" open their sheets.
         */
        @SerializedName("order_status")
        @Expose
        var orderStatus: String? = null

        /**
         * A Double, so a JSON 2 reads as 2.0, and an absent key leaves 0.0.
         */
        @SerializedName("quantity")
        @Expose
        var quantity = 0.0

        @SerializedName("product_image_url")
        @Expose
        var productImageUrl: String? = null

        /**
         * Each entry pairs an attribute with this item's value for it; attr may be null, so its
         * name needs a null check.
         */
        @SerializedName("product_attr_id")
        @Expose
        var productAttrId: ArrayList<ProductAttrId> = ArrayList()
    }

    /**
     * Unlike OrderDetailListModal.Product, this one carries both prices beside the name.
     */
    class Product {
        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("price")
        @Expose
        var price: String? = null

        @SerializedName("offer_price")
        @Expose
        var offerPrice: String? = null
    }

    class ProductAttrId {
        @SerializedName("attr")
        @Expose
        var attr: Attr? = null

        @SerializedName("value")
        @Expose
        var value: String? = null
    }

    class Attr {
        @SerializedName("name")
        @Expose
        var name: String? = null
    }
}
