/*
 * Binds a list of catalog products into card rows and sends row actions back through
 * OnProductSelectListener. Each bind loads the product image through the shared ImageLoader, fills
 * the price texts, and sets the discount label, bookmark icon and stock-dependent buttons from the
 * model at that position. Buy Now and Add to Cart report the row position to the listener, with a
 * flag telling the two apart. Tapping the image opens ImagesPreviewActivity with every product's
 * image URL and the tapped index.
 */
package com.dev.fiflaany.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.R
import com.dev.fiflaany.activities.ImagesPreviewActivity
import com.dev.fiflaany.models.ProductCatalogModel
import com.github.florent37.shapeofview.shapes.RoundRectView
import com.google.gson.Gson
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType

import java.util.ArrayList

class ProductCatalogListAdapter(
    val context: Context,
    private val productCatalogList: ArrayList<ProductCatalogModel>,
    private val onSelectListener: OnProductSelectListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Reusable buffer for the preview's image URLs, rebuilt from productCatalogList on each image
     * tap.
     */
    private var imagesList: ArrayList<String> = ArrayList()

    private val imageLoader: ImageLoader = ImageLoader.getInstance()
    /**
     * Every row uses these options: the placeholder drawable shows while loading and when the URI
     * is empty, and loaded bitmaps are cached in memory and on disk. Images are scaled exactly to
     * the view size, and RGB_565 uses less memory per pixel than ARGB_8888 because it has no
     * alpha.
     */
    private val options: DisplayImageOptions = DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.placeholder)
        .showImageOnLoading(R.drawable.placeholder)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build()

    /**
     * The parent is passed for layout params only, with attachToRoot false, because RecyclerView
     * attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ProductCatalogViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_product_desc_catalog_v1, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return productCatalogList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ProductCatalogViewHolder) {
            imageLoader.displayImage(
                productCatalogList[position].productImage,
                holder.ivProductImage,
                options
            )
            holder.txProductSalePrice.text = productCatalogList[position].productSalePrice
            holder.txProductOriginalPrice.text = productCatalogList[position].productOriginalPrice
            // An empty discount string hides the label; any other value is shown in parentheses,
            // so "10%" becomes "(10%)".
            if (productCatalogList[position].productDiscountPercentage == "") {
                holder.txProductDiscountPercentage.visibility = View.GONE
            } else {
                holder.txProductDiscountPercentage.visibility = View.VISIBLE
                holder.txProductDiscountPercentage.text =
                    "(" + productCatalogList[position].productDiscountPercentage + ")"
            }

            // This assignment adds strike-through to the view's paint flags.
            holder.txProductOriginalPrice.paintFlags = holder.txProductOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            // Both branches set an icon, so a recycled holder never keeps the previous row's
            // bookmark state.
            if (productCatalogList[position].isProductBookmarked) {
                holder.ivProductBookMark.setImageResource(R.drawable.ic_wishlist_selected)
            } else {
                holder.ivProductBookMark.setImageResource(R.drawable.ic_wishlist_un_selected)
            }
            // In stock shows the Add to Cart/Buy Now bar and hides the out-of-stock text; out of
            // stock does the reverse, so only one of the two is visible.
            if (productCatalogList[position].stock) {
                holder.llAddToCartBuyNow.visibility = View.VISIBLE
                holder.tvOutOfStock.visibility = View.GONE
            } else {
                holder.llAddToCartBuyNow.visibility = View.GONE
                holder.tvOutOfStock.visibility = View.VISIBLE
            }
            // The listener receives the position captured when this row was bound; isBuyNow is
            // true for Buy Now and false for Add to Cart.
            holder.txBuyNow.setOnClickListener {
                onSelectListener.onProductSelect(pos = position, isBuyNow = true)
            }
            holder.llAddToCart.setOnClickListener {
                onSelectListener.onProductSelect(pos = position, isBuyNow = false)
            }
            // The click listener is replaced on every bind, so the tapped position is always the
            // one this holder was last bound to.
            holder.ivProductImage.setOnClickListener {
                // The field is cleared on every tap; the preview receives every row's image and
                // opens at this row's one.
                imagesList.clear()
                productCatalogList.forEach { imagesList.add(it.productImage) }
                val intent = Intent(context, ImagesPreviewActivity::class.java)
                // "position" is the start index in the preview, and "images" is the URL list
                // serialized by Gson as a JSON array string, in list order.
                intent.putExtra("position", position)
                intent.putExtra("images", Gson().toJson(imagesList))
                context.startActivity(intent)
            }
        }
    }

    /**
     * Looks up the row's child views once when the holder is created, so binding does not call
     * findViewById again.
     */
    inner class ProductCatalogViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivProductImage: ImageView = itemView.findViewById(R.id.iv_product_image)
        val ivProductBookMark: ImageView = itemView.findViewById(R.id.iv_product_book_mark)
        val txProductSalePrice: TextView = itemView.findViewById(R.id.tx_product_sale_price)
        val txProductOriginalPrice: TextView = itemView.findViewById(R.id.tx_product_original_price)
        val txProductDiscountPercentage: TextView = itemView.findViewById(R.id.tx_product_discount)
        val txBuyNow: TextView = itemView.findViewById(R.id.tx_buy_now)
        val llAddToCart: RoundRectView = itemView.findViewById(R.id.ll_add_to_cart)
        val tvOutOfStock: TextView = itemView.findViewById(R.id.tv_out_of_stock)
        val llAddToCartBuyNow: LinearLayout = itemView.findViewById(R.id.ll_add_to_cart_buy_now)
    }

    /**
     * Declared as a fun interface, so callers can pass a lambda taking the position and the Buy
     * Now flag.
     */
    fun interface OnProductSelectListener {
        fun onProductSelect(pos: Int, isBuyNow: Boolean)
    }
}
