/*
 * Holds a payment option's name, its details and whether it is selected.
 */
package com.dev.fiflaany.models

class PaymentsModel(
    var paymentName: String,
    var paymentDetails: String,
    var isSelected: Boolean
) {
}
