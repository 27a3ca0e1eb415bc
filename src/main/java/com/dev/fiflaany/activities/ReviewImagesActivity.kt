/*
 * Displays the images held in the shared ManufactureApplication.reviewImagesList as a grid that
 * scrolls vertically. Nothing here fills that list, and ProductDetailsActivity resets it when it
 * closes, so what appears depends on what the product screen left there.
 */
package com.dev.fiflaany.activities

import android.content.Context
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dev.fiflaany.ManufactureApplication
import com.dev.fiflaany.R
import com.dev.fiflaany.adapters.ReviewGridImagesAdapter

class ReviewImagesActivity : AppCompatActivity() {
    private lateinit var reviewGridImagesAdapter: ReviewGridImagesAdapter
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var context: Context
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_images)
        context = this
        // Three spans in vertical orientation, not reversed, so images fill rows of three from the
        // top.
        gridLayoutManager = GridLayoutManager(context, 3, LinearLayoutManager.VERTICAL, false)
        val recyclerView = findViewById<RecyclerView>(R.id.rv_grid_images)
        recyclerView.layoutManager = gridLayoutManager
        // The adapter gets whatever list the global holds at this moment.
        reviewGridImagesAdapter = ReviewGridImagesAdapter(context, ManufactureApplication.reviewImagesList)
        recyclerView.adapter = reviewGridImagesAdapter
    }
}
