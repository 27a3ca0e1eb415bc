package com.dev.fiflaany.interfaces

/**
 * Attribute value tap callback from CartAttributeValueAdapter; position is the value's list index.
 */
interface CartProductAttributesInterface {
    fun show(position: Int)
}
