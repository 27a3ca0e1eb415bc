/*
 * Renders one row of variant values as text chips, each drawn selected or unselected from the
 * value's isSelected flag. A tap changes nothing here. It forwards the value's index, the
 * parentPosition fixed at construction and the value itself to
 * ProductVariantInterface.selectVariant. The owner must therefore update isSelected and rebind the
 * rows before the chip styling changes.
 */
package com.dev.fiflaany.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.R
import com.dev.fiflaany.interfaces.ProductVariantInterface
import com.dev.fiflaany.models.ProductAttributesInfo

class ProductVariantsAdapter(
    private val context: Context,
    private val productAttributesValues: ArrayList<ProductAttributesInfo.Value>,
    private val parentPosition: Int,
    private val productVariantInterface: ProductVariantInterface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_variants, parent, false)
        return ProductVariantsHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ProductVariantsHolder) {
            val productAttributeInfo = productAttributesValues[position]
            holder.tvVariants.text = productAttributeInfo.value
            // Both branches set the background and the text colour, so a recycled holder never
            // keeps the look of the value it showed before.
            if (productAttributeInfo.isSelected) {
                holder.tvVariants.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_product_variant_selected)
                holder.tvVariants.setTextColor(ContextCompat.getColor(context, R.color.white))
            } else {
                holder.tvVariants.background =
                    ContextCompat.getDrawable(context, R.drawable.bg_product_variant_unselected)
                holder.tvVariants.setTextColor(ContextCompat.getColor(context, R.color.black))
            }
            // The index sent is the one from this bind, so after the list changes the row must be
            // rebound to report its new position.
            holder.itemView.setOnClickListener {
                productVariantInterface.selectVariant(
                    position,
                    parentPosition,
                    productAttributeInfo
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return productAttributesValues.size
    }

    class ProductVariantsHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvVariants: TextView = itemView.findViewById(R.id.tv_variant)
    }
}
