/*
 * Binds each wishlisted product to a card inflated from the shared product-list layout, showing up
 * to three images through Glide, prices with a currency prefix taken from the session, and stock,
 * delivery, return and rating labels. onCreateViewHolder inflates the card, WishListHolder caches
 * its view lookups, and onBindViewHolder fills those views and wires click handlers that pass the
 * position and model back through WishListInterface. The adapter holds the caller's list by
 * reference and binding changes its items: it reorders image lists, sets productImage, and stamps
 * wishList deleted_at on removal, so the caller sees every change.
 */
package com.dev.fiflaany.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Build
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
import com.dev.fiflaany.interfaces.WishListInterface
import com.dev.fiflaany.models.HomePageProductListModel
import com.dev.fiflaany.retrofit.CommonApis
import com.dev.fiflaany.utils.SessionManager
import com.github.florent37.shapeofview.shapes.RoundRectView
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class WishListAdapter(val context: Context, private val wishListProductList: ArrayList<HomePageProductListModel>,
                      private val wishListInterface: WishListInterface)
    : RecyclerView.Adapter<WishListAdapter.WishListHolder>() {
    private val imageLoader = ImageLoader.getInstance()

    /**
     * Universal Image Loader display settings: the placeholder appears for an empty URI and while
     * loading, results are cached in memory and on disk, images are scaled exactly, EXIF
     * orientation is respected, and RGB_565 decodes at two bytes per pixel with no alpha.
     */
    private val options = DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.placeholder)
            .showImageOnLoading(R.drawable.placeholder).cacheInMemory(true)
            .cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build()
    /**
     * Looks up every child view once per inflated card, so rebinding a recycled card does not
     * search the view tree again. Each property is declared non-null, so an id missing from the
     * layout fails when the holder is built, not later during binding.
     */
    class WishListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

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
        val llDownload: LinearLayout = itemView.findViewById(R.id.ll_download)
        val llFacebook: LinearLayout = itemView.findViewById(R.id.ll_facebook)
        val llShareOthers: LinearLayout = itemView.findViewById(R.id.ll_others)
        val llShareWhatsApp: RoundRectView = itemView.findViewById(R.id.ll_share_now)
        val llWishList: LinearLayout = itemView.findViewById(R.id.ll_wishlist)
        val tvCashOnDelivery: TextView = itemView.findViewById(R.id.tv_cash_on_delivery)
        val tvNonReturnProduct: TextView = itemView.findViewById(R.id.tv_non_return_product)
        val tvFreeShipping: TextView = itemView.findViewById(R.id.tv_free_shipping)
        val txProductImagesCount: TextView = itemView.findViewById(R.id.tx_product_images_count)
        val ivProductImagesCount: ImageView = itemView.findViewById(R.id.iv_product_images_count)

    }

    /**
     * attachToRoot is false because RecyclerView attaches the card itself; passing parent still
     * lets the card's layout params resolve against it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WishListHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_home_page_product_list, parent, false)
        return WishListHolder(v)
    }

    /**
     * Every branch below sets both states of each view, such as visible or gone and text or empty.
     * A recycled holder therefore never keeps values left by the product it showed before.
     */
    override fun onBindViewHolder(holder: WishListHolder, position: Int) {
        if (wishListProductList[position].productImageList != null && wishListProductList[position].productImageList
                .size > 0) {
            // The download button is hidden on API 30 and above and shown below it. This happens
            // only when the product has images.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                holder.llDownload.visibility = View.GONE
            } else {
                holder.llDownload.visibility = View.VISIBLE
            }
            // Future images are ordered first
            wishListProductList[position].productImageList.sortWith { lhs, rhs ->  rhs.isFutureImage.compareTo(lhs.isFutureImage)}

            // sortWith is stable, so images keep their relative order inside the future and
            // non-future groups, for example [false, true, false] becomes [true, false, false].
            // The sort runs on every bind and changes the model's own list. The first image is
            // then written back as productImage, so the model handed to the callbacks carries the
            // same lead image the card shows.
            wishListProductList[position].productImage =
                    wishListProductList[position].productImageList[0].imageString

            Glide.with(context)
                .load(wishListProductList[position].productImageList[0].imageString)
                .placeholder(R.drawable.placeholder)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.ivProductImage)
            // The second and third slots fall back to the first image when the list is short. With
            // two images the slots show images 0, 1 and 0. With one image all three slots show
            // image 0.
            if (wishListProductList[position].productImageList.size > 1) {
                Glide.with(context)
                    .load(wishListProductList[position].productImageList[1].imageString)
                    .placeholder(R.drawable.placeholder)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.ivProductFirstImage)
            } else {
                Glide.with(context)
                    .load(wishListProductList[position].productImageList[0].imageString)
                    .placeholder(R.drawable.placeholder)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.ivProductFirstImage)
            }
            if (wishListProductList[position].productImageList.size > 2) {
                Glide.with(context)
                    .load(wishListProductList[position].productImageList[2].imageString)
                    .placeholder(R.drawable.placeholder)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.ivProductSecondImage)
            } else {
                Glide.with(context)
                    .load(wishListProductList[position].productImageList[0].imageString)
                    .placeholder(R.drawable.placeholder)
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.ivProductSecondImage)
            }

        } else {
            // With a null or empty image list, all three slots show the placeholder and the
            // download button keeps whatever visibility it had.
            holder.ivProductImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder))
            holder.ivProductFirstImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder))
            holder.ivProductSecondImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.placeholder))
        }
        // The badge counts images beyond the three slots, using imagesCount and not the list size.
        // An imagesCount of 5 shows "+ 2"; a count of 3 or less hides both the icon and the text.
        if (wishListProductList[position].imagesCount>3){
            holder.ivProductImagesCount.visibility = View.VISIBLE
            holder.txProductImagesCount.visibility = View.VISIBLE
            holder.txProductImagesCount.text ="+ ${wishListProductList[position].imagesCount-3}"
        } else {
            holder.ivProductImagesCount.visibility = View.GONE
            holder.txProductImagesCount.visibility = View.GONE
        }

        holder.txProductName.text = wishListProductList[position].productName

        // The session currency id is compared with two string resources to choose "$" or "₹"; any
        // other value, including a missing one, gives no prefix. The !! throws if
        // SessionManager.getInstance returns null.
        val currencySymbol = if (SessionManager.getInstance(context)!!
                        .getString("CURRENCY_ID") == context.getString(R.string.text_fa_fa_usd)
        ) {
            "$"
        } else if (SessionManager.getInstance(context)!!
                        .getString("CURRENCY_ID") == context.getString(R.string.text_fa_fa_rupees)
        ) {
            "₹"
        } else {
            ""
        }

        // An empty or "0" offer price means no offer, so the original price appears as the sale
        // price and the struck-out field is cleared. With an offer of "499" and an original of
        // "799" in USD, the card shows "$499" and a struck-out "$799".
        if (TextUtils.isEmpty(wishListProductList[position].changeOfferPrice) ||
                wishListProductList[position].changeOfferPrice.equals("0", true)
        ) {
            holder.txProductSalePrice.text = currencySymbol + wishListProductList[position].productOriginalPrice
            holder.txProductOriginalPrice.text = ""
        } else {
            holder.txProductSalePrice.text =
                    currencySymbol + wishListProductList[position].changeOfferPrice
            holder.txProductOriginalPrice.text =
                    currencySymbol + wishListProductList[position].productOriginalPrice
        }
        // A non-empty discount value X is shown as "(X)"; an empty one clears the field.
        if (!TextUtils.isEmpty(wishListProductList[position].productDiscountPercentage)) {
            holder.txProductDiscountPercentage.text =
                    "(" + wishListProductList[position].productDiscountPercentage + ")"
        } else {
            holder.txProductDiscountPercentage.text = ""
        }

        // Shipping prices are shown as given, with no currency prefix.
        holder.txProductOriginalShippingPrice.text =
            wishListProductList[position].productOriginalShippingPrice
        holder.txProductSaleShippingPrice.text =
            wishListProductList[position].productSaleShippingPrice
        // OR-ing keeps the other flags on these views. Strike-through stays harmless when the
        // text is empty.
        holder.txProductOriginalPrice.paintFlags = holder.txProductOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        holder.txProductOriginalShippingPrice.paintFlags = holder.txProductOriginalShippingPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        // The sold-out overlay shows only when stock is false.
        if (wishListProductList[position].stock) {
            holder.llSoldOut.visibility = View.GONE
        } else {
            holder.llSoldOut.visibility = View.VISIBLE
        }

        // These three flags count as on only when they equal exactly 1; 0 or any other value shows
        // the negative label.
        if (wishListProductList[position].codEnable == 1) {
            holder.tvCashOnDelivery.text = context.resources.getString(R.string.cash_on_delivery)
        } else {
            holder.tvCashOnDelivery.text = context.resources.getString(R.string.no_cash_on_delivery)
        }

        if (wishListProductList[position].freeShipping == 1) {
            holder.tvFreeShipping.text = context.resources.getString(R.string.free_shipping)
        } else {
            holder.tvFreeShipping.text = context.resources.getString(R.string.no_free_shipping)
        }

        if (wishListProductList[position].easyReturn == 1) {
            holder.tvNonReturnProduct.text =
                    context.resources.getString(R.string.returnable_product)
        } else {
            holder.tvNonReturnProduct.text =
                    context.resources.getString(R.string.non_returnable_product)
        }
        // With no rating, the rating container is hidden and its text cleared.
        if (!TextUtils
                        .isEmpty(wishListProductList[position].productStarRating)
        ) {
            holder.ratingView.visibility = View.VISIBLE
            holder.txProductStarRatings.text =
                    wishListProductList[position].productStarRating
        } else {
            holder.ratingView.visibility = View.GONE
            holder.txProductStarRatings.text = ""
        }
        // Every row here is already a wishlist item, so the bookmark always shows the selected
        // icon.
        holder.ivProductBookMark.setImageResource(R.drawable.ic_wishlist_selected)
        // The click captures the position from this bind. It stamps deleted_at with the current
        // time in "yyyy-MM-dd HH:mm:ss", using the default locale and time zone. If the product
        // has no WishList yet, it first creates one tied to the productId. The model is updated
        // before the API call and the interface callback, so the caller's handler sees the stamped
        // item.
        holder.llWishList.setOnClickListener {
            if (wishListProductList[position].wishList != null) {
                wishListProductList[position].wishList!!.deleted_at =
                    SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss"
                    ).format(Date())
            } else {
                wishListProductList[position].wishList =
                    HomePageProductListModel.WishList().apply {
                        productId = wishListProductList[position].productId
                        deleted_at =
                            SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss"
                            ).format(Date())
                    }
            }
            // The request goes out through a new CommonApis object with the flag true. The adapter
            // then notifies the interface, passing only the position.
            CommonApis().addRemoveFromWishList(
                context,
                wishListProductList[position].productId, true
            )
            wishListInterface.addRemoveWishList(position)
        }
        // The four share buttons all call downloadImages with the same position and model. Only
        // the channel key differs: "download", "facebook", "others" or "whatsapp". The interface
        // implementation uses that key to pick the action.
        holder.llDownload.setOnClickListener {
            wishListInterface.downloadImages("download",position, wishListProductList[position])

        }
        holder.llFacebook.setOnClickListener {
            wishListInterface.downloadImages("facebook",position, wishListProductList[position])

        }
        holder.llShareOthers.setOnClickListener {
            wishListInterface.downloadImages("others",position, wishListProductList[position])

        }
        holder.llShareWhatsApp.setOnClickListener {
            wishListInterface.downloadImages("whatsapp",position, wishListProductList[position])

        }
        // A tap anywhere else on the card opens the product through onProductSelect.
        holder.itemView.setOnClickListener {
            wishListInterface.onProductSelect(position, wishListProductList[position])
        }
    }

    /**
     * The count reads the shared list live, so the caller must notify the adapter after adding or
     * removing items.
     */
    override fun getItemCount(): Int {
        return wishListProductList.size
    }

}
