/*
 * Holds the data for one product card or product detail view. Prices, discount, shipping costs and
 * ratings are all kept as strings, so any number formatting happens before they are set. The only
 * constructor assigns every property, so none of the initial values here survive construction. The
 * ints and booleans carry quantity, stock and flag state alongside the text fields.
 */
package com.dev.fiflaany.models

import java.util.ArrayList

class ProductCatalogModel {
    var productImage = ""
    var productName = ""
    var productDetail = ""
    var productSalePrice = ""
    var productOriginalPrice = ""
    var productDiscountPercentage = ""
    var productSaleShippingPrice = ""
    var productOriginalShippingPrice = ""
    var productStarRating = ""
    var productTotalRatings = ""
    var sumProductRating = ""
    var avgProductRating = ""
    var id: Int = 0
    var qty: Int = 0
    var fromDetail: Int = 0
    var checkIsCod: Int = 0
    var isSingleProduct: Int = 0
    var stock: Boolean = false
    var singleProductImage = arrayListOf<String>()
    var attributes = arrayListOf<ProductAttributesInfo>()
    var isProductBookmarked = false


    /**
     * Parameters are positional and do not follow the field order. For example,
     * isProductBookmarked comes between productTotalRatings and sumProductRating. Callers must
     * match this order exactly, because several neighbouring String parameters would accept
     * swapped values without error.
     */
    constructor(id: Int,productImage: String, productName: String, productDetail: String,
                productSalePrice: String,productOriginalPrice: String,productDiscountPercentage: String,productSaleShippingPrice: String,
                productOriginalShippingPrice: String,productStarRating: String,productTotalRatings: String,
                isProductBookmarked: Boolean,sumProductRating: String,avgProductRating: String,qty: Int,fromDetail: Int,checkIsCod: Int, isSingleProduct: Int,singleProductImage: ArrayList<String>,attributes: ArrayList<ProductAttributesInfo>, stock: Boolean) {
        this.id = id
        this.productImage = productImage
        this.productName = productName
        this.productDetail = productDetail
        this.productSalePrice = productSalePrice
        this.productOriginalPrice = productOriginalPrice
        this.productDiscountPercentage = productDiscountPercentage
        this.productSaleShippingPrice = productSaleShippingPrice
        this.productOriginalShippingPrice = productOriginalShippingPrice
        this.productStarRating = productStarRating
        this.productTotalRatings = productTotalRatings
        this.isProductBookmarked = isProductBookmarked
        this.sumProductRating =sumProductRating
        this.avgProductRating =avgProductRating
        // The attributes list is stored by reference, so changes the caller makes to it later show
        // up here.
        this.attributes= attributes
        this.qty=qty
        this.fromDetail=fromDetail
        this.checkIsCod=checkIsCod
        this.isSingleProduct =isSingleProduct
        // The singleProductImage list is stored by reference, so changes the caller makes to it
        // later show up here.
        this.singleProductImage=singleProductImage
        this.stock=stock
    }
}
