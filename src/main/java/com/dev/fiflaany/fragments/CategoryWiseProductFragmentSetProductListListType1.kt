package com.dev.fiflaany.fragments

import com.dev.fiflaany.models.HomePageProductListModel
import com.google.gson.reflect.TypeToken

/**
 * Keeps the generic argument so Gson can build ArrayList<HomePageProductListModel?>.
 */
class CategoryWiseProductFragmentSetProductListListType1
    : TypeToken<ArrayList<HomePageProductListModel?>?>()
