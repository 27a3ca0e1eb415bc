/*
 * Fills coupon rows with the discount percentage, code, an expiry date reformatted from the model,
 * and a minimum-amount message. isFromPaymentDetails chooses what the row offers: the expiry
 * block, or an Apply button whose label follows isCouponApplied. Button taps only forward the row
 * position to couponListInterface; the adapter changes no model itself, so the caller must update
 * the list and rebind.
 */
package com.dev.fiflaany.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.R
import com.dev.fiflaany.interfaces.CouponListInterface
import com.dev.fiflaany.models.CouponListModal

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class CouponListAdapter(
    var context: Context,
    private var coupons: ArrayList<CouponListModal>,
    var isFromPaymentDetails: Boolean,
    private val couponListInterface: CouponListInterface
) : RecyclerView.Adapter<CouponListAdapter.CouponHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CouponHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_coupon_list, parent, false)
        return CouponHolder(view)
    }
    override fun onBindViewHolder(holder: CouponHolder, position: Int) {
        val modal = coupons[position]
        holder.tvDiscount.text = "${modal.discountValue}%\nOFF"
        holder.tvDiscountCode.text = "Code: ${modal.code}"
        // Both formatters use the default locale, so month abbreviations follow the device
        // language.
        val dateFormatFrom = SimpleDateFormat("yyyy-MM-dd")
        val dateFormatTo = SimpleDateFormat("MMM dd yyyy")
        // validity must match yyyy-MM-dd; otherwise parse throws ParseException during binding.
        val validityDate: Date = dateFormatFrom.parse(modal.validity)
        holder.tvExpiryDate.text = dateFormatTo.format(validityDate)
        holder.tvMessage.text = "Minimum Order Amount should be ${modal.minimumAmount} to avail coupon"
        // Each branch sets both views, because a recycled row may still carry the other mode's
        // visibility.
        if (isFromPaymentDetails) {
            holder.llCouponExpiry.visibility = View.GONE
            holder.btn_apply_coupon.visibility = View.VISIBLE
        } else {
            holder.llCouponExpiry.visibility = View.VISIBLE
            holder.btn_apply_coupon.visibility = View.GONE
        }
        // The label reflects the flag only at bind time and changes only after the item is
        // rebound.
        if (modal.isCouponApplied) {
            holder.btn_apply_coupon.text = "Applied"
        } else {
            holder.btn_apply_coupon.text = "Apply"
        }
        holder.btn_apply_coupon.setOnClickListener {
            // Reports the position captured when this row was bound.
            couponListInterface.onCouponApplyClick(position)
        }
    }
    override fun getItemCount(): Int {
        return coupons.size
    }
    inner class CouponHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvDiscount: TextView = itemView.findViewById(R.id.tv_discount)
        var tvMessage: TextView = itemView.findViewById(R.id.tv_message)
        var tvDiscountCode: TextView = itemView.findViewById(R.id.tv_code)
        var tvExpiryDate: TextView = itemView.findViewById(R.id.tv_expiry_date)
        var tvTime: TextView = itemView.findViewById(R.id.tv_time)
        var llCouponExpiry: LinearLayout = itemView.findViewById(R.id.ll_coupon_expiry)
        var btn_apply_coupon: TextView = itemView.findViewById(R.id.btn_apply_coupon)
    }
}
