/*
 * Reports a chosen variant value by its own position and its parent attribute's position.
 */
package com.dev.fiflaany.interfaces

import com.dev.fiflaany.models.ProductAttributesInfo

interface ProductVariantInterface {
    fun selectVariant(position: Int, parentPosition: Int, attributes: ProductAttributesInfo.Value)
}
