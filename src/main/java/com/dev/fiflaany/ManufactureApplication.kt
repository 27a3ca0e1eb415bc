package com.dev.fiflaany

import android.app.Application

import com.dev.fiflaany.models.FilterParentModel
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration

/**
 * The app's Application class (named in the manifest). It sets up Universal Image Loader once for
 * every screen that calls ImageLoader.getInstance().displayImage, and holds the values screens
 * hand to each other through the companion object.
 */
class ManufactureApplication : Application() {

    companion object {
        /**
         * Filter groups passed from the category product list to FiltersScreen.
         */
        var filterAttributesList: ArrayList<FilterParentModel> = ArrayList()

        /**
         * The last applied filter string ("parentId_value,...") from FiltersScreen.
         */
        var filterParams: String = ""

        /**
         * Image URLs of the current product's reviews.
         */
        var reviewImagesList: ArrayList<String> = ArrayList()
    }

    override fun onCreate() {
        super.onCreate()
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this))
    }
}
