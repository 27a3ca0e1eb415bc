/*
 * Holds one product record that Gson fills from JSON, plus fields the app sets itself. Properties
 * tagged with @SerializedName bind to the JSON key named in the annotation. Untagged properties
 * never come from JSON and get values only from the constructors or direct assignment. The nested
 * types model the wishlist entry, attribute groups with their values, and product properties, and
 * Gson builds each into its matching field. The single-argument constructor sets only
 * section_type, so an instance can exist with every product field at its default.
 */
package com.dev.fiflaany.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson calls the no-args constructor, so every initializer runs first. Any key missing from the
 * JSON keeps the default shown, such as 0 or an empty string.
 */
class HomePageProductListModel {
    @SerializedName("id")
    @Expose
    var id = 0
    /**
     * Ids are typed inconsistently: id and productId are Int, while websiteId, userId and sellerId
     * are String. Compare them in the type declared here.
     */
    @SerializedName("website_id")
    @Expose
    var websiteId = ""

    /**
     * Stays null when the response has no wishlist object. A non-null value means the payload
     * carried one.
     */
    @SerializedName("wishlist")
    @Expose
    var wishList: WishList? = null

    @SerializedName("view_count")
    @Expose
    var viewCount = 0

    @SerializedName("product_id")
    @Expose
    var productId = 0

    /**
     * This offer price is an Int, unlike offerPrice and the other price fields, which arrive as
     * strings. Callers must parse those before doing any arithmetic.
     */
    @SerializedName("seller_offer_price")
    @Expose
    var sellerOfferPrice = 0

    @SerializedName("qty_value_number")
    @Expose
    var qtyValueNumber = 0

    /**
     * Flags such as this one, codEnable, freeShipping, easyReturn and isSingleProduct are kept as
     * the Int the server sends, not as Boolean. Only stock is a real Boolean.
     */
    @SerializedName("is_best_seller")
    @Expose
    var isBestSeller = 0

    @SerializedName("images_count")
    @Expose
    var imagesCount = 0


    @SerializedName("minimum_order_qty")
    @Expose
    var minimumOrderQty = 0


    @SerializedName("user_id")
    @Expose
    var userId = ""

    @SerializedName("seller_id")
    @Expose
    var sellerId = ""

    @SerializedName("product_code")
    @Expose
    var productCode = ""

    @SerializedName("seller_code")
    @Expose
    var sellerCode = ""

    @SerializedName("product_slug")
    @Expose
    var productSlug = ""

    @SerializedName("weight")
    @Expose
    var weight = ""

    /**
     * Here the JSON key differs from the Kotlin name, as it does for productDetail,
     * productSalePrice, productOriginalPrice and productDiscountPercentage. Renaming the property
     * is harmless, but editing the annotation string stops the binding.
     */
    @SerializedName("change_product_name")
    @Expose
    var productName = ""

    @SerializedName("description")
    @Expose
    var productDetail = ""

    @SerializedName("seller_price")
    @Expose
    var productSalePrice = ""

    @SerializedName("unit_id")
    @Expose
    var unitId = ""

    @SerializedName("change_price")
    @Expose
    var productOriginalPrice = ""

    /**
     * The key keeps the spelling "percantage", so it must match what the server sends exactly.
     */
    @SerializedName("percantage")
    @Expose
    var productDiscountPercentage = ""

    @SerializedName("rating")
    @Expose
    var productStarRating = ""

    @SerializedName("qty_type")
    @Expose
    var qtyType = ""

    @SerializedName("qty_value")
    @Expose
    var qtyValue = ""

    @SerializedName("qty_date")
    @Expose
    var qtyDate = ""

    @SerializedName("delivery_time")
    @Expose
    var deliveryTime = ""

    @SerializedName("packing_details")
    @Expose
    var packingDetails = ""

    @SerializedName("additional_charge")
    @Expose
    var additionalCharge = ""

    @SerializedName("charge_details")
    @Expose
    var chargeDetails = ""

    @SerializedName("cod_enable")
    @Expose
    var codEnable = 0

    @SerializedName("free_shipping")
    @Expose
    var freeShipping = 0

    @SerializedName("easy_return")
    @Expose
    var easyReturn = 0

    @SerializedName("attribute_set_id")
    @Expose
    var attributeSetId = ""

    @SerializedName("specification_id")
    @Expose
    var specificationId = ""

    @SerializedName("meta_tags")
    @Expose
    var metaTags = ""

    @SerializedName("meta_keyword")
    @Expose
    var metaKeyword = ""

    @SerializedName("meta_description")
    @Expose
    var metaDescription = ""

