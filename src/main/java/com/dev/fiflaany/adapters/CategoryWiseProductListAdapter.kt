/*
 * A RecyclerView adapter that fills product cards from a caller-owned list of
 * HomePageProductListModel entries, one layout and one holder type per row. Each bind sorts the
 * item's image list, loads up to three images with Glide, and sets prices, badges, rating and
 * wishlist state from the model. Some of that work changes the shared list in place: the sort
 * order, productImage and wishlist.deleted_at are all written back. A wishlist tap flips the local
 * state, sends the change to the server through CommonApis, then calls notifyItemChanged so the
 * icon is redrawn from the updated model. Share, download and card taps are passed to
 * OnProductSelectListener together with the row position and model.
 */
package com.dev.fiflaany.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Build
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
import com.dev.fiflaany.retrofit.CommonApis
import com.dev.fiflaany.utils.SessionManager
import com.github.florent37.shapeofview.shapes.RoundRectView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import java.text.SimpleDateFormat
import java.util.Date

/**
 * The adapter reads from productsList and also writes to it. The caller's list therefore sees the
 * sorting and wishlist changes made here.
 */
class CategoryWiseProductListAdapter(
    val context: Context,
    private val productsList: ArrayList<HomePageProductListModel>,
    val onSelectListener: OnProductSelectListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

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

    /**
     * The host screen implements these callbacks. downloadImages receives one of the literal type
     * strings "download", "facebook", "others" or "whatsapp", one for each share button.
     */
    interface OnProductSelectListener {
        fun onProductSelect(pos: Int, model: HomePageProductListModel)
        fun downloadImages(
            type: String,
            position: Int,
            model: HomePageProductListModel
        )
    }

    /**
     * There is only one view type, so viewType is ignored. The row is inflated with attachToRoot
     * false because RecyclerView attaches it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        HomeProductListViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_home_page_product_list, parent, false)
        )

    override fun getItemCount(): Int = productsList.size

    /**
     * Every field is set on both branches of each condition. Holders are recycled, so a value left
     * unset would still show the previous row's data.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HomeProductListViewHolder) {
            // A null or empty image list skips all Glide loading and goes to the placeholder
            // branch below.
            if (productsList[position].productImageList != null && productsList[position].productImageList.size > 0) {

                // The download button is hidden on Android 11 (API R) and above and shown on older
                // versions.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
                    holder.llDownload.visibility = View.GONE
                } else {
                    holder.llDownload.visibility = View.VISIBLE
                }

                // Sort them to place the 'futureImage' to the front of the list.
                productsList[position].productImageList.sortWith(Comparator { x, y ->
                    y.isFutureImage.compareTo(x.isFutureImage)
                })

                // The cover is taken after sorting, so productImage holds the first image in the
                // sorted order. The listeners receive the model with this value.
                productsList[position].productImage =
                    productsList[position].productImageList[0].imageString

                // The first slot always shows image 0. The next two slots fall back to image 0
                // when the list is short: with one image all three slots show it, and with two
                // images slot three shows image 0 again.
                Glide.with(context)
                    .load(productsList[position].productImageList[0].imageString)
                    .placeholder(R.drawable.placeholder)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.ivProductImage)

                if (productsList[position].productImageList.size > 1) {
                    Glide.with(context)
                        .load(productsList[position].productImageList[1].imageString)
                        .placeholder(R.drawable.placeholder)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.ivProductFirstImage)
                } else {
                    Glide.with(context)
                        .load(productsList[position].productImageList[0].imageString)
                        .placeholder(R.drawable.placeholder)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.ivProductFirstImage)
                }

                if (productsList[position].productImageList.size > 2) {

                    Glide.with(context)
                        .load(productsList[position].productImageList[2].imageString)
                        .placeholder(R.drawable.placeholder)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.ivProductSecondImage)

                } else {
                    Glide.with(context)
                        .load(productsList[position].productImageList[0].imageString)
                        .placeholder(R.drawable.placeholder)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.ivProductSecondImage)
                }

            } else {

                // Placeholders are set directly here so that a recycled holder does not keep the
                // images of the product it showed before.
                holder.ivProductImage.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.placeholder
                    )
                )
                holder.ivProductFirstImage.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.placeholder
                    )
                )
                holder.ivProductSecondImage.setImageDrawable(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.placeholder
                    )
                )
            }

            // The badge uses the model's imagesCount, not the size of the loaded list, and counts
            // only the images beyond the three shown. For example, imagesCount 7 displays "+ 4",
            // while 3 or fewer hides the badge.
            if (productsList[position].imagesCount > 3) {
                holder.ivProductImagesCount.visibility = View.VISIBLE
                holder.txProductImagesCount.visibility = View.VISIBLE
                holder.txProductImagesCount.text = "+ " + (productsList[position].imagesCount - 3)
            } else {
                holder.ivProductImagesCount.visibility = View.GONE
                holder.txProductImagesCount.visibility = View.GONE
            }

            holder.txProductName.text = productsList[position].productName

            // The currency prefix is chosen by comparing the session's CURRENCY_ID with two string
            // resources. Any other value leaves the prefix empty, so prices show without a symbol.
            var currency = ""
            if (SessionManager.getInstance(context)!!.getString("CURRENCY_ID") == context.getString(
                    R.string.text_fa_fa_usd
                )
            ) {
                currency = "\$"
            } else if (SessionManager.getInstance(context)!!.getString("CURRENCY_ID") == context.getString(
                    R.string.text_fa_fa_rupees
                )
            ) {
                currency = "\u20b9"
            }

            // An offer price counts only when it is non-empty and not "0". For example, with the
            // USD match, offer "499" and original "799" show "$499" as the sale price and "$799"
            // struck through. An offer of "0" shows "$799" as the sale price and clears the
            // original-price text.
            if (!productsList[position].changeOfferPrice
                    .isNullOrEmpty() && !productsList[position].changeOfferPrice
                    .equals("0", true)
            ) {
                holder.txProductSalePrice.text =
                    currency + productsList[position].changeOfferPrice
                holder.txProductOriginalPrice.text =
                    currency + productsList[position].productOriginalPrice
            } else {
                holder.txProductSalePrice.text =
                    currency + productsList[position].productOriginalPrice
                holder.txProductOriginalPrice.text = ""
            }

            // The discount text is shown as given, wrapped in parentheses, so "20%" becomes
            // "(20%)". An empty value clears the field.
            if (!productsList[position].productDiscountPercentage
                    .isNullOrEmpty()
            ) {
                holder.txProductDiscountPercentage.text =
                    "(" + productsList[position].productDiscountPercentage + ")"
            } else {
                holder.txProductDiscountPercentage.text = ""
            }

            // The shipping prices are set without a currency prefix, unlike the product prices.
            holder.txProductOriginalShippingPrice.text =
                productsList[position].productOriginalShippingPrice
            holder.txProductSaleShippingPrice.text =
                productsList[position].productSaleShippingPrice

            /*Strike Through original price*/
            holder.txProductOriginalPrice.paintFlags = holder.txProductOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            // The strike-through flag is OR-ed into the existing paint flags, so applying it on
            // every bind leaves the flags unchanged after the first time.
            holder.txProductOriginalShippingPrice.paintFlags = holder.txProductOriginalShippingPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

            // When stock is false, the sold-out overlay is shown.
            if (productsList[position].stock) {
                holder.llSoldOut.visibility = View.GONE
            } else {
                holder.llSoldOut.visibility = View.VISIBLE
            }

            // Only a value of exactly 1 counts as enabled for codEnable, freeShipping and
            // easyReturn. Any other number selects the negative text and, for cash on delivery,
            // the no-COD icon.
            if (productsList[position].codEnable == 1) {
                holder.tvCashOnDelivery.text = context.resources.getString(R.string.cash_on_delivery)
                holder.ivCashOnDelivery.setImageResource(R.drawable.ic_cash_on_delivery)
            } else {
                holder.tvCashOnDelivery.text =
                    context.resources.getString(R.string.no_cash_on_delivery)
                holder.ivCashOnDelivery.setImageResource(R.drawable.ic__no_cod)
            }

            if (productsList[position].freeShipping == 1) {
                holder.tvFreeShipping.text = context.resources.getString(R.string.free_shipping)
            } else {
                holder.tvFreeShipping.text =
                    context.resources.getString(R.string.no_free_shipping)
            }

            if (productsList[position].easyReturn == 1) {
                holder.tvNonReturnProduct.text =
                    context.resources.getString(R.string.returnable_product)
            } else {
                holder.tvNonReturnProduct.text =
                    context.resources.getString(R.string.non_returnable_product)
            }

            // A rating string that is null or empty hides the whole rating view rather than
            // showing a blank value.
            if (!productsList[position].productStarRating.isNullOrEmpty()) {
                holder.ratingView.visibility = View.VISIBLE
                holder.txProductStarRatings.text = productsList[position].productStarRating
            } else {
                holder.ratingView.visibility = View.GONE
                holder.txProductStarRatings.text = ""
            }

            // Wishlist state is read from deleted_at. A wishList entry with a non-empty deleted_at
            // counts as removed and shows the unselected icon. An entry whose deleted_at is null
            // or empty counts as saved and shows the selected icon. A null wishList also shows
            // unselected.
            if (productsList[position].wishList != null) {
                if (productsList[position].wishList!!.deleted_at != null && !productsList[position].wishList!!.deleted_at.isNullOrEmpty()) {
                    holder.ivProductBookMark.setImageResource(R.drawable.ic_wishlist_un_selected)
                } else {
                    holder.ivProductBookMark.setImageResource(R.drawable.ic_wishlist_selected)
                }
            } else {
                holder.ivProductBookMark.setImageResource(R.drawable.ic_wishlist_un_selected)
            }

            // The tap handler uses the position captured at bind time and reverses the state rule
            // used above. A non-empty deleted_at is cleared, so the item shows as saved. An empty
            // one is stamped with the current time, so the item shows as removed. A missing entry
            // is created with an empty deleted_at, so the item shows as saved.
            holder.llWishList.setOnClickListener {

                if (productsList[position].wishList != null) {
                    if (productsList[position].wishList!!.deleted_at != null && !productsList[position].wishList!!
                            .deleted_at.isNullOrEmpty()
                    ) {
                        productsList[position].wishList!!.deleted_at = ""
                    } else {
                        // The timestamp is formatted with the default locale. Only whether it is
                        // empty is read in this class.
                        productsList[position].wishList!!.deleted_at =
                            SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss"
                            ).format(Date())
                    }
                } else {
                    // A new WishList entry is linked by product id and stored on the model, so the
                    // next bind sees it.
                    val wishList: HomePageProductListModel.WishList =
                        HomePageProductListModel.WishList()
                    wishList.productId = productsList[position].id
                    wishList.deleted_at = ""
                    productsList[position].wishList = wishList
                }

                // The server call is made with the product id and true on every tap, whichever way
                // the local state was flipped.
                CommonApis().addRemoveFromWishList(
                    context,
                    productsList[position].id,
                    true
                )
                // Rebinding this row redraws the bookmark icon from the deleted_at value just
                // written.
                notifyItemChanged(position)

            }

            // Each share or download button passes its own type string, the row position and the
            // model to the listener. The listener decides what happens next.
            holder.llDownload.setOnClickListener {
                onSelectListener.downloadImages("download", position, productsList[position])
            }

            holder.llFacebook.setOnClickListener {
                onSelectListener.downloadImages("facebook", position, productsList[position])
            }

            holder.llShareOthers.setOnClickListener {
                onSelectListener.downloadImages("others", position, productsList[position])
            }

            holder.llShareWhatsApp.setOnClickListener {
                onSelectListener.downloadImages("whatsapp", position, productsList[position])
            }

            // A tap anywhere else on the card reports the product selection with the position from
            // this bind.
            holder.itemView.setOnClickListener {
                onSelectListener.onProductSelect(position, productsList[position])
            }

        }
    }

    /**
     * Every child view is looked up once, when the holder is created, so later binds reuse the
     * same references without searching the view tree again.
     */
    inner class HomeProductListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivProductImage: ImageView = itemView.findViewById(R.id.iv_product_image)
        val ivProductFirstImage: ImageView = itemView.findViewById(R.id.iv_product_image_first)
        val ivProductSecondImage: ImageView = itemView.findViewById(R.id.iv_product_image_second)
        val ivProductBookMark: ImageView = itemView.findViewById(R.id.iv_product_book_mark)
        val ivCashOnDelivery: ImageView = itemView.findViewById(R.id.iv_cash_on_delivery)
        val txProductName: TextView = itemView.findViewById(R.id.tx_product_name)
        val txProductSalePrice: TextView = itemView.findViewById(R.id.tx_product_sale_price)
        val txProductOriginalPrice: TextView = itemView.findViewById(R.id.tx_product_original_price)
        val txProductDiscountPercentage: TextView = itemView.findViewById(R.id.tx_product_discount)
        val txProductSaleShippingPrice: TextView =
            itemView.findViewById(R.id.tx_product_sale_shipping_price)
        val txProductOriginalShippingPrice: TextView =
            itemView.findViewById(R.id.tx_product_original_shipping_price)
        val txProductStarRatings: TextView = itemView.findViewById(R.id.tx_product_rating)
        val recImageView: RecyclerView = itemView.findViewById(R.id.rec_image_view)
        val ratingView: RoundRectView = itemView.findViewById(R.id.rating_view)
        val llCashOnDelivery: LinearLayout = itemView.findViewById(R.id.ll_cash_on_delivery)
        val llNonReturnProduct: LinearLayout = itemView.findViewById(R.id.ll_non_return_product)
        val llFreeShipping: LinearLayout = itemView.findViewById(R.id.ll_free_shipping)
        val llSoldOut: LinearLayout = itemView.findViewById(R.id.ll_sold_out)
        val llDownload: LinearLayout = itemView.findViewById(R.id.ll_download)
        val llFacebook: LinearLayout = itemView.findViewById(R.id.ll_facebook)
        val llShareOthers: LinearLayout = itemView.findViewById(R.id.ll_others)
        /**
         * The WhatsApp share control is declared as a RoundRectView rather than a LinearLayout.
         */
        val llShareWhatsApp: RoundRectView = itemView.findViewById(R.id.ll_share_now)
        val llWishList: LinearLayout = itemView.findViewById(R.id.ll_wishlist)
        val tvCashOnDelivery: TextView = itemView.findViewById(R.id.tv_cash_on_delivery)
        val tvNonReturnProduct: TextView = itemView.findViewById(R.id.tv_non_return_product)
        val tvFreeShipping: TextView = itemView.findViewById(R.id.tv_free_shipping)
        val txProductImagesCount: TextView = itemView.findViewById(R.id.tx_product_images_count)
        val ivProductImagesCount: ImageView = itemView.findViewById(R.id.iv_product_images_count)
    }
}
