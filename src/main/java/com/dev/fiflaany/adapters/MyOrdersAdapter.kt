/*
 * Binds order line items into item_order_list rows held by MyOrdersHolder. Each row shows the
 * order id with an item-count suffix, the dates, the product image through Universal Image Loader,
 * the product name, and the status text coloured by its status code. It also shows a price
 * prefixed by a currency symbol chosen from the session's CURRENCY_ID. A click on the row reports
 * its position to OrderListInterface. Rows are recycled, so a view keeps the state a previous bind
 * gave it unless this bind sets it again.
 */
package com.dev.fiflaany.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.R
import com.dev.fiflaany.interfaces.OrderListInterface
import com.dev.fiflaany.models.OrderDetailListModal
import com.dev.fiflaany.utils.SessionManager
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType

import java.util.ArrayList

class MyOrdersAdapter(
    private val context: Context,
    private val orderListList: ArrayList<OrderDetailListModal.OrderItemOrderBy>,
    private val orderListInterface: OrderListInterface
) : RecyclerView.Adapter<MyOrdersHolder>() {
    private val imageLoader: ImageLoader = ImageLoader.getInstance()
    private val options: DisplayImageOptions = DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.placeholder)
        .showImageOnLoading(R.drawable.placeholder)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyOrdersHolder {
        return MyOrdersHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_order_list, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyOrdersHolder, position: Int) {
        val productDetail = orderListList[position]
        // For orderid 42 and orderItemCount 3 this shows "42-3"; the leading "" makes the
        // expression string concatenation. Both order and, below, product must be non-null, since
        // !! throws otherwise.
        holder.tvOrderId.text =
            "" + productDetail.order!!.orderid + "-" + productDetail.orderItemCount
        holder.tvOrderDate.text = productDetail.orderCreatedAt
        imageLoader.displayImage(
            productDetail.productImageUrl,
            holder.ivProductImage,
            options
        )
        holder.tvProductName.text = productDetail.product!!.name
        holder.tvOrderStatus.text = productDetail.orderStatus


        // The status codes map to backgrounds: "0" accent, "1" green, "2" red, "3" orange, "4"
        // grey, and each of them disables the status view. Any other code sets nothing here, so
        // the view keeps what a prior bind set.
        if(productDetail.status == "0"){
            holder.tvOrderStatus.setBackgroundResource(R.color.colorAccent)
            holder.tvOrderStatus.isEnabled = false
        }

        if(productDetail.status == "2"){
            holder.tvOrderStatus.setBackgroundResource(android.R.color.holo_red_dark)
            holder.tvOrderStatus.isEnabled = false
        }

        if(productDetail.status == "3"){
            holder.tvOrderStatus.setBackgroundResource(android.R.color.holo_orange_dark)
            holder.tvOrderStatus.isEnabled = false
        }

        if(productDetail.status == "1"){

            holder.tvOrderStatus.setBackgroundResource(android.R.color.holo_green_dark)
            holder.tvOrderStatus.isEnabled = false

        }

        if(productDetail.status == "4"){

            holder.tvOrderStatus.setBackgroundResource(android.R.color.darker_gray)
            holder.tvOrderStatus.isEnabled = false


        }



        // A null delivery time shows the fixed text; otherwise the stored string is shown as is.
        if (productDetail.orderDeliveryAt == null) {
            holder.tvOrderEstimatedDate.text = "Not Delivered Yet."
        } else {
            holder.tvOrderEstimatedDate.text = productDetail.orderDeliveryAt
        }
        val currencySymbol: String
        val sessionManager = SessionManager.getInstance(context)!!
        // The stored CURRENCY_ID is compared with the fa_usd and fa_rupees string resources: a
        // match gives "$" or the rupee sign, and anything else gives an empty prefix.
        // SessionManager.getInstance must not return null, because of the !! above.
        currencySymbol = if (sessionManager.getString("CURRENCY_ID") == context.getString(
                R.string.text_fa_fa_usd
            )
        ) {
            "$"
        } else {
            if (sessionManager.getString("CURRENCY_ID") == context.getString(
                    R.string.text_fa_fa_rupees
                )
            ) {
                "\u20b9"
            } else ""
        }
        // A non-null, non-empty offer price wins over the regular price. For example, an empty
        // offerPrice with price "500" under USD shows "$500".
        if (productDetail.offerPrice != null && productDetail.offerPrice!!.length > 0) {
            holder.tvProductSalePrice.text =
                "" + currencySymbol + productDetail.offerPrice
        } else {
            holder.tvProductSalePrice.text = "" + currencySymbol + productDetail.price
        }

        // The estimate label and date are visible only for status "0". Visibility is set in both
        // branches so that a recycled holder never keeps the previous row's state.
        if (productDetail.status == "0") {
            holder.tvEstimated.visibility = View.VISIBLE
            holder.tvOrderEstimatedDate.visibility = View.VISIBLE
        } else {
            holder.tvEstimated.visibility = View.GONE
            holder.tvOrderEstimatedDate.visibility = View.GONE
        }
        // The lambda captures the position at bind time, and that index is what the interface
        // receives.
        holder.itemView.setOnClickListener { orderListInterface.onItemSelected(position) }
    }


    override fun getItemCount(): Int {
        return orderListList.size
    }




}
