/*
 * Gson maps one entry of the cart response's cartList array onto CartModal. The nested objects
 * fill its product image, its attribute groups with their values, and its wishlist marker.
 * ShoppingCartAdapter displays these lines, and a whole CartModal goes to
 * CartAttributeValueBottomSheet in a Bundle.
 */
package com.dev.fiflaany.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One cart line. Serializable, with every nested type, because it is passed in a Bundle.
 */
class CartModal : Serializable {
    /**
     * Sent to the server's removeFromCart call to identify this line.
     */
    @SerializedName("cartId")
    @Expose
    var cartId = 0

    /**
     * Passed to CommonApis when the line's wishlist toggle is tapped.
     */
    @SerializedName("product_id")
    @Expose
    var productId = 0

    @SerializedName("change_product_name")
    @Expose
    var productName = ""

    @SerializedName("product_price")
    @Expose
    var productPrice = ""

    @SerializedName("percentage")
    @Expose
    var percentage = ""

    @SerializedName("easy_return")
    @Expose
    var easyReturn = 0.0

    @SerializedName("qty")
    @Expose
    var qty = 0

    @SerializedName("is_single_product")
    @Expose
    var isSingleProduct: Int? = null

    @SerializedName("product_image")
    @Expose
    var productImage = ProductImage()

    /**
     * The ids of the chosen attribute values, e.g. "12,40".
     */
    @SerializedName("attributes_id")
    @Expose
    var attributesId = ""

    /**
     * ShoppingCartActivity.showAttributeValues indexes this list by attribute position. An index
     * at or past its size opens nothing.
     */
    @SerializedName("attributes")
    @Expose
    var attributes: ArrayList<Attribute> = ArrayList()

    @SerializedName("wishlist")
    @Expose
    var wishList: WishList? = null

    class ProductImage : Serializable {
        @SerializedName("id")
        @Expose
        var id = 0

        @SerializedName("product_image_url")
        @Expose
        var productImageUrl: String? = null
    }

    class Attribute : Serializable {
        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("values")
        @Expose
        var values: ArrayList<Value> = ArrayList()
    }

    class Value : Serializable {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("value")
        @Expose
        var value = ""

        var isSelected = false
    }

    class WishList : Serializable {
        @SerializedName("deleted_at")
        @Expose
        var deletedAt: String? = null
    }
}
