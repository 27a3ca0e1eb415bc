/*
 * Renders a category tree of up to three levels in a RecyclerView. Each row is a category, an
 * opened row fills its own LinearLayout with inflated child views, and tapping a child that has
 * children fills that child's LinearLayout with nth-level views. Expansion is read from
 * isCategoryOpened on the model, and the adapter never changes that flag, so the owner must update
 * the list and notify the adapter to open or close a row. Row taps and leaf-child taps go to
 * OnChildCategoryClickListener with an isRedirect flag, while taps on nth-level views go to
 * OnNthChildCategoryClickListener.
 */
package com.dev.fiflaany.adapters

import android.content.Context
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dev.fiflaany.R
import com.dev.fiflaany.models.ProductParentChildCategoryModel
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType

class ProductCategoryParentChildAdapter(
    val context: Context,
    private val productCategoryParentChildList: ArrayList<ProductParentChildCategoryModel>,
    private val onChildCategorySelectListener: OnChildCategoryClickListener,
    private val onNthChildCategoryClickListener: OnNthChildCategoryClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val imageLoader: ImageLoader = ImageLoader.getInstance()
    private val options: DisplayImageOptions = DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.placeholder)
        .showImageOnLoading(R.drawable.placeholder)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565).build()

    /**
     * Every row uses the same layout, so viewType is ignored and one holder type serves all
     * positions.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ProductCategoryViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_product_child_category, parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return productCategoryParentChildList.size
    }

    /**
     * Binding runs in three steps: it sets the row title, builds or hides the child views
     * according to isCategoryOpened, then attaches a row click listener and arrow that depend on
     * whether the row has children.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ProductCategoryViewHolder) {

            holder.txProductCategory.text =
                productCategoryParentChildList[position].childCategoryName


            if (productCategoryParentChildList[position].isCategoryOpened) {
                holder.llDynamic.visibility = View.VISIBLE
                // Recycled holders can still carry child views from an earlier bind, so the
                // container is emptied before the children are inflated again; without this, each
                // rebind would append duplicates.
                holder.llDynamic.removeAllViews()
                holder.txProductCategory.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_view_more_up,
                    0
                )
                if (productCategoryParentChildList[position].childProductList != null &&
                    productCategoryParentChildList[position].childProductList.size > 0
                ) {
                    // One item_dynamic_category view is inflated per child, and each has its own
                    // ll_dynamic, a different container from holder.llDynamic, which later holds
                    // that child's nth-level views.
                    for (childIndex in 0 until productCategoryParentChildList[position].childProductList.size) {
                        val dynamicView: View =
                            LayoutInflater.from(context)
                                .inflate(R.layout.item_dynamic_category, holder.llDynamic, false)
                        val txCategory: TextView = dynamicView.findViewById(R.id.tx_product_child_category)
                        val llDynamic: LinearLayout = dynamicView.findViewById(R.id.ll_dynamic)
                        txCategory.text =
                            productCategoryParentChildList[position].childProductList[childIndex].childCategoryName
                        // A child with entries in childArrayList gets a down arrow and a visible
                        // but still empty inner container; a child without them gets a transparent
                        // drawable in the arrow slot and a hidden container.
                        if (productCategoryParentChildList[position].childProductList[childIndex].childArrayList != null &&
                            productCategoryParentChildList[position].childProductList[childIndex].childArrayList.size > 0
                        ) {
                            llDynamic.visibility = View.VISIBLE
                            txCategory.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.ic_view_more_down,
                                0
                            )
                        } else {
                            llDynamic.visibility = View.GONE
                            txCategory.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.ic_view_more_transparent,
                                0
                            )
                        }
                        // Tapping a child either builds its nth level or, when it has none,
                        // reports a selection; the listener keeps the position and childIndex from
                        // this bind.
                        txCategory.setOnClickListener {
                            if (productCategoryParentChildList[position].childProductList[childIndex].childArrayList != null &&
                                productCategoryParentChildList[position].childProductList[childIndex].childArrayList.size > 0
                            ) {
                                // Cleared first so that repeated taps rebuild the nth-level list
                                // instead of stacking a second copy under the first.
                                llDynamic.removeAllViews()
                                for (nthIndex in 0 until productCategoryParentChildList[position].childProductList[childIndex].childArrayList.size) {
                                    val nthCategoryView: View =
                                        LayoutInflater.from(context).inflate(
                                            R.layout.item_dynamic_nth_category,
                                            llDynamic,
                                            false
                                        )
                                    val txProductCategory: TextView =
                                        nthCategoryView.findViewById(R.id.tx_product_category)
                                    txProductCategory.text = productCategoryParentChildList[position].childProductList[childIndex]
                                        .childArrayList[nthIndex].categoryName

                                    // nthIndex is the index within this child's childArrayList,
                                    // not an adapter position, and together with the id and name
                                    // it is all the nth listener receives.
                                    txProductCategory.setOnClickListener {
                                        onNthChildCategoryClickListener.onProductNthChildCategorySelect(
                                            nthIndex,
                                            productCategoryParentChildList[position].childProductList[childIndex]
                                                .childArrayList[nthIndex]
                                                .id,
                                            productCategoryParentChildList[position].childProductList[childIndex]
                                                .childArrayList[nthIndex]
                                                .categoryName
                                        )
                                    }

                                    llDynamic.addView(nthCategoryView)
                                }
                            } else {
                                // For a leaf child, the parent row's position is sent with the
                                // child's own id and name, and isRedirect is true, the same flag a
                                // leaf row sends.
                                onChildCategorySelectListener.onProductChildCategorySelect(
                                    position,
                                    productCategoryParentChildList[position].childProductList[childIndex].id,
                                    productCategoryParentChildList[position].childProductList[childIndex].childCategoryName, true
                                )
                            }
                        }

                        holder.llDynamic.addView(dynamicView)
                    }

                }

            } else {
                // A closed row hides its container but leaves any inflated children in it; they
                // are cleared on the next bind of an opened row.
                holder.llDynamic.visibility = View.GONE
                holder.txProductCategory.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    0,
                    R.drawable.ic_view_more_down,
                    0
                )
            }

            // Rows with children report isRedirect false, and rows without children report true
            // and lose their arrow. For example, an opened row with an empty childProductList
            // first gets the up arrow above, then the clearing call below removes it, so a leaf
            // row shows no arrow whether it is opened or not.
            if (productCategoryParentChildList[position].childProductList != null &&
                productCategoryParentChildList[position].childProductList.size > 0
            ) {
                holder.itemView.setOnClickListener {

                    onChildCategorySelectListener.onProductChildCategorySelect(
                        position, productCategoryParentChildList[position].id,
                        productCategoryParentChildList[position].childCategoryName, false
                    )
                }
            } else {
                holder.itemView.setOnClickListener {

                    onChildCategorySelectListener.onProductChildCategorySelect(
                        position,
                        productCategoryParentChildList[position].id,
                        productCategoryParentChildList[position].childCategoryName, true
                    )
                }
                holder.txProductCategory.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }

        }
    }

    /**
     * isRedirect is false only when a row with children is tapped; leaf rows and leaf children
     * both send true.
     */
    interface OnChildCategoryClickListener {
        fun onProductChildCategorySelect(
            pos: Int,
            id: Int,
            categoryName: String,
            isRedirect: Boolean
        )
    }

    /**
     * Receives the nth-level index, id and name from a tap on a third-level view.
     */
    interface OnNthChildCategoryClickListener {
        fun onProductNthChildCategorySelect(
            pos: Int,
            id: Int,
            categoryName: String
        )
    }

    /**
     * Holds the row title, the row image view and the container that the adapter fills with child
     * views when the row is opened.
     */
    inner class ProductCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txProductCategory: TextView = itemView.findViewById(R.id.tx_product_child_Category)
        var ivProductParentCategory: ImageView =
            itemView.findViewById(R.id.iv_product_parent_child_category)
        var llDynamic: LinearLayout = itemView.findViewById(R.id.ll_dynamic)
    }
}
