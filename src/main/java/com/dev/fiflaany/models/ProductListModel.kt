/*
 * Holds one product row as plain Kotlin fields with no Gson annotations, built only through its
 * constructor. Prices, the discount and the star rating are kept as text exactly as passed.
 */
package com.dev.fiflaany.models

import java.util.ArrayList

class ProductListModel {

    var productImage = ""
    var productName = ""
    var productDetail = ""
    /**
     * Stored as String, so any sorting or arithmetic on prices needs parsing first.
     */
    var productSalePrice = ""
    var productOriginalPrice = ""
    var productDiscountPercentage = ""
    var productSaleShippingPrice = ""
    var productOriginalShippingPrice = ""
    var productStarRating = ""
    var productImageList = ArrayList<ProductImageModel>()
    var id = 0
    var isProductBookmarked = false

    /**
     * Sale shipping price comes before original shipping price in the argument order. All twelve
     * arguments are of similar types, so swapped values compile without error. Every field is
     * assigned from its argument.
     */
    constructor(
        id:Int,
        productImage: String,
        productName: String,
        productDetail: String,
        productSalePrice: String,
        productOriginalPrice: String,
        productDiscountPercentage: String,
        productSaleShippingPrice: String,
        productOriginalShippingPrice: String,
        productStarRating: String,
        productImageList: ArrayList<ProductImageModel>,
        isProductBookmarked: Boolean
    ) {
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
}
