/*
 * Shows banner images in a RecyclerView and opens a category screen when a suitable banner is
 * tapped. Images load through the Universal Image Loader singleton with one shared set of options.
 * A tap does something only when the banner's redirectionType is 1 and its categoryId is above
 * zero.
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
import com.dev.fiflaany.activities.CategoryWiseProductActivity
import com.dev.fiflaany.models.BannerModel
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType

class BannerAdapter(var context: Context, private var banners: ArrayList<BannerModel>) : RecyclerView.Adapter<BannerAdapter.BannerViewHolder>() {

    /**
     * getInstance returns the process-wide loader, so every banner shares its memory and disk
     * caches.
     */
    private val imageLoader: ImageLoader = ImageLoader.getInstance()
    /**
     * The placeholder shows while loading and when the image URI is empty. Images are cached in
     * memory and on disk and scaled exactly to the view. RGB_565 stores 2 bytes per pixel instead
     * of 4, which halves bitmap memory but drops transparency.
     */
    private val options: DisplayImageOptions = DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.placeholder).showImageOnLoading(R.drawable.placeholder)
            .cacheInMemory(true).cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).build()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_banner_adapter, parent, false)
        return BannerViewHolder(view)
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        val banner = banners[position]
        imageLoader.displayImage(banner.bannerImage, holder.ivBanner, options)
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Redirection type 1 opens the banner's category
                if (banner.redirectionType == 1 && banner.categoryId > 0) {
                    // Any other redirectionType, or a categoryId of zero or less, leaves the tap
                    // with no effect.
                    val intent = Intent(context, CategoryWiseProductActivity::class.java)
                    // The receiving screen gets the id under the key "category_id".
                    intent.putExtra("category_id", banner.categoryId)
                    context.startActivity(intent)
                }
            }

        })
    }

    override fun getItemCount(): Int {
        return banners.size
    }

    /**
     * As a nested class, the holder keeps no reference to the adapter.
     */
    class BannerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivBanner: ImageView

        init {
            ivBanner = itemView.findViewById(R.id.iv_banner)
        }
    }
}
