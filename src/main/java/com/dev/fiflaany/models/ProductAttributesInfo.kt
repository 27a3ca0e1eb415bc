package com.dev.fiflaany.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One product attribute with its values, as in "attributes" of getProductDetails. name, values
 * and id are @JvmField with a getter function, so both x and getX() compile at the call sites.
 */
class ProductAttributesInfo {
    @SerializedName("name")
    @Expose
    @JvmField
    var name: String? = null

    @SerializedName("values")
    @Expose
    @JvmField
    var values: ArrayList<Value> = ArrayList()

    var isSelected = false

    fun getName(): String? {
        return name
    }

    fun getValues(): ArrayList<Value> {
        return values
    }

    class Value {
        @SerializedName("id")
        @Expose
        @JvmField
        var id = 0

        @SerializedName("value")
        @Expose
        var value: String? = null

        var isSelected = false

        fun getId(): Int {
            return id
        }
    }
}
