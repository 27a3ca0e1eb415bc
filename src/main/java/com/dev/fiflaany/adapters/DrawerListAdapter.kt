/*
 * Fills the navigation drawer's RecyclerView from a caller-owned list of DrawerMenuModel and
 * inflates item_drawer_list for each row. onBindViewHolder sets the row's name and icon and
 * attaches a click listener. That listener reports the row index to OnDrawerItemSelectListener,
 * and the caller maps the index back to its own list.
 */
package com.dev.fiflaany.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.R
import com.dev.fiflaany.models.DrawerMenuModel

/**
 * Rows of the navigation drawer, one per DrawerMenuModel (icon and name). A tap reports the row's
 * position to the listener.
 */
class DrawerListAdapter(
    private val context: Context,
    private val drawerList: ArrayList<DrawerMenuModel>,
    private val listener: OnDrawerItemSelectListener
) : RecyclerView.Adapter<DrawerListAdapter.DrawerListHolder>() {

    /**
     * Implemented by the screen that owns the drawer; pos is an index into that same drawerList.
     */
    interface OnDrawerItemSelectListener {
        fun onDrawerItemSelect(pos: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DrawerListHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_drawer_list, parent, false)
        return DrawerListHolder(view)
    }

    override fun onBindViewHolder(holder: DrawerListHolder, position: Int) {
        val model = drawerList[position]
        holder.tvDrawerName.text = model.drawerName
        // drawerIcon is used as a drawable resource id.
        holder.ivDrawerIcon.setImageDrawable(ContextCompat.getDrawable(context, model.drawerIcon))
        holder.itemView.setOnClickListener {
            // position is captured at bind time. If drawerList changes without a rebind, the
            // reported index can point at a different item.
            listener.onDrawerItemSelect(position)
        }
    }

    override fun getItemCount(): Int {
        return drawerList.size
    }

    class DrawerListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivDrawerIcon: ImageView = itemView.findViewById(R.id.iv_drawer_icon)
        val tvDrawerName: TextView = itemView.findViewById(R.id.tv_drawer_name)
    }
}
