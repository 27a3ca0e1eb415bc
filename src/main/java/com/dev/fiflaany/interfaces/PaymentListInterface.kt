/*
 * Callback passing the chosen payment row position together with its gateway details.
 */
package com.dev.fiflaany.interfaces

import com.dev.fiflaany.models.GetCheckOutDetailsModal

interface PaymentListInterface {
    fun onSelectPayment(position: Int, model: GetCheckOutDetailsModal.GatewayDetails)
}
