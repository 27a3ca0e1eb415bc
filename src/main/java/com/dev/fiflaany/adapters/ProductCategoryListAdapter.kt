/*
 * Shows product categories as a list of text rows whose labels depend on webId and whose
 * background marks the selected category. Each bind picks a label, colours the row white if the
 * model is selected or light grey if not, and reports taps by position through
 * OnProductCategoryClickListener. The adapter does not change isCategorySelected itself.
 */
package com.dev.fiflaany.adapters

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.R
import com.dev.fiflaany.models.ProductCategoryModel

import java.util.ArrayList

/**
 * webId only decides which name field is shown; it is compared to "1" ignoring case.
 */
class ProductCategoryListAdapter(
    private val context: Context,
    private var productCategoryList: ArrayList<ProductCategoryModel>,
    private val onProductCategorySelectListener: OnProductCategoryClickListener,
    private val webId: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ProductCategoryViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_product_category,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return productCategoryList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ProductCategoryViewHolder) {
            // When webId is "1", categoryName is always shown. Otherwise the
            // websiteCategoriesOtherDetails name is preferred, and categoryName is the fallback
            // when those details are null. For example, with webId "2" and details named "Shoes",
            // the row shows "Shoes".
            if (!TextUtils.isEmpty(webId) && webId.equals("1", true))
                holder.txProductCategory.text = productCategoryList[position].categoryName
            else if (productCategoryList[position].websiteCategoriesOtherDetails != null)
                holder.txProductCategory.text =
                    productCategoryList[position].websiteCategoriesOtherDetails!!.name
            else
                holder.txProductCategory.text = productCategoryList[position].categoryName

            // Both branches set a colour, so a recycled row does not keep the previous row's
            // highlight.
            if (productCategoryList[position].isCategorySelected) {
                holder.txProductCategory.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.white
                    )
                )
            } else {
                holder.txProductCategory.setBackgroundColor(
                    ContextCompat.getColor(
                        context,
                        R.color.lightGrey
                    )
                )
            }
            // Only the position is passed; the receiver looks up the category in its own list.
            holder.txProductCategory.setOnClickListener {
                onProductCategorySelectListener.onProductCategorySelect(position)
            }
        }
    }

    inner class ProductCategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txProductCategory: TextView = itemView.findViewById(R.id.tx_product_category)
    }

    /**
     * Declared as a fun interface, so a lambda taking the tapped position can be passed as the
     * listener.
     */
    fun interface OnProductCategoryClickListener {
        fun onProductCategorySelect(pos: Int)
    }
}
