package com.dev.fiflaany.interfaces

/**
 * Attribute value tap callback from CartAttributeValueAdapter; position is the value's list index.
 */
interface CartProductAttributesInterface {
    fun selectValue(position: Int)
}