    @SerializedName("is_single_product")
    @Expose
    var isSingleProduct = 0

    @SerializedName("offer_price")
    @Expose
    var offerPrice = ""

    @SerializedName("change_offer_price")
    @Expose
    var changeOfferPrice = ""

    @SerializedName("search_text")
    @Expose
    var searchText = ""

    @SerializedName("status")
    @Expose
    var status = 0

    @SerializedName("created_at")
    @Expose
    var createdAt = ""

    @SerializedName("updated_at")
    @Expose
    var updatedAt = ""

    @SerializedName("deleted_at")
    @Expose
    var deletedAt = ""

    @SerializedName("stock")
    @Expose
    var stock = false

    /**
     * Starts as an empty list rather than null. Gson replaces it only when the images key is
     * present.
     */
    @SerializedName("images")
    @Expose
    var productImageList: ArrayList<ProductImageModel> = ArrayList()

    @SerializedName("totalPrice")
    @Expose
    var totalPrice = 0


    @SerializedName("attributes")
    @Expose
    var attributes: List<AttrbuteValue>? = null

    @SerializedName("property")
    @Expose
    var property: List<Property>? = null

    var productImage = ""
    var productSaleShippingPrice = ""
    var productOriginalShippingPrice = ""
    /**
     * Stays -1 unless the sectionType constructor assigns it. No JSON key feeds this field.
     */
    var section_type = -1
    var bannersList: ArrayList<BannerModel> = ArrayList()
    var categoryList: ArrayList<CategoryModel> = ArrayList()
    var isProductBookmarked = false

    var isSoldOut = 0

    /**
     * No args constructor for use in serialization
     *
     */
    constructor()
    constructor(sectionType: Int) {
        this.section_type = sectionType
    }

    /**
     * Fills the display fields directly, without JSON. Each shipping-price argument goes to the
     * field of the same name, even though the assignment order differs from the parameter order.
     * Every field not passed keeps its default, for example section_type stays -1.
     */
    constructor(id: Int, productImage: String, productName: String, productDetail: String, productSalePrice: String, productOriginalPrice: String, productDiscountPercentage: String, productSaleShippingPrice: String, productOriginalShippingPrice: String, productStarRating: String, productImageList: ArrayList<ProductImageModel>, isProductBookmarked: Boolean) {
        this.id = id
        this.productImage = productImage
        this.productName = productName
        this.productDetail = productDetail
        this.productSalePrice = productSalePrice
        this.productOriginalPrice = productOriginalPrice
        this.productDiscountPercentage = productDiscountPercentage
        this.productOriginalShippingPrice = productOriginalShippingPrice
        this.productSaleShippingPrice = productSaleShippingPrice
        this.productStarRating = productStarRating
        this.productImageList = productImageList
        this.isProductBookmarked = isProductBookmarked
    }

    /**
     * One attribute group, such as a named option with its list of selectable Value entries.
     */
    class AttrbuteValue {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("values")
        @Expose
        var values: List<Value>? = null

    }


    class WishList {
        @SerializedName("id")
        @Expose
        var id: Int = 0

        @SerializedName("product_id")
        @Expose
        var productId: Int = 0

        @SerializedName("deleted_at")
        @Expose
        var deleted_at: String = ""


    }

    /**
     * deletedAt is typed Any? so Gson accepts whatever JSON type arrives for that key.
     */
    class Value {
        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("value")
        @Expose
        var value: String? = null

        @SerializedName("user_id")
        @Expose
        var userId: Int? = null

        @SerializedName("created_at")
        @Expose
        var createdAt: String? = null

        @SerializedName("updated_at")
        @Expose
        var updatedAt: String? = null

        @SerializedName("deleted_at")
        @Expose
        var deletedAt: Any? = null

        @SerializedName("attribute_set_attribute_id")
        @Expose
        var attributeSetAttributeId: Int? = null

    }

    /**
     * Links a product to a property id and its value. The nested properites object carries the
     * property's name and specification id.
     */
    class Property {

        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("product_id")
        @Expose
        var productId: Int? = null

        @SerializedName("property_id")
        @Expose
        var propertyId: Int? = null

        @SerializedName("value")
        @Expose
        var value: String? = null

        @SerializedName("properites")
        @Expose
        var properites: Properites? = null

    }

    /**
     * The class name and its JSON key "properites" keep this spelling, so the annotation must not
     * be corrected on its own.
     */
    class Properites {

        @SerializedName("id")
        @Expose
        var id: Int? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("specification_id")
        @Expose
        var specificationId: Int? = null
    }
}
