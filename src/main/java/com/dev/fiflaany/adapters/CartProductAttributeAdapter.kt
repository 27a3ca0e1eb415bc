/*
 * Labels each attribute row of one cart product and marks which value of each attribute that
 * product has chosen, using the product's comma-separated attribute id string. onBindViewHolder
 * writes the label and may set isSelected on the shared value models, which stay in
 * cartProductAttributes after binding. A tap on any row reports the row position together with
 * parentPosition to shoppingCartInterface, which decides what happens next.
 */
package com.dev.fiflaany.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.R
import com.dev.fiflaany.interfaces.ShoppingCartInterface
import com.dev.fiflaany.models.CartModal

import java.util.ArrayList

class CartProductAttributeAdapter(
    private val context: Context,
    private val parentPosition: Int,
    private val productAttributes: String,
    private val cartProductAttributes: ArrayList<CartModal.Attribute>,
    private val shoppingCartInterface: ShoppingCartInterface
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_cart_attributes, parent, false)
        return CartAttributeHolder(view)
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is CartAttributeHolder) {
            val modal = cartProductAttributes[position]
            // The first row shows the attribute name alone; the other rows append the value chosen
            // for the product, or show the name alone when none is chosen.
            if (position == 0) {
                holder.tvCartAttributeName.text = modal.name
            } else {
                holder.tvCartAttributeName.text = modal.name
                // Select the value whose id is one of the comma-separated ids of the product's
                // attribute string
                for (i in modal.values.indices) {
                    if (modal.values[i].id != null) {
                        // Split tokens are compared whole, so id 1 matches "1,7" but not "17";
                        // when several values match, the last match gives the label, e.g. "name :
                        // value".
                        if (productAttributes.split(",").contains(modal.values[i].id.toString())) {
                            // Only ever set to true here; nothing in this adapter clears a
                            // selection.
                            modal.values[i].isSelected = true
                            holder.tvCartAttributeName.text = "${modal.name} : ${modal.values[i].value}"
                        }
                    }
                }
            }
            holder.itemView.setOnClickListener {
                // Passes the position captured at bind time, paired with parentPosition to
                // identify the product row.
                shoppingCartInterface.attributeSelected(position, parentPosition)
            }
        }
    }
    override fun getItemCount(): Int {
        return cartProductAttributes.size
    }
    class CartAttributeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvCartAttributeName : TextView = itemView.findViewById(R.id.tv_cart_attribute_name)
    }
}
