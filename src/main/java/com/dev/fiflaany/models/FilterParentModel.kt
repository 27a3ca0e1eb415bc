/*
 * Holds one filter group for the product filter screen. Gson fills the annotated fields from JSON:
 * the "values" array becomes filterChildList and "attribute" becomes a nested Attributes object.
 * filterBy, isFilterSelected and isFilterChildSelected have no serialized names and hold labels
 * and selection state set in code. The only constructor sets id, label, children and the selection
 * flag.
 */
package com.dev.fiflaany.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class FilterParentModel {
    @SerializedName("attribute_set_id")
    @Expose
    var attributeSetId: Int = 0

    @SerializedName("user_id")
    @Expose
    var userId: Int = 0

    @SerializedName("created_at")
    @Expose
     var createdAt = ""

    @SerializedName("updated_at")
    @Expose
     var updatedAt = ""

    @SerializedName("deleted_at")
    @Expose
     var deletedAt = ""

    @SerializedName("attribute_id")
    @Expose
    var attributeId: Int = 0

    /**
     * Starts as an empty list, so it stays non-null until JSON or the constructor replaces it.
     */
    @SerializedName("values")
    @Expose
     var filterChildList = arrayListOf<FilterChildModel>()

    @SerializedName("id")
    @Expose
     var id: Int = 0

    /**
     * Stays null when the JSON has no attribute object, so callers must null-check it.
     */
    @SerializedName("attribute")
    @Expose

    var attribute: Attributes? = null

    var filterBy = ""
    var isFilterSelected: Boolean = false
    /**
     * The constructor never sets this flag, so it keeps false until code changes it.
     */
    var isFilterChildSelected: Boolean = false

    class Attributes {
        @SerializedName("id")
        @Expose
        var id: Int = 0

        @SerializedName("name")
        @Expose
        var name = ""

        @SerializedName("status")
        @Expose
        var status: Int = 0

        @SerializedName("user_id")
        @Expose
        var userId: Int = 0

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

    constructor(
        id: Int,
        filterBy: String,
        filterChildList: ArrayList<FilterChildModel>,
        filterSelected: Boolean
    ) {
        this.id = id
        this.filterBy = filterBy
        // Stores the caller's list itself, so later changes to that list show up here.
        this.filterChildList = filterChildList
        this.isFilterSelected = filterSelected

    }
}
