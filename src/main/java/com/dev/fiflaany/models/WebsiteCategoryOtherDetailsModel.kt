/*
 * Carries the details and search-engine metadata for one category on one website, filled by Gson
 * from the JSON keys named in each @SerializedName. Every field starts at 0 or an empty string, so
 * a key absent from the response leaves that default in place.
 */
package com.dev.fiflaany.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WebsiteCategoryOtherDetailsModel {
    @SerializedName("category_id")
    @Expose
    var categoryId = 0

    @SerializedName("id")
    @Expose
    var id = 0

    @SerializedName("website_id")
    @Expose
    var websiteId = 0

    @SerializedName("name")
    @Expose
    var name = ""

    @SerializedName("slug")
    @Expose
    var slug = ""

    @SerializedName("meta_tags")
    @Expose
    var metaTags = ""

    @SerializedName("meta_keyword")
    @Expose
    var metaKeyword = ""

    @SerializedName("description")
    @Expose
    var description = ""

    /**
     * created_at, updated_at and deleted_at stay as raw strings, and no date parsing happens in
     * this class.
     */
    @SerializedName("created_at")
    @Expose
    var createdAt = ""

    @SerializedName("updated_at")
    @Expose
    var updatedAt = ""

    @SerializedName("deleted_at")
    @Expose
    var deletedAt = ""

    @SerializedName("meta_description")
    @Expose
    var metaDescription = ""

    @SerializedName("title")
    @Expose
    var title = ""

}
