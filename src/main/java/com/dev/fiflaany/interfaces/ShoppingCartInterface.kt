/*
 * Cart row callbacks, where the selection methods carry both an item position and its parent
 * position.
 */
package com.dev.fiflaany.interfaces

interface ShoppingCartInterface {

    fun wishListAddOrRemove(position: Int)
    fun removeFromCart(position: Int)
    fun onItemSelected(position: Int, parentPosition: Int)
    fun attributeSelected(position: Int, parentPosition: Int)
}
