/*
 * Holds the views of one order row, each looked up by id once when the holder is created, so that
 * the binds in MyOrdersAdapter reuse these references instead of searching the view tree again.
 */
package com.dev.fiflaany.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.R

class MyOrdersHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /**
     * These non-null properties have no initializers; the init block below assigns every one of
     * them at construction, which Kotlin requires before they can be read.
     */
    var tvOrderId: TextView
    var ivProductImage: ImageView
    var tvProductName: TextView
    var tvOrderStatus: TextView
    var tvOrderDate: TextView
    var tvProductSalePrice: TextView
    var tvOrderEstimatedDate: TextView
    var tvReturnRequest: TextView
    var tvEstimated: TextView
    init {
        tvOrderId = itemView.findViewById(R.id.tv_order_id)
        ivProductImage = itemView.findViewById(R.id.iv_product_image)
        tvProductName = itemView.findViewById(R.id.tv_product_name)
        tvOrderStatus = itemView.findViewById(R.id.tv_order_status)
        tvOrderDate = itemView.findViewById(R.id.tv_order_date)
        tvProductSalePrice = itemView.findViewById(R.id.tv_product_sale_price)
        tvOrderEstimatedDate = itemView.findViewById(R.id.tv_order_estimated_date)
        tvReturnRequest = itemView.findViewById(R.id.tv_return_request)
        tvEstimated = itemView.findViewById(R.id.tv_estimated)
    }
}
