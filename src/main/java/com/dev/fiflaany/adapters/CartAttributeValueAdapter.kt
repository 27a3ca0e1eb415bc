/*
 * Shows one cart attribute's values as tappable chips. A value whose isSelected is true gets the
 * selected drawable with white text; every other value gets the unselected drawable with black
 * text. A tap sends only the position to CartProductAttributesInterface.selectValue. The adapter
 * never changes isSelected itself, so the highlight moves only after the list is updated and
 * rebound.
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
import com.dev.fiflaany.interfaces.CartProductAttributesInterface
import com.dev.fiflaany.models.CartModal

class CartAttributeValueAdapter(
    private val context: Context,
    private val list: ArrayList<CartModal.Value>,
    private val cartProductAttributesInterface: CartProductAttributesInterface
) : RecyclerView.Adapter<CartAttributeValueAdapter.CartAttributeValueHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartAttributeValueAdapter.CartAttributeValueHolder {
        // Inflating with a null root means the layout_* attributes on the item layout's root are
        // not applied. RecyclerView then gives the row its default layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_shopping_cart_attribute_value, null)
        return CartAttributeValueHolder(view)
    }

    override fun onBindViewHolder(holder: CartAttributeValueAdapter.CartAttributeValueHolder, position: Int) {
        val value = list[position]
        holder.tvCartAttributeValue.text = value.value
        // Both branches set the background and the text color. A recycled chip therefore never
        // keeps the style of the value it showed before.
        if (value.isSelected) {
            holder.tvCartAttributeValue.background = ContextCompat.getDrawable(context, R.drawable.bg_product_variant_selected)
            holder.tvCartAttributeValue.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            holder.tvCartAttributeValue.background = ContextCompat.getDrawable(context, R.drawable.bg_product_variant_unselected)
            holder.tvCartAttributeValue.setTextColor(ContextCompat.getColor(context, R.color.black))
        }
        holder.tvCartAttributeValue.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only the index is passed, so the receiver must look the value up in the same
                // list order the adapter shows.
                cartProductAttributesInterface.selectValue(position)
            }

        })
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * A nested holder with one view, looked up once when the holder is created.
     */
    class CartAttributeValueHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvCartAttributeValue: TextView

        init {
            tvCartAttributeValue = itemView.findViewById(R.id.tv_cart_attribute_value)
        }
    }
}
