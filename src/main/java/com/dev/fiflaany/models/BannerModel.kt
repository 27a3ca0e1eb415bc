package com.dev.fiflaany.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One entry of the home banner carousel ("getAppBanner"). The keys follow CategoryModel, which
 * comes from the same response.
 */
class BannerModel {
    @SerializedName("image_app_url")
    @Expose
    var bannerImage: String? = null

    @SerializedName("redirection_type")
    @Expose
    var redirectionType = 0

    /**
     * An Int here, unlike CategoryModel.categoryId, because it is sent as an Int extra.
     */
    @SerializedName("category_id")
    @Expose
    var categoryId = 0
}
