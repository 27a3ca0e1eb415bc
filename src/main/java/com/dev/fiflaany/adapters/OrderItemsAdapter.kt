/*
 * Shows the items of one order as rows, each with an item number made from the order id, name,
 * price, quantity, image, a coloured status button, a review link and a horizontal list of
 * attributes. Each bind reads the session currency into a field that the adapter shares across
 * rows, then formats the price with it. Taps on the status button and review link go to
 * OrderDetailInterface with the row position. A tap on the whole row opens ProductDetailsActivity
 * for that product. Images come from the Universal Image Loader singleton, and every row uses the
 * same display options.
 */
package com.dev.fiflaany.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.R
import com.dev.fiflaany.activities.ProductDetailsActivity
import com.dev.fiflaany.interfaces.OrderDetailInterface
import com.dev.fiflaany.models.OrderDetailsModal
import com.dev.fiflaany.utils.SessionManager
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType

class OrderItemsAdapter(
    private val context: Context,
    private val orderId: String,
    private val orderItemsList: ArrayList<OrderDetailsModal.OrderItem>,
    private val orderDetailInterface: OrderDetailInterface
) : RecyclerView.Adapter<OrderItemsAdapter.OrderItemViewHolder>() {

    private lateinit var cartProductAttributeAdapter: CartProductAttributeAdapter

    var currencySymbols = ""


    private val imageLoader = ImageLoader.getInstance()

    /**
     * Shows the placeholder while loading and when the URI is empty, caches in memory and on disk,
     * and scales exactly to the view; RGB_565 stores two bytes per pixel instead of four.
     */
    private val options = DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.placeholder)
            .showImageOnLoading(R.drawable.placeholder)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()


   /**
    * Looks up every child view once, when the row is inflated, so binding does not need
    * findViewById again.
    */
   class OrderItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tv_item_id: TextView
        var tv_product_name: TextView
        var tv_product_sale_price: TextView
        var tv_quantity: TextView
        var btn_cancel: TextView
        var tv_review_product: TextView
        var iv_product_image: ImageView
       var rv_attributes:RecyclerView
        init {
            tv_item_id = itemView.findViewById(R.id.tv_item_id)
            tv_product_name = itemView.findViewById(R.id.tv_product_name)
            tv_product_sale_price = itemView.findViewById(R.id.tv_product_sale_price)
            tv_quantity = itemView.findViewById(R.id.tv_quantity)
            btn_cancel = itemView.findViewById(R.id.btn_cancel)
            tv_review_product = itemView.findViewById(R.id.tv_review_product)
            iv_product_image = itemView.findViewById(R.id.iv_product_image)
            rv_attributes = itemView.findViewById(R.id.rv_attributes)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderItemViewHolder {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_order_items, parent, false)
        return OrderItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: OrderItemViewHolder, position: Int) {
        // Runs on every bind; if the stored currency matches neither string, the field keeps the
        // symbol from the last row bound, or "" before any match.
        if (SessionManager.getInstance(context)!!.getString("CURRENCY_ID") == context.getString(R.string.text_fa_fa_usd)) {
            currencySymbols = "\$"
        } else if (SessionManager.getInstance(context)!!.getString("CURRENCY_ID") == context.getString(R.string.text_fa_fa_rupees)) {
            currencySymbols = "₹"
        }

        val orderItemModal: OrderDetailsModal.OrderItem = orderItemsList[position]

        holder.apply {
            // Numbers items from one by their place in the list, e.g. orderId "1045" at position 0
            // gives "1045-1".
            tv_item_id.text = "$orderId-${position+1}"
            tv_product_name.text = orderItemModal.product!!.name
            // The offer price wins whenever it is non-null, e.g. price 500 with offerPrice 450
            // under rupees shows "₹450".
            if (orderItemModal.product!!.offerPrice == null) {
                tv_product_sale_price.text = currencySymbols + orderItemModal.product!!.price.toString()
            } else {
                tv_product_sale_price.text = currencySymbols + orderItemModal.product!!.offerPrice.toString()
            }
            tv_quantity.text = "Quantity: ${orderItemModal.quantity.toInt()}"
            btn_cancel.text = orderItemModal.orderStatus

            imageLoader.displayImage(orderItemModal.productImageUrl, iv_product_image, options)

            // Statuses 1 to 4 each get their own colour and disable the status button, except a
            // "Return" action; a recycled row first gets back the layout's colour and state
            btn_cancel.setBackgroundResource(R.color.colorPrimary)
            btn_cancel.isEnabled = true
            // Statuses are compared as strings; a value other than "1" to "4" keeps the primary
            // colour and the enabled button set just above.
            if (orderItemModal.status == "2") {
                btn_cancel.setBackgroundResource(android.R.color.holo_red_dark)
                btn_cancel.isEnabled = false
            }
            if (orderItemModal.status == "3") {
                btn_cancel.setBackgroundResource(android.R.color.holo_orange_dark)
                btn_cancel.isEnabled = false
            }
            if (orderItemModal.status == "1") {
                btn_cancel.setBackgroundResource(android.R.color.holo_green_dark)
                btn_cancel.isEnabled = orderItemModal.orderStatus == "Return"
            }
            if (orderItemModal.status == "4") {
                btn_cancel.setBackgroundResource(android.R.color.darker_gray)
                btn_cancel.isEnabled = false
            }
            // Only items with status 1 can be reviewed
            if (orderItemModal.status == "1") {
                tv_review_product.visibility = View.VISIBLE
            } else {
                tv_review_product.visibility = View.GONE
            }

            // An empty attribute list only hides the nested list; an adapter is still attached
            // below.
            if(orderItemModal.productAttrId.isEmpty()){
                    rv_attributes.visibility= View.GONE
            }else{
                rv_attributes.visibility= View.VISIBLE
            }
            // A new attribute adapter and a new horizontal layout manager replace whatever a
            // recycled row held before.
            val attributes = OrderDetailProductAttributesAdapter(context, orderItemModal.productAttrId)
            rv_attributes.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            rv_attributes.adapter = attributes


            // The position is captured when the row is bound, so the callback gets the index the
            // row had at its last bind.
            btn_cancel.setOnClickListener {
                orderDetailInterface.onProductStatusClick(position)
            }
            tv_review_product.setOnClickListener {
                orderDetailInterface.onReviewProductClick(position)
            }

            // Passes the product id as an Int and the product name to the details screen;
            // startActivity runs inside also, so the intent value itself goes unused.
            itemView.setOnClickListener {
                val intent = Intent(context, ProductDetailsActivity::class.java).also {
                    it.putExtra("product_id", orderItemModal.productId.toInt())
                    it.putExtra("product_name", orderItemModal.product!!.name)
                    context.startActivity(it)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return orderItemsList.size
    }
}
