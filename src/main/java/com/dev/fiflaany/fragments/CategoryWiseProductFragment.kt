/*
 * Shows a paged, sortable and filterable list of products for one category or search term, and
 * lets the user download or share a product's images and details. getCategoryWiseProducts sends
 * pageNo, categoryId, sortParams, filterParams and filterType to the category or search endpoint,
 * and the response goes through setCategoryProducts and setProductList into productList and its
 * adapter. The scroll, sort, filter and search handlers reset or advance pageNo before calling it.
 * Sharing runs executeShareCode, then shareAndDownloadImages, which counts cached images and
 * queues LongThread downloads for the rest; handleMessage counts each finished download and
 * shareImages acts once totalImageCount reaches the image count. A local broadcast keeps wish-list
 * state in productList current, and onResume moves the share progress popup along when the user
 * returns from the target app.
 */
package com.dev.fiflaany.fragments

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.ManufactureApplication
import com.dev.fiflaany.R
import com.dev.fiflaany.activities.FiltersScreen
import com.dev.fiflaany.activities.MainActivity
import com.dev.fiflaany.activities.ProductDetailsActivity
import com.dev.fiflaany.adapters.CategoryWiseProductListAdapter
import com.dev.fiflaany.extra.DialogLoader
import com.dev.fiflaany.models.FilterParentModel
import com.dev.fiflaany.models.HomePageProductListModel
import com.dev.fiflaany.retrofit.RetrofitExtra
import com.dev.fiflaany.retrofit.RetrofitService
import com.dev.fiflaany.utils.SessionManager
import com.dev.fiflaany.utils.Utils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream
import java.net.URL
import java.net.URLConnection
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves as the adapter's listener (onProductSelect, downloadImages) and as the Handler.Callback
 * that receives LongThread completions through handleMessage on the main thread.
 */
