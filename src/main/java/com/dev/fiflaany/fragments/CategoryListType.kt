/*
 * Keeps the generic type ArrayList<CategoryModel?>? available at runtime for Gson parsing.
 */
package com.dev.fiflaany.fragments

import com.dev.fiflaany.models.CategoryModel
import com.google.gson.reflect.TypeToken

class CategoryListType
    : TypeToken<ArrayList<CategoryModel?>?>()
