/*
 * Builds the home screen from a paged home-data endpoint. The fragment fills a vertical
 * LinearLayout inside a NestedScrollView with sections listed in the response's "getAppTemplate"
 * array, then appends a separately inflated product RecyclerView at the end. The page counter,
 * loading flag, product list, server total and the kept first-page response are shared by the
 * request callback, the scroll listener and the refresh listener. The order is onCreateView
 * finding the views, then onViewCreated wiring listeners and either replaying the kept response or
 * calling getHomeData, whose response flows through setHomeScreenDetails into the section and
 * product builders. Scrolling also switches the activity's shared toolbar, bottom bar and
 * pull-to-refresh, and product taps or "view_more_click" broadcasts replace the content with other
 * fragments.
 */
package com.dev.fiflaany.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dev.fiflaany.R
import com.dev.fiflaany.activities.MainActivity
import com.dev.fiflaany.adapters.HomePageProductListAdapter
import com.dev.fiflaany.extra.DynamicViews
import com.dev.fiflaany.models.BannerModel
import com.dev.fiflaany.models.CategoryModel
import com.dev.fiflaany.models.HomePageProductListModel
import com.dev.fiflaany.models.ProductImageModel
import com.dev.fiflaany.retrofit.RetrofitExtra
import com.dev.fiflaany.retrofit.RetrofitService
import com.dev.fiflaany.utils.SessionManager
import com.dev.fiflaany.utils.Utils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the adapter's select listener so product taps come back to onHomeProductSelect.
 */
class NestedScrollHomeFragment : Fragment(), HomePageProductListAdapter.OnHomeProductSelectListener {

