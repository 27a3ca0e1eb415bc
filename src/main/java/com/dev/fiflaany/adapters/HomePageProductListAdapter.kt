/*
 * Binds a list of home page product models into RecyclerView cards. Each card gets up to three
 * product images, price and shipping text, a rating, delivery and return badges, a sold-out
 * overlay and a wishlist bookmark. The wishlist is a list of product names. The init block reads
 * it once from SessionManager as a JSON string array. Each bookmark tap changes that list and
 * writes the whole list back as JSON. Tapping a card sends the bound position and model to
 * OnHomeProductSelectListener.
 */
package com.dev.fiflaany.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dev.fiflaany.R
import com.dev.fiflaany.models.HomePageProductListModel
import com.dev.fiflaany.utils.SessionManager
import com.github.florent37.shapeofview.shapes.RoundRectView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType

/**
 * The product list is kept as passed in, not copied, so getItemCount and each bind read its
 * current contents.
 */
class HomePageProductListAdapter(
    val context: Context,
    private val homeProductList: ArrayList<HomePageProductListModel>,
    private val onProductSelectListener: OnHomeProductSelectListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the views of item_home_page_product_list, looked up once per holder. Each id must
     * exist in that layout, because assigning a missing view to these non-null properties throws
     * when the holder is built.
     */
    class HomeProductListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val ivProductImage: ImageView = itemView.findViewById(R.id.iv_product_image)
        val ivProductFirstImage: ImageView = itemView.findViewById(R.id.iv_product_image_first)
        val ivProductSecondImage: ImageView = itemView.findViewById(R.id.iv_product_image_second)
        val ivProductBookMark: ImageView = itemView.findViewById(R.id.iv_product_book_mark)
        val txProductName: TextView = itemView.findViewById(R.id.tx_product_name)
        val txProductSalePrice: TextView = itemView.findViewById(R.id.tx_product_sale_price)
        val txProductOriginalPrice: TextView = itemView.findViewById(R.id.tx_product_original_price)
        val txProductDiscountPercentage: TextView = itemView.findViewById(R.id.tx_product_discount)
        val txProductSaleShippingPrice: TextView = itemView.findViewById(R.id.tx_product_sale_shipping_price)
        val txProductOriginalShippingPrice: TextView = itemView.findViewById(R.id.tx_product_original_shipping_price)
        val txProductStarRatings: TextView = itemView.findViewById(R.id.tx_product_rating)
        val recImageView: RecyclerView = itemView.findViewById(R.id.rec_image_view)
        val ratingView: RoundRectView = itemView.findViewById(R.id.rating_view)
        val llCashOnDelivery: LinearLayout = itemView.findViewById(R.id.ll_cash_on_delivery)
        val llNonReturnProduct: LinearLayout = itemView.findViewById(R.id.ll_non_return_product)
        val llFreeShipping: LinearLayout = itemView.findViewById(R.id.ll_free_shipping)
        val llSoldOut: LinearLayout = itemView.findViewById(R.id.ll_sold_out)
        val tvCashOnDelivery: TextView = itemView.findViewById(R.id.tv_cash_on_delivery)
        val tvNonReturnProduct: TextView = itemView.findViewById(R.id.tv_non_return_product)
        val tvFreeShipping: TextView = itemView.findViewById(R.id.tv_free_shipping)
        val txProductImagesCount : TextView = itemView.findViewById(R.id.tx_product_images_count)
        val ivProductImagesCount : ImageView = itemView.findViewById(R.id.iv_product_images_count)
    }

    /**
     * Gets the adapter position and the model of a tapped card.
     */
    interface OnHomeProductSelectListener {
        fun onHomeProductSelect(pos: Int, homePageProductListModel: HomePageProductListModel)
    }

    private val imageLoader: ImageLoader = ImageLoader.getInstance()
    /**
     * Shows the placeholder for an empty URI and while loading, and caches in memory and on disk.
     * RGB_565 stores each pixel in two bytes with no alpha.
     */
    private val options: DisplayImageOptions = DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.placeholder)
        .showImageOnLoading(R.drawable.placeholder).cacheInMemory(true)
        .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build()

    /**
     * Entries are product names, and every lookup below matches by name, so products with equal
     * names share one bookmark state.
     */
    var wishlist: ArrayList<String> = ArrayList()

    init{
        // A null or empty stored string skips parsing and leaves the list empty. The !! throws if
        // SessionManager.getInstance returns null.
        if (!TextUtils.isEmpty(SessionManager.getInstance(context)!!.getWishlist())) {
            // The TypeToken keeps the generic ArrayList<String> type for Gson. Duplicates in the
            // stored JSON are kept as they are.
            wishlist.addAll(Gson().fromJson(SessionManager.getInstance(context)!!.getWishlist(), object : TypeToken<ArrayList<String>>() {}.type))
        }
    }


    /**
     * Only one view type is used, so viewType is ignored. attachToRoot is false because
     * RecyclerView adds the view to the parent itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_home_page_product_list, parent, false)
        return HomeProductListViewHolder(view)
    }

    override fun getItemCount(): Int {
        return homeProductList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every holder comes from onCreateViewHolder, so this check always passes.
        if (holder is HomeProductListViewHolder) {
            // A null or empty image list goes to the placeholder branch below.
            if (homeProductList[position].productImageList != null && homeProductList[position].productImageList.size > 0){
                // Binding changes the model: productImage is set to the first image, but only for
                // items that have been bound.
                homeProductList[position].productImage = homeProductList[position].productImageList[0].imageString
                Glide.with(context)
                    .load(homeProductList[position].productImageList[0].imageString)
                    .placeholder(R.drawable.placeholder)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.ivProductImage)
                // Slots fall back to image 0 when the list is short. For example, with two images
                // the main view shows [0], the first thumbnail [1] and the second thumbnail [0].
                // With one image, all three views show [0].
                if (homeProductList[position].productImageList.size > 1) {
                    Glide.with(context)
                        .load(homeProductList[position].productImageList[1].imageString)
                        .placeholder(R.drawable.placeholder)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.ivProductFirstImage)
                }
                else {
                    Glide.with(context)
                        .load(homeProductList[position].productImageList[0].imageString)
                        .placeholder(R.drawable.placeholder)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.ivProductFirstImage)
                }
                if (homeProductList[position].productImageList.size > 2) {
                    Glide.with(context)
                        .load(homeProductList[position].productImageList[2].imageString)
                        .placeholder(R.drawable.placeholder)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.ivProductSecondImage)
                }
                else {
                    Glide.with(context)
                        .load(homeProductList[position].productImageList[0].imageString)
                        .placeholder(R.drawable.placeholder)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.ivProductSecondImage)
                }
            }
            else {
                // Placeholders are set explicitly because a recycled holder would otherwise keep
                // the previous product's images.
                holder.ivProductImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder))
                holder.ivProductFirstImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder))
                holder.ivProductSecondImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder))
            }

            // imagesCount is read separately from the list size. Three images are shown, so the
            // badge counts the rest: imagesCount 7 gives "+ 4". At 3 or less the badge is hidden.
            if (homeProductList[position].imagesCount > 3){
                holder.ivProductImagesCount.visibility = View.VISIBLE
                holder.txProductImagesCount.visibility = View.VISIBLE
                holder.txProductImagesCount.text = "+ "+(homeProductList[position].imagesCount-3)
            }
            else {
                holder.ivProductImagesCount.visibility = View.GONE
                holder.txProductImagesCount.visibility = View.GONE
            }

            holder.txProductName.text = homeProductList[position].productName
            holder.txProductSalePrice.text = homeProductList[position].productSalePrice
            holder.txProductOriginalPrice.text = homeProductList[position].productOriginalPrice
            // For example, "20" becomes "(20% off)". The else branch clears text that a recycled
            // holder could still show from an earlier product.
            if (!TextUtils.isEmpty(homeProductList[position].productDiscountPercentage)){
                holder.txProductDiscountPercentage.text = "(" + homeProductList[position].productDiscountPercentage + "% off)"
            }
            else {
                holder.txProductDiscountPercentage.text = ""
            }

            holder.txProductOriginalShippingPrice.text = homeProductList[position].productOriginalShippingPrice
            holder.txProductSaleShippingPrice.text = homeProductList[position].productSaleShippingPrice
            holder.txProductStarRatings.text = homeProductList[position].productStarRating

            // Set on every bind so both "original" values always render struck through, keeping
            // their other paint flags.
            holder.txProductOriginalPrice.setPaintFlags(holder.txProductOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)
            holder.txProductOriginalShippingPrice.setPaintFlags(holder.txProductOriginalShippingPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)

            // Only the value 1 counts as set. Any other value hides the overlay, and the same rule
            // applies to codEnable, freeShipping and easyReturn below.
            if (homeProductList[position].isSoldOut == 1){
                holder.llSoldOut.visibility = View.VISIBLE
            }
            else {
                holder.llSoldOut.visibility = View.GONE
            }

            // Both branches set text, so each badge always shows either the positive or the
            // negative string.
            if (homeProductList[position].codEnable == 1){
                holder.tvCashOnDelivery.text = context.resources.getString(R.string.cash_on_delivery)
            }
            else {
                holder.tvCashOnDelivery.text = context.resources.getString(R.string.no_cash_on_delivery)
            }

            if (homeProductList[position].freeShipping == 1){
                holder.tvFreeShipping.text = context.resources.getString(R.string.free_shipping)
            }
            else {
                holder.tvFreeShipping.text = context.resources.getString(R.string.no_free_shipping)
            }

            if (homeProductList[position].easyReturn == 1){
                holder.tvNonReturnProduct.text = context.resources.getString(R.string.returnable_product)
            }
            else {
                holder.tvNonReturnProduct.text = context.resources.getString(R.string.non_returnable_product)
            }

            // A null or empty rating hides the whole rating box instead of showing an empty one.
            if (TextUtils.isEmpty(homeProductList[position].productStarRating)){
                holder.ratingView.visibility = View.GONE
            }
            else {
                holder.ratingView.visibility = View.VISIBLE
            }

            // Sets the icon from the current list. This matters because the list may have changed
            // since this holder was last bound.
            if (wishlist.contains(homeProductList[position].productName)){
                holder.ivProductBookMark.setImageResource(R.drawable.ic_wishlist_selected)
            }
            else {
                holder.ivProductBookMark.setImageResource(R.drawable.ic_wishlist_un_selected)
            }

            // Toggles by checking membership first, then updates the icon and the list together so
            // they stay in step. It uses the position captured when this bind ran.
            holder.ivProductBookMark.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    if (wishlist.contains(homeProductList[position].productName)){
                        holder.ivProductBookMark.setImageResource(R.drawable.ic_wishlist_un_selected)
                        // remove drops only the first matching name, so a name stored twice stays
                        // bookmarked after one tap.
                        wishlist.remove(homeProductList[position].productName)
                    }
                    else {
                        holder.ivProductBookMark.setImageResource(R.drawable.ic_wishlist_selected)
                        wishlist.add(homeProductList[position].productName)
                    }
                    // The whole list is saved after every tap. Other adapter instances read the
                    // saved value only in their init, so they see the change only when they are
                    // created.
                    SessionManager.getInstance(context)!!.setWishlist(Gson().toJson(wishlist))
                }

            })

            // The listener gets the position and the model as they were at bind time.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onProductSelectListener.onHomeProductSelect(position,homeProductList[position])
                }

            })
        }
    }




}
