/*
 * Lists FAQs as collapsible rows: the title is always shown, and the HTML-formatted description is
 * revealed by tapping the title row, with the arrow icon swapping between expand and collapse.
 * Open or closed state lives only in the row's views, not in FaqListModel, so a row reset by
 * rebinding comes back collapsed.
 */
package com.dev.fiflaany.adapters

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.R
import com.dev.fiflaany.models.FaqListModel

import java.util.ArrayList

class FaqListAdapter (
    private val context: Context,
    private val faqList: ArrayList<FaqListModel>
) : RecyclerView.Adapter<FaqListAdapter.FaqListHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FaqListHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_help_faq_adapter, parent, false)
        return FaqListHolder(view)
    }
    override fun onBindViewHolder(holder: FaqListHolder, position: Int) {
        val modal = faqList[position]
        holder.tvFaqTitle.text = modal.title
        // The one-argument Html.fromHtml turns the description's markup into styled text instead
        // of showing raw tags.
        holder.tvFaqDesc.text = Html.fromHtml(modal.description)
        // Every bind starts collapsed, so a recycled row does not keep another FAQ's open state.
        holder.tvFaqDesc.visibility = View.GONE
        holder.ivExpandCollapse.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_expand))
        // The toggle reads the description's current visibility, so each tap flips the row from
        // whatever state it is in.
        holder.llFaqTitle.setOnClickListener {
            if (holder.tvFaqDesc.visibility == View.VISIBLE) {
                holder.tvFaqDesc.visibility = View.GONE
                holder.ivExpandCollapse.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_expand))
            } else {
                holder.tvFaqDesc.visibility = View.VISIBLE
                holder.ivExpandCollapse.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_collapse))
            }
        }
    }
    override fun getItemCount(): Int {
        return faqList.size
    }

    class FaqListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvFaqTitle : TextView = itemView.findViewById(R.id.tv_faq_title)
        var tvFaqDesc : TextView = itemView.findViewById(R.id.tv_faq_description)
        /**
         * Holds the arrow icon; the adapter switches its drawable to match the description's
         * visibility.
         */
        val ivExpandCollapse = itemView.findViewById<ImageView>(R.id.iv_expand_collapse)
        val llFaqTitle = itemView.findViewById<LinearLayout>(R.id.ll_faq_title)
    }
}
