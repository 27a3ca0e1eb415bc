/*
 * Shows a horizontal gallery of image strings from the intent, snapping to one image at a time,
 * with a "current/total" counter. getDataFromIntent must run before the adapter and counter are
 * set up, because it fills images and the starting position. A scroll listener keeps position and
 * the counter in step as the user swipes.
 */
package com.dev.fiflaany.activities

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.dev.fiflaany.R
import com.dev.fiflaany.adapters.ImagesPreviewAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class ImagesPreviewActivity : AppCompatActivity() {
    lateinit var context: Context
    var images: ArrayList<String> = ArrayList()
    private lateinit var imagesPreviewAdapter: ImagesPreviewAdapter
    lateinit var linearLayoutManager: LinearLayoutManager
    /**
     * Zero-based index of the image shown. The counter adds one, so position 2 with 5 images reads
     * "3/5".
     */
    var position = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_images_preview)
        context = this

        getDataFromIntent()
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rv_images).layoutManager = linearLayoutManager
        imagesPreviewAdapter = ImagesPreviewAdapter(context, images)
        findViewById<RecyclerView>(R.id.rv_images).adapter = imagesPreviewAdapter

        // The PagerSnapHelper makes each swipe settle on a single item, giving page-like paging
        // over the horizontal list.
        val snapHelper: SnapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.rv_images))

        findViewById<TextView>(R.id.tv_count).text = (position+1).toString() + "/" + images.size

        try {
            // The list already starts at item 0, so a scroll is needed only for a later starting
            // image.
            if (position>0)
                findViewById<RecyclerView>(R.id.rv_images).scrollToPosition(position)
        }catch (e:Exception){}

        findViewById<ImageView>(R.id.iv_close).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }

        })

        findViewById<RecyclerView>(R.id.rv_images).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // findLastVisibleItemPosition moves to the next index as soon as any part of that
                // item is on screen, so the counter can change before the snap finishes.
                position = linearLayoutManager.findLastVisibleItemPosition()
                findViewById<TextView>(R.id.tv_count).text = (position + 1).toString() + "/" + images.size
            }
        })
    }

    private fun getDataFromIntent() {
        if (intent != null && intent.extras != null) {
            val bundle = intent.extras
            // getInt returns 0 when "position" is absent, so the gallery then opens on the first
            // image.
            position = bundle!!.getInt("position")
            if (bundle.getString("images") != null) {

                // "images" is expected to hold a JSON array of strings, which Gson decodes and
                // appends to images.
                images.addAll(
                        Gson().fromJson(
                        bundle.getString("images"),
                        object : TypeToken<ArrayList<String>>() {}.type
                ) as ArrayList<String>)
            }
        }
    }
}
