/*
 * Builds the home screen sections as standalone views: a self-advancing banner carousel, a row of
 * up to three category tiles, banner blocks with fixed images, category image layouts with one,
 * two or four slots, and a vertical product list. Each builder inflates its own layout with no
 * parent and loads images through one shared ImageLoader and option set. Taps go either to the
 * AddCategoriesClick listeners or to redirectOnCategoryProducts, which starts
 * CategoryWiseProductActivity with the context given to the constructor. The carousel keeps its
 * current page and auto-advance task in instance fields. A second addBannerView call on the same
 * instance therefore replaces the task and shares bannerPosition with the first carousel.
 */
package com.dev.fiflaany.extra

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import com.dev.fiflaany.R
import com.dev.fiflaany.activities.CategoryWiseProductActivity
import com.dev.fiflaany.adapters.BannerAdapter
import com.dev.fiflaany.adapters.HomePageProductListAdapter
import com.dev.fiflaany.fragments.HomeFragment
import com.dev.fiflaany.models.BannerModel
import com.dev.fiflaany.models.CategoryModel
import com.dev.fiflaany.models.HomePageProductListModel
import com.dev.fiflaany.models.WebsiteCategoryOtherDetailsModel
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType

import java.util.ArrayList

class DynamicViews(context: Context) {
    /**
     * Within this class, only redirectOnCategoryProducts reads this field, to start activities.
     * The builders inflate views and create click listeners with their own context parameter
     * instead.
     */
    var context: Context
    /**
     * Bound to the main looper, so the carousel's delayed auto-advance runs on the UI thread,
     * where RecyclerView scrolling must happen.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    /**
     * Index of the last fully visible banner, updated on every scroll. It is -1
     * (RecyclerView.NO_POSITION) while no banner is fully visible, and in that case the next
     * advance goes to position 1 - 1 + 1 = 0.
     */
    var bannerPosition: Int = 0
    /**
     * Set in addBannerView and kept here so the scroll listener can cancel and repost the same
     * task.
     */
    private var runnable: Runnable? = null
    private val imageLoader: ImageLoader = ImageLoader.getInstance()
    /**
     * Shared by every loader call: a placeholder is shown while loading and for empty URIs,
     * results are cached in memory and on disk, EXIF orientation is applied, and RGB_565 bitmaps
     * use 2 bytes per pixel instead of 4.
     */
    private val options: DisplayImageOptions = DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.placeholder)
        .showImageOnLoading(R.drawable.placeholder)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .imageScaleType(ImageScaleType.EXACTLY)
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build()

    init {
        this.context = context
    }

    /**
     * Builds a horizontal carousel that snaps to one banner at a time and draws page indicators.
     * No timer is started here: the first post happens in onScrolled, which RecyclerView also
     * calls after a layout that changes the visible items.
     */
    fun addBannerView(context: Context, banners: ArrayList<BannerModel>): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_banner_view, null)
        val rvBanners: RecyclerView = view.findViewById<View>(R.id.rv_banners) as RecyclerView
        val llManager: LinearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        rvBanners.setLayoutManager(llManager)
        // Padding is given in raw pixels, not dp, so the side inset looks different at different
        // screen densities.
        rvBanners.setPadding(40,0,40,0)
        val helper: SnapHelper = PagerSnapHelper()
        rvBanners.setAdapter(BannerAdapter(context, banners))
        // PagerSnapHelper makes each fling or drag settle on a single banner, so the fully visible
        // position read in onScrolled matches the banner that is shown.
        helper.attachToRecyclerView(rvBanners)
        rvBanners.addItemDecoration(BannerIndicatorDecoration())
        // Advances the carousel by one page, wrapping back to the first banner after the last
        runnable = object : Runnable {
            override fun run() {
                // Example with 3 banners: position 2 wraps back to 0, and positions 0 and 1 move
                // to 1 and 2.
                if (bannerPosition == banners.size - 1) {
                    rvBanners.smoothScrollToPosition(0)
                } else {
                    rvBanners.smoothScrollToPosition(bannerPosition + 1)
                }
            }
        }
        rvBanners.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // This also runs during the smooth scrolls that the runnable starts, so each
                // advance begins from the banner that is fully in view at that moment.
                bannerPosition = llManager.findLastCompletelyVisibleItemPosition()
                // A single banner, or an empty list, never starts the timer. The runnable
                // therefore never runs with size - 1 at 0 or -1.
                if (banners.size > 1) {
                    if (runnable != null) {
                        // Restart the auto-scroll timer after every scroll
                        mHandler.removeCallbacks(runnable!!)
                        // Removing the old post first keeps at most one advance pending. Because
                        // onScrolled fires many times during a scroll, the five seconds count from
                        // the last movement, so a user swipe delays the next automatic advance.
                        mHandler.postDelayed(runnable!!, 5000)
                    }
                }
            }
        })
        return view
    }

    /**
     * Fills up to three category tiles from the first three entries of the list. A tile with no
     * category is set to GONE and its name is cleared. The fourth image and name views are looked
     * up here but never changed.
     */
    fun addCategories(
        context: Context,
        categories: ArrayList<CategoryModel>,
        homeFragment: HomeFragment?,
        webId: String
    ): View {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.item_category_view_parent, null)
        val categoryLayout1: RelativeLayout = view.findViewById(R.id.rl_category_1)
        val categoryLayout2: RelativeLayout = view.findViewById(R.id.rl_category_2)
        val categoryLayout3: RelativeLayout = view.findViewById(R.id.rl_category_3)
        val relCate: RelativeLayout = view.findViewById(R.id.rel_cate)
        val image1: ImageView = view.findViewById(R.id.iv_category1)
        val image2: ImageView = view.findViewById(R.id.iv_category2)
        val image3: ImageView = view.findViewById(R.id.iv_category3)
        val image4: ImageView = view.findViewById(R.id.iv_category4)
        val name1: TextView = view.findViewById(R.id.tx_category_name1)
        val name2: TextView = view.findViewById(R.id.tx_category_name2)
        val name3: TextView = view.findViewById(R.id.tx_category_name3)
        val name4:TextView = view.findViewById(R.id.tx_category_name4)
        // Example: with two categories, tiles 1 and 2 show an image and a label, and tile 3 is
        // GONE. With none, all three tiles are hidden.
        if (categories.size > 0) {
            categoryLayout1.setVisibility(View.VISIBLE)
            imageLoader.displayImage(
                categories[0].categoryImage,
                image1,
                options
            )
            setCategoryName(webId, name1, categories[0])
            if (categories.size > 1) {
                categoryLayout2.setVisibility(View.VISIBLE)
                imageLoader.displayImage(
                    categories[1].categoryImage,
                    image2,
                    options
                )
                setCategoryName(webId, name2, categories[1])
            } else {
                categoryLayout2.setVisibility(View.GONE)
                name2.setText("")
            }
            if (categories.size > 2) {
                categoryLayout3.setVisibility(View.VISIBLE)
                imageLoader.displayImage(
                    categories[2].categoryImage,
                    image3,
                    options
                )
                setCategoryName(webId, name3, categories[2])
            } else {
                categoryLayout3.setVisibility(View.GONE)
                name3.setText("")
            }
        } else {
            categoryLayout1.setVisibility(View.GONE)
            categoryLayout2.setVisibility(View.GONE)
            categoryLayout3.setVisibility(View.GONE)
            name1.setText("")
            name2.setText("")
            name3.setText("")
        }
        // Listeners are attached even to GONE tiles, which get no taps. Each listener reads its
        // index from the list at tap time, and an index that is out of range is caught inside the
        // listener.
        categoryLayout1.setOnClickListener(AddCategoriesClick1(categories, context))
        categoryLayout2.setOnClickListener(AddCategoriesClick2(categories, context))
        categoryLayout3.setOnClickListener(AddCategoriesClick3(categories, context))
        // The rel_cate area forwards to HomeFragment.categoryViewMoreClick. With a null
        // homeFragment, a tap on it does nothing.
        relCate.setOnClickListener(CategoryViewMoreClick(homeFragment))
        return view
    }

    /**
     * Shows one fixed remote image. Unlike singleImageSection, it takes no data and sets no tap
     * handler.
     */
    fun addSingleBanner(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_single_banner, null)
        val image: ImageView = view.findViewById(R.id.iv_banner)
        imageLoader.displayImage(
            "https://media.example/shop/banner/9BI3LLpKVspBYlazeZSA.jpg",
            image,
            options
        )
        return view
    }

    /**
     * Uses the same two-image layout as twoSideImageSection, but with fixed image URLs and no tap
     * handlers.
     */
    fun addParallelBanner(context: Context): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_parallel_banner, null)
        val image1 = view.findViewById<ImageView>(R.id.iv_left_side_banner)
        val image2 = view.findViewById<ImageView>(R.id.iv_right_side_banner)
        imageLoader.displayImage(
            "https://media.example/shop/templates//template1/C0XsgaWoOOT7MqxLbvDr.jpg",
            image1,
            options
        )
        imageLoader.displayImage(
            "https://media.example/shop/templates//template1/xRExPCp5MUduhYlWZJPr.jpg",
            image2,
            options
        )
        return view
    }

    /**
     * Loads fixed images into the four slots of the bottom banner layout and sets no tap handlers.
     * rightSideFullImageSection fills the same layout with category data.
     */
    fun addBottomBanner(context: Context): View {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_bottom_banner, null)
        val leftTopImage: ImageView = view.findViewById(R.id.iv_left_top_banner)
        val bottomLeftFirstImage: ImageView = view.findViewById(R.id.iv_bottom_left_first_banner)
        val bottomLeftSecondImage: ImageView =
            view.findViewById(R.id.iv_bottom_left_second_banner)
        val rightSideImage: ImageView = view.findViewById(R.id.iv_right_side_banner)
        imageLoader.displayImage(
            "https://media.example/shop/templates//template1/FCsdHY6MHCTe3lYuvnzg.jpg",
            leftTopImage,
            options
        )
        imageLoader.displayImage(
            "https://media.example/shop/templates//template1/whiMExOUSqAlHAd6C2MI.jpg",
            bottomLeftFirstImage,
            options
        )
        imageLoader.displayImage(
            "https://media.example/shop/templates//template1/FxLixTtVNefi2qbm98fY.jpg",
            bottomLeftSecondImage,
            options
        )
        imageLoader.displayImage(
            "https://media.example/shop/product/38GPWbJr7O7U19qPUSA5hVvEmeUbFDqWLmNJlZ5u.jpeg",
            rightSideImage,
            options
        )
        return view
    }

    /**
     * Places categories on the four-slot layout in a fixed order: index 0 on the first lower-left
     * image, 1 on the second lower-left image, 2 on the top-left image and 3 on the right-side
     * image. Entries after the fourth are ignored.
     */
    fun rightSideFullImageSection(context: Context, categories: ArrayList<CategoryModel>): View {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_bottom_banner, null)
        val leftTopImage: ImageView = view.findViewById(R.id.iv_left_top_banner)
        val bottomLeftFirstImage: ImageView = view.findViewById(R.id.iv_bottom_left_first_banner)
        val bottomLeftSecondImage: ImageView =
            view.findViewById(R.id.iv_bottom_left_second_banner)
        val rightSideImage: ImageView = view.findViewById(R.id.iv_right_side_banner)
        // Slots beyond the list size are never loaded and get no tap handler. For example, with
        // three categories the right-side image keeps its layout default.
        if (categories.size > 0) {
            imageLoader.displayImage(
                categories[0].categoryImage,
                bottomLeftFirstImage,
                options
            )
            // A tap opens the category's product screen only when redirectionType is 1 and the id
            // parses to a positive integer. Otherwise it does nothing.
            bottomLeftFirstImage.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    redirectOnCategoryProducts(categories[0])
                }
            })
            if (categories.size > 1) {
                imageLoader.displayImage(
                    categories[1].categoryImage,
                    bottomLeftSecondImage,
                    options
                )
                bottomLeftSecondImage.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        redirectOnCategoryProducts(categories[1])
                    }
                })
            }
            if (categories.size > 2) {
                imageLoader.displayImage(
                    categories[2].categoryImage,
                    leftTopImage,
                    options
                )
                leftTopImage.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        redirectOnCategoryProducts(categories[2])
                    }
                })
            }
            if (categories.size > 3) {
                imageLoader.displayImage(
                    categories[3].categoryImage,
                    rightSideImage,
                    options
                )
                rightSideImage.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        redirectOnCategoryProducts(categories[3])
                    }
                })
            }
        }
        return view
    }

    /**
     * Shows index 0 on the left and index 1 on the right. With one category, the right image is
     * not loaded and cannot be tapped. With none, the view is returned as inflated.
     */
    fun twoSideImageSection(context: Context, categories: ArrayList<CategoryModel>): View {
        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_parallel_banner, null)
        val image1 = view.findViewById<ImageView>(R.id.iv_left_side_banner)
        val image2 = view.findViewById<ImageView>(R.id.iv_right_side_banner)
        if (categories.size > 0) {
            imageLoader.displayImage(
                categories[0].categoryImage,
                image1,
                options
            )
            image1.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    redirectOnCategoryProducts(categories[0])
                }
            })
            if (categories.size > 1) {
                imageLoader.displayImage(
                    categories[1].categoryImage,
                    image2,
                    options
                )
                image2.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        redirectOnCategoryProducts(categories[1])
                    }
                })
            }
        }
        return view
    }

    /**
     * Uses only the first category and ignores any later entries. An empty list leaves the image
     * unloaded and without a tap handler.
     */
    fun singleImageSection(context: Context, categories: ArrayList<CategoryModel>): View {
        val view = LayoutInflater.from(context).inflate(R.layout.item_single_banner, null)
        val image: ImageView = view.findViewById(R.id.iv_banner)
        if (categories.size > 0) {
            imageLoader.displayImage(categories[0].categoryImage, image, options)
            image.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    redirectOnCategoryProducts(categories[0])
                }
            })
        }
        return view
    }

    /**
     * Puts the products in a vertical list whose adapter reports selections to the given listener.
     */
    fun addProductListing(
        context: Context,
        productList: ArrayList<HomePageProductListModel>,
        listener: HomePageProductListAdapter.OnHomeProductSelectListener
    ): View {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.item_product_list, null)
        val recyclerView: RecyclerView = view.findViewById(R.id.rec_home_product_list_view)
        // Tells RecyclerView that changes to the adapter's content do not change the list's own
        // size, so it can skip a full relayout when items change.
        recyclerView.setHasFixedSize(true)
        recyclerView.setLayoutManager(
            LinearLayoutManager(
                context,
                LinearLayoutManager.VERTICAL,
                false
            )
        )
        recyclerView.setAdapter(
            HomePageProductListAdapter(
                context,
                productList,
                listener
            )
        )
        return view
    }

    /**
     * Chooses the label for a tile. When webId is "1", only category.category.name is used. For
     * any other webId, the name in websiteCategoriesOtherDetails comes first, then
     * category.category.name, then an empty string.
     */
    private fun setCategoryName(
        webId: String, txCategory: TextView,
        category: CategoryModel
    ) {
        if (!TextUtils.isEmpty(webId) && webId.equals("1", ignoreCase = true)) {
            if (category.category != null) {
                if (!TextUtils.isEmpty(category.category!!.name)) {
                    txCategory.setText(category.category!!.name)
                } else {
                    txCategory.setText("")
                }
            } else {
                txCategory.setText("")
            }
        } else if (category.category != null) {
            if (category.category!!.websiteCategoriesOtherDetails != null) {
                val mWebsiteCategoriesOtherDetails: WebsiteCategoryOtherDetailsModel =
                    category.category!!.websiteCategoriesOtherDetails!!
                if (!TextUtils.isEmpty(mWebsiteCategoriesOtherDetails.name)) {
                    txCategory.setText(mWebsiteCategoriesOtherDetails.name)
                } else if (!TextUtils.isEmpty(category.category!!.name)) {
                    txCategory.setText(category.category!!.name)
                } else {
                    txCategory.setText("")
                }
            } else if (!TextUtils.isEmpty(category.category!!.name)) {
                txCategory.setText(category.category!!.name)
            } else {
                txCategory.setText("")
            }
        }
    }

    /**
     * Starts CategoryWiseProductActivity with the id as the integer extra category_id, using the
     * constructor's context.
     */
    private fun redirectOnCategoryProducts(category: CategoryModel) {
        // Nothing happens unless redirectionType is 1 and categoryId parses to a value above 0.
        // For example, "12" opens category 12, while "0", "-3" and "abc" do nothing. For "abc",
        // the NumberFormatException is caught, and any exception from startActivity is caught in
        // the same way.
        if (category.redirectionType == 1) {
            if (!TextUtils.isEmpty(category.categoryId)) {
                try {
                    val categoryId: Int = category.categoryId.toInt()
                    if (categoryId > 0) {
                        val intent = Intent(context, CategoryWiseProductActivity::class.java)
                        intent.putExtra("category_id", categoryId)
                        context.startActivity(intent)
                    }
                } catch (e: Exception) {
                }
            }
        }
    }
}
