/*
 * Shows review images in a grid, one list string per cell. Each string goes to
 * Utils.loadProfileImage with the cell's image view.
 */
package com.dev.fiflaany.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.R
import com.dev.fiflaany.utils.Utils

class ReviewGridImagesAdapter(
    private val context: Context,
    private val reviewImagesList: ArrayList<String>
) :
    RecyclerView.Adapter<ReviewGridImagesAdapter.ReviewGridImagesHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReviewGridImagesHolder {
        return ReviewGridImagesHolder(
            LayoutInflater.from(context).inflate(R.layout.item_review_grid_images, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ReviewGridImagesHolder, position: Int) {
        // This runs on every bind, so a recycled holder is given the image for its new position.
        Utils.loadProfileImage(reviewImagesList[position], holder.ivGridImage)
        holder.itemView.setOnClickListener {

        }
    }

    override fun getItemCount(): Int {
        return reviewImagesList.size
    }

    /**
     * The image view is looked up once per holder, so binds reuse it without searching the view
     * tree again.
     */
    inner class ReviewGridImagesHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var ivGridImage: ImageView = itemView.findViewById(R.id.iv_grid_review)

    }
}
