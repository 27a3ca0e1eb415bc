/*
 * Captures ArrayList<ProductAttributesInfo> as a runtime type so Gson can deserialize typed lists.
 */
package com.dev.fiflaany.fragments

import com.dev.fiflaany.models.ProductAttributesInfo
import com.google.gson.reflect.TypeToken

class ProductAttributesListType : TypeToken<ArrayList<ProductAttributesInfo>>() {}
