/*
 * Keeps the generic type ArrayList<HomePageProductListModel?>? available at runtime for Gson
 * parsing.
 */
package com.dev.fiflaany.fragments

import com.dev.fiflaany.models.HomePageProductListModel
import com.google.gson.reflect.TypeToken

class HomePageProductListType
    : TypeToken<ArrayList<HomePageProductListModel?>?>()
