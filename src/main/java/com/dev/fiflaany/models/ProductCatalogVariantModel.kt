/*
 * Pairs a variant name with the list of variant entries under that name.
 */
package com.dev.fiflaany.models

import java.util.ArrayList

class ProductCatalogVariantModel(var variantName: String, var variantsList: ArrayList<ProductVariantsModel>) {
}
