/*
 * Filter option mapping the JSON id and value, plus parentId and isSelected, which carry no
 * @Expose.
 */
package com.dev.fiflaany.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FilterChildModel(
    @SerializedName("id")
    @Expose
    var id: Int,
    var parentId: Int,
    @SerializedName("value")
    @Expose
    var filterType: String,
    var isSelected:Boolean
) {
    /**
     * With no no-argument constructor, Gson allocates this class without running initializers, so
     * a missing key leaves these fields 0 or null rather than the defaults shown.
     */
    @SerializedName("attribute_set_attribute_id")
    @Expose
    var attributeSetAttributeId = 0

    @SerializedName("user_id")
    @Expose
    var userId = 0

    @SerializedName("created_at")
    @Expose
    var createdAt = ""

    @SerializedName("updated_at")
    @Expose
    var updatedAt = ""

    @SerializedName("deleted_at")
    @Expose
    var deletedAt = ""


}
