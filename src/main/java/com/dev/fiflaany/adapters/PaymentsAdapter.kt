/*
 * Lists the checkout payment gateways as rows with a radio button, a name and an optional
 * description. The checked state always comes from each item's isSelected. A tap on the row or on
 * its radio button reports the position and gateway through PaymentListInterface.onSelectPayment.
 * The adapter never writes isSelected itself, so after a rebind the check can only move if the
 * model changes.
 */
package com.dev.fiflaany.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.R
import com.dev.fiflaany.interfaces.PaymentListInterface
import com.dev.fiflaany.models.GetCheckOutDetailsModal

class PaymentsAdapter(
    private val context: Context,
    private val gateWayDetailList: ArrayList<GetCheckOutDetailsModal.GatewayDetails>,
    private val paymentListInterface: PaymentListInterface
) : RecyclerView.Adapter<PaymentsAdapter.PaymentsHolder>() {

   /**
    * Finds the radio button and both text views once, when the holder is built.
    */
   inner class PaymentsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var rbPayment: RadioButton = itemView.findViewById(R.id.rb_payments)
        var tvPaymentName: TextView = itemView.findViewById(R.id.tv_payment_name)
        var tvPaymentDetails: TextView = itemView.findViewById(R.id.tv_payment_details)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PaymentsHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_payments, parent, false)
        return PaymentsHolder(view)
    }

    override fun onBindViewHolder(holder: PaymentsHolder, position: Int) {
        val gatewayDetails = gateWayDetailList[position]
        holder.apply {
            holder.tvPaymentName.text = gatewayDetails.name

            // TextUtils.isEmpty is true for both null and "", so such gateways hide the details
            // line; both branches set visibility, so a recycled row keeps no stale state.
            if (TextUtils.isEmpty(gatewayDetails.description)) {
                tvPaymentDetails.visibility = View.GONE
            } else {
                tvPaymentDetails.visibility = View.VISIBLE
                tvPaymentDetails.text = gatewayDetails.description
            }
            // Set on every bind so a recycled row does not carry over the previous row's check.
            holder.rbPayment.isChecked = gatewayDetails.isSelected

            // The row and the radio button send the same callback, so a tap on either picks the
            // gateway; the position is the one captured at bind time.
            itemView.setOnClickListener {
                paymentListInterface.onSelectPayment(position, gatewayDetails)
            }
            rbPayment.setOnClickListener {
                paymentListInterface.onSelectPayment(position, gatewayDetails)
            }
        }
    }

    override fun getItemCount(): Int {
        return gateWayDetailList.size
    }
}
