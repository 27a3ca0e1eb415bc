/*
 * Holds one product review parsed from JSON by Gson, with each snake_case key mapped through
 * @SerializedName, including the reviewer nested under "user" and the attached review images. The
 * constructor also lets code build a review directly.
 */
package com.dev.fiflaany.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserReviewModel(
    id: Int,
    userName: String,
    userImage: String,
    review: String,
    reviewRating: String,
    reviewImageList: ArrayList<ImageModel>
) {
    @SerializedName("user")
    @Expose
    var user: User? = null

    @SerializedName("user_id")
    @Expose
    var userId = 0

    @SerializedName("review")
    @Expose
    var review = ""

    @SerializedName("rating")
    @Expose
    var reviewRating = ""

    @SerializedName("product_rating_image")
    @Expose
    var reviewImageList = ArrayList<ImageModel>()

    @SerializedName("id")
    @Expose
    var id = 0

    inner class User {
        @SerializedName("id")
        @Expose
        var id = 0

        @SerializedName("name")
        @Expose
        var userName = ""
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so this block runs
     * after the defaults above and replaces them with the constructor values. userId and user keep
     * their defaults.
     */
    init {
        this.id = id
        this.review = review
        this.reviewRating = reviewRating
        this.reviewImageList = reviewImageList
    }
}
