/*
 * Shows one row per FilterParentModel as a text label. Each row gets a dot when one of its child
 * options is selected, and a white rather than light grey background when it is the active entry.
 * Taps go back through OnFilterByClickListener as the row index. The adapter only reads the model
 * flags and never changes them, so the listener has to update the flags and rebind the rows for
 * the look to change.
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
import com.dev.fiflaany.models.FilterParentModel

class FilterByListAdapter(private val context: Context,
                          private var filterByParentList: ArrayList<FilterParentModel>,
                          private val onFilterClickListener: OnFilterByClickListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Lets the hosting screen decide what selecting a parent filter means, given only its index in
     * filterByParentList.
     */
    interface OnFilterByClickListener {
        fun onFilterBySelect(pos: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_filter_by, parent, false)
        return FilterByViewHolder(view)
    }

    override fun getItemCount(): Int {
        return filterByParentList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is FilterByViewHolder) {
            // A missing attribute or a missing name both fall back to an empty string, so a
            // recycled view never keeps the previous row's label.
            if (filterByParentList[position].attribute != null) {
                if (filterByParentList[position].attribute!!.name != null) {
                    holder.txFilterBy.text = filterByParentList[position].attribute!!.name
                } else {
                    holder.txFilterBy.text = ""
                }
            } else {
                holder.txFilterBy.text = ""
            }

            // The two flags are independent: the dot reflects child selection while the background
            // reflects which parent is active, so a row can show both, either or neither.
            if (filterByParentList[position].isFilterChildSelected) {
                holder.txSelectedDot.visibility = View.VISIBLE
            } else {
                holder.txSelectedDot.visibility = View.GONE
            }

            if (filterByParentList[position].isFilterSelected) {
                holder.txFilterBy.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            } else {
                holder.txFilterBy.setBackgroundColor(ContextCompat.getColor(context, R.color.lightGrey))
            }

            // The index is captured when the row is bound, so any change to the list needs a
            // notify call before clicks report current positions.
            holder.txFilterBy.setOnClickListener {
                onFilterClickListener.onFilterBySelect(position)
            }
        }
    }

    /**
     * Looks up the label and dot views once per inflated view, so binding only sets text,
     * visibility and colour.
     */
    inner class FilterByViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txFilterBy: TextView = itemView.findViewById(R.id.tx_product_filter_by)
        var txSelectedDot: TextView = itemView.findViewById(R.id.tv_selected_dot)
    }
}
