/*
 * Single callback reporting which coupon row position had its apply action clicked.
 */
package com.dev.fiflaany.interfaces

interface CouponListInterface {
    fun onCouponApplyClick(position: Int)
}
