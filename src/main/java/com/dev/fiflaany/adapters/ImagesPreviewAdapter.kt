/*
 * Shows each image URL string from the list in a zoomable GestureImageView, one row per URL, using
 * the shared Universal Image Loader instance. Each holder inflates item_image_preview, and each
 * bind passes the URL at that position with the shared display options to the loader, which shows
 * the placeholder while loading or when the URI is empty.
 */
package com.dev.fiflaany.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.cuneytayyildiz.gestureimageview.GestureImageView
import com.dev.fiflaany.R
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType

import java.util.ArrayList

class ImagesPreviewAdapter(private val context: Context, private val images: ArrayList<String>) :
    RecyclerView.Adapter<ImagesPreviewAdapter.ImagesViewHolder>() {
    private val imageLoader: ImageLoader = ImageLoader.getInstance()
    /**
     * These options apply to every row: caching in memory and on disk, exact scaling, EXIF
     * orientation honoured, and RGB_565 bitmaps, which use two bytes per pixel instead of the four
     * of ARGB_8888.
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

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImagesViewHolder {
        return ImagesViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_image_preview, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ImagesViewHolder, position: Int) {

        imageLoader.displayImage(images[position], holder.ivProduct, options)
    }

    override fun getItemCount(): Int {
        return images.size
    }

    inner class ImagesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivProduct: GestureImageView = itemView.findViewById(R.id.iv_product)
    }
}
