/*
 * Holds one second-level category that Gson fills from JSON by the serialized names, next to three
 * client-side fields that are not mapped. A secondary constructor builds entries by hand and sets
 * those client-side fields. Keys missing from the JSON keep the defaults shown, such as 0 for
 * numbers and "" for text.
 */
package com.dev.fiflaany.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * The empty primary constructor lets Gson build an instance with all initializers applied before
 * it assigns JSON values.
 */
class ProductChildCategoryModel() {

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

    @SerializedName("name")
    @Expose
    var childCategoryName: String = ""

    @SerializedName("parent_id")
    @Expose
    var parentId: String = ""

    @SerializedName("slug")
    @Expose
    var slug: String = ""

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

    var childArrayList: ArrayList<ProductNthChildModel> = ArrayList()
    var childCategorySelected = false
    var isChildCategoryAvailable = false

    /**
     * The last argument, isChildCategoryAvialable, goes to isChildCategoryAvailable; fields not
     * passed keep their defaults.
     */
    constructor(id:Int,childCategoryName: String, childCategoryImage: String,  childArrayList: ArrayList<ProductNthChildModel>, childCategorySelected: Boolean, isChildCategoryAvialable: Boolean): this() {
        this.id = id
        this.childCategoryName = childCategoryName
        this.childCategoryImage = childCategoryImage
        // The list is stored as passed, not copied.
        this.childArrayList = childArrayList
        this.childCategorySelected = childCategorySelected
        this.isChildCategoryAvailable = isChildCategoryAvialable
    }
}
