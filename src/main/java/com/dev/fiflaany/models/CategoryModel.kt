/*
 * Gson-mapped category entry carrying IDs, an app image URL and redirection settings, with an
 * optional nested Category holding the name and website details.
 */
package com.dev.fiflaany.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CategoryModel {
    @SerializedName("category_id")
    @Expose
    var categoryId = ""

    @SerializedName("product_id")
    @Expose
    var productId = ""

    @SerializedName("category")
    @Expose
    var category: Category? = null

    @SerializedName("image_app_url")
    @Expose
    var categoryImage = ""


    @SerializedName("id")
    @Expose
    var id = 0

    var categoryName = ""

    @SerializedName("app_template_id")
    @Expose
    var appTemplateId = 0

    @SerializedName("redirect_app_banner_id")
    @Expose
    var redirectAppBannerId = 0

    @SerializedName("redirection_type")
    @Expose
    var redirectionType = 0

    /**
     * Maps the JSON object under the category key, and name stays empty when that key is absent.
     */
    class Category {
        @SerializedName("id")
        @Expose
        var id = 0

        @SerializedName("website_categories_other_details")
        @Expose
        var websiteCategoriesOtherDetails: WebsiteCategoryOtherDetailsModel? = null

        @SerializedName("name")
        @Expose
        var name = ""
    }
}
