/*
 * Lists the FilterChildModel options under one parent filter, showing each option's text with a
 * selected or unselected icon. A tap anywhere on a row reports the fixed parentPosition given at
 * construction together with the child index. This lets a single listener locate the option inside
 * the right parent's list. The adapter only reads isSelected, so toggling it and refreshing the
 * rows are left to the listener.
 */
package com.dev.fiflaany.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dev.fiflaany.R
import com.dev.fiflaany.models.FilterChildModel

class FilterByTypeSelectedListAdapter(val context: Context,
                                      private var filterByChildList: ArrayList<FilterChildModel>,
                                      private val parentPosition: Int,
                                      private val onFilterClickListener: OnFilterByTypeClickListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface OnFilterByTypeClickListener {
        /**
         * parentId receives the parent's list index (parentPosition), not an id from the model.
         */
        fun onFilterByTypeSelect(parentId: Int, pos: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_filter_selection_type, parent, false)
        return FilterTypeViewHolder(view)
    }

    override fun getItemCount(): Int {
        return filterByChildList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FilterTypeViewHolder) {
            holder.txFilterType.text = filterByChildList[position].filterType
            // Both branches set an image, so a recycled row never carries over the previous
            // option's check state.
            if (filterByChildList[position].isSelected) {
                holder.ivSelect.setImageResource(R.drawable.ic_item_selected)
            } else {
                holder.ivSelect.setImageResource(R.drawable.ic_item_un_selected)
            }

            // Unlike the parent list, the whole row is clickable here, not just the text view.
            holder.itemView.setOnClickListener {
                onFilterClickListener.onFilterByTypeSelect(parentPosition, position)
            }
        }
    }

    inner class FilterTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txFilterType: TextView = itemView.findViewById(R.id.tx_filter_type_name)
        var ivSelect: ImageView = itemView.findViewById(R.id.iv_item_select)
    }
}
