/*
 * Holds one top-level product category that Gson fills from JSON by the serialized names,
 * including its nested "childs" list, plus two client-side flags. A secondary constructor builds
 * entries by hand. Keys missing from the JSON leave the defaults shown.
 */
package com.dev.fiflaany.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * The empty primary constructor gives Gson a no-arg constructor, so every field initializer runs
 * before JSON values are set.
 */
class ProductCategoryModel() {

    var isCategorySelected = false

    @SerializedName("id")
    @Expose
    var id: Int = 0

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

    @SerializedName("website_categories_other_details")
    @Expose
    var websiteCategoriesOtherDetails: WebsiteCategoryOtherDetailsModel? = null

    @SerializedName("name")
    @Expose
    var categoryName: String = ""

    @SerializedName("parent_id")
    @Expose
    var parentId: String = ""

    @SerializedName("slug")
    @Expose
    var slug: String = ""

    @SerializedName("banner")
    @Expose
    var categoryImage: String = ""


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

    @SerializedName("childs")
    @Expose
    var categoryParentChildList: ArrayList<ProductParentChildCategoryModel> = ArrayList()

    /**
     * Neither constructor sets this flag, so it is false until other code changes it.
     */
    var isSecondLevelAllAdded: Boolean = false

    /**
     * Sets only five fields; the rest keep their defaults, e.g. status 0 and slug "".
     */
    constructor(id:Int,categoryName: String, categoryImage: String, categoryParentChildList: ArrayList<ProductParentChildCategoryModel>, isCategorySelected: Boolean) : this() {
        this.categoryName = categoryName
        this.categoryImage = categoryImage
        // The caller's list is stored by reference, so later changes to it show up here.
        this.categoryParentChildList = categoryParentChildList
        this.id = id
        this.isCategorySelected = isCategorySelected
    }
}
