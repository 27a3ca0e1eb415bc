/*
 * Holds a parent category parsed from JSON with Gson, together with its nested "childs" list. It
 * also carries two flags that no JSON key maps to, so they hold local state such as whether the
 * category's children exist and whether it is shown expanded. Gson can fill it through the empty
 * constructor. The six-argument constructor builds one directly in code.
 */
package com.dev.fiflaany.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class ProductParentChildCategoryModel {

    @SerializedName("order_no")
    @Expose
    var orderNo: Int = 0

    @SerializedName("status")
    @Expose
    var status: Int = 0

    @SerializedName("tax_id")
    @Expose
    var taxId: Int = 0

    @SerializedName("user_id")
    @Expose
    var userId: Int = 0

    /**
     * The JSON key "name" is stored here as childCategoryName.
     */
    @SerializedName("name")
    @Expose
    var childCategoryName: String = ""

    @SerializedName("parent_id")
    @Expose
    var parentId: String = ""

    @SerializedName("slug")
    @Expose
    var slug: String = ""

    /**
     * The JSON key "banner" is stored here as childCategoryImage.
     */
    @SerializedName("banner")
    @Expose
    var childCategoryImage: String = ""

    @SerializedName("banner_hyperlink")
    @Expose
    var bannerHyperlink: String = ""

    @SerializedName("meta_tags")
    @Expose
    var metaTags: String = ""

    @SerializedName("meta_keyword")
    @Expose
    var metaKeyword: String = ""

    @SerializedName("description")
    @Expose
    var description: String = ""

    @SerializedName("created_at")
    @Expose
    var createdAt: String = ""

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String = ""

    @SerializedName("deleted_at")
    @Expose
    var deletedAt: String = ""

    @SerializedName("meta_description")
    @Expose
    var metaDescription: String = ""

    @SerializedName("title")
    @Expose
    var title: String = ""

    /**
     * Starts as an empty list, so it is non-empty only when "childs" supplies entries or a list is
     * assigned.
     */
    @SerializedName("childs")
    @Expose
    var childProductList: ArrayList<ProductChildCategoryModel> = ArrayList()

    var isChildCategoryAvailable: Boolean = false

    @SerializedName("id")
    @Expose
    var id: Int = 0

    /**
     * Has no annotation either and starts false, so it is state kept outside the API data.
     */
    var isCategoryOpened: Boolean = false



    /**
     * Leaves every property at its initial value: 0, empty string, empty list or false.
     */
    constructor()

    constructor(id: Int,childCategoryName:String,childCategoryImage:String,childProductList:ArrayList<ProductChildCategoryModel>,isChildCategoryAvialable:Boolean,isCategoryOpened:Boolean)
    {
        this.id = id
        this.childCategoryName = childCategoryName
        this.childCategoryImage = childCategoryImage
        // Stores the caller's list reference itself, so later changes to that list show up here.
        this.childProductList = childProductList
        this.isChildCategoryAvailable = isChildCategoryAvialable
        this.isCategoryOpened = isCategoryOpened
    }
}
