/*
 * Keeps the generic type ArrayList<FilterParentModel?>? available at runtime for Gson parsing.
 */
package com.dev.fiflaany.fragments

import com.dev.fiflaany.models.FilterParentModel
import com.google.gson.reflect.TypeToken

class FilterParentListType
    : TypeToken<ArrayList<FilterParentModel?>?>()
