/*
 * Gson model of one product attribute: its name and its list of values, each with an id.
 */
package com.dev.fiflaany.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One product attribute with its values, as in "attributes" of getProductDetails.
 */
class ProductAttributesInfo {
    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("values")
    @Expose
    var values: ArrayList<Value> = ArrayList()

    /**
     * isSelected here and on Value carry no annotations and start false on every parsed object.
     */
    var isSelected = false

    class Value {
        @SerializedName("id")
        @Expose
        var id = 0

        @SerializedName("value")
        @Expose
        var value: String? = null

        var isSelected = false
    }
}
