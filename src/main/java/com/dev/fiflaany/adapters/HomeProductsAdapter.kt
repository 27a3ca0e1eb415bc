/*
 * Feeds a RecyclerView home screen from one list of HomePageProductListModel rows, where each
 * row's section_type picks its layout. Type 0 is a search box, types 1 to 5 are banner, category
 * and image sections whose content DynamicViews builds, and any other value is a product card.
 * onCreateViewHolder inflates by that type and onBindViewHolder branches on the holder class, so
 * both must stay in step with getItemViewType. Product cards get images through Glide, prices with
 * a currency symbol read from SessionManager, and badges from flag fields. User actions go to
 * HomeProductsInterface, except the wishlist toggle, which edits the row's model in place, calls
 * CommonApis and rebinds the row.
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
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dev.fiflaany.R
import com.dev.fiflaany.extra.DynamicViews
import com.dev.fiflaany.fragments.HomeFragment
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
 * Takes the rows, the callback target, and a HomeFragment and webId that are only forwarded to the
 * category section builder. The list is read by index on every bind and click, and product rows
 * are changed in place (image order, productImage, wishList), so the caller's list sees those
 * edits.
 */
class HomeProductsAdapter(
    private val context: Context,
    private val productsList: ArrayList<HomePageProductListModel>,
    private val homeProductsInterface: HomeProductsInterface,
    private val homeFragment: HomeFragment,
    private val webId: String,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * One DynamicViews for the whole adapter; the section branches ask it for a new view on each
     * bind instead of keeping one per holder.
     */
    private val dynamicViews = DynamicViews(context)
    private val imageLoader: ImageLoader = ImageLoader.getInstance()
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
     * Maps the type from getItemViewType to a holder. Types 1 to 5 inflate the same container
     * layout and differ only in holder class, which is what onBindViewHolder checks to pick a
     * builder; a section_type outside 0..5 falls through to the product card.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            0 -> return SearchViewHolder(
                LayoutInflater.from(context).inflate(R.layout.home_search_layout, parent, false)
            )
            1 -> return BannerListHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_dynamic_view_home_products, parent, false)
            )
            2 -> return CategoryListHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_dynamic_view_home_products, parent, false)
            )
            3 -> return RightSideFullImageSectionHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_dynamic_view_home_products, parent, false)
            )
            4 -> return TwoSideImageSectionHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_dynamic_view_home_products, parent, false)
            )
            5 -> return FullImageSectionHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_dynamic_view_home_products, parent, false)
            )
            else -> return HomeProductsHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.item_home_page_product_list, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The search row shows no row data, so position is not used here; binding only wires the
        // listener.
        if (holder is SearchViewHolder) {
            holder.etSearch.setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Text is trimmed before it is passed, so "  shoes " is sent as "shoes"; an
                    // empty box still sends an empty string.
                    homeProductsInterface.searchProduct(
                        holder.etSearch.text.trim().toString()
                    )
                }
                // Returning true consumes every editor action, including ones other than search.
                true
            }
        } else if (holder is BannerListHolder) {
            // Holders are recycled, so the old section view is removed before the new one is
            // added; without this a reused holder would stack sections.
            holder.llDynamicView.removeAllViews()
            holder.llDynamicView.addView(
                dynamicViews.addBannerView(context, productsList[position].bannersList)
            )
        } else if (holder is CategoryListHolder) {
            holder.llDynamicView.removeAllViews()
            // Only the category builder also receives the fragment and webId.
            holder.llDynamicView.addView(
                dynamicViews.addCategories(
                    context,
                    productsList[position].categoryList,
                    homeFragment,
                    webId
                )
            )
        } else if (holder is RightSideFullImageSectionHolder) {
            // This branch and the next two build their sections from categoryList, not
            // bannersList.
            holder.llDynamicView.removeAllViews()
            holder.llDynamicView.addView(
                dynamicViews.rightSideFullImageSection(
                    context, productsList[position].categoryList
                )
            )
        } else if (holder is TwoSideImageSectionHolder) {
            holder.llDynamicView.removeAllViews()
            holder.llDynamicView.addView(
                dynamicViews.twoSideImageSection(
                    context,
                    productsList[position].categoryList
                )
            )
        } else if (holder is FullImageSectionHolder) {
            holder.llDynamicView.removeAllViews()
            holder.llDynamicView.addView(
                dynamicViews.singleImageSection(
                    context,
                    productsList[position].categoryList
                )
            )
        } else {
            if (holder is HomeProductsHolder) {
                // A null or empty image list counts as zero and goes to the placeholder branch.
                if ((productsList[position].productImageList?.size ?: 0) > 0) {
                    // The download button is hidden on API 30 and above and shown below it; the
                    // share buttons stay visible either way.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        holder.llDownload.visibility = View.GONE
                    } else {
                        holder.llDownload.visibility = View.VISIBLE
                    }
                    // Future images are placed first
                    productsList[position].productImageList!!.sortWith { o2, o1 ->
                        compareValues(o1.isFutureImage, o2.isFutureImage)
                    }
                    // The sort above names its lambda arguments o2, o1, so compareValues sees them
                    // swapped and the order is descending: a greater isFutureImage value sorts
                    // first. The sort reorders the model's list in place on each bind, and
                    // productImage is then overwritten with the new first image.
                    productsList[position].productImage =
                        productsList[position].productImageList!![0].imageString
                    Glide.with(context)
                        .load(productsList[position].productImageList!![0].imageString)
                        .placeholder(R.drawable.placeholder)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.ivProductImage)
                    // The two smaller slots fall back to image 0 when the list is short: with one
                    // image all three slots show it, with two they show 0, 1, 0, and with three or
                    // more they show 0, 1, 2.
                    if (productsList[position].productImageList!!.size > 1) {
                        Glide.with(context)
                            .load(productsList[position].productImageList!![1].imageString)
                            .placeholder(R.drawable.placeholder)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.ivProductFirstImage)
                    } else {
                        Glide.with(context)
                            .load(productsList[position].productImageList!![0].imageString)
                            .placeholder(R.drawable.placeholder)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.ivProductFirstImage)
                    }
                    if (productsList[position].productImageList!!.size > 2) {
                        Glide.with(context)
                            .load(productsList[position].productImageList!![2].imageString)
                            .placeholder(R.drawable.placeholder)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.ivProductSecondImage)
                    } else {
                        Glide.with(context)
                            .load(productsList[position].productImageList!![0].imageString)
                            .placeholder(R.drawable.placeholder)
                            .dontAnimate()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(holder.ivProductSecondImage)
                    }
                } else {
                    // Placeholders are set explicitly so a recycled holder does not keep the
                    // previous product's pictures.
                    holder.ivProductImage.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.placeholder)
                    )
                    holder.ivProductFirstImage.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.placeholder)
                    )
                    holder.ivProductSecondImage.setImageDrawable(
                        ContextCompat.getDrawable(context, R.drawable.placeholder)
                    )
                }

                // imagesCount is read separately from the loaded list and counts images beyond the
                // three slots: a count of 5 shows "+ 2", while 3 or fewer hides the badge.
                if (productsList[position].imagesCount > 3) {
                    holder.ivProductImagesCount.visibility = View.VISIBLE
                    holder.txProductImagesCount.visibility = View.VISIBLE
                    holder.txProductImagesCount.text =
                        "+ " + (productsList[position].imagesCount - 3)
                } else {
                    holder.ivProductImagesCount.visibility = View.GONE
                    holder.txProductImagesCount.visibility = View.GONE
                }

                holder.txProductName.text = productsList[position].productName


                // The symbol comes from the stored CURRENCY_ID matched against two string
                // resources; if it matches neither, prices are shown with no symbol.
                val sessionManager = SessionManager.getInstance(context)!!
                var currency_symbol = "";
                if (sessionManager.getString("CURRENCY_ID")
                        .equals(context.getString(R.string.text_fa_fa_usd))
                ) {
                    currency_symbol = "$"
                } else if (SessionManager.getInstance(context)!!
                        .getString("CURRENCY_ID").equals(
                            context.getString(R.string.text_fa_fa_rupees)
                        )
                ) {
                    currency_symbol = "\u20B9"
                }

                // An empty or "0" offer price (compared ignoring case) means no offer: the
                // original price moves to the sale slot and the struck-out slot is blanked.
                // Otherwise, with "$", an offer of 399 and an original of 499 show "$399" and a
                // struck "$499".
                if (TextUtils.isEmpty(productsList[position].changeOfferPrice)
                    || productsList[position].changeOfferPrice.equals("0", true)
                ) {
                    holder.txProductSalePrice.text =
                        currency_symbol + productsList[position].productOriginalPrice
                    holder.txProductOriginalPrice.text = ""
                } else {
                    holder.txProductSalePrice.text =
                        currency_symbol + productsList[position].changeOfferPrice
                    holder.txProductOriginalPrice.text =
                        currency_symbol + productsList[position].productOriginalPrice
                }

                // The percentage text is shown as given inside parentheses, so "20%" becomes
                // "(20%)"; an empty value clears the text so a recycled row shows none.
                if (!TextUtils.isEmpty(productsList[position].productDiscountPercentage)) {
                    holder.txProductDiscountPercentage.text = "(" +
                            productsList[position].productDiscountPercentage + ")"
                } else {
                    holder.txProductDiscountPercentage.text = ""
                }

                // Shipping prices are shown as given, without the currency symbol added to the
                // item prices.
                holder.txProductOriginalShippingPrice.text =
                    productsList[position].productOriginalShippingPrice
                holder.txProductSaleShippingPrice.text =
                    productsList[position].productSaleShippingPrice
                // These assignments add strike-through to the TextView's paint flags. They run on
                // every bind, whatever the price branch.
                holder.txProductOriginalPrice.paintFlags = holder.txProductOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                holder.txProductOriginalShippingPrice.paintFlags = holder.txProductOriginalShippingPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                // Each flag branch sets both states, so a recycled holder never keeps the previous
                // row's sold-out overlay, icons or labels.
                if (!productsList[position].stock) {
                    holder.llSoldOut.visibility = View.VISIBLE
                } else {
                    holder.llSoldOut.visibility = View.GONE
                }
                // codEnable, freeShipping and easyReturn are compared to 1; any other value,
                // including 0, picks the negative text.
                if (productsList[position].codEnable == 1) {
                    holder.tvCashOnDelivery.text = context.resources.getString(R.string.cash_on_delivery)
                    holder.ivCashOnDelivery.setImageResource(R.drawable.ic_cash_on_delivery)
                } else {
                    holder.tvCashOnDelivery.text = context.resources.getString(R.string.no_cash_on_delivery)
                    holder.ivCashOnDelivery.setImageResource(R.drawable.ic__no_cod)
                }
                if (productsList[position].freeShipping == 1) {
                    holder.tvFreeShipping.text = context.resources.getString(R.string.free_shipping)
                } else {
                    holder.tvFreeShipping.text = context.resources.getString(R.string.no_free_shipping)
                }
                if (productsList[position].easyReturn == 1) {
                    holder.tvNonReturnProduct.text = context.resources.getString(R.string.returnable_product)
                } else {
                    holder.tvNonReturnProduct.text = context.resources.getString(R.string.non_returnable_product)
                }
                // An empty rating hides the badge and clears its text.
                if (!TextUtils.isEmpty(productsList[position].productStarRating)) {
                    holder.ratingView.visibility = View.VISIBLE
                    holder.txProductStarRatings.text = productsList[position].productStarRating
                } else {
                    holder.ratingView.visibility = View.GONE
                    holder.txProductStarRatings.text = ""
                }

                // Wishlist state has three cases: no wishList entry, or one with a non-empty
                // deleted_at, shows unselected; an entry whose deleted_at is null or empty shows
                // selected.
                if (productsList[position].wishList != null &&
                    productsList[position].wishList!!.deleted_at != null &&
                    !TextUtils.isEmpty(productsList[position].wishList!!.deleted_at)
                ) {
                    holder.ivProductBookMark.setImageResource(R.drawable.ic_wishlist_un_selected)
                } else if (productsList[position].wishList != null) {
                    holder.ivProductBookMark.setImageResource(R.drawable.ic_wishlist_selected)
                } else {
                    holder.ivProductBookMark.setImageResource(R.drawable.ic_wishlist_un_selected)
                }

                // A click flips that state on the model: a deleted entry is restored by clearing
                // deleted_at, a live entry is marked deleted with the current local time, and a
                // missing entry is created live. The listener uses the position captured at this
                // bind and reads the list at that index when clicked.
                holder.llWishList.setOnClickListener {
                    if (productsList[position].wishList != null &&
                        productsList[position].wishList!!.deleted_at != null &&
                        !TextUtils.isEmpty(productsList[position].wishList!!.deleted_at)
                    ) {
                        productsList[position].wishList!!.deleted_at = ""
                    } else if (productsList[position].wishList != null) {
                        productsList[position].wishList!!.deleted_at =
                            SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
                    } else {
                        val wishList = HomePageProductListModel.WishList()
                        wishList.productId = productsList[position].id
                        wishList.deleted_at = ""
                        productsList[position].wishList = wishList
                    }
                    // The same call is made in all three branches, with the product id and true;
                    // the local model is what records which way the toggle went.
                    CommonApis().addRemoveFromWishList(
                        context, productsList[position].id, true
                    )
                    // Rebinding the row re-runs the check above, which redraws the bookmark icon
                    // from the new deleted_at.
                    notifyItemChanged(position)
                }

                // Row taps hand the bound position and model to the host.
                holder.itemView.setOnClickListener {
                    homeProductsInterface.onHomeProductSelect(position, productsList[position])
                }

                // The four share buttons call the same callback and differ only in the type
                // string: "download", "facebook", "others" or "whatsapp".
                holder.llDownload.setOnClickListener {

                    homeProductsInterface.downloadImages(
                        "download",
                        position,
                        productsList[position]
                    )
                }
                holder.llFacebook.setOnClickListener {
                    homeProductsInterface.downloadImages(
                        "facebook",
                        position,
                        productsList[position]
                    )

                }
                holder.llShareOthers.setOnClickListener {
                    homeProductsInterface.downloadImages(
                        "others",
                        position,
                        productsList[position]
                    )
                }
                holder.llShareWhatsApp.setOnClickListener {
                    homeProductsInterface.downloadImages(
                        "whatsapp",
                        position,
                        productsList[position]
                    )
                }
            }
        }
    }

    /**
     * Counts every entry, section rows and the search row included, as one item.
     */
    override fun getItemCount(): Int {
        return productsList.size
    }


    /**
     * section_type is used as the view type directly, so list order decides the layout and a row's
     * type must not change between its create and bind.
     */
    override fun getItemViewType(position: Int): Int {
        return productsList[position].section_type
    }


    /**
     * Views for the product card, looked up once when the holder is created and reused by every
     * bind of it.
     */
    class HomeProductsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivProductImage: ImageView = itemView.findViewById(R.id.iv_product_image)
        val ivProductFirstImage: ImageView = itemView.findViewById(R.id.iv_product_image_first)
        val ivProductSecondImage: ImageView = itemView.findViewById(R.id.iv_product_image_second)
        val ivProductBookMark: ImageView = itemView.findViewById(R.id.iv_product_book_mark)
        val ivCashOnDelivery: ImageView = itemView.findViewById(R.id.iv_cash_on_delivery)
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
        /**
         * Declared as a RoundRectView rather than a LinearLayout, but used the same way as a click
         * target.
         */
        val llShareWhatsApp: RoundRectView = itemView.findViewById(R.id.ll_share_now)
        val llWishList: LinearLayout = itemView.findViewById(R.id.ll_wishlist)
        val tvCashOnDelivery: TextView = itemView.findViewById(R.id.tv_cash_on_delivery)
        val tvNonReturnProduct: TextView = itemView.findViewById(R.id.tv_non_return_product)
        val tvFreeShipping: TextView = itemView.findViewById(R.id.tv_free_shipping)
        val txProductImagesCount: TextView = itemView.findViewById(R.id.tx_product_images_count)
        val ivProductImagesCount: ImageView = itemView.findViewById(R.id.iv_product_images_count)
    }

    /**
     * Holds only the search field; the listener is set on each bind.
     */
    class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val etSearch: EditText = itemView.findViewById(R.id.ed_tool_bar_search)
    }

    /**
     * The five section holders share one layout and container id; they are separate classes so
     * onBindViewHolder can tell which builder to call.
     */
    class BannerListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val llDynamicView: LinearLayout = itemView.findViewById(R.id.ll_adapter_dynamic_views)
    }

    class CategoryListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val llDynamicView: LinearLayout = itemView.findViewById(R.id.ll_adapter_dynamic_views)
    }

    class RightSideFullImageSectionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val llDynamicView: LinearLayout = itemView.findViewById(R.id.ll_adapter_dynamic_views)
    }

    class TwoSideImageSectionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val llDynamicView: LinearLayout = itemView.findViewById(R.id.ll_adapter_dynamic_views)
    }

    class FullImageSectionHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val llDynamicView: LinearLayout = itemView.findViewById(R.id.ll_adapter_dynamic_views)
    }

    /**
     * Callbacks the host implements; this adapter calls onHomeProductSelect, downloadImages and
     * searchProduct.
     */
    interface HomeProductsInterface {
        fun onHomeProductSelect(position: Int, homeProductsModel: HomePageProductListModel)
        fun addRemoveWishList(
            position: Int, model: HomePageProductListModel, isSelected: Boolean
        )

        /**
         * downloadType is one of the four strings the share buttons pass.
         */
        fun downloadImages(downloadType: String, position: Int, products: HomePageProductListModel)
        fun searchProduct(searchText: String)
    }
}