    lateinit var sessionManager: SessionManager
    private lateinit var dynamicViews: DynamicViews
    private lateinit var nestedScrollVIew: NestedScrollView
    private lateinit var rootView: View
    lateinit var llDynamicView: LinearLayout
    private lateinit var txToolBar: TextView
    private lateinit var relBottomBar: RelativeLayout
    private lateinit var toolBar: Toolbar
    private lateinit var ivAppLogo: ImageView
    private lateinit var ivSearch: ImageView
    private lateinit var ivCart: ImageView
    private lateinit var ivWishList: ImageView
    private lateinit var llSearchToolBar: LinearLayout
    /**
     * Last vertical scroll offset, compared against 100 and 0 to switch the toolbar between logo
     * and search bar.
     */
    private var currentScrollPosition: Int = 0
    private lateinit var rvBanners: RecyclerView
    /**
     * Set when a response held a "getAppTemplate" array, even an empty one, and required together
     * with responseData before the kept response is replayed.
     */
    private var isHomePageData = false
    /**
     * Null until the first product page is shown, and reset to null by pull-to-refresh so the next
     * first page builds a new one.
     */
    private var homeProductsAdapter: HomePageProductListAdapter? = null
    private lateinit var llSearchHome: LinearLayout
    var visibleItemCount: Int = 0
    var totalItemCount: Int = 0
    var pastVisibleItems: Int = 0
    /**
     * One-based page number, raised before each further request and lowered again on every failed
     * or abandoned one.
     */
    var pageNo = 1
    var totalPage = 0
    private var isLoading = false
    private var wishList = ArrayList<String>()
    /**
     * The "response_data" object of the most recent first page, kept across view recreation.
     */
    var responseData: JSONObject? = null
    private var bannersList = ArrayList<BannerModel>()
    private var categoriesList = ArrayList<CategoryModel>()
    private var rightSideImageViewList = ArrayList<CategoryModel>()
    private var twoImageViewList = ArrayList<CategoryModel>()
    private var fullImageViewList = ArrayList<CategoryModel>()
    /**
     * Products of all pages loaded so far, in arrival order, handed to each new adapter; its size
     * is compared with totalItemCount to decide whether more pages exist.
     */
    private var homeProductsList = ArrayList<HomePageProductListModel>()
    /**
     * Any non-null intent on the "view_more_click" action opens ProductCategoryFragment; extras
     * are not read.
     */
    private val viewMoreClickBroadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                val fragment = ProductCategoryFragment()
                replaceFragment(fragment)
            }
        }
    }

    /**
     * The toolbar views belong to the activity and are shared with other screens, so the home
     * layout of logo, cart and wish list is set again on each resume.
     */
    override fun onResume() {
        super.onResume()
        if (activity is MainActivity) {
            (activity as MainActivity).selectHomeTab()
        }
        txToolBar.visibility = View.GONE
        ivSearch.visibility = View.GONE
        ivAppLogo.visibility = View.VISIBLE
        ivCart.visibility = View.VISIBLE
        ivWishList.visibility = View.VISIBLE
        MainActivity.drawerToggle.isDrawerIndicatorEnabled = true
        MainActivity.ivToolBarBack.visibility = View.GONE
        // The receiver is registered on every resume and released in onPause and onDestroy.
        LocalBroadcastManager.getInstance(activity!!)
                .registerReceiver(viewMoreClickBroadCastReceiver, IntentFilter("view_more_click"))
    }

    /**
     * Toolbar, bottom bar and search views are looked up on the activity, not on rootView, so this
     * needs an attached activity that has those ids.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        rootView = inflater.inflate(R.layout.fragment_nested_scroll_home, container, false)
        llDynamicView = rootView.findViewById(R.id.ll_dynamic_view)
        txToolBar = activity!!.findViewById(R.id.tx_tool_bar)
        nestedScrollVIew = rootView.findViewById(R.id.home_nested_scrool_view)
        relBottomBar = activity!!.findViewById(R.id.rel_bottom_bar)
        toolBar = activity!!.findViewById(R.id.toolbar)
        llSearchToolBar = activity!!.findViewById(R.id.ll_search_toolbar)
        llSearchHome = rootView.findViewById(R.id.ll_search_home_page)
        ivAppLogo = activity!!.findViewById(R.id.iv_app_logo)
        ivSearch = activity!!.findViewById(R.id.iv_search)
        ivCart = activity!!.findViewById(R.id.iv_cart)
        ivWishList = activity!!.findViewById(R.id.iv_wish_list)
        // The product list view is inflated without being attached; it is added to llDynamicView
        // only after products arrive, which puts it below every template section.
        linearLayoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        productListView = LayoutInflater.from(context).inflate(R.layout.item_product_list, container, false)
        rvHomeProductListView = productListView.findViewById(R.id.rec_home_product_list_view)
        rvHomeProductListView.layoutManager = linearLayoutManager
        // Turning off change animations keeps rebinding items from cross-fading when the adapter
        // is notified of appended pages.
        val itemAnimator = rvHomeProductListView.itemAnimator
        if (itemAnimator != null && itemAnimator is SimpleItemAnimator) {
            itemAnimator.supportsChangeAnimations = false
        }
        return rootView
    }

    private lateinit var linearLayoutManager: LinearLayoutManager
    private lateinit var rvHomeProductListView: RecyclerView
    private lateinit var productListView: View

    /**
     * sessionManager must exist before getHomeData reads the auth token from it, so it is created
     * first.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        sessionManager = SessionManager(activity!!)
        dynamicViews = DynamicViews(activity!!)
        initWishList()
        nestedScrollVIew.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {

                // Scrolling down hides the bottom bar; scrolling up, or a change with no vertical
                // movement, shows it.
                if (oldScrollY < scrollY) {
                    relBottomBar.visibility = View.GONE
                } else {
                    relBottomBar.visibility = View.VISIBLE
                }
                currentScrollPosition = scrollY
                // For example scrollY 150 hides the logo, shows the search bar and disables
                // refresh; scrollY 40 disables refresh but leaves logo and search bar as they
                // were; scrollY 0 restores the logo and re-enables refresh, so the swipe gesture
                // starts a refresh only at the very top.
                if (currentScrollPosition >= 100) {
                    ivAppLogo.visibility = View.GONE
                    llSearchToolBar.visibility = View.VISIBLE
                    if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh) != null) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).isRefreshing = false
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).isEnabled = false
                    }
                } else if (currentScrollPosition == 0) {
                    ivAppLogo.visibility = View.VISIBLE
                    llSearchToolBar.visibility = View.GONE
                    if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh) != null) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).isEnabled = true
                    }
                } else {
                    if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh) != null) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).isRefreshing = false
                        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).isEnabled = false
                    }
                }
                // Load the next page once scrolled down to the bottom
                if (v.getChildAt(v.childCount - 1) != null) {
                    // The bottom is reached when scrollY covers the last child's height minus the
                    // viewport, e.g. child 3000 and viewport 1800 give 1200; scrollY > oldScrollY
                    // limits this to downward movement.
                    val childView = v.getChildAt(v.childCount - 1)
                    if (scrollY >= childView.measuredHeight - v.measuredHeight && scrollY > oldScrollY) {
                        Log.e("Home", "onViewCreated: ")
                        // totalItemCount comes from the server's "total" and stays 0 until a
                        // product page has been parsed. Until then, and once every item is loaded,
                        // no further page is requested, nor while a page is still on its way.
                        if (homeProductsList.size < totalItemCount && !isLoading) {
                            // The page number is raised before the request, and getHomeData's
                            // failure paths lower it again.
                            pageNo++
                            getHomeData()
                        }
                    }
                }
            }
        })

        // Pull-to-refresh starts over at page 1 with an empty list and no adapter, and does not
        // check isLoading.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                pageNo = 1
                homeProductsList = ArrayList()
                homeProductsAdapter = null
                getHomeData()
            }
        })

        // The fragment's fields outlive its view, so when the view is recreated the cached
        // first-page response is replayed instead of refetched. Passing false makes the product
        // list come from homeProductsList rather than appending the cached page again.
        // isHomePageData is set only after a template array was parsed.
        if (responseData != null && isHomePageData) {
            setHomeScreenDetails(responseData!!, false)
        } else {
            getHomeData()
        }
    }

    /**
     * The wish list is kept in the session as a JSON array of strings; an empty or null value
     * leaves an empty list.
     */
    private fun initWishList() {
        wishList = ArrayList()
        if (!TextUtils.isEmpty(sessionManager.getWishlist())) {
            wishList.addAll(Gson().fromJson(sessionManager.getWishlist(), object : TypeToken<ArrayList<String>>() {}.type))
        }
    }

    /**
     * The banner view is built even for an empty list but added to the layout only when banners
     * exist; setBanners calls this only with a non-empty list.
     */
    private fun initBannerViews(banners: ArrayList<BannerModel>?) {
        val bannersView = dynamicViews.addBannerView(activity!!, banners ?: ArrayList())
        rvBanners = bannersView.findViewById(R.id.rv_banners)
        if (banners != null && banners.size > 0)
            llDynamicView.addView(bannersView)
        if (this::rvBanners.isInitialized) {
            rvBanners.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

                }
            })
        }

    }

    private fun initHomePageProductListViews() {
        val imagesList: ArrayList<ProductImageModel> = ArrayList()
        imagesList.add(0, ProductImageModel(0, "https://storage.example/product/d2yzELMf3tLyJH2w9ncn.jpg"))
        imagesList.add(1, ProductImageModel(1, "https://storage.example/product/o54WZI5kUhdvWnpx2x8T.jpg"))

        val list: ArrayList<HomePageProductListModel> = ArrayList()
        list.add(0, HomePageProductListModel(0, "https://storage.example/product/OZRAiFSf0oxnLdsls6OCS4IRlLrWfYiOJUvyfoIg.jpeg",
                "Sonakshi printed saree", "Sonakshi printed saree", "₹1,599",
                "₹2,500", "20% Off",
                "₹100", "₹150", "2.5", imagesList, wishList.contains("Sonakshi printed saree")))
        list.add(1, HomePageProductListModel(1, "https://storage.example/product/Yx0uxOVdVrvqGi4ydXKmabqz3723RMBRhSECV7ID.jpeg",
                "Gunajn saree", "Gunajn saree", "₹350",
                "₹460", "30% off",
                "₹220", "₹250", "4.5", imagesList, wishList.contains("Gunajn saree")))
        list.add(2, HomePageProductListModel(2, "https://storage.example/product/U1YqLSRObVLMUq0vP1NzxpJ7SIdvqccHC32SaLij.jpeg",
                "Nakshatra vol.28", "Nakshatra vol.28", "₹490",
                "₹680", "25% off",
                "₹40", "₹100", "5", imagesList, wishList.contains("Nakshatra vol.28")))

        homeProductsList.addAll(list)
        if (homeProductsAdapter != null) {
            homeProductsAdapter!!.notifyDataSetChanged()
        }
    }


    /**
     * Swaps the activity's content container and puts the change on the back stack, so Back
     * returns here. commitAllowingStateLoss lets the commit go through after the state was saved,
     * e.g. when a broadcast arrives late, at the cost that it may be lost if the activity is
     * restored. With no fragment manager, when detached, nothing happens.
     */
    private fun replaceFragment(fragment: Fragment) {
        val fragmentManager = fragmentManager
        if (fragmentManager != null) {
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.fl_content, fragment, getString(R.string.action_fragment))
            transaction.addToBackStack(context!!.resources.getString(R.string.action_fragment))
            transaction.commitAllowingStateLoss()
        }
    }


    private fun initCategoryViews(categories: ArrayList<CategoryModel>) {

    }

    /**
     * Public entry that opens the category screen the same way as the broadcast.
     */
    fun categoryViewMoreClick() {
        replaceFragment(ProductCategoryFragment())
    }

    /**
     * Sends one request for pageNo and sets isLoading until a callback clears it. The first page
     * shows the progress bar and, in onResponse, clears the sections and product list before
     * rebuilding. Later pages only append products.
     */
    private fun getHomeData() {
        if (Utils.isNetworkAvailable(context)) {
            val service = RetrofitExtra.getRetroAuthInstance(sessionManager.getAuthToken()).create(RetrofitService::class.java)
            // A running refresh spinner is stopped at once, and for page 1 the progress bar is
            // shown instead while the request runs.
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh) != null && requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).isRefreshing) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).isRefreshing = false
            }
            if (requireView().findViewById<ProgressBar>(R.id.progress_bar) != null && pageNo == 1) {
                requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            }
            isLoading = true
            // The second argument differs between page 1 and later pages; only the page-1 response
            // is kept and used for the template sections.
            service.getHomeData(pageNo, if (pageNo == 1) 1 else 0).enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Utils.printLog("Home", "getHomeData: onFailure")
                    isLoading = false
                    // The failed page is asked for again at the next scroll to the bottom.
                    if (pageNo > 1) pageNo--
                    if (view == null) return
                    // Reached only while a view exists, since requireView below throws otherwise.
                    t.printStackTrace()
                    if (requireView().findViewById<ProgressBar>(R.id.progress_bar) != null) {
                        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    }
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Utils.printLog("Home", "getHomeData: onResponse")
                    isLoading = false
                    // Left before the answer came: the view made on return shows the kept first
                    // page and list, and a later page is asked for again.
                    if (view == null) {
                        if (pageNo > 1) pageNo--
                        return
                    }
                    // Clearing here, on the answer and not on the request, keeps the old sections
                    // on screen while a refresh is under way and stops them from being duplicated.
                    if (pageNo == 1) {
                        llDynamicView.removeAllViews()
                        homeProductsList = ArrayList()
                    }
                    if (response.body() != null) {
                        // The Gson body is turned into text and parsed again with org.json, which
                        // the section builders work on; a "response_data" that is not an object is
                        // ignored.
                        val jsonObject = JSONObject(response.body().toString())
                        if (Utils.contains(jsonObject, "response_data")) {
                            val responseDataObj = jsonObject.get("response_data")
                            if (responseDataObj is JSONObject) {
                                // Only the first page carries the sections, so it is the one kept.
                                if (pageNo == 1) responseData = responseDataObj
                                setHomeScreenDetails(responseDataObj, true)
                            }
                        }

                    } else if (response.errorBody() != null) {
                        // An error body is shown as a dialog, and a later page is lowered so that
                        // it is asked for again.
                        val error = response.errorBody()
                        val jsonError = error?.string()
                        Utils.showErrorDialog(context, Utils.checkErrorMessage(jsonError))
                        if (pageNo > 1) pageNo--
                    }
                    // The progress bar is hidden on every answer that gets this far, including one
                    // without "response_data".
                    if (requireView().findViewById<ProgressBar>(R.id.progress_bar) != null) {
                        requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    }
                }

            })

        } else {
            if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh) != null && requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).isRefreshing) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).isRefreshing = false
            }
            // Without a network no request is made, and pageNo goes back so that the page is
            // asked for again.
            if (pageNo > 1) pageNo--
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    /**
     * isProductListFromObject is true for a fresh response and false for a replay of the kept
     * first page. On replay the kept product list is shown again if it holds items; otherwise, and
     * for every fresh response, products are read from the data's "productList".
     */
    private fun setHomeScreenDetails(data: JSONObject, isProductListFromObject: Boolean) {
        // Template sections are built for page 1 and when the kept first page is replayed on a new
        // view, and later pages just append products. Sections are added in array order, so the
        // template's order is the on-screen order.
        if (pageNo == 1 || !isProductListFromObject) {
            if (Utils.contains(data, "getAppTemplate")) {
                when (val template = data.get("getAppTemplate")) {
                    is JSONArray -> {
                        isHomePageData = true
                        val templateArray = template
                        val count = templateArray.length()
                        for (i in 0 until count) {
                            val innerObj = templateArray.getJSONObject(i)
                            if (Utils.contains(innerObj, "section_type")) {
                                val type = innerObj.getInt("section_type")
                                // Type 1 reads banners from the top-level "getAppBanner", while
                                // types 2 to 5 read "appbannerdetails" from their own template
                                // entry; other types and entries without "section_type" add
                                // nothing. For example [{section_type:3},{section_type:1}] yields
                                // the right-side image section and then the banners.
                                if (type == 1) {
                                    setBanners(data)
                                } else if (type == 2 || type == 3 || type == 4 || type == 5) {
                                    setCategoriesView(innerObj, type)
                                }
                            }
                        }
                    }
                }
            }
        }

        // Replay path: a new adapter is built on the kept list, and the product view is removed
        // before it is added so that it is never added twice to llDynamicView. A replay with an
        // empty kept list falls to the else branch and appends the cached first page's products.
        if (!isProductListFromObject && homeProductsList.size > 0) {
            llDynamicView.removeView(productListView)
            homeProductsAdapter = HomePageProductListAdapter(activity!!, homeProductsList, this)
            rvHomeProductListView.adapter = homeProductsAdapter
            llDynamicView.addView(productListView)
        } else {
            if (Utils.contains(data, "productList")) {
                when (val homeProducts = data.get("productList")) {
                    is JSONObject -> {
                        setHomeProductList(homeProducts)
                    }
                }
            }
        }
    }

    /**
     * Banners are parsed with Gson. A parse error is logged and the section is skipped, and
     * bannersList is replaced only when at least one banner came back.
     */
    private fun setBanners(data: JSONObject) {
        if (Utils.contains(data, "getAppBanner")) {
            when (val bannersObj = data.get("getAppBanner")) {
                is JSONArray -> {
                    try {
                        val banners = ArrayList<BannerModel>()
                        banners.addAll(Gson().fromJson(bannersObj.toString(), object : TypeToken<ArrayList<BannerModel>>() {}.type))
                        if (banners.size > 0) {
                            bannersList = ArrayList()
                            bannersList.addAll(banners)
                            initBannerViews(banners)
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Parses the entry's "appbannerdetails" into categories and keeps a copy in the list for that
     * section type. Types 3, 4 and 5 append the matching DynamicViews section in template order,
     * and an empty array or a parse error adds nothing.
     */
    private fun setCategoriesView(data: JSONObject, type: Int) {
        if (Utils.contains(data, "appbannerdetails")) {
            when (val categoriesObj = data.get("appbannerdetails")) {
                is JSONArray -> {
                    try {
                        val categories = ArrayList<CategoryModel>()
                        categories.addAll(Gson().fromJson(categoriesObj.toString(), object : TypeToken<ArrayList<CategoryModel>>() {}.type))
                        if (categories.size > 0) {
                            when (type) {
                                2 -> {
                                    categoriesList = ArrayList()
                                    categoriesList.addAll(categories)
                                    initCategoryViews(categories)
                                }
                                3 -> {
                                    rightSideImageViewList = ArrayList()
                                    rightSideImageViewList.addAll(categories)
                                    llDynamicView.addView(dynamicViews.rightSideFullImageSection(activity!!, categories))
                                }
                                4 -> {
                                    twoImageViewList = ArrayList()
                                    twoImageViewList.addAll(categories)
                                    llDynamicView.addView(dynamicViews.twoSideImageSection(activity!!, categories))
                                }
                                5 -> {
                                    fullImageViewList = ArrayList()
                                    fullImageViewList.addAll(categories)
                                    llDynamicView.addView(dynamicViews.singleImageSection(activity!!, categories))
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }
        }
    }

    /**
     * Updates totalItemCount and totalPage from the response, then appends the "data" array to
     * homeProductsList. For example a total of 45 at 15 per page gives sizes 15, 30 and 45, after
     * which the scroll listener stops requesting.
     */
    private fun setHomeProductList(data: JSONObject) {
        if (Utils.contains(data, "data")) {
            if (Utils.contains(data, "total")) {
                totalItemCount = data.getInt("total")
            }
            if (Utils.contains(data, "last_page")) {
                totalPage = data.getInt("last_page")
            }
            val bannersObj = data.get("data")
            if (bannersObj is JSONArray) {
                try {
                    val products = ArrayList<HomePageProductListModel>()
                    products.addAll(Gson().fromJson(bannersObj.toString(), object : TypeToken<ArrayList<HomePageProductListModel>>() {}.type))
                    if (products.size > 0) {
                        val previousSize = homeProductsList.size
                        val nowSize = products.size
                        homeProductsList.addAll(products)
                        // Page 1 gets a new adapter and re-adds the list view at the end of the
                        // sections; a later page only notifies the existing adapter, or builds one
                        // the same way if none exists yet.
                        if (pageNo == 1) {
                            llDynamicView.removeView(productListView)
                            homeProductsAdapter = HomePageProductListAdapter(activity!!, homeProductsList, this)
                            rvHomeProductListView.adapter = homeProductsAdapter
                            llDynamicView.addView(productListView)
                        } else {
                            if (homeProductsAdapter != null)
                                homeProductsAdapter!!.notifyDataSetChanged()
                            else {
                                llDynamicView.removeView(productListView)
                                homeProductsAdapter = HomePageProductListAdapter(activity!!, homeProductsList, this)
                                rvHomeProductListView.adapter = homeProductsAdapter
                                llDynamicView.addView(productListView)
                            }

                        }

                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }


    /**
     * Puts the shared toolbar and bottom bar back to their default state for the next screen. The
     * receiver is unregistered so that broadcasts arriving while the fragment is not resumed do
     * not replace fragments.
     */
    override fun onPause() {
        super.onPause()
        ivAppLogo.visibility = View.VISIBLE
        llSearchToolBar.visibility = View.GONE
        relBottomBar.visibility = View.VISIBLE
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(viewMoreClickBroadCastReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(viewMoreClickBroadCastReceiver)
    }

    /**
     * Opens the product detail screen with the whole model serialized to JSON by Gson, the product
     * name, and this fragment's own Fragment.getId() under "category_id". fragmentManager!! throws
     * if the fragment is detached when a product is tapped.
     */
    override fun onHomeProductSelect(pos: Int, model: HomePageProductListModel) {
        val bundle: Bundle = Bundle()
        bundle.putInt("category_id", this.id)
        bundle.putString("product_name", model.productName)
        bundle.putString("product_detail", Gson().toJson(model))

        val productCatalogFragment = ProductDescriptionCatalogFragment()
        productCatalogFragment.arguments = bundle
        val fragmentManager = fragmentManager!!
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.fl_content, productCatalogFragment, getString(R.string.action_fragment))
        transaction.addToBackStack(context!!.resources.getString(R.string.action_fragment))
        transaction.commitAllowingStateLoss()
    }

}
