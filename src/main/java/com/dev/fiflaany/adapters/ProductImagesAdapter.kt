/*
 * Displays a list of image URLs. A tap opens ImagesPreviewActivity with the tapped position and
 * the whole list serialized to JSON by Gson, so the preview receives the same images.
 */
package com.dev.fiflaany.adapters

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dev.fiflaany.R
import com.dev.fiflaany.activities.ImagesPreviewActivity
import com.google.gson.Gson
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType

class ProductImagesAdapter(
    private val context: Context,
    private val images: ArrayList<String>
) : RecyclerView.Adapter<ProductImagesAdapter.ProductImagesHolder>() {

    private val imageLoader: ImageLoader = ImageLoader.getInstance()
    private val options: DisplayImageOptions = DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.placeholder)
        .showImageOnLoading(R.drawable.placeholder)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565).build()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductImagesHolder {
        return ProductImagesHolder(
            LayoutInflater.from(context).inflate(R.layout.item_product_images, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ProductImagesHolder, position: Int) {
        imageLoader.displayImage(
            images[position], holder.ivProductImage,
            options
        )

        // The extras are keyed "position" and "images", and ImagesPreviewActivity has to read
        // those same keys. The position is the one from this bind, and the list is serialized
        // again on each tap. No new-task flag is added, so context has to be an Activity for
        // startActivity to succeed.
        holder.itemView.setOnClickListener {
            val intent = Intent(context, ImagesPreviewActivity::class.java)
            intent.putExtra("position", position)
            intent.putExtra("images",Gson().toJson(images))
            context.startActivity(intent)
        }
    }


    override fun getItemCount(): Int {
        return images.size
    }

    /**
     * Holds only the image view; the click listener is set on itemView in onBindViewHolder.
     */
    class ProductImagesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivProductImage: ImageView = itemView.findViewById(R.id.iv_product_image)
    }
}
