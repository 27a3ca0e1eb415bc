/*
 * Callbacks for review and status clicks on an order's product row, by position.
 */
package com.dev.fiflaany.interfaces

interface OrderDetailInterface {
    fun onReviewProductClick(position: Int)

    fun onProductStatusClick(position: Int)
}
