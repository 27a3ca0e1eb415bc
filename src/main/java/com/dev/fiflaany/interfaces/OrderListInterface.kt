/*
 * One callback reporting the position of the order row the user selected.
 */
package com.dev.fiflaany.interfaces

interface OrderListInterface {
    fun onItemSelected(position: Int)
}
