/*
 * Keeps the generic type ArrayList<BannerModel?>? available at runtime for Gson parsing.
 */
package com.dev.fiflaany.fragments

import com.dev.fiflaany.models.BannerModel
import com.google.gson.reflect.TypeToken

class BannerListType
    : TypeToken<ArrayList<BannerModel?>?>()
