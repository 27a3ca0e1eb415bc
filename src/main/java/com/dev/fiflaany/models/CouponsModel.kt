/*
 * Coupon display record whose five String fields default to empty.
 */
package com.dev.fiflaany.models

class CouponsModel (var discount:String="",
                    var code:String="",
                    var message:String="",
                    var expiryDate:String="",
                    var time:String=""
)
