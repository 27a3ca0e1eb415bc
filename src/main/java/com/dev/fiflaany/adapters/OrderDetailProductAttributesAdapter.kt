/*
 * Lists the attributes of an ordered product as text rows in the form "name:value", one
 * item_cart_attributes row per entry.
 */
package com.dev.fiflaany.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.R
import com.dev.fiflaany.models.OrderDetailsModal

import java.util.ArrayList

class OrderDetailProductAttributesAdapter(
    private val context: Context,
    private val productAttributes: ArrayList<OrderDetailsModal.ProductAttrId>
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return AttributeHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_cart_attributes, parent, false)
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Because the adapter is typed to the base ViewHolder, the bind checks for AttributeHolder
        // before using its field; any other holder type is left untouched.
        if (holder is AttributeHolder) {
            val attr = productAttributes[position]
            // Removes the compound drawables on all four sides so that the row shows text only.
            // For example, attr name "Size" with value "M" gives "Size:M"; attr must be non-null,
            // since !! throws otherwise.
            holder.attributeName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            holder.attributeName.text = attr.attr!!.name + ":" + attr.value
        }
    }

    override fun getItemCount(): Int {
        return productAttributes.size
    }

    class AttributeHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var attributeName: TextView

        init {
            attributeName = itemView.findViewById(R.id.tv_cart_attribute_name)
        }
    }
}
