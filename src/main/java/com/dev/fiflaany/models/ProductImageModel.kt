/*
 * Holds one product image that Gson maps from JSON, keyed by "product_image_url" for the address.
 */
package com.dev.fiflaany.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ProductImageModel {

    @SerializedName("id")
    @Expose
    var id: Int = 0

    @SerializedName("is_future_image")
    @Expose
    var isFutureImage: Int = 0

    @SerializedName("product_image_url")
    @Expose
    var imageString: String = ""

    @SerializedName("created_at")
    @Expose
    var createdAt: String = ""

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String = ""

    @SerializedName("deleted_at")
    @Expose
    var deletedAt: String = ""

    /**
     * Sets only id and imageString; isFutureImage stays 0 and the date fields stay "".
     */
    constructor(id: Int, imageString: String) {
        this.id = id
        this.imageString = imageString
    }
}
