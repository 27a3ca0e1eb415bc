/*
 * Binds shopping cart lines to rows. Each row shows the product name, a price with a currency
 * symbol, the discount, the return policy, an image and a nested horizontal list of attributes.
 * Images load through the Universal Image Loader singleton, with display options built once in
 * init. The currency symbol is chosen on each bind from the session's CURRENCY_ID. Wishlist
 * toggling, removal and row taps all go to ShoppingCartInterface with the row's position, so the
 * adapter never changes shoppingCartList itself. The nested CartProductAttributeAdapter gets the
 * same interface and position, so its callbacks can tell which cart line they belong to.
 */
package com.dev.fiflaany.adapters

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.R
import com.dev.fiflaany.interfaces.ShoppingCartInterface
import com.dev.fiflaany.models.CartModal
import com.dev.fiflaany.utils.SessionManager
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType

class ShoppingCartAdapter(
    private val context: Context,
    private val shoppingCartList: ArrayList<CartModal>,
    private val shoppingCartInterface: ShoppingCartInterface,
) :
    RecyclerView.Adapter<ShoppingCartAdapter.ShoppingCartViewHolder>() {

    private var cartProductAttributeAdapter: CartProductAttributeAdapter? = null
    /**
     * Universal Image Loader must be initialised with a configuration before displayImage is
     * called, or the call throws.
     */
    private val imageLoader: ImageLoader

    /**
     * Display Image Options
     */
    private val options: DisplayImageOptions

    init {
        imageLoader = ImageLoader.getInstance()
        // Placeholders cover both a null URI and the loading period. RGB_565 uses 2 bytes per
        // pixel instead of 4 and drops alpha, which halves memory for cart thumbnails.
        options = DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.placeholder)
            .showImageOnLoading(R.drawable.placeholder).cacheInMemory(true).cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .considerExifParams(true).bitmapConfig(
                Bitmap.Config.RGB_565
            ).build()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShoppingCartViewHolder {
        return ShoppingCartViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_shopping_cart,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: ShoppingCartViewHolder, position: Int) {
        val shoppingCartItem = shoppingCartList[position]
        // If the stored currency id matches neither resource string, no symbol is put before the
        // price.
        var currencySymbol = ""
        // The !! means a null SessionManager instance throws here. The session lookup is repeated
        // for the second comparison.
        if (SessionManager.getInstance(context)!!.getString("CURRENCY_ID") == context.getString(R.string.text_fa_fa_usd)) {
            currencySymbol = "$"
        } else if (SessionManager.getInstance(context)!!.getString("CURRENCY_ID") == context.getString(
                R.string.text_fa_fa_rupees
            )
        ) {
            currencySymbol = "₹"
        }
        holder.tvProductName.text = shoppingCartItem.productName
        // The result is the symbol followed by the price's toString, for example the rupee sign
        // directly followed by the number.
        holder.tvProductSalePrice.text =
            currencySymbol + shoppingCartItem.productPrice.toString()
        // The cart line carries no original price, so the struck-through field is left blank.
        holder.tvProductOriginalPrice.text = ""
        holder.tvProductDiscount.text = shoppingCartItem.percentage
        // The text is the easyReturn value truncated to an Int, then " Days ", then the string
        // resource.
        holder.tvProductPolicy.text =
            shoppingCartItem.easyReturn.toInt()
                .toString() + " Days " + context.getString(R.string.text_days_easy_returns)
        // OR-ing keeps the view's other paint flags, such as anti-aliasing.
        holder.tvProductOriginalPrice.paintFlags = holder.tvProductOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        if (shoppingCartItem.productImage != null) {
            imageLoader.displayImage(
                shoppingCartItem.productImage!!.productImageUrl,
                holder.ivCartImage,
                options
            )
        } else {
            // No image: the placeholder replaces a recycled row's picture
            imageLoader.displayImage(null, holder.ivCartImage, options)
        }

        // Only the last row hides its divider, so no separator trails the list. The else branch
        // restores it on a recycled holder.
        if (position == shoppingCartList.size - 1) {
            holder.view.visibility = View.GONE
        } else {
            holder.view.visibility = View.VISIBLE
        }
        // Each bind gives the nested list its own horizontal LinearLayoutManager.
        holder.rvAttributeList.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        // A new attribute adapter is built on every bind, so the field only holds the one for the
        // most recently bound row.
        cartProductAttributeAdapter = CartProductAttributeAdapter(
            context,
            position,
            shoppingCartItem.attributesId,
            shoppingCartItem.attributes,
            shoppingCartInterface
        )
        holder.rvAttributeList.adapter = cartProductAttributeAdapter
        //Move to wishlist
        if (shoppingCartItem.wishList == null) {
            holder.tvMoveToWishList.text = context.getText(R.string.move_to_wishlist)
        } else {
            if (shoppingCartItem.wishList!!.deletedAt == null) {
                holder.tvMoveToWishList.text =
                    context.getText(R.string.text_remove_from_wishlist)
            } else if (shoppingCartItem.wishList!!.deletedAt != null) {
                holder.tvMoveToWishList.text =
                    context.getText(R.string.move_to_wishlist)
            }
        }
        // The listener captures the bind-time position. After the caller removes or reorders
        // items, it must notify the adapter so the rows rebind with current indices.
        holder.tvMoveToWishList.setOnClickListener {
            shoppingCartInterface.wishListAddOrRemove(position)

        }

        //Remove
        holder.tvRemove.setOnClickListener {
            shoppingCartInterface.removeFromCart(position)
        }

        holder.itemView.setOnClickListener {
            // A row tap passes its index with a fixed second argument of 0.
            shoppingCartInterface.onItemSelected(position, 0)
        }
    }

    override fun getItemCount(): Int {
        return shoppingCartList.size
    }

    /**
     * All views are found once, when the holder is created. onBindViewHolder then only assigns
     * their content, visibility and listeners.
     */
    class ShoppingCartViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvProductType: TextView = itemView.findViewById(R.id.tv_product_type)
        var tvProductName: TextView = itemView.findViewById(R.id.tv_product_name)
        var tvProductSalePrice: TextView = itemView.findViewById(R.id.tv_product_sale_price)
        var tvProductOriginalPrice: TextView = itemView.findViewById(R.id.tv_product_original_price)
        var tvProductDiscount: TextView = itemView.findViewById(R.id.tv_product_discount)
        var tvProductPolicy: TextView = itemView.findViewById(R.id.tv_policy)
        var tvRemove: TextView = itemView.findViewById(R.id.tv_remove)
        var tvMoveToWishList: TextView = itemView.findViewById(R.id.tv_move_wishlist)
        var ivCartImage: ImageView = itemView.findViewById(R.id.iv_user_image)
        var view: View = itemView.findViewById(R.id.view)
        var rvAttributeList: RecyclerView = itemView.findViewById(R.id.rv_attribute_list)
    }
}