class CategoryWiseProductFragment : Fragment(), CategoryWiseProductListAdapter.OnProductSelectListener,
    Handler.Callback {

    private lateinit var categoryWiseProductView: View
    /**
     * Attribute groups parsed from an unfiltered first page. Tapping the filter row hands them to
     * FiltersScreen through ManufactureApplication.filterAttributesList.
     */
    private var filterAttributesList: ArrayList<FilterParentModel> = ArrayList()
    private lateinit var recCategoryWiseProductView: RecyclerView
    /**
     * Backing list given to the adapter. A page-1 response replaces it with a new list, and later
     * pages append to it in place, so only page 1 needs a new adapter.
     */
    private var productList: ArrayList<HomePageProductListModel> = ArrayList()
    private lateinit var llSort: LinearLayout
    private lateinit var llFilter: LinearLayout
    private lateinit var sessionManager: SessionManager
    internal lateinit var context: Context
    /**
     * Category sent with every request. It comes from the "category_id" argument and stays 0 when
     * there are no arguments.
     */
    private var categoryId: Int = 0
    /**
     * Holds the last "response_data" object that either response callback received.
     */
    var responseData: JSONObject? = null
    private var categoryWiseProductListAdapter: CategoryWiseProductListAdapter? = null
    private lateinit var linearLayoutManager: LinearLayoutManager
    var llSortingView: LinearLayout? = null
    var isSortingVisible = false
    /**
     * Next page to request, counted from 1. Sort, filter and search reset it to 1, and the scroll
     * listener increments it.
     */
    var pageNo = 1
    /**
     * Set from "last_page" in setProductList.
     */
    var totalPage = 0
    /**
     * Server's "total" product count. The scroll listener compares it with productList.size to
     * decide whether another page exists, and sort and filter changes zero it before refetching.
     */
    var totalItemCount = 0
    private lateinit var tvFilterCount: TextView
    private lateinit var tvFilterTitle: TextView
    /**
     * Sent with every request. It starts at 1 and both response callbacks set it to 2, so only
     * requests sent before the first response arrives carry 1.
     */
    var filterType = 1
    /**
     * Highest last-visible position that has already started a page load. Page-1 responses reset
     * it to 0, so a new list can trigger loads from the start again.
     */
    var lastPos = 0
    private lateinit var txToolBar: TextView
    private var categoryName = ""
    private lateinit var tvCount: TextView
    private lateinit var ivAppLogo: ImageView
    /**
     * Filter string returned by FiltersScreen as "filter_data". An empty value means no filter,
     * and only then does setCategoryProducts rebuild filterAttributesList.
     */
    private var filterParams = ""
    /**
     * Current sort key, one of date_desc, price_asc, price_desc or rating_desc. The default
     * matches the "latest" option.
     */
    private var sortParams = "date_desc"
    private lateinit var ivSearch: ImageView
    private lateinit var llSearchToolBar: LinearLayout
    private lateinit var edToolBarSearch: EditText
    private lateinit var relBottomBar: RelativeLayout
    /**
     * Selects the search endpoint and the search-text title. It is set from the arguments or by
     * the toolbar search action.
     */
    private var isFromSearch = false
    /**
     * Number of images ready for the share in progress. Cached files are counted in
     * shareAndDownloadImages and downloads in handleMessage, and shareImages sets it back to 0
     * after it acts.
     */
    var totalImageCount = 0
    /**
     * Share type of the request in progress ("whatsapp", "download", "others" or "facebook").
     * LongThread reads it to pick a folder and shareImages reads it to pick an action.
     */
    private var type: String = ""
    var productName = ""
    /**
     * HTML text of the product details, built in shareAndDownloadImages and copied to the
     * clipboard by shareImages for some types.
     */
    var description = ""
    /**
     * Passed unchanged to ProductDetailsActivity as the "webId" extra.
     */
    private var webId = ""
    private lateinit var dialogLoader: DialogLoader
    /**
     * Content URIs of the images to share. Both the main thread and executor threads add to it, so
     * every add locks on the list; each share starts with a new list.
     */
    private var imageUriArray: ArrayList<Uri> = ArrayList()
    /**
     * True between launching the share intent in shareImages and the description step that
     * onResume schedules.
     */
    var isWhatsAppShare: Boolean = false
    /**
     * Recreated by every showWhatsAppSharingPopup call. Callers check isInitialized because it
     * stays unset until the first share.
     */
    lateinit var whatsAppShareDialog: AppCompatDialog
    private lateinit var tvWhatsAppShareTitle: TextView
    private lateinit var llSharingImages: LinearLayout
    private lateinit var llSharedImages: LinearLayout
    lateinit var llSharingDescription: LinearLayout
    lateinit var llSharedDescription: LinearLayout
    /**
     * Package the image intent targets. When it is empty, shareImages picks one itself.
     */
    var whatsAppPkg = ""
    private var searchText = ""
    private val TAG = "CategoryWiseProduct"
    /**
     * Prefix for prices in the shared description. It stays empty when CURRENCY_ID matches neither
     * currency string.
     */
    var currencySymbols = ""
    var NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors()
    /**
     * Fixed pool of twice the core count, so 4 cores give 8 threads. Core and maximum sizes are
     * equal, so the pool never grows beyond that, and further LongThread tasks wait in the
     * unbounded queue.
     */
    var executor = ThreadPoolExecutor(
        NUMBER_OF_CORES * 2,
        NUMBER_OF_CORES * 2,
        60L, TimeUnit.SECONDS,
        LinkedBlockingQueue<Runnable>()
    )
    /**
     * Permissions that requestpermission asks for under the request code `request`.
     */
    private val permit = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )
    private val request = 1234
    /**
     * Request code for FiltersScreen, checked in onActivityResult.
     */
    private var FILTER_DATA = 1234

    /**
     * Handles "addRemoveWishList" broadcasts carrying product_id and wishlist. Wish-list state is
     * kept in deleted_at: an empty string means active, and a "yyyy-MM-dd HH:mm:ss" timestamp
     * means removed. For example, product 42 with wishlist false gets deleted_at set to the
     * current time. The loop stops at the first match, ids of 0 or less are ignored, and a
     * broadcast without extras throws at the !! calls.
     */
    private val addRemoveWishListReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                val productId = intent.extras!!.getInt("product_id")
                val isWishList = intent.extras!!.getBoolean("wishlist")
                var isUpdate = false
                if (productList != null && productList.isNotEmpty() && productId > 0) {
                    for (i in 0 until productList.size) {
                        if (productList.get(i).id == productId) {
                            if (productList.get(i).wishList != null) {
                                if (isWishList) {
                                    productList.get(i).wishList!!.deleted_at = ""
                                } else {
                                    productList.get(i).wishList!!.deleted_at =
                                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
                                }
                            } else {
                                // The product has no wish-list object yet, so one is created with
                                // the product id before its state is set, giving the adapter
                                // something to read.
                                val wishList: HomePageProductListModel.WishList = HomePageProductListModel.WishList()
                                wishList.productId = productId
                                productList.get(i).wishList = wishList
                                if (isWishList) {
                                    wishList.deleted_at = ""
                                } else {
                                    wishList.deleted_at =
                                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
                                }
                            }
                            isUpdate = true
                            break
                        }
                    }
                }

                // Refreshes only after a product matched. If no adapter exists yet, one is
                // created, but only while an activity is attached, because requireActivity would
                // throw otherwise.
                if (isUpdate) {
                    if (categoryWiseProductListAdapter != null) {
                        categoryWiseProductListAdapter!!.notifyDataSetChanged()
                    } else {
                        if (activity != null) {
                            categoryWiseProductListAdapter = CategoryWiseProductListAdapter(
                                requireActivity(),
                                productList,
                                this@CategoryWiseProductFragment
                            )
                            recCategoryWiseProductView.adapter = categoryWiseProductListAdapter
                        }
                    }
                }
            }
        }
    }

    /**
     * Registers the receiver here and unregisters it in onDestroy, so wish-list changes are still
     * applied to productList while the view is destroyed and recreated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = requireActivity()
        sessionManager = SessionManager.getInstance(context)!!
        dialogLoader = DialogLoader(requireActivity())
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
            addRemoveWishListReceiver, IntentFilter("addRemoveWishList")
        )
    }

    override fun onResume() {
        super.onResume()
        // Cart badge from the "CART_COUNT" session value. A count of 0 hides it.
        if (sessionManager.getInt("CART_COUNT") != 0) {
            tvCount.visibility = View.VISIBLE
            tvCount.text = sessionManager.getInt("CART_COUNT").toString()
        } else {
            tvCount.visibility = View.GONE
        }
        // These toolbar views belong to the host activity and other screens change them, so every
        // resume puts this screen's layout back, with the title set, the search bar hidden and the
        // bottom bar hidden.
        txToolBar.visibility = View.VISIBLE
        ivAppLogo.visibility = View.GONE
        ivSearch.visibility = View.VISIBLE
        relBottomBar.visibility = View.GONE
        llSearchToolBar.visibility = View.GONE
        if (!TextUtils.isEmpty(categoryName)) {
            txToolBar.text = categoryName
        }

        // Coming back from the share app: the popup shows images as shared and the description as
        // still sharing. After one second CategoryWiseProductFragmentWhatsAppShareRunnable sends the description
        // to the same WhatsApp and clears the flag.
        if (isWhatsAppShare) {
            // Reuses the popup if it is still on screen. Otherwise a new one is built
            // (showWhatsAppSharingPopup also rebinds the row views), and the rows are then
            // switched to the images-done, description-pending state.
            if (::whatsAppShareDialog.isInitialized) {
                tvWhatsAppShareTitle.text = resources.getString(R.string.sharing_description_)
                if (whatsAppShareDialog.isShowing) {
                    llSharingImages.visibility = View.GONE
                    llSharedImages.visibility = View.VISIBLE
                    llSharingDescription.visibility = View.VISIBLE
                    llSharedDescription.visibility = View.GONE
                } else {
                    showWhatsAppSharingPopup()
                    llSharingImages.visibility = View.GONE
                    llSharedImages.visibility = View.VISIBLE
                    llSharingDescription.visibility = View.VISIBLE
                    llSharedDescription.visibility = View.GONE
                }
            } else {
                showWhatsAppSharingPopup()
                llSharingImages.visibility = View.GONE
                llSharedImages.visibility = View.VISIBLE
                llSharingDescription.visibility = View.VISIBLE
                llSharedDescription.visibility = View.GONE
            }

            Handler(Looper.getMainLooper()).postDelayed(CategoryWiseProductFragmentWhatsAppShareRunnable(this), 1000)
        } else {
            // Not in a share: a popup still showing, for example after returning from the
            // description step, is closed one second later.
            if (::whatsAppShareDialog.isInitialized) {
                if (whatsAppShareDialog.isShowing) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        whatsAppShareDialog.dismiss()
                    }, 1000)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Hides the sort sheet so it is closed when the screen comes back.
        if (llSortingView != null) {
            llSortingView!!.visibility = View.GONE
        }
    }

    /**
     * Toolbar views are looked up in the activity, not in this layout, so this fragment shares
     * them with MainActivity and must restore them in onResume and onDestroy.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        categoryWiseProductView = inflater.inflate(R.layout.fragment_category_wise_product, container, false)
        // Under MainActivity, uses its static drawer toggle and back arrow to show back navigation
        // in place of the drawer icon.
        if (activity is MainActivity) {
            MainActivity.drawerToggle.isDrawerIndicatorEnabled = false
            MainActivity.ivToolBarBack.visibility = View.VISIBLE
        }
        txToolBar = requireActivity().findViewById(R.id.tx_tool_bar)
        tvCount = requireActivity().findViewById(R.id.tv_count)
        ivAppLogo = requireActivity().findViewById(R.id.iv_app_logo)
        ivSearch = requireActivity().findViewById(R.id.iv_search)
        llSearchToolBar = requireActivity().findViewById(R.id.ll_search_toolbar)
        edToolBarSearch = requireActivity().findViewById(R.id.ed_tool_bar_search)
        relBottomBar = requireActivity().findViewById(R.id.rel_bottom_bar)
        // Reads category_id, category_name, isFromSearch and searchText from the arguments. The
        // title is set right away and replaced later by setCategoryProducts.
        if (arguments != null) {
            categoryId = requireArguments().getInt("category_id")
            categoryName = requireArguments().getString("category_name", "")
            isFromSearch = arguments?.getBoolean("isFromSearch", false) ?: false
            searchText = arguments?.getString("searchText").toString()
            txToolBar.text = categoryName
        }
        llSort = categoryWiseProductView.findViewById(R.id.ll_sort)
        llFilter = categoryWiseProductView.findViewById(R.id.ll_filter)
        llSortingView = categoryWiseProductView.findViewById(R.id.ll_sorting)
        tvFilterCount = categoryWiseProductView.findViewById(R.id.tv_filter_count)
        tvFilterTitle = categoryWiseProductView.findViewById(R.id.tv_filter_titles)
        recCategoryWiseProductView = categoryWiseProductView.findViewById(R.id.rec_product_list_view)
        return categoryWiseProductView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Maps the session CURRENCY_ID onto a symbol by comparing it with two string resources.
        // Any other id leaves currencySymbols empty.
        if (SessionManager.getInstance(context)!!.getString("CURRENCY_ID") == context.getString(R.string.text_fa_fa_usd)) {
            currencySymbols = "$"
        } else if (SessionManager.getInstance(context)!!
                .getString("CURRENCY_ID") == context.getString(R.string.text_fa_fa_rupees)
        ) {
            currencySymbols = "₹"
        }

        llSearchToolBar.visibility = View.GONE

        // Publishes the current attribute groups through the application-wide field before
        // FiltersScreen starts; the result returns to onActivityResult under FILTER_DATA.
        llFilter.setOnClickListener {
            ManufactureApplication.filterAttributesList = ArrayList()
            ManufactureApplication.filterAttributesList = filterAttributesList
            val filtersIntent = Intent(context, FiltersScreen::class.java)
            startActivityForResult(filtersIntent, FILTER_DATA)
        }

        // Shows the sort sheet. The sheet rows and radios in initSortingClickListener and
        // initRadioClickListener hide it again.
        llSort.setOnClickListener {
            isSortingVisible = true
            llSortingView!!.visibility = View.VISIBLE
        }

        // Swaps the title and search icon for the editable search field in the shared toolbar.
        ivSearch.setOnClickListener {
            llSearchToolBar.visibility = View.VISIBLE
            txToolBar.visibility = View.GONE
            ivSearch.visibility = View.GONE

            edToolBarSearch.isFocusable = true
            edToolBarSearch.isFocusableInTouchMode = true
            edToolBarSearch.isCursorVisible = true
            edToolBarSearch.isClickable = true
        }

        edToolBarSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, actionKey: KeyEvent?): Boolean {
                // The search key switches to the search endpoint from page 1 with the typed text.
                // The field is cleared after the request is sent, because searchText already holds
                // the text. Any other editor action is also reported as handled.
                return if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    isFromSearch = true
                    pageNo = 1

                    searchText = edToolBarSearch.text.toString()
                    getCategoryWiseProducts()

                    llSearchToolBar.visibility = View.GONE
                    txToolBar.visibility = View.VISIBLE
                    edToolBarSearch.text.clear()
                    true
                } else {
                    true
                }
            }
        })

        initSortingClickListener()
        initRadioClickListener()
        linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recCategoryWiseProductView.layoutManager = linearLayoutManager
        // Loads the next page near the end of the list. Example: with 20 products, when position
        // 18 becomes the last completely visible item and 18 is greater than lastPos, lastPos
        // becomes 18; if totalItemCount is 45, pageNo goes from 1 to 2 and page 2 is requested.
        // While 18 stays visible, lastPos blocks repeat requests.
        recCategoryWiseProductView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val pastVisibleItems: Int = linearLayoutManager.findLastCompletelyVisibleItemPosition()
                if (pastVisibleItems != -1) {
                    if (productList != null && productList!!.size > 0) {
                        if (pastVisibleItems == productList!!.size - 2 && pastVisibleItems > lastPos) {
                            lastPos = pastVisibleItems
                            if (totalItemCount > productList!!.size) {
                                pageNo += 1
                                getCategoryWiseProducts()
                            }
                        }
                    }
                }
            }
        })

        // When the view is recreated with products already loaded, for example on returning from
        // the back stack, the list is shown again without a request. Otherwise the first page is
        // fetched.
        if (productList.size > 0) {
            categoryWiseProductListAdapter =
                CategoryWiseProductListAdapter(context, productList, this@CategoryWiseProductFragment)
            recCategoryWiseProductView.adapter = categoryWiseProductListAdapter
        } else {
            getCategoryWiseProducts()
        }
    }

    /**
     * The backdrop and the close icon only hide the sort sheet. Each sort row sets its sortParams
     * key, checks its radio, colours its label, hides the sheet and refetches from page 1 with
     * totalItemCount at 0.
     */
    private fun initSortingClickListener() {

        categoryWiseProductView.findViewById<View>(R.id.view_sorting).setOnClickListener {
            isSortingVisible = false
            llSortingView!!.visibility = View.GONE
        }

        categoryWiseProductView.findViewById<ImageView>(R.id.iv_close_sorting).setOnClickListener {
            isSortingVisible = false
            llSortingView!!.visibility = View.GONE
        }

        categoryWiseProductView.findViewById<LinearLayout>(R.id.ll_latest).setOnClickListener {
            resetSortViews()
            sortParams = "date_desc"
            categoryWiseProductView.findViewById<RadioButton>(R.id.rb_latest).isChecked = true
            categoryWiseProductView.findViewById<TextView>(R.id.tv_latest)
                .setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
            isSortingVisible = false
            llSortingView!!.visibility = View.GONE

            pageNo = 1
            totalItemCount = 0
            getCategoryWiseProducts()
        }

        categoryWiseProductView.findViewById<LinearLayout>(R.id.ll_low_high).setOnClickListener {
            resetSortViews()
            sortParams = "price_asc"
            categoryWiseProductView.findViewById<RadioButton>(R.id.rb_low_high).isChecked = true
            categoryWiseProductView.findViewById<TextView>(R.id.tv_low_high)
                .setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
            isSortingVisible = false
            llSortingView!!.visibility = View.GONE

            pageNo = 1
            totalItemCount = 0
            getCategoryWiseProducts()
        }

        categoryWiseProductView.findViewById<LinearLayout>(R.id.ll_high_low).setOnClickListener {
            resetSortViews()
            sortParams = "price_desc"
            categoryWiseProductView.findViewById<RadioButton>(R.id.rb_high_low).isChecked = true
            categoryWiseProductView.findViewById<TextView>(R.id.tv_high_low)
                .setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
            isSortingVisible = false
            llSortingView!!.visibility = View.GONE

            pageNo = 1
            totalItemCount = 0
            getCategoryWiseProducts()
        }

        categoryWiseProductView.findViewById<LinearLayout>(R.id.ll_popular).setOnClickListener {
            resetSortViews()
            sortParams = "rating_desc"
            categoryWiseProductView.findViewById<RadioButton>(R.id.rb_popular).isChecked = true
            categoryWiseProductView.findViewById<TextView>(R.id.tv_popular)
                .setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
            isSortingVisible = false
            llSortingView!!.visibility = View.GONE

            pageNo = 1
            totalItemCount = 0
            getCategoryWiseProducts()
        }
    }

    /**
     * Unchecks all four radios and sets every label back to black, so that only the option chosen
     * next appears selected.
     */
    private fun resetSortViews() {
        categoryWiseProductView.findViewById<RadioButton>(R.id.rb_latest).isChecked = false
        categoryWiseProductView.findViewById<RadioButton>(R.id.rb_low_high).isChecked = false
        categoryWiseProductView.findViewById<RadioButton>(R.id.rb_high_low).isChecked = false
        categoryWiseProductView.findViewById<RadioButton>(R.id.rb_popular).isChecked = false

        categoryWiseProductView.findViewById<TextView>(R.id.tv_latest)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
        categoryWiseProductView.findViewById<TextView>(R.id.tv_low_high)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
        categoryWiseProductView.findViewById<TextView>(R.id.tv_high_low)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
        categoryWiseProductView.findViewById<TextView>(R.id.tv_popular)
            .setTextColor(ContextCompat.getColor(requireActivity(), R.color.black))
    }

    /**
     * Handles taps on the radios themselves the same way as the rows. Each listener acts only when
     * its radio becomes checked (b true), so the unchecks from resetSortViews do nothing.
     */
    private fun initRadioClickListener() {
        categoryWiseProductView.findViewById<RadioButton>(R.id.rb_latest).setOnCheckedChangeListener { _, b ->
            if (b) {
                resetSortViews()
                sortParams = "date_desc"
                categoryWiseProductView.findViewById<RadioButton>(R.id.rb_latest).isChecked = true
                categoryWiseProductView.findViewById<TextView>(R.id.tv_latest)
                    .setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
                Log.e(TAG, "initRadioClickListener: rb_latest")
                isSortingVisible = false
                llSortingView!!.visibility = View.GONE

                pageNo = 1
                totalItemCount = 0
                getCategoryWiseProducts()
            }
        }

        categoryWiseProductView.findViewById<RadioButton>(R.id.rb_low_high).setOnCheckedChangeListener { _, b ->
            if (b) {
                resetSortViews()
                sortParams = "price_asc"
                categoryWiseProductView.findViewById<RadioButton>(R.id.rb_low_high).isChecked = true
                categoryWiseProductView.findViewById<TextView>(R.id.tv_low_high)
                    .setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
                Log.e(TAG, "initRadioClickListener: rb_low_high")
                isSortingVisible = false
                llSortingView!!.visibility = View.GONE

                pageNo = 1
                totalItemCount = 0
                getCategoryWiseProducts()
            }
        }

        categoryWiseProductView.findViewById<RadioButton>(R.id.rb_high_low).setOnCheckedChangeListener { _, b ->
            if (b) {
                resetSortViews()
                sortParams = "price_desc"
                categoryWiseProductView.findViewById<RadioButton>(R.id.rb_high_low).isChecked = true
                categoryWiseProductView.findViewById<TextView>(R.id.tv_high_low)
                    .setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
                Log.e(TAG, "initRadioClickListener: rb_high_low")
                isSortingVisible = false
                llSortingView!!.visibility = View.GONE

                pageNo = 1
                totalItemCount = 0
                getCategoryWiseProducts()
            }
        }

        categoryWiseProductView.findViewById<RadioButton>(R.id.rb_popular).setOnCheckedChangeListener { _, b ->
            if (b) {
                resetSortViews()
                sortParams = "rating_desc"
                categoryWiseProductView.findViewById<RadioButton>(R.id.rb_popular).isChecked = true
                categoryWiseProductView.findViewById<TextView>(R.id.tv_popular)
                    .setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
                Log.e(TAG, "initRadioClickListener: rb_popular")
                isSortingVisible = false
                llSortingView!!.visibility = View.GONE

                pageNo = 1
                totalItemCount = 0
                getCategoryWiseProducts()
            }
        }
    }

    /**
     * Builds the service with the session auth token. Page 1 shows the full-screen progress bar
     * and later pages show the load-more footer; every findViewById is null-checked. With no
     * network it only shows a toast, so no request is sent and no indicator changes.
     */
    private fun getCategoryWiseProducts() {
        if (Utils.isNetworkAvailable(context)) {
            val retrofitService =
                RetrofitExtra.getRetroAuthInstance(sessionManager.getAuthToken()).create(RetrofitService::class.java)

            if (categoryWiseProductView.findViewById<ProgressBar?>(R.id.progress_bar) != null && pageNo == 1) {
                categoryWiseProductView.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
            }
            if (categoryWiseProductView.findViewById<LinearLayout?>(R.id.ll_load_more) != null && pageNo > 1) {
                categoryWiseProductView.findViewById<LinearLayout>(R.id.ll_load_more).visibility = View.VISIBLE
            }

            Log.e(TAG, "getCategoryWiseProducts: Sort Param : $sortParams : Filter Params : $filterParams")

            // The search endpoint also receives searchText, and its last integer argument is 1;
            // the category endpoint below passes 0 and no text.
            if (isFromSearch == true) {
                val call = retrofitService.getSearchWiseProduct(
                    pageNo,
                    categoryId,
                    sortParams,
                    filterParams,
                    filterType,
                    1,
                    searchText
                )
                // Retrofit delivers these callbacks on the main thread, so views are updated
                // directly. On failure the indicators are hidden and productList is left as it
                // was.
                call.enqueue(object : Callback<JsonObject> {
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Utils.printLog("ProductCategory", "getCategoryWiseProducts: onFailure")
                        t.printStackTrace()
                        if (categoryWiseProductView.findViewById<ProgressBar?>(R.id.progress_bar) != null) {
                            categoryWiseProductView.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        }
                        if (categoryWiseProductView.findViewById<LinearLayout?>(R.id.ll_load_more) != null) {
                            categoryWiseProductView.findViewById<LinearLayout>(R.id.ll_load_more).visibility = View.GONE
                        }
                    }

                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        Utils.printLog("ProductCategory", "getCategoryWiseProducts: onResponse")
                        filterType = 2
                        // Page 1 replaces the list and resets lastPos before parsing, so a sort,
                        // filter or search result replaces the old rows instead of being appended
                        // to them.
                        if (pageNo == 1) {
                            productList = ArrayList()
                            lastPos = 0
                        }
                        if (response.body() != null) {
                            // Converts the Gson JsonObject into org.json so that Utils.contains
                            // and setCategoryProducts can read it.
                            val mainResponse = JSONObject(response.body().toString())
                            Log.e("ProductCategory", "onResponse: $mainResponse")
                            if (Utils.contains(mainResponse, "response_data")) {
                                val responseDataObject = mainResponse.get("response_data")
                                if (responseDataObject is JSONObject) {
                                    responseData = responseDataObject
                                    setCategoryProducts(responseDataObject, true)
                                }
                            } else {
                                // The response had no response_data. If no products are loaded for
                                // page 1, the empty-state text is shown in place of the list.
                                if (pageNo == 1 && productList!!.isEmpty()) {
                                    if (categoryWiseProductView.findViewById<TextView?>(R.id.tv_no_products) != null) {
                                        categoryWiseProductView.findViewById<TextView>(R.id.tv_no_products).visibility =
                                            View.VISIBLE
                                    }
                                    recCategoryWiseProductView.visibility = View.GONE
                                }
                            }
                        } else {
                            // A non-success response has no body, so the message from the error
                            // body is shown in a dialog.
                            if (response.errorBody() != null) {
                                val error = response.errorBody()?.string()
                                Utils.showErrorDialog(context, Utils.checkErrorMessage(error))
                            }
                        }
                        // Both indicators are hidden after every response, whatever its outcome.
                        if (categoryWiseProductView.findViewById<ProgressBar?>(R.id.progress_bar) != null) {
                            categoryWiseProductView.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        }
                        if (categoryWiseProductView.findViewById<LinearLayout?>(R.id.ll_load_more) != null) {
                            categoryWiseProductView.findViewById<LinearLayout>(R.id.ll_load_more).visibility = View.GONE
                        }
                    }

                })
            } else {
                // Category listing without search text. Its callbacks below handle responses in
                // the same way as the search ones.
                val call = retrofitService.getCategoryWiseProducts(
                    pageNo,
                    categoryId,
                    sortParams,
                    filterParams,
                    filterType,
                    0
                )
                call.enqueue(object : Callback<JsonObject> {
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        Utils.printLog("ProductCategory", "getCategoryWiseProducts: onFailure")
                        t.printStackTrace()
                        if (categoryWiseProductView.findViewById<ProgressBar?>(R.id.progress_bar) != null) {
                            categoryWiseProductView.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        }
                        if (categoryWiseProductView.findViewById<LinearLayout?>(R.id.ll_load_more) != null) {
                            categoryWiseProductView.findViewById<LinearLayout>(R.id.ll_load_more).visibility = View.GONE
                        }
                    }

                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        Utils.printLog("ProductCategory", "getCategoryWiseProducts: onResponse")
                        filterType = 2
                        if (pageNo == 1) {
                            productList = ArrayList()
                            lastPos = 0
                        }
                        if (response.body() != null) {
                            val mainResponse = JSONObject(response.body().toString())
                            Log.e("ProductCategory", "onResponse: $mainResponse")
                            if (Utils.contains(mainResponse, "response_data")) {
                                val responseDataObject = mainResponse.get("response_data")
                                if (responseDataObject is JSONObject) {
                                    responseData = responseDataObject
                                    setCategoryProducts(responseDataObject, true)
                                }
                            } else {
                                if (pageNo == 1 && productList!!.isEmpty()) {
                                    if (categoryWiseProductView.findViewById<TextView?>(R.id.tv_no_products) != null) {
                                        categoryWiseProductView.findViewById<TextView>(R.id.tv_no_products).visibility =
                                            View.VISIBLE
                                    }
                                    recCategoryWiseProductView.visibility = View.GONE
                                }
                            }
                        } else {
                            if (response.errorBody() != null) {
                                val error = response.errorBody()?.string()
                                Utils.showErrorDialog(context, Utils.checkErrorMessage(error))
                            }
                        }
                        if (categoryWiseProductView.findViewById<ProgressBar?>(R.id.progress_bar) != null) {
                            categoryWiseProductView.findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                        }
                        if (categoryWiseProductView.findViewById<LinearLayout?>(R.id.ll_load_more) != null) {
                            categoryWiseProductView.findViewById<LinearLayout>(R.id.ll_load_more).visibility = View.GONE
                        }
                    }

                })
            }
        } else {
            // Offline: only a toast is shown, and pageNo keeps whatever the caller set.
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    /**
     * Reads the title, the products and the filter attributes from one response_data object. The
     * categoryName block runs again after the search block, so when a response carries
     * categoryName that name ends up in the toolbar even for a search; the search text remains
     * only when categoryName is absent.
     */
    private fun setCategoryProducts(responseData: JSONObject, isProductListFromObject: Boolean) {
        if (Utils.contains(responseData, "categoryName")) {
            categoryName = responseData.getString("categoryName")
            txToolBar.text = categoryName
        }

        if (isFromSearch == true) {
            txToolBar.text = searchText
        }


        if (Utils.contains(responseData, "categoryName")) {
            categoryName = responseData.getString("categoryName")
            txToolBar.text = categoryName
        }

        // Both calls in getCategoryWiseProducts pass true, so they take the else branch. With
        // false, the list already in memory is bound again without parsing.
        if (!isProductListFromObject && productList.size > 0) {
            categoryWiseProductListAdapter =
                CategoryWiseProductListAdapter(context, productList, this@CategoryWiseProductFragment)
            recCategoryWiseProductView.adapter = categoryWiseProductListAdapter
        } else {
            if (Utils.contains(responseData, "productList")) {
                val productObject = responseData.get("productList")
                if (productObject is JSONObject) {
                    setProductList(productObject)
                }
            }
            // Page 1 gets a new adapter bound to the list that was just replaced. Later pages
            // appended to that same list, so notifying the existing adapter is enough.
            if (pageNo == 1) {
                categoryWiseProductListAdapter =
                    CategoryWiseProductListAdapter(context, productList, this@CategoryWiseProductFragment)
                recCategoryWiseProductView.adapter = categoryWiseProductListAdapter
            } else {
                if (categoryWiseProductListAdapter != null) {
                    categoryWiseProductListAdapter!!.notifyDataSetChanged()
                } else {
                    categoryWiseProductListAdapter =
                        CategoryWiseProductListAdapter(context, productList, this@CategoryWiseProductFragment)
                    recCategoryWiseProductView.adapter = categoryWiseProductListAdapter
                }
            }
        }

        // A first page with no products swaps the list for the empty-state text; any other
        // result shows the list again.
        if (pageNo == 1 && productList!!.isEmpty()) {
            if (categoryWiseProductView.findViewById<TextView?>(R.id.tv_no_products) != null) {
                categoryWiseProductView.findViewById<TextView>(R.id.tv_no_products).visibility = View.VISIBLE
            }
            recCategoryWiseProductView.visibility = View.GONE
        } else {
            categoryWiseProductView.findViewById<TextView>(R.id.tv_no_products).visibility = View.GONE
            recCategoryWiseProductView.visibility = View.VISIBLE
        }

        // Attributes are rebuilt only for an unfiltered page 1, so filtered responses leave the
        // option list as it was. Groups without children are dropped; for example, three groups
        // with child counts 4, 0 and null leave one group.
        if (pageNo == 1 && TextUtils.isEmpty(filterParams)) {
            if (Utils.contains(responseData, "attributes")) {
                val attributesObject = responseData.get("attributes")
                if (attributesObject is JSONArray) {
                    // isNull also returns true for an index past the end, so an empty array
                    // returns here too.
                    if (attributesObject.isNull(0)) {
                        return
                    }
                    val filterParentList = ArrayList<FilterParentModel>()
                    val type = object : TypeToken<ArrayList<FilterParentModel>>() {}.type
                    filterParentList.addAll(Gson().fromJson(attributesObject.toString(), type))
                    val filteredList = filterParentList.filter {
                        (it.filterChildList?.size ?: 0) > 0
                    }
                    filterAttributesList = ArrayList()
                    filterAttributesList.addAll(filteredList)
                }
            }
        }
    }

    /**
     * Updates totalItemCount and totalPage, then parses the "data" array with Gson and appends it
     * to productList. Nothing changes when "data" is missing, and a parse error is printed while
     * the list stays as it was.
     */
    private fun setProductList(productListObject: JSONObject) {
        if (Utils.contains(productListObject, "data")) {

            if (Utils.contains(productListObject, "total")) {
                totalItemCount = productListObject.getInt("total")
            }
            if (Utils.contains(productListObject, "last_page")) {
                totalPage = productListObject.getInt("last_page")
            }

            val dataArrayObject = productListObject.get("data")
            if (dataArrayObject is JSONArray) {
                try {
                    val productListData: ArrayList<HomePageProductListModel> = ArrayList()
                    val type = object : TypeToken<ArrayList<HomePageProductListModel>>() {}.type
                    productListData.addAll(Gson().fromJson(dataArrayObject.toString(), type))
                    if (productListData.size > 0) {
                        productList!!.addAll(productListData)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Puts the shared toolbar back into the categories state, clears the application-wide filter
     * list and unregisters the receiver added in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        ivAppLogo.visibility = View.GONE
        ivSearch.visibility = View.VISIBLE
        txToolBar.text = getString(R.string.categories)
        relBottomBar.visibility = View.VISIBLE
        llSearchToolBar.visibility = View.GONE

        ManufactureApplication.filterAttributesList = ArrayList()

        LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(addRemoveWishListReceiver)
    }

    /**
     * Opens the product screen with the whole model serialised by Gson as "product_detail", along
     * with the category and product ids.
     */
    override fun onProductSelect(pos: Int, model: HomePageProductListModel) {
        val catWiseProductIntent = Intent(requireActivity(), ProductDetailsActivity::class.java)
        catWiseProductIntent.putExtra("category_id", categoryId)
        catWiseProductIntent.putExtra("product_id", model.id)
        catWiseProductIntent.putExtra("product_name", model.productName)
        catWiseProductIntent.putExtra("webId", webId)
        catWiseProductIntent.putExtra("product_detail", Gson().toJson(model))
        startActivity(catWiseProductIntent)
    }

    /**
     * Adapter callback for a share or download tap. Without storage permission, this call only
     * requests the permissions, and the share starts on a later tap.
     */
    override fun downloadImages(type: String, position: Int, model: HomePageProductListModel) {
        if (!Utils.checkStoragePermissions(
                context
            )
        ) {
            requestpermission()
        } else {
            executeShareCode(model, position, type)
        }
    }

    /**
     * Resets the state of any previous share, including isWhatsAppShare. For "whatsapp": with both
     * packages installed the user picks one in a bottom sheet, with one installed it is chosen
     * directly, and with none a toast is shown. "download", "others" and "facebook" go straight to
     * shareAndDownloadImages, and any other type does nothing.
     */
    private fun executeShareCode(
        model: HomePageProductListModel,
        position: Int,
        type: String,
    ) {
        this.type = type
        isWhatsAppShare = false
        productName = ""
        description = ""
        whatsAppPkg = ""
        if (type.equals("whatsapp", true)) {
            if (Utils.isAppInstalledOrNot(requireActivity(), "com.whatsapp") &&
                Utils.isAppInstalledOrNot(requireActivity(), "com.whatsapp.w4b")
            ) {

                showWhatsAppShareBottomSheet(model)
            } else if (Utils.isAppInstalledOrNot(
                    requireActivity(),
                    "com.whatsapp"
                )
            ) {
                whatsAppPkg = "com.whatsapp"
                shareAndDownloadImages(model)
            } else if (Utils.isAppInstalledOrNot(requireActivity(), "com.whatsapp.w4b")) {
                whatsAppPkg = "com.whatsapp.w4b"
                shareAndDownloadImages(model)
            } else {
                Toast.makeText(
                    requireActivity(),
                    getString(R.string.whatsapp_not_installed),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (type.equals("download", true) ||
            type.equals("others", true) ||
            type.equals("facebook", true)
        ) {
            shareAndDownloadImages(model)
        }
    }

    /**
     * Casts context, which onCreate set to the host activity, and asks for all three permissions.
     * The result is delivered to the activity under `request`.
     */
    fun requestpermission() {
        ActivityCompat.requestPermissions(context as Activity, permit, request)
    }

    /**
     * Does nothing when the model is null or has no images. It builds the HTML description first
     * and then gathers one URI per image.
     */
    private fun shareAndDownloadImages(
        model: HomePageProductListModel?,
    ) {
        if (model != null && model.productImageList.size > 0) {
            imageUriArray = ArrayList()
            dialogLoader.showProgressDialog()

            totalImageCount = 0
            productName = model.productName
            description = "<b><font color=\"#000000\">Name</font> : </b> " + model.productName + "<br/>"
            description =
                description + "<b><font color=\"#000000\">Quantity</font> : </b>" + model.minimumOrderQty + "<br/>"

            // The per-piece rate uses changeOfferPrice when it is not empty and
            // productOriginalPrice otherwise. For example, with "₹" and an offer of 450 the line
            // reads "Per piece Rate : ₹450".
            if (model.changeOfferPrice.isEmpty()) {
                description =
                    description + "<b><font color=\"#000000\">Per piece Rate</font> : </b>" + currencySymbols + model.productOriginalPrice + " <br/>"
            } else {
                description =
                    description + "<b><font color=\"#000000\">Per piece Rate</font> : </b>" + currencySymbols + model.changeOfferPrice + " <br/>"
            }
            // The full catalogue rate is added only when isSingleProduct is 0.
            if (model.isSingleProduct == 0) {
                description =
                    description + "<b><font color=\"#000000\">Full Catalogue Rate</font> : </b>" + currencySymbols + model.totalPrice + " <br/>"
            }

            // Adds one line per attribute, with its values joined by ", ". For example, a Size
            // attribute with S, M and L gives "Size : S, M, L".
            if (model.attributes != null && model.attributes?.isNotEmpty()!!) {
                for (i in 0 until model.attributes!!.size) {
                    var valueData = ""
                    for (j in model.attributes!!.get(i).values?.indices!!) {
                        if (valueData.isNotEmpty()) {
                            valueData = valueData + ", " + model.attributes!!.get(i).values?.get(j)!!.value
                        } else {
                            valueData = model.attributes!!.get(i).values?.get(j)!!.value.toString()
                        }
                    }

                    description =
                        description + "<b><font color=\"#000000\">" + model.attributes!!.get(i).name + "</font> : </b>" + valueData + "<br/>"
                }
            }

            // Adds one line per property, using the name from properites and the property's own
            // value.
            if (model.property != null && model.property?.isNotEmpty()!!) {
                for (i in 0 until model.property!!.size) {
                    description =
                        description + "<b><font color=\"#000000\">" + model.property!![i].properites?.name + "</font> : </b>" + model.property!![i].value + "<br/>"
                }
            }

            // For each image, a file already on disk is counted and its URI added at once. A
            // missing file, or a missing folder, is handed to a LongThread on the executor along
            // with the expected count and a main-thread Handler(this).
            for (i in 0 until model.productImageList.size) {
                Log.e(
                    "HomeFragment",
                    "downloadImages: Image Count : " + model.imagesCount + " : Image URL : " + model.productImageList[i].imageString + " : Product Detail : " + model.productDetail
                )
                // "download" saves to a CatalogPics folder next to the Android directory. For
                // example, "/storage/emulated/0/Android/data/pkg/files" is split at "/Android" to
                // give "/storage/emulated/0/CatalogPics". The other types use the app-specific
                // folder named after app_name.
                if (type == "download") {
                    val imageFolder = File(
                        context.getExternalFilesDir(null)
                            .toString().split("/Android")[0] + "/" + "CatalogPics"
                    )

                    if (imageFolder != null) {
                        if (imageFolder.exists()) {
                            // The file name is the URL's last path segment, so ".../img/a1.jpg"
                            // becomes "a1.jpg". LongThread derives the same name, so a downloaded
                            // image is found here on the next share.
                            val outputFile = File(
                                imageFolder,
                                model.productImageList[i].imageString!!.substring(
                                    model.productImageList[i].imageString!!.lastIndexOf(
                                        '/'
                                    ) + 1
                                )
                            )
                            if (outputFile.exists()) {
                                totalImageCount++

                                val uri = FileProvider.getUriForFile(
                                    requireActivity(),
                                    requireActivity().applicationContext.packageName + ".provider",
                                    outputFile
                                )
                                // Locked as in LongThread, whose runs for earlier images may be adding now.
                                synchronized(imageUriArray) { imageUriArray.add(uri) }

                                // Registers the file path in MediaStore so that the image appears
                                // in the device gallery.
                                val values = ContentValues()
                                values.put(MediaStore.Images.Media.DATA, outputFile.absolutePath);
                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                // Media stores that refuse DATA (target 34 and up) throw here, as in LongThread.
                                try {
                                    context.contentResolver.insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                executor.execute(
                                    LongThread(
                                        model.productImageList.size,
                                        model.productImageList[i].imageString,
                                        Handler(this)
                                    )
                                )
                            }
                        } else {
                            executor.execute(
                                LongThread(
                                    model.productImageList.size,
                                    model.productImageList[i].imageString,
                                    Handler(this)
                                )
                            )
                        }
                    }
                } else {
                    // getExternalFilesDir creates this folder when needed and returns null when
                    // storage is unavailable, in which case this image is skipped.
                    val imageFolder = context.getExternalFilesDir(
                        getString(R.string.app_name)
                    )

                    if (imageFolder != null) {
                        if (imageFolder.exists()) {
                            val outputFile = File(
                                imageFolder,
                                model.productImageList[i].imageString!!.substring(
                                    model.productImageList[i].imageString!!.lastIndexOf(
                                        '/'
                                    ) + 1
                                )
                            )
                            if (outputFile.exists()) {
                                totalImageCount++

                                val uri = FileProvider.getUriForFile(
                                    requireActivity(),
                                    requireActivity().applicationContext.packageName + ".provider",
                                    outputFile
                                )
                                synchronized(imageUriArray) { imageUriArray.add(uri) }

                                val values = ContentValues()
                                values.put(MediaStore.Images.Media.DATA, outputFile.absolutePath);
                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                                // Media stores that refuse DATA (target 34 and up) throw here, as in LongThread.
                                try {
                                    context.contentResolver.insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                                    )
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                executor.execute(
                                    LongThread(
                                        model.productImageList.size,
                                        model.productImageList[i].imageString,
                                        Handler(this)
                                    )
                                )
                            }
                        } else {
                            executor.execute(
                                LongThread(
                                    model.productImageList.size,
                                    model.productImageList[i].imageString,
                                    Handler(this)
                                )
                            )
                        }
                    }
                }
            }
            // This call only fires the share when every image was already on disk. Example: 4
            // images with 1 cached leaves totalImageCount at 1 here, so nothing happens yet; the
            // three LongThread runs bring it to 4 in handleMessage, which passes 4 as msg.what.
            // The target is the number of entries in productImageList, the images being shared.
            shareImages(model.productImageList.size)
        }
    }

    /**
     * Runs on the main thread, because the Handler(this) passed to each LongThread is built on the
     * main thread in shareAndDownloadImages. msg.what carries the expected image count, not a
     * thread index. The finished image is counted here; shareImages hides the loader once all are in.
     */
    override fun handleMessage(msg: Message): Boolean {
        totalImageCount++
        shareImages(msg.what)
        return true
    }

    /**
     * Runnable run on the executor for one image. It downloads the image unless the file already
     * exists, adds its URI, registers it in MediaStore, and then reports to the handler. threadNo
     * holds the value given as the first constructor argument, which is the product's image count.
     */
    inner class LongThread : Runnable {
        val TAG = "LongThread"
        var threadNo: Int = 0
        var imageUrl: String? = null
        var handler: Handler? = null
        private var outputFile: File? = null
        private var imageFolder: File? = null

        constructor()

        constructor(_threadNo: Int, _imageUrl: String?, _handler: Handler?) {
            threadNo = _threadNo
            imageUrl = _imageUrl
            handler = _handler
        }

        override fun run() {
            try {
                // Reads the fragment's type when the task runs, not when it is queued, to choose
                // the same folder shareAndDownloadImages checked.
                imageFolder = if (type == "download") {
                    File(
                        context.getExternalFilesDir(null)
                            .toString().split("/Android")[0] + "/" + "CatalogPics"
                    )
                } else {
                    context.getExternalFilesDir(
                        getString(R.string.app_name)
                    )
                }

                Log.e("HomeFragment", "doInBackground: " + imageFolder!!.absolutePath)
                // mkdir creates only the last folder level; the parent path comes from existing
                // storage.
                if (!imageFolder!!.exists()) {
                    imageFolder!!.mkdir()
                    Log.e("HomeFragment", "Directory Created." + imageUrl)
                }

                val url = URL(imageUrl)
                val connection: URLConnection = url.openConnection()
                connection.connect()
                connection.contentLength
                Log.e(
                    "HomeFragment",
                    "doInBackground: File Name : " + imageUrl!!.substring(imageUrl!!.lastIndexOf('/') + 1)
                )
                outputFile = File(
                    imageFolder.toString() + "/" + imageUrl!!.substring(imageUrl!!.lastIndexOf('/') + 1)
                )//Create Output file in Main File
                // The file may already exist, for example from an earlier share. It is then reused
                // without downloading.
                if (outputFile!!.exists()) {
                    val uri = FileProvider.getUriForFile(
                        requireActivity(),
                        requireActivity().applicationContext.packageName + ".provider",
                        outputFile!!
                    )
                    synchronized(imageUriArray) { imageUriArray.add(uri) }

                    val values = ContentValues()
                    values.put(MediaStore.Images.Media.DATA, outputFile!!.absolutePath);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    context.contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                    )
                } else {
                    Log.e("HomeFragment", "doInBackground: Downloading File")
                    // Opens a new stream from the URL, creates the empty file, and lets
                    // Utils.saveDownload write the stream into it.
                    val `is`: InputStream = BufferedInputStream(url.openStream())
                    outputFile!!.createNewFile()
                    outputFile!!.setLastModified(System.currentTimeMillis())
                    Utils.saveDownload(`is`, outputFile!!)

                    val uri = FileProvider.getUriForFile(
                        requireActivity(),
                        requireActivity().packageName + ".provider",
                        outputFile!!
                    )
                    synchronized(imageUriArray) { imageUriArray.add(uri) }

                    val values = ContentValues()
                    values.put(MediaStore.Images.Media.DATA, outputFile!!.absolutePath);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    context.contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reported even when the download above threw, so handleMessage counts a failed image
            // too and the share goes ahead, just with fewer URIs. Without this, one bad URL would
            // leave the progress dialog up for good.
            sendMessage(threadNo, "Thread completed")
            Log.i(TAG, "Starting Thread : $threadNo")
            Log.i(TAG, "Thread Completed $threadNo")
        }

        /**
         * obtainMessage puts `what` and the text into a Message, and sendToTarget queues it to the
         * handler's looper, so handleMessage runs on the main thread.
         */
        fun sendMessage(what: Int, msg: String?) {
            val message: Message = handler!!.obtainMessage(what, msg)
            message.sendToTarget()
        }
    }

    private fun shareImages(imageCount: Int) {
        // Sharing only happens once the count of finished images equals the expected count. Cached
        // files are counted in shareAndDownloadImages and downloads are counted in handleMessage.
        // On any other value this call does nothing.
        if (totalImageCount == imageCount) {
            dialogLoader.hideProgressDialog()

            // "facebook" opens a bottom sheet that receives the URIs and the product name through
            // its arguments.
            if (type.equals("facebook", true)) {
                val fbShareBottomSheetFragment = FacebookShareBottomSheet()
                val bundle = Bundle()
                bundle.putParcelableArrayList("imageUriArray", imageUriArray)
                bundle.putString("product_name", productName)
                fbShareBottomSheetFragment.arguments = bundle
                fbShareBottomSheetFragment.show(
                    requireFragmentManager(),
                    fbShareBottomSheetFragment.tag
                )
            }
            // "download" shows a success dialog naming the CatalogPics album.
            if (type.equals("download", true)) {
                Utils.showAlertDialog(
                    context,
                    resources.getString(R.string.download_successful),
                    "Images downloaded in 'CatalogPics' album."
                )
            }
            // "others" opens the system chooser with every URI in one ACTION_SEND_MULTIPLE intent,
            // granting read access to the receiving app.
            if (type.equals("others", true)) {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND_MULTIPLE
                shareIntent.type = "image/jpeg"
                shareIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriArray)
                startActivity(Intent.createChooser(shareIntent, "Share $productName"))
            }

            if (type.equals("whatsapp", true)) {
                try {
                    // Fallback for when no package was chosen. The business package is checked
                    // second, so it wins when both are installed.
                    if (whatsAppPkg.isEmpty()) {
                        if (Utils.isAppInstalledOrNot(requireActivity(), "com.whatsapp")) {
                            whatsAppPkg = "com.whatsapp"
                        }
                        if (Utils.isAppInstalledOrNot(requireActivity(), "com.whatsapp.w4b")) {
                            whatsAppPkg = "com.whatsapp.w4b"
                        }
                    }

                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND_MULTIPLE
                    sendIntent.type = "image/jpeg"
                    sendIntent.setPackage(whatsAppPkg)
                    sendIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriArray)

                    // The intent is sent only when some activity can handle it. The popup is shown
                    // and the flag set first, and the launch itself is posted one second later.
                    if (sendIntent.resolveActivity(requireActivity().packageManager) != null) {
                        showWhatsAppSharingPopup()
                        // Marks that the share app is being launched, so onResume can tell a
                        // return from that app. executeShareCode and
                        // CategoryWiseProductFragmentWhatsAppShareRunnable clear it again.
                        isWhatsAppShare = true
                        Handler(Looper.getMainLooper()).postDelayed({
                            Toast.makeText(
                                requireActivity(),
                                getString(R.string.sharing_images),
                                Toast.LENGTH_SHORT
                            ).show()
                            startActivity(sendIntent)
                        }, 1000)
                    } else {
                        Toast.makeText(
                            requireActivity(),
                            getString(R.string.whatsapp_not_installed),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        requireActivity(),
                        getString(R.string.whatsapp_not_installed),
                        Toast.LENGTH_SHORT
                    ).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // For "download" and "others", the description is put on the clipboard both as styled
            // text from Html.fromHtml (FROM_HTML_MODE_LEGACY on API 24 and up) and as raw HTML, so
            // the user can paste it.
            if (!TextUtils.isEmpty(description) &&
                (type.equals("download", true) || type.equals("others", true))
            ) {
                val clipboard =
                    requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clipData = ClipData.newHtmlText(
                    "description",
                    if (Build.VERSION.SDK_INT >= 24) Html.fromHtml(
                        description,
                        Html.FROM_HTML_MODE_LEGACY
                    ) else Html.fromHtml(description),
                    description
                )
                clipboard.setPrimaryClip(clipData)
                Toast.makeText(requireActivity(), "Description copied.", Toast.LENGTH_SHORT).show()
            }

            // Resets the count so that the next share starts from zero.
            totalImageCount = 0
        }
    }

    /**
     * AsyncTask form of the download. It saves into a folder named after productName next to the
     * Android directory, and onPostExecute on the main thread counts the image and calls
     * shareImages with the expected count.
     */
    inner class DownloadImagesTask(_imageCount: Int, _imageUrl: String) : AsyncTask<String, String, String>() {
        private var imageFolder: File? = null
        private var outputFile: File? = null
        private var imageCount = 0
        private var imageUrl: String = ""

        init {
            imageCount = _imageCount
            imageUrl = _imageUrl
        }

        override fun doInBackground(vararg params: String?): String {
            try {
                imageFolder = File(
                    requireActivity().getExternalFilesDir(null)
                        .toString().split("/Android")[0] + "/" + productName
                )

                Log.e("CategoryFragment", "doInBackground: " + imageFolder!!.absolutePath)
                if (!imageFolder!!.exists()) {
                    imageFolder!!.mkdir()
                    Log.e("CategoryFragment", "Directory Created." + imageUrl)
                }

                val url = URL(imageUrl)
                val connection = url.openConnection()
                connection.connect()
                connection.contentLength
                Log.e(
                    "CategoryFragment",
                    "doInBackground: File Name : " + imageUrl.substring(imageUrl.lastIndexOf('/') + 1)
                )
                outputFile = File(
                    imageFolder.toString() + "/" + imageUrl.substring(imageUrl.lastIndexOf('/') + 1)
                )//Create Output file in Main File
                if (outputFile!!.exists()) {
                    val uri = FileProvider.getUriForFile(
                        requireActivity(),
                        requireActivity().applicationContext.packageName + ".provider",
                        outputFile!!
                    )
                    synchronized(imageUriArray) { imageUriArray.add(uri) }

                    val values = ContentValues()
                    values.put(MediaStore.Images.Media.DATA, outputFile!!.absolutePath);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    context.contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                    )
                } else {
                    Log.e("CategoryFragment", "doInBackground: Downloading File")
                    val `is`: InputStream = BufferedInputStream(url.openStream())
                    outputFile!!.createNewFile()
                    outputFile!!.setLastModified(System.currentTimeMillis())
                    Utils.saveDownload(`is`, outputFile!!)

                    val uri = FileProvider.getUriForFile(
                        requireActivity(),
                        requireActivity().packageName + ".provider",
                        outputFile!!
                    )
                    synchronized(imageUriArray) { imageUriArray.add(uri) }

                    val values = ContentValues()
                    values.put(MediaStore.Images.Media.DATA, outputFile!!.absolutePath);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    context.contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        /**
         * Counts the image only when doInBackground got as far as creating outputFile. Otherwise
         * it logs a failure and the image is not counted.
         */
        override fun onPostExecute(result: String?) {
            try {
                if (outputFile != null) {
                    Log.e("CategoryFragment", "File Downloaded.!")
                    totalImageCount += 1
                    Log.e(
                        "CategoryFragment",
                        "onPostExecute: Count : " + totalImageCount + " : Image Count : " + imageCount
                    )
                    shareImages(imageCount)
                } else {
                    Log.e("HomeFragment", "Download Failed.!")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e("CategoryFragment", "Download Failed with Exception - " + e.localizedMessage)
            }
            super.onPostExecute(result)
        }
    }

    /**
     * Handles the FiltersScreen result. A filter string equal to the current one, ignoring case,
     * changes nothing; a new one is stored, the badge is updated and page 1 is fetched again. For
     * example, filterCount 3 with title "Color" shows "Color" and a badge of "3", while 0 hides
     * the badge and restores the default title.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == FILTER_DATA && data != null) {
            if (data.extras != null && data.extras!!.getString("filter_data") != null) {
                if (!TextUtils.isEmpty(filterParams) && filterParams.equals(
                        data.extras!!.getString("filter_data"), true
                    )
                ) {
                } else {
                    filterParams = data.extras!!.getString("filter_data").toString()
                    val filterTitle = data.extras!!.getString("filterTitle")
                    val filterCount = data.extras!!.getInt("filterCount")
                    if (filterCount == 0) {
                        tvFilterCount.visibility = View.GONE
                        tvFilterTitle.text = context.resources.getText(R.string.select_filters)
                    } else {
                        tvFilterCount.visibility = View.VISIBLE
                        tvFilterTitle.text = filterTitle
                        tvFilterCount.text = filterCount.toString()
                    }

                    pageNo = 1
                    totalItemCount = 0
                    getCategoryWiseProducts()
                }
            }
        }
    }

    /**
     * Used when both packages are installed. Each row closes the sheet, sets whatsAppPkg to its
     * own package and starts shareAndDownloadImages with the same model.
     */
    private fun showWhatsAppShareBottomSheet(model: HomePageProductListModel) {
        val view = this.layoutInflater.inflate(R.layout.item_multiple_whatsapp, null)
        val tvProductName = view.findViewById<TextView>(R.id.tv_product_name)
        val llWhatsApp = view.findViewById<LinearLayout>(R.id.ll_whatsapp)
        val llWhatsAppBusiness = view.findViewById<LinearLayout>(R.id.ll_whatsapp_business)
        tvProductName.text = "Share " + model.productName
        val dialog = BottomSheetDialog(requireActivity())
        dialog.setContentView(view)
        dialog.show()

        llWhatsApp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                whatsAppPkg = "com.whatsapp"
                shareAndDownloadImages(model)
            }
        })
        llWhatsAppBusiness.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog.dismiss()
                whatsAppPkg = "com.whatsapp.w4b"
                shareAndDownloadImages(model)
            }
        })
    }

    /**
     * Builds a new non-cancelable popup on each call and rebinds the five lateinit views that
     * onResume switches. When isWhatsAppShare is already true, the title shows the description
     * step. The full-size transparent window is shown only when the dialog has a window.
     */
    private fun showWhatsAppSharingPopup() {
        whatsAppShareDialog = AppCompatDialog(requireActivity())
        whatsAppShareDialog.setCancelable(false)
        val viewLogout = LayoutInflater.from(requireActivity()).inflate(
            R.layout.item_share_whatsapp_images, null
        )
        whatsAppShareDialog.setContentView(viewLogout)

        tvWhatsAppShareTitle = viewLogout.findViewById(R.id.tv_whatsapp_share_title)
        llSharingImages = viewLogout.findViewById(R.id.ll_sharing_images)
        llSharedImages = viewLogout.findViewById(R.id.ll_shared_images)
        llSharingDescription = viewLogout.findViewById(R.id.ll_sharing_description)
        llSharedDescription = viewLogout.findViewById(R.id.ll_shared_description)

        if (isWhatsAppShare) {
            tvWhatsAppShareTitle.text = resources.getString(R.string.sharing_description_)
        }

        val window = whatsAppShareDialog.window
        if (window != null) {
            window.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            val decorView = window.decorView
            if (decorView != null) {
                decorView.setLeft(20)
                decorView.setRight(20)
            }
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setGravity(Gravity.CENTER)
            whatsAppShareDialog.show()
        }
    }

}
