/*
 * Holds one category record parsed from JSON with Gson, where each @SerializedName maps a
 * snake_case key to a property whose name may differ from the key. Scalar fields start at 0 or an
 * empty string. The nested details object starts as null. The only constructor takes id, name and
 * banner, for building items in code.
 */
package com.dev.fiflaany.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProductNthChildModel {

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
     * The JSON key "name" is stored here as categoryName.
     */
    @SerializedName("name")
    @Expose
    var categoryName: String = ""

    /**
     * Unlike id, which is an Int, the parent id is kept as a String.
     */
    @SerializedName("parent_id")
    @Expose
    var parentId: String = ""

    @SerializedName("slug")
    @Expose
    var slug: String = ""

    /**
     * The JSON key "banner" is stored here as categoryImage.
     */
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

    @SerializedName("id")
    @Expose
    var id: Int = 0

    /**
     * Stays null when no nested details object has been set.
     */
    @SerializedName("website_categories_other_details")
    @Expose
    var websiteCategoriesOtherDetails: WebsiteCategoryOtherDetailsModel? = null


    /**
     * Sets only these three fields, and every other field keeps its initial value.
     */
    constructor(id: Int, categoryName: String, categoryImage: String) {
        this.id = id
        this.categoryName = categoryName
        this.categoryImage = categoryImage
    }
}
