/*
 * Pairs a variant name with a value. The constructor does not set isSelected, so it starts false.
 */
package com.dev.fiflaany.models

class ProductVariantsModel {
    var variantName = ""
    var variantValue = ""
    var isSelected = false

    constructor(variantName: String, variantValue: String) {
        this.variantName = variantName
        this.variantValue = variantValue
    }
}
