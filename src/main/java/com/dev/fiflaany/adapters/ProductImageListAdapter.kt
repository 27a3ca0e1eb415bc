/*
 * Shows one image per position in a RecyclerView, loading each imageString through Universal Image
 * Loader, and marks the last position with a dark overlay and a count label.
 */
package com.dev.fiflaany.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dev.fiflaany.R
import com.dev.fiflaany.models.ProductImageModel
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType

class ProductImageListAdapter(
    val context: Context, private val productImageList: ArrayList<ProductImageModel>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val imageLoader: ImageLoader = ImageLoader.getInstance()
    /**
     * The placeholder shows both while loading and for an empty URI. Images are cached in memory
     * and on disk, decoded to the view's exact size, turned according to EXIF and stored as
     * RGB_565, which uses two bytes per pixel instead of four.
     */
    private val options: DisplayImageOptions = DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.placeholder)
        .showImageOnLoading(R.drawable.placeholder)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565).build()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ProductImageListViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_image, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return productImageList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ProductImageListViewHolder) {
            imageLoader.displayImage(
                productImageList[position].imageString,
                holder.ivProductImage, options
            )

            // Only the last position gets the overlay: for a five-item list that is position 4,
            // and a one-item list shows it at position 0. The label is the fixed text +15,
            // whatever the list size.
            if (position == productImageList.size - 1) {
                holder.relBlackTransparent.visibility = View.VISIBLE
                holder.txProductImageCount.visibility = View.VISIBLE
                holder.txProductImageCount.text = "+" + "15"
            } else {
                // A recycled holder may have shown the last item before, so both views are hidden
                // explicitly here.
                holder.relBlackTransparent.visibility = View.GONE
                holder.txProductImageCount.visibility = View.GONE
            }
        }
    }

    inner class ProductImageListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivProductImage: ImageView = itemView.findViewById(R.id.iv_product_image)
        val relBlackTransparent: RelativeLayout = itemView.findViewById(R.id.rel_black_transparent)
        val txProductImageCount: TextView = itemView.findViewById(R.id.tx_product_images_count)
    }
}
