package com.dev.fiflaany.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Holds the types of the orderList response: OrderListModal is one order of "data", and
 * OrderItemOrderBy one item of that order.
 */
class OrderDetailListModal {

    class OrderListModal {
        @SerializedName("order_item_order_by")
        @Expose
        var orderItemOrderBy: ArrayList<OrderItemOrderBy> = ArrayList()
    }

    class OrderItemOrderBy {
        /**
         * The id of the order this item belongs to, not of the item.
         */
        @SerializedName("orderId")
        @Expose
        var orderId = 0

        @SerializedName("order")
        @Expose
        var order: Order? = null

        @SerializedName("order_created_at")
        @Expose
        var orderCreatedAt: String? = null

        @SerializedName("product_image_url")
        @Expose
        var productImageUrl: String? = null

        @SerializedName("product")
        @Expose
        var product: Product? = null

        @SerializedName("order_status")
        @Expose
        var orderStatus: String? = null

        @SerializedName("status")
        @Expose
        var status: String? = null

        @SerializedName("order_delivery_at")
        @Expose
        var orderDeliveryAt: String? = null

        @SerializedName("offer_price")
        @Expose
        var offerPrice: String? = null

        @SerializedName("price")
        @Expose
        var price: String? = null

        /**
         * The 1-based position of the item within its order, set on the device.
         */
        var orderItemCount = 0
    }

    class Order {
        @SerializedName("orderid")
        @Expose
        var orderid: String? = null
    }

    class Product {
        @SerializedName("name")
        @Expose
        var name: String? = null
    }
}
