/*
 * Holds one product rating image read by Gson. The constructor takes the id and the image URL,
 * which maps from "product_rating_image_url". The other fields start at 0 or an empty string until
 * filled.
 */
package com.dev.fiflaany.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ImageModel(
    @SerializedName("id")
    @Expose
    var id: Int,
    @SerializedName("product_rating_image_url")
    @Expose
    var imageString: String

) {

    @SerializedName("product_rating_id")
    @Expose
    var productRatingId: Int = 0

    @SerializedName("user_id")
    @Expose
    var userId: Int = 0

    @SerializedName("website_id")
    @Expose
    var webSiteId: Int = 0

    @SerializedName("image")
    @Expose
    var image: String = ""
}
