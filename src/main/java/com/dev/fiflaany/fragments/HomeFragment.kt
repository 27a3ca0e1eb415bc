/*
 * Shows the store's home feed and shares product images. Pages of the home endpoint become one row
 * list that HomeProductsAdapter draws: a leading HomePageProductListModel(0) row, then template
 * sections, then products. Scrolling drives the activity's toolbar, bottom bar and paging, and
 * toolbar search, view-more and product taps open other screens. Sharing starts from adapter
 * callbacks: images already on disk are reused, the rest are fetched by LongThread runs on
 * executor, and each run reports to handleMessage. shareImages acts once totalImageCount reaches
 * the batch size, so type, model, whatsAppPkg and isWhatsAppShare must stay set between these
 * steps.
 */
package com.dev.fiflaany.fragments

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
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.dev.fiflaany.R
import com.dev.fiflaany.activities.MainActivity
import com.dev.fiflaany.activities.ProductDetailsActivity
import com.dev.fiflaany.adapters.HomeProductsAdapter
import com.dev.fiflaany.extra.DialogLoader
import com.dev.fiflaany.models.BannerModel
import com.dev.fiflaany.models.CategoryModel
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
import java.net.URL
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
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
 * Serves as its adapter's callback target and as the Handler.Callback for download reports, so
 * Handler(this) routes every finished LongThread back into this fragment's fields on the thread
 * that created the handler.
 */
class HomeFragment : Fragment(), HomeProductsAdapter.HomeProductsInterface, Handler.Callback {
    /**
     * Page requested next by getHomeData. A value of 1 means fresh lists and the main progress
     * bar; any value above 1 appends a page and shows the load-more row instead.
     */
    var pageNo = 1
    lateinit var model: HomePageProductListModel
    /**
     * Last response_data object. Together with isHomePageData and a non-empty homeProductsList it
     * lets onViewCreated rebuild the adapter from memory when the view is recreated, with no new
     * request.
     */
    var responseData: JSONObject? = null
    /**
     * Highest last-visible position that has already triggered paging; set back to 0 whenever page
     * 1 is loaded.
     */
    var lastPos = 0
    /**
     * Images ready in the current share batch, counted both for files already on disk and for
     * reports from LongThread. shareImages compares it with the batch size and zeroes it once the
     * batch completes.
     */
    var totalImageCount = 0
    /**
     * Raised only after a WhatsApp share intent resolves. onResume reads it to show the
     * finished-images state of the popup.
     */
    var isWhatsAppShare = false
    private var isHomePageData: Boolean = false

    private var position = 0
    private var homeProductsAdapter: HomeProductsAdapter? = null
    /**
     * Every adapter row in display order: HomePageProductListModel(0) first, then one row per
     * banner or category section, then the products of all loaded pages.
     */
    private var homeProductsList = ArrayList<HomePageProductListModel>()
    /**
     * Holds only products, as the same objects as the product rows of homeProductsList, so a
     * change made through this list shows in the adapter. Its size is compared with totalItemCount
     * to decide whether more pages exist.
     */
    private var productsList = ArrayList<HomePageProductListModel>()
    /**
     * URIs collected for the current batch. Pool threads and the main thread both write to it, so
     * every add takes a lock on this list.
     */
    private var imageUriArray = ArrayList<Uri>()
    val PUBLISH_PERMISSIONS: List<String> = Arrays.asList("publish_actions")

    private lateinit var rootView: View
    private lateinit var sessionManager: SessionManager
    private lateinit var linearLayoutManager: LinearLayoutManager

    private lateinit var txToolBar: TextView
    private lateinit var tvCount: TextView
    private lateinit var relBottomBar: RelativeLayout
    private lateinit var toolBar: Toolbar
    private lateinit var ivAppLogo: ImageView
    private lateinit var ivSearch: ImageView
    private lateinit var ivCart: ImageView
    private lateinit var ivWishList: ImageView

    /**
     * Share target set by the adapter: "whatsapp", "download", "others" or "facebook". LongThread
     * reads it at run time to pick the folder, so a change during a batch sends later images to
     * the other folder.
     */
    private var type = ""
    var productName = ""
    var description = ""
    /**
     * Site id from response_data, passed to every adapter built here and to the product details
     * screen.
     */
    private var webId = ""
    /**
     * Product total reported by the server for the whole feed, not for one page; paging stops once
     * productsList reaches it.
     */
    var totalItemCount = 0
    var totalPage = 0
    var whatsAppPkg = ""
    var currencySymbols = ""

    /**
     * Fixed pool of twice the core count, for example 8 threads on a 4-core device. Core and
     * maximum sizes match and the queue is unbounded, so extra downloads wait in the queue instead
     * of adding threads, and the 60-second keep-alive does not retire core threads by default.
     */
    var NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors()
    var executor: ThreadPoolExecutor =
        ThreadPoolExecutor(
            NUMBER_OF_CORES * 2,
            NUMBER_OF_CORES * 2,
            60L,
            TimeUnit.SECONDS,
            LinkedBlockingQueue()
        )
    /**
     * Progress dialog opened when a share batch starts and closed by shareImages once every image
     * is counted.
     */
    lateinit var dialogLoader: DialogLoader

    /**
     * Asked for together by requestpermission, under the code in request.
     */
    val permit = arrayOf(
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.CAMERA"
    )
    private val request = 1234

    /**
     * The wishlist receiver is registered here and removed in onDestroy, so it keeps listening
     * while the fragment sits on the back stack without a view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        //for session manager
        sessionManager = SessionManager.getInstance(requireActivity())!!
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
            addRemoveWishListReceiver,
            IntentFilter("addRemoveWishList")
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Toolbar, badge, bottom bar and search field belong to the activity layout, so they are
        // looked up there and outlive this fragment's view. onResume and onDestroyView put them
        // back into a known state.
        rootView = inflater.inflate(R.layout.fragment_home, container, false)
        txToolBar = requireActivity().findViewById(R.id.tx_tool_bar)
        tvCount = requireActivity().findViewById(R.id.tv_count)
        relBottomBar = requireActivity().findViewById(R.id.rel_bottom_bar)
        toolBar = requireActivity().findViewById(R.id.toolbar)
        llSearchToolBar = requireActivity().findViewById(R.id.ll_search_toolbar)
        ivAppLogo = requireActivity().findViewById(R.id.iv_app_logo)
        ivSearch = requireActivity().findViewById(R.id.iv_search)
        ivCart = requireActivity().findViewById(R.id.iv_cart)
        ivWishList = requireActivity().findViewById(R.id.iv_wish_list)

        relBottomBar = requireActivity().findViewById(R.id.rel_bottom_bar)
        toolBar = requireActivity().findViewById(R.id.toolbar)
        llSearchToolBar = requireActivity().findViewById(R.id.ll_search_toolbar)
        edToolBarSearch = requireActivity().findViewById(R.id.ed_tool_bar_search)
        dialogLoader = DialogLoader(requireActivity())

        return rootView
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        getWebsiteLogo()
        // currencySymbols prefixes every price in the share description. When CURRENCY_ID matches
        // neither string resource it keeps its earlier value, which is empty on first creation.
        if (SessionManager.getInstance(requireContext())!!
                .getString("CURRENCY_ID") == requireContext().getString(R.string.text_fa_fa_usd)
        ) {
            currencySymbols = "$"
        } else if (SessionManager.getInstance(requireContext())!!
                .getString("CURRENCY_ID") == requireContext().getString(R.string.text_fa_fa_rupees)
        ) {
            currencySymbols = "\u20B9"
        }
        linearLayoutManager = LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_products_list).layoutManager = linearLayoutManager
        // Returning from a back-stack entry recreates the view but keeps these fields, so the
        // loaded rows are shown again without a request. Otherwise getHomeData requests the
        // current pageNo.
        if (responseData != null && isHomePageData && homeProductsList.size > 0) {
            homeProductsAdapter = HomeProductsAdapter(
                requireActivity(),
                homeProductsList,
                this,
                this,
                webId
            )
            requireView().findViewById<RecyclerView>(R.id.rv_products_list).adapter = homeProductsAdapter
        } else {
            getHomeData()
        }
        requireView().findViewById<RecyclerView>(R.id.rv_products_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Toolbar pieces follow the first fully visible row: rows 0 and 1 show the logo,
                // and any later row swaps the logo for the search bar.
                val pos =
                    linearLayoutManager.findLastCompletelyVisibleItemPosition()
                val index =
                    linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                if (index != RecyclerView.NO_POSITION) {
                    if (index <= 1) {
                        txToolBar.visibility = View.GONE
                        ivAppLogo.visibility = View.VISIBLE
                        llSearchToolBar.visibility = View.GONE
                    } else {
                        txToolBar.visibility = View.GONE
                        ivAppLogo.visibility = View.GONE
                        llSearchToolBar.visibility = View.VISIBLE
                    }
                }
                // The bottom bar hides while scrolling down (positive dy) and returns when
                // scrolling up. This only happens once a row is fully visible and rows exist.
                if (pos != RecyclerView.NO_POSITION && homeProductsList.size > 0) {
                    if (dy > 0) {
                        relBottomBar.visibility = View.GONE
                    } else if (dy < 0) {
                        relBottomBar.visibility = View.VISIBLE
                    } else {
                        Log.e("Home", "onScrolled: No Vertical Scrolled")
                    }
                    // Paging triggers when the last fully visible position equals
                    // homeProductsList.size - 2, the second-to-last row of the whole list.
                    // lastPos stops the same position from firing twice, and totalItemCount from
                    // the server stops paging once everything is loaded. Example: with 6 rows
                    // before 20 of 50 products, reaching position 24 requests page 2.
                    if (pos == homeProductsList.size - 2) {
                        if (pos > lastPos) {
                            lastPos = pos
                            if (totalItemCount > productsList.size) {
                                pageNo++
                                getHomeData()
                            }
                        }
                    }
                }
            }
        })
        // Pull-to-refresh drops all rows and the adapter, so the page 1 answer builds a new
        // adapter instead of notifying the old one.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).setOnRefreshListener {
            homeProductsList = ArrayList()
            productsList = ArrayList()
            pageNo = 1
            homeProductsAdapter = null
            getHomeData()
        }
        // Returning true consumes every editor action, not only search. On search, the trimmed
        // text opens the search screen and the field is emptied.
        edToolBarSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    val subject = edToolBarSearch.text
                    searchProduct(subject.toString().trim())
                    edToolBarSearch.text.clear()
                }
                return true
            }
        })
    }

    /**
     * Loads the site logo into the toolbar image with Glide and caches it on disk. An error body
     * shows the server's message in a dialog; transport failures are only printed.
     */
    private fun getWebsiteLogo() {
        if (Utils.isNetworkAvailable(context)) {
            val retroInterface =
                RetrofitExtra.getRetroAuthInstance(sessionManager.getAuthToken())
                    .create(
                        RetrofitService::class.java
                    )
            retroInterface.getWebsiteLogo().enqueue(object : Callback<JsonObject?> {
                override fun onResponse(
                    call: Call<JsonObject?>,
                    response: Response<JsonObject?>
                ) {
                    if (response.body() != null) {
                        val responseObject = JSONObject(response.body().toString())
                        if (Utils.contains(responseObject, "response_data")) {
                            val data = responseObject.getJSONObject("response_data")
                            if (Utils.contains(data, "logo")) {
                                val logo = data.getString("logo")
                                // context is null once the fragment is detached, and then the logo
                                // is skipped.
                                context?.let {
                                    Glide.with(it)
                                        .load(logo)
                                        .placeholder(R.drawable.placeholder)
                                        .dontAnimate()
                                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                                        .into(ivAppLogo)
                                }
                            }
                        }
                    } else if (response.errorBody() != null) {
                        val error = response.errorBody()!!.string()
                        Utils.showErrorDialog(activity, Utils.checkErrorMessage(error))
                    }
                    // The logo response also hides the progress bar and the load-more row, when
                    // this fragment still has its view.
                    if (view?.findViewById<View?>(R.id.progress_bar) != null) {
                        requireView().findViewById<View>(R.id.progress_bar).visibility =
                            View.GONE
                    }
                    if (view?.findViewById<View?>(R.id.ll_load_more) != null) {
                        requireView().findViewById<View>(R.id.ll_load_more).visibility =
                            View.GONE
                    }
                }

                override fun onFailure(
                    call: Call<JsonObject?>,
                    t: Throwable
                ) {
                    t.printStackTrace()
                }
            })
        } else {
            // Offline: a running refresh spinner is stopped and a toast reports that there is no
            // network; no request is queued.
            if (requireView().findViewById<View?>(R.id.swipe_to_refresh) != null) {
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).isRefreshing) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).isRefreshing =
                        false
                }
            }
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    override fun onResume() {
        super.onResume()
        // The cart badge shows the stored count and hides when the count is zero.
        if (sessionManager.getInt("CART_COUNT") != 0) {
            tvCount.visibility = View.VISIBLE
            tvCount.text = sessionManager.getInt("CART_COUNT").toString()
        } else {
            tvCount.visibility = View.GONE
        }

        llSearchToolBar.visibility = View.GONE

        // Registered only while resumed and removed in onPause, so view-more clicks open the
        // category screen only while this fragment is in front.
        LocalBroadcastManager.getInstance(requireActivity()).registerReceiver(
            viewMoreClickBroadCastReceiver,
            IntentFilter("view_more_click")
        )

        // isWhatsAppShare is set just before WhatsApp is launched, so on return this shows the
        // finished state of the sharing popup. It builds a new popup if none exists or the current
        // one is closed, then after one second sends the description to the same WhatsApp
        // (HomeFragmentWhatsAppShareRunnable), which clears the flag. Without the flag, an open popup is
        // dismissed after one second.
        if (isWhatsAppShare) {
            if (::whatsAppShareDialog.isInitialized) {
                tvWhatsAppShareTitle.text =
                    resources.getString(R.string.sharing_description_)
                if (!whatsAppShareDialog.isShowing) {
                    showWhatsAppSharingPopup()
                    llSharingImages.visibility = View.GONE
                    llSharedImages.visibility = View.VISIBLE
                    llSharingDescription.visibility = View.VISIBLE
                    llSharedDescription.visibility = View.GONE
                } else {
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
            Handler(Looper.getMainLooper()).postDelayed(HomeFragmentWhatsAppShareRunnable(this), 1000)
        } else {
            if (::whatsAppShareDialog.isInitialized) {
                if (whatsAppShareDialog.isShowing) {
                    Handler(Looper.getMainLooper()).postDelayed(Runnable {
                        whatsAppShareDialog.dismiss()
                    }, 1000)
                }
            }
        }

        // Puts the shared activity chrome back into the home state on every resume. drawerToggle
        // and ivToolBarBack are reached as static members of MainActivity.
        if (activity is MainActivity) {
            (activity as MainActivity).selectHomeTab()
        }
        txToolBar.visibility = View.GONE
        txToolBar.text = getString(R.string.app_name)
        ivAppLogo.visibility = View.VISIBLE
        ivSearch.visibility = View.INVISIBLE
        ivCart.visibility = View.VISIBLE
        ivWishList.visibility = View.VISIBLE

        MainActivity.drawerToggle.isDrawerIndicatorEnabled = true
        MainActivity.ivToolBarBack.visibility = View.GONE
    }

    /**
     * Requests one page of the home feed. Before the call it stops the refresh spinner and shows
     * the progress bar for page 1 or the load-more row for later pages; both callbacks hide both
     * indicators again while the view exists.
     */
    private fun getHomeData() {
        if (Utils.isNetworkAvailable(context)) {
            val retroInterface =
                RetrofitExtra.getRetroAuthInstance(sessionManager.getAuthToken())
                    .create(
                        RetrofitService::class.java
                    )
            if (requireView().findViewById<View>(R.id.swipe_to_refresh) != null) {
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).isRefreshing) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).isRefreshing =
                        false
                }
            }
            if (requireView().findViewById<View>(R.id.progress_bar) != null && pageNo == 1) {
                requireView().findViewById<View>(R.id.progress_bar).visibility =
                    View.VISIBLE
            }
            if (requireView().findViewById<View>(R.id.ll_load_more) != null && pageNo > 1) {
                requireView().findViewById<View>(R.id.ll_load_more).visibility =
                    View.VISIBLE
            }
            // The second argument is 1 only for the first page, the only page whose template
            // sections setHomeScreenDetails reads.
            val isFirstPage = pageNo == 1
            val call = retroInterface.getHomeData(pageNo, if (isFirstPage) 1 else 0)
            call.enqueue(object : Callback<JsonObject?> {
                override fun onResponse(
                    call: Call<JsonObject?>,
                    response: Response<JsonObject?>
                ) {
                    Utils.printLog("Home", "getHomeData: onResponse" + pageNo)
                    // Left before the answer came: the view made on return shows or loads the list.
                    if (view == null) return
                    // A page 1 answer starts new lists and re-arms paging by zeroing lastPos.
                    if (pageNo == 1) {
                        homeProductsList = ArrayList()
                        productsList = ArrayList()
                        lastPos = 0
                    }
                    if (response.body() != null) {
                        val responseObject = JSONObject(response.body().toString())
                        if (Utils.contains(responseObject, "response_data")) {
                            // response_data may be something other than an object, such as an
                            // array or a string. Then no rows change and only the indicators are
                            // hidden.
                            val dataObject = responseObject["response_data"]
                            if (dataObject is JSONObject) {
                                if (pageNo == 1) {
                                    homeProductsList.add(HomePageProductListModel(0))
                                }
                                val responseDataObject = dataObject
                                responseData = responseDataObject
                                if (Utils.contains(responseDataObject, "webId")) {
                                    webId = responseDataObject.getString("webId")
                                }
                                // setHomeScreenDetails calls requireActivity and requireView, so
                                // it runs only while the fragment is attached.
                                if (activity != null) {
                                    setHomeScreenDetails(responseDataObject, true)
                                }
                            }
                        }
                    } else if (response.errorBody() != null) {
                        // An unsuccessful page shows the server's message in a dialog, and rows
                        // built earlier stay on screen.
                        val error = response.errorBody()!!.string()
                        Utils.showErrorDialog(context, Utils.checkErrorMessage(error))
                    }
                    if (requireView().findViewById<View?>(R.id.progress_bar) != null) {
                        requireView().findViewById<View>(R.id.progress_bar).visibility =
                            View.GONE
                    }
                    if (requireView().findViewById<View?>(R.id.ll_load_more) != null) {
                        requireView().findViewById<View>(R.id.ll_load_more).visibility =
                            View.GONE
                    }
                }

                override fun onFailure(
                    call: Call<JsonObject?>,
                    t: Throwable
                ) {
                    Utils.printLog("Home", "getHomeData: onFailure")
                    if (view == null) return
                    t.printStackTrace()
                    if (requireView().findViewById<View?>(R.id.progress_bar) != null) {
                        requireView().findViewById<View>(R.id.progress_bar).visibility =
                            View.GONE
                    }
                    if (requireView().findViewById<View?>(R.id.ll_load_more) != null) {
                        requireView().findViewById<View>(R.id.ll_load_more).visibility =
                            View.GONE
                    }
                }
            })
        } else {
            if (requireView().findViewById<View?>(R.id.swipe_to_refresh) != null) {
                if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).isRefreshing) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).isRefreshing =
                        false
                }
            }
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    private fun getSearchValueData(searchText: String) {
        if (Utils.isNetworkAvailable(context)) {
            val fragmentTransaction: FragmentTransaction?
            val fragment: Fragment = CategoryWiseProductFragment()
            val bundle = Bundle()
            bundle.putString("searchText", searchText)
            bundle.putBoolean("isFromSearch", true)
            fragment.arguments = bundle
            val fragmentManager = requireFragmentManager()
            fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(
                R.id.fl_content,
                fragment,
                getString(R.string.action_fragment)
            )
            fragmentTransaction.addToBackStack(
                context?.resources?.getString(R.string.action_fragment)
            )
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

    /**
     * Turns one response_data object into rows. Page 1 reads the template sections, every page
     * appends its products, and the adapter is created for page 1 or notified for later pages.
     * With isProductListFromObject false and rows present, it only puts a new adapter over the
     * existing list and reads no products.
     */
    private fun setHomeScreenDetails(data: JSONObject, isProductListFromObject: Boolean) {
        // Page 1 starts fresh lists whose first row is HomePageProductListModel(0), so section
        // rows follow it and product rows follow the sections.
        if (pageNo == 1 && isProductListFromObject) {
            homeProductsList = ArrayList()
            productsList = ArrayList()
            lastPos = 0

            homeProductsList.add(HomePageProductListModel(0))
        }
        // Sections are added in template order. section_type 1 adds a banner row, 2 to 5 add a
        // category row carrying that type, and other types or entries without section_type add
        // nothing.
        if (pageNo == 1 && Utils.contains(data, "getAppTemplate")) {
            val templateList = data["getAppTemplate"]
            if (templateList is JSONArray) {
                isHomePageData = true
                for (i in 0 until templateList.length()) {
                    val `object` = templateList.getJSONObject(i)
                    if (Utils.contains(`object`, "section_type")) {
                        val sectionType = `object`.getInt("section_type")
                        if (sectionType == 1) {
                            // Banners come from the top-level getAppBanner array, not from this
                            // template entry, so every type-1 entry adds a row built from that
                            // same array.
                            setBanners(data)
                        } else if (sectionType == 2 ||
                            sectionType == 3 ||
                            sectionType == 4 ||
                            sectionType == 5
                        ) {
                            setCategoriesView(`object`, sectionType)
                        }
                    }
                }
            }
        }
        if (!isProductListFromObject && homeProductsList.size > 0) {
            homeProductsAdapter = HomeProductsAdapter(
                requireActivity(),
                homeProductsList,
                this,
                this,
                webId
            )
            requireView().findViewById<RecyclerView>(R.id.rv_products_list).adapter =
                homeProductsAdapter
        } else {
            if (Utils.contains(data, "productList")) {
                val productListObject = data["productList"]
                if (productListObject is JSONObject) {
                    setHomeProductList(productListObject)
                }
            }
            // Page 1 always gets a new adapter because the list object was replaced. Later pages
            // appended to the same list, so notifying the existing adapter is enough.
            if (pageNo == 1) {
                if (activity != null) {
                    homeProductsAdapter = HomeProductsAdapter(
                        requireActivity(),
                        homeProductsList,
                        this,
                        this,
                        webId
                    )
                    if (requireView().findViewById<RecyclerView>(R.id.rv_products_list) != null) {
                        requireView().findViewById<RecyclerView>(R.id.rv_products_list).adapter =
                            homeProductsAdapter
                    }
                }
            } else {
                if (homeProductsAdapter != null) {
                    homeProductsAdapter!!.notifyDataSetChanged()
                } else {
                    if (activity != null) {
                        homeProductsAdapter = HomeProductsAdapter(
                            requireActivity(),
                            homeProductsList,
                            this,
                            this,
                            webId
                        )
                        if (requireView().findViewById<RecyclerView>(R.id.rv_products_list) != null) {
                            requireView().findViewById<RecyclerView>(R.id.rv_products_list).adapter =
                                homeProductsAdapter
                        }
                    }
                }
            }
        }
    }

    /**
     * Parses getAppBanner with Gson into one banner row of section_type 1. A parse failure is
     * printed and adds no row.
     */
    private fun setBanners(data: JSONObject) {
        if (Utils.contains(data, "getAppBanner")) {
            val bannersObject = data["getAppBanner"]
            if (bannersObject is JSONArray) {
                try {
                    val list = ArrayList<BannerModel>()
                    val listType =
                        object : TypeToken<ArrayList<BannerModel?>?>() {}.type
                    list.addAll(Gson().fromJson(bannersObject.toString(), listType))
                    val model = HomePageProductListModel()
                    model.section_type = 1
                    model.bannersList = list
                    homeProductsList.add(model)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Turns a template entry's appbannerdetails array into one category row tagged with
     * sectionType. Once the array is read, the local name shadows the parameter.
     */
    private fun setCategoriesView(`object`: JSONObject, sectionType: Int) {
        if (Utils.contains(`object`, "appbannerdetails")) {
            val `object` = `object`["appbannerdetails"]
            if (`object` is JSONArray) {
                try {
                    val list = ArrayList<CategoryModel>()
                    val listType = object :
                        TypeToken<ArrayList<CategoryModel?>?>() {}.type
                    list.addAll(Gson().fromJson(`object`.toString(), listType))
                    val model = HomePageProductListModel()
                    model.section_type = sectionType
                    model.categoryList = list
                    homeProductsList.add(model)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Reads total and last_page when present, then appends this page's products to both lists. An
     * empty or unparseable data array adds nothing, but the totals still update.
     */
    private fun setHomeProductList(data: JSONObject) {
        if (Utils.contains(data, "data")) {
            if (Utils.contains(data, "total")) {
                totalItemCount = data.getInt("total")
            }
            if (Utils.contains(data, "last_page")) {
                totalPage = data.getInt("last_page")
            }
            val productList = data["data"]
            if (productList is JSONArray) {
                try {
                    val list = ArrayList<HomePageProductListModel>()
                    val listType =
                        object : TypeToken<ArrayList<HomePageProductListModel?>?>() {}.type
                    list.addAll(Gson().fromJson(productList.toString(), listType))
                    if (list.size > 0) {
                        // Both lists receive the same objects, which is what lets the wishlist
                        // receiver change rows through productsList.
                        productsList.addAll(list)
                        homeProductsList.addAll(list)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Swaps fl_content for the given fragment and adds it to the back stack under the
     * action_fragment name. commitAllowingStateLoss lets a broadcast commit even after state was
     * saved, but that transaction is lost if the activity is later restored.
     */
    private fun replaceFragment(fragment: Fragment) {
        val fragmentManager = fragmentManager
        if (fragmentManager != null) {
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(
                R.id.fl_content,
                fragment,
                getString(R.string.action_fragment)
            )
            fragmentTransaction.addToBackStack(
                requireContext().resources.getString(R.string.action_fragment)
            )
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

    /**
     * Adapter callback. It goes through a local broadcast, so navigation happens in
     * viewMoreClickBroadCastReceiver and only while this fragment is resumed.
     */
    fun categoryViewMoreClick() {
        LocalBroadcastManager.getInstance(requireActivity()).sendBroadcast(Intent("view_more_click"))
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(requireActivity())
            .unregisterReceiver(viewMoreClickBroadCastReceiver)
    }

    /**
     * Bottom bar and search bar are activity views. Leaving this screen brings back the bar the
     * scroll listener may have hidden and hides the home-only search bar.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        llSearchToolBar.visibility = View.GONE
        relBottomBar.visibility = View.VISIBLE
    }

    /**
     * Unregistering viewMoreClickBroadCastReceiver again after onPause is harmless, because
     * LocalBroadcastManager ignores receivers it no longer holds.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(requireActivity())
            .unregisterReceiver(viewMoreClickBroadCastReceiver)
        LocalBroadcastManager.getInstance(requireActivity())
            .unregisterReceiver(addRemoveWishListReceiver)
    }

    //call product details page
    override fun onHomeProductSelect(
        position: Int,
        homePageProductListModel: HomePageProductListModel
    ) {
        // Opens product details with category_id 0, the product id and name, webId, and the whole
        // model as JSON under product_detail.
        if (homePageProductListModel != null) {
            val intent = Intent(activity, ProductDetailsActivity::class.java)
            intent.putExtra("category_id", 0)
            intent.putExtra("product_id", homePageProductListModel.id)
            intent.putExtra("product_name", homePageProductListModel.productName)
            intent.putExtra("webId", webId)
            intent.putExtra("product_detail", Gson().toJson(homePageProductListModel))
            startActivity(intent)
        }
    }

    override fun addRemoveWishList(position: Int, model: HomePageProductListModel, isSelected: Boolean) {

    }

    /**
     * Stores the request so it can be picked up again. Without storage permission it asks for the
     * permissions instead of sharing; otherwise it starts sharing at once.
     */
    override fun downloadImages(type: String, position: Int, model: HomePageProductListModel) {
        this.type = type
        this.position = position
        this.model = model
        if (!Utils.checkStoragePermissions(context)) {
            requestpermission()
        } else {
            executeShareCode(model, position, type)
        }
    }

    /**
     * Clears the previous share's text, package and flag before choosing a route. For whatsapp,
     * both apps installed asks the user which one to use, one installed picks it, and none shows a
     * toast. download, others and facebook go straight to the images, and any other type does
     * nothing.
     */
    private fun executeShareCode(model: HomePageProductListModel, position: Int, type: String) {
        this.type = type
        isWhatsAppShare = false
        productName = ""
        description = ""
        whatsAppPkg = ""
        if (type.equals("whatsapp", true)) {
            if (Utils.isAppInstalledOrNot(activity, "com.whatsapp") &&
                Utils.isAppInstalledOrNot(activity, "com.whatsapp.w4b")
            ) {
                showWhatsAppShareBottomSheet(model)
            } else if (Utils.isAppInstalledOrNot(activity, "com.whatsapp")) {
                whatsAppPkg = "com.whatsapp"
                shareAndDownloadImages(model)
            } else if (Utils.isAppInstalledOrNot(activity, "com.whatsapp.w4b")) {
                whatsAppPkg = "com.whatsapp.w4b"
                shareAndDownloadImages(model)
            } else {
                Toast.makeText(
                    activity,
                    getString(R.string.whatsapp_not_installed),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else if (this.type.equals("download", true) || this.type.equals("others", true) || this.type.equals("facebook", true)) {
            shareAndDownloadImages(model)
        }
    }


    /**
     * Copies a wishlist change made elsewhere into the matching loaded product. An empty
     * deleted_at means the product is on the wishlist, and a current timestamp means it was
     * removed. Only the first product with that id changes, and nothing happens for ids below 1 or
     * when no products are loaded.
     */
    private val addRemoveWishListReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                val id = intent.extras!!.getInt("product_id")
                val wishList = intent.extras!!.getBoolean("wishlist")
                var isAvailableData = false
                if (productsList.size > 0 && id > 0) {
                    for (i in 0 until productsList.size) {
                        if (productsList[i].id == id) {
                            if (productsList[i].wishList != null) {
                                if (wishList) {
                                    productsList[i].wishList?.deleted_at = ""
                                } else {
                                    productsList[i].wishList?.deleted_at =
                                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
                                }
                            } else {
                                // A product without wishlist data gets a new record for this id
                                // before the state is written.
                                val newWishList = HomePageProductListModel.WishList()
                                newWishList.productId = id
                                productsList[i].wishList = newWishList
                                if (wishList) {
                                    newWishList.deleted_at = ""
                                } else {
                                    newWishList.deleted_at =
                                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
                                }
                            }
                            isAvailableData = true
                            break
                        }
                    }
                }
                // The adapter already holds these rows as shared objects, so notifying it redraws
                // the new state.
                if (isAvailableData) {
                    if (homeProductsAdapter != null) {
                        homeProductsAdapter!!.notifyDataSetChanged()
                    } else {
                        if (activity != null) {
                            homeProductsAdapter = HomeProductsAdapter(
                                requireActivity(),
                                homeProductsList,
                                this@HomeFragment,
                                this@HomeFragment,
                                webId
                            )
                            if (requireView().findViewById<RecyclerView>(R.id.rv_products_list) != null) {
                                requireView().findViewById<RecyclerView>(R.id.rv_products_list).adapter =
                                    homeProductsAdapter
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Any non-null intent opens ProductCategoryFragment in place of this screen.
     */
    private val viewMoreClickBroadCastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent != null) {
                val fragment = ProductCategoryFragment()
                replaceFragment(fragment)
            }
        }
    }

    fun requestpermission() {
        // The request is made on the host activity, so the answer arrives in that activity's
        // permission callback.
        ActivityCompat.requestPermissions(requireContext() as Activity, permit, request)
    }

    override fun searchProduct(searchText: String) {
        getSearchValueData(searchText)
    }

    /**
     * Needs a model with at least one image; otherwise nothing happens and the loader never opens.
     * It resets the batch and builds the HTML description. For each image it either registers a
     * file already on disk or queues a LongThread, and it finally checks whether the batch is
     * already complete.
     */
    private fun shareAndDownloadImages(model: HomePageProductListModel?) {
        if (model != null) {
            if ((model.productImageList?.size ?: 0) > 0) {
                imageUriArray = ArrayList()
                dialogLoader.showProgressDialog()
                totalImageCount = 0
                productName = model.productName
                // The description is HTML with black bold labels. shareImages copies it to the
                // clipboard for download and others, both as parsed text and as raw HTML.
                description =
                    "<b><font color=\"#000000\">Name</font> : </b> ${model.productName}<br/>" +
                        "<b><font color=\"#000000\">Quantity</font> : </b>${model.minimumOrderQty}<br/>"
                // The per-piece rate uses the offer price whenever one is set, otherwise the
                // original price. The full catalogue line is added only when isSingleProduct is 0.
                if(model.changeOfferPrice.isEmpty()) {
                    description += "<b><font color=\"#000000\">Per piece Rate</font> : </b>${currencySymbols + model.productOriginalPrice} <br/>"
                } else {
                    description += "<b><font color=\"#000000\">Per piece Rate</font> : </b>${currencySymbols + model.changeOfferPrice} <br/>"
                }
                if (model.isSingleProduct == 0) {
                    description += "<b><font color=\"#000000\">Full Catalogue Rate</font> : </b>${currencySymbols + model.totalPrice}<br/>"
                }
                if (model.attributes != null && model.attributes!=null && model.attributes!!.isNotEmpty()) {
                    // Each attribute becomes one line with its values joined by commas. For
                    // example, name Size with values S and M gives "Size : S, M".
                    for (i in model.attributes!!.indices) {
                        var value = ""
                        for (j in model.attributes!![i].values!!.indices) {
                            if (!TextUtils.isEmpty(value)) {
                                value += ", " + model.attributes!![i].values!![j].value
                            } else {
                                value = "" + model.attributes!![i].values!![j].value
                            }
                        }
                        description += "<b><font color=\"#000000\">" + model.attributes!![i].name + "</font> : </b>$value<br/>"
                    }
                }
                if (model.property != null && model.property!=null && model.property!!.isNotEmpty()) {
                    // Each property line uses the nested property name as its label and the
                    // property value as its text.
                    for (i in model.property!!.indices) {
                        description += "<b><font color=\"#000000\">" + model.property!![i].properites?.name + "</font> : </b>" + model.property!![i].value + "<br/>"
                    }
                }
                for (i in 0 until model.productImageList!!.size) {
                    Log.e(
                        "HomeFragment",
                        "downloadImages: Image Count : ${model.imagesCount} : Image URL : ${model.productImageList!![i].imageString} : Product Detail : ${model.productDetail}"
                    )
                    // download saves to a StoreGallery folder in the external storage root. A
                    // files dir of /storage/emulated/0/Android/data/pkg/files is cut at /Android,
                    // giving /storage/emulated/0/StoreGallery. Other types use the app-specific
                    // folder named after app_name, and LongThread derives the folder the same way.
                    val imageFolder = if (type == "download") {
                        val packageFile =
                            context?.getExternalFilesDir(null).toString()
                                .split("/Android")[0] + "/" + "StoreGallery"
                        File(packageFile)
                    } else {
                        context?.getExternalFilesDir(getString(R.string.app_name))
                    }
                    if (imageFolder != null) {
                        // When the folder is missing no cached file can exist, so every image goes
                        // to a LongThread, which creates the folder. When imageFolder is null the
                        // image is neither counted nor downloaded.
                        if (imageFolder.exists()) {
                            // The file name is the part of the URL after its last slash, so
                            // .../images/p12.jpg becomes p12.jpg, and two images with the same
                            // last segment share one file.
                            val outputFile =
                                File(
                                    imageFolder.toString() + "/" + model.productImageList!![i].imageString.substring(
                                        model.productImageList!![i].imageString.lastIndexOf('/') + 1
                                    )
                                )
                            // A file already on disk counts toward the batch at once and is shared
                            // without downloading.
                            if (outputFile.exists()) {
                                totalImageCount++
                                val photoURI = FileProvider.getUriForFile(
                                    requireActivity(), requireActivity().applicationContext.packageName + ".provider", outputFile
                                )
                                // Locked as in LongThread, whose runs for earlier images may be adding now.
                                synchronized(imageUriArray) { imageUriArray.add(photoURI) }
                                val values = ContentValues()

                                // Inserting the path into MediaStore makes the saved image visible
                                // to gallery apps.
                                values.put(MediaStore.Images.Media.DATA, outputFile.absolutePath)
                                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                                // Media stores that refuse DATA (target 34 and up) throw here, as in LongThread.
                                try {
                                    context?.contentResolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                // Missing files are queued on executor, where at most twice the
                                // core count run at once; the rest wait in order.
                                executor.execute(
                                    LongThread(
                                        model.productImageList!!.size,
                                        model.productImageList!![i].imageString,
                                        Handler(this)
                                    )
                                )
                            }
                        } else {
                            executor.execute(
                                LongThread(
                                    model.productImageList!!.size,
                                    model.productImageList!![i].imageString,
                                    Handler(this)
                                )
                            )
                        }
                    }
                }
                // Runs right after the downloads are dispatched, so it finishes the batch only if
                // every image was already on disk. Otherwise each finished LongThread reaches
                // shareImages through handleMessage. Example: 3 images, with 2 files cached
                // and 1 downloaded, gives a count of 2 here and 3 once the download reports back.
                // The target is the size of productImageList, the images actually being shared.
                shareImages(model.productImageList!!.size)
            }
        }
    }

    private lateinit var tvWhatsAppShareTitle: TextView
    private lateinit var llSharingImages: LinearLayout
    private lateinit var llSharedImages: LinearLayout
    lateinit var llSharingDescription: LinearLayout
    lateinit var llSharedDescription: LinearLayout

    lateinit var whatsAppShareDialog: AppCompatDialog

    /**
     * Builds a new non-cancelable popup on every call and rebinds the five popup view fields to
     * it, so onResume always edits the most recent popup. The popup fills the screen over a
     * transparent background and is shown only when the dialog has a window. shareImages calls
     * this before raising isWhatsAppShare, so that first popup keeps the layout's title.
     */
    private fun showWhatsAppSharingPopup() {
        whatsAppShareDialog = AppCompatDialog(requireActivity())
        whatsAppShareDialog.setCancelable(false)
        val dialogView = LayoutInflater.from(requireActivity()).inflate(R.layout.item_share_whatsapp_images, null)
        whatsAppShareDialog.setContentView(dialogView)
        tvWhatsAppShareTitle = dialogView.findViewById<TextView>(R.id.tv_whatsapp_share_title)
        llSharingImages = dialogView.findViewById<LinearLayout>(R.id.ll_sharing_images)
        llSharedImages = dialogView.findViewById<LinearLayout>(R.id.ll_shared_images)
        llSharingDescription = dialogView.findViewById<LinearLayout>(R.id.ll_sharing_description)
        llSharedDescription = dialogView.findViewById<LinearLayout>(R.id.ll_shared_description)
        if (isWhatsAppShare) {
            tvWhatsAppShareTitle.text =
                resources.getString(R.string.sharing_description_)
        }
        if (whatsAppShareDialog.window != null) {
            whatsAppShareDialog.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            if (whatsAppShareDialog.window!!.decorView != null) {
                whatsAppShareDialog.window!!.decorView.setLeft(20)
                whatsAppShareDialog.window!!.decorView.setRight(20)
            }
            whatsAppShareDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            whatsAppShareDialog.window!!.setGravity(Gravity.CENTER)
            whatsAppShareDialog.show()
        }
    }

    /**
     * Does nothing until totalImageCount equals imageCount, the batch size, so early reports only
     * add to the count. When the batch is complete it hides the loader, hands the collected URIs
     * to the target named by type, and zeroes the count for the next batch.
     */
    private fun shareImages(imageCount: Int) {
        if (totalImageCount == imageCount) {
            dialogLoader.hideProgressDialog()
            // facebook passes the URI list and the product name to FacebookShareBottomSheet as its
            // arguments.
            if (type.equals("facebook", true)) {
                val facebookShareBottomSheet = FacebookShareBottomSheet()
                val bundle = Bundle()
                bundle.putParcelableArrayList("imageUriArray", imageUriArray)
                bundle.putString("product_name", productName)
                facebookShareBottomSheet.arguments = bundle
                facebookShareBottomSheet.show(
                    requireFragmentManager(),
                    facebookShareBottomSheet.tag
                )
            }

            if (type.equals("download", true)) {
                Utils.showAlertDialog(
                    context,
                    resources.getString(R.string.download_successful),
                    "Images downloaded in 'StoreGallery' album."
                )
            }

            // others lets the user pick any app that accepts several JPEG streams. The read-URI
            // flag lets that app open the FileProvider URIs.
            if (type.equals("others", true)) {
                val intent = Intent()
                intent.action = Intent.ACTION_SEND_MULTIPLE
                intent.type = "image/jpeg"
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriArray)
                startActivity(Intent.createChooser(intent, "Share $productName"))
            }

            if (type.equals("whatsapp", true)) {
                try {
                    // Fallback for an empty package: when both apps are installed, the later check
                    // wins and the business package is used.
                    if (TextUtils.isEmpty(whatsAppPkg)) {
                        if (Utils.isAppInstalledOrNot(activity, "com.whatsapp")) {
                            whatsAppPkg = "com.whatsapp"
                        }
                        if (Utils.isAppInstalledOrNot(activity, "com.whatsapp.w4b")) {
                            whatsAppPkg = "com.whatsapp.w4b"
                        }
                    }
                    val intent = Intent()
                    intent.action = Intent.ACTION_SEND_MULTIPLE
                    intent.type = "image/jpeg"
                    intent.setPackage(whatsAppPkg)
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriArray)
                    // resolveActivity confirms that the chosen package can take the intent before
                    // the popup opens. The app is then started one second after the popup appears,
                    // with a toast.
                    if (intent.resolveActivity(requireActivity().packageManager) != null) {
                        showWhatsAppSharingPopup()
                        isWhatsAppShare = true
                        Handler(Looper.getMainLooper()).postDelayed(Runnable {
                            Toast.makeText(activity, getString(R.string.sharing_images), Toast.LENGTH_SHORT).show()
                            startActivity(intent)
                        }, 1000)
                    } else {
                        Toast.makeText(
                            activity,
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
            // Only download and others copy the description here. From API 24 on, the HTML is
            // parsed in legacy mode; older versions use the one-argument fromHtml.
            if (!TextUtils.isEmpty(description) && (
                        type.equals(
                            "download",
                            true
                        ) || type.equals("others", true)
                        )
            ) {
                val clipboard =
                    (requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                clipboard.setPrimaryClip(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ClipData.newHtmlText(
                        "description",
                        Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY),
                        description
                    ) else
                        ClipData.newHtmlText(
                            "description",
                            Html.fromHtml(description),
                            description
                        )
                )
                Toast.makeText(activity, "Description copied.", Toast.LENGTH_SHORT).show()
            }
            totalImageCount = 0
        }
    }

    /**
     * Shown only when both WhatsApp apps are installed. Each choice closes the sheet, fixes
     * whatsAppPkg and starts the download, so shareImages sends to the chosen app.
     */
    private fun showWhatsAppShareBottomSheet(model: HomePageProductListModel) {
        val bottomSheetView =
            layoutInflater.inflate(R.layout.item_multiple_whatsapp, null)
        val tvProductName = bottomSheetView.findViewById<TextView>(R.id.tv_product_name)
        val llWhatsApp = bottomSheetView.findViewById<LinearLayout>(R.id.ll_whatsapp)
        val llWhatsAppBusiness =
            bottomSheetView.findViewById<LinearLayout>(R.id.ll_whatsapp_business)
        tvProductName.text =
            "Share " + model.productName
        val dialog = BottomSheetDialog(requireActivity())
        dialog.setContentView(bottomSheetView)
        dialog.show()
        llWhatsApp.setOnClickListener {
            dialog.dismiss()
            whatsAppPkg = "com.whatsapp"
            shareAndDownloadImages(model)
        }
        llWhatsAppBusiness.setOnClickListener {
            dialog.dismiss()
            whatsAppPkg = "com.whatsapp.w4b"
            shareAndDownloadImages(model)
        }
    }

    private lateinit var edToolBarSearch: EditText
    private lateinit var llSearchToolBar: LinearLayout

    /**
     * message.what carries the batch size, which LongThread received as threadNo, so it is the
     * expected total and not a thread index. Handler(this) was created on the thread that started
     * the batch, so this runs there and not on a pool thread; the finished image is counted here,
     * and shareImages hides the loader once the last one is in.
     */
    override fun handleMessage(message: Message): Boolean {
        totalImageCount++
        shareImages(message.what)
        return true
    }

    /**
     * By extending runnable to handle threads
     */
    inner class LongThread(
        var threadNo: Int = 0,
        var imageUrl: String? = null,
        var handler: Handler? = null
    ) : Runnable {
        /**
         * Folder and file are worked out again on every run from type and imageUrl.
         */
        private var imageFolder: File? = null
        private var outputFile: File? = null
        val TAG = "LongThread"

        /**
         * Derives the same folder as shareAndDownloadImages and creates it when it is missing. If
         * the file exists it is only registered; otherwise the URL is streamed into it through
         * Utils.saveDownload and then registered. requireActivity throws if the fragment was
         * detached in the meantime, and the catch below prints that.
         */
        override fun run() {
            try {
                imageFolder = if (type == "download") {
                    val packageFile =
                        context?.getExternalFilesDir(null).toString()
                            .split("/Android")[0] + "/" + "StoreGallery"
                    File(packageFile)
                } else {
                    context?.getExternalFilesDir(getString(R.string.app_name))
                }
                Log.e("HomeFragment", "doInBackground: " + imageFolder!!.absolutePath)
                if (imageFolder != null) {
                    if (!imageFolder!!.exists()) {
                        // mkdir creates only the last folder, so its parent must already exist.
                        imageFolder!!.mkdir()
                        Log.e("HomeFragment", "Directory Created." + imageUrl)
                    }
                }
                //Create Download URL
                val downloadUrl = URL(imageUrl)
                //Open Connection
                val connection = downloadUrl.openConnection()
                connection.connect()
                val lengthOfFile = connection.contentLength
                Log.e(
                    "HomeFragment",
                    "doInBackground: File Name : ${imageUrl?.substring(imageUrl!!.lastIndexOf('/') + 1)}"
                )

                //Output File
                outputFile =
                    File("$imageFolder/${imageUrl?.substring(imageUrl!!.lastIndexOf('/') + 1)}")
                // A file that already exists, for example one saved by another run with the same
                // name, is registered without downloading again.
                if (outputFile!!.exists()) {
                    val photoURI = FileProvider.getUriForFile(
                        requireActivity(), requireActivity().applicationContext.packageName + ".provider", outputFile!!
                    )
                    synchronized(imageUriArray) { imageUriArray.add(photoURI) }
                    val values = ContentValues()

                    values.put(MediaStore.Images.Media.DATA, outputFile!!.absolutePath)
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    context?.contentResolver?.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values
                    )
                } else {
                    Log.e("HomeFragment", "doInBackground: Downloading File")
                    //Input Stream
                    val `is` = downloadUrl.openStream()
                    //Create a buffer...
                    val inboundBuffer = BufferedInputStream(`is`)
                    outputFile!!.createNewFile()
                    outputFile!!.setLastModified(System.currentTimeMillis())
                    Utils.saveDownload(inboundBuffer, outputFile!!)
                    val photoURI = FileProvider.getUriForFile(
                        requireActivity(), requireActivity().packageName + ".provider", outputFile!!
                    )
                    synchronized(imageUriArray) { imageUriArray.add(photoURI) }
                    val values = ContentValues()

                    values.put(MediaStore.Images.Media.DATA, outputFile!!.absolutePath)
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    context?.contentResolver?.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values
                    )
                }
            } catch (e: Exception) {
                //Read exception if something went wrong
                e.printStackTrace()
            }
            // Reported even when the download threw, so a failed image still lets the batch reach
            // its size in handleMessage. The share then goes out with fewer URIs than images.
            sendMessage(threadNo, "Thread completed")  // send msg of completed thread to main
            Log.i(TAG, "Starting Thread : $threadNo")
            Log.i(TAG, "Thread Completed $threadNo")
        }

        /**
         * obtainMessage packs what and the text into a message delivered on the handler's thread;
         * handler must be set, and shareAndDownloadImages always passes one.
         */
        fun sendMessage(what: Int, msg: String?) {
            val message = handler!!.obtainMessage(what, msg)
            message.sendToTarget()
        }
    }


    inner class DownloadImagesTask(imageCount: Int, imageUrl: String) :
        AsyncTask<String, String, String>() {
        private var imageFolder: File? = null
        private var outputFile: File? = null
        private var imageCount: Int
        private var imageUrl = ""

        override fun doInBackground(vararg strings: String): String {
            try {
                imageFolder = File(
                    requireActivity().getExternalFilesDir(null).toString()
                        .split("/Android")[0] + "/" + productName
                )
                Log.e("HomeFragment", "doInBackground: " + imageFolder!!.absolutePath)
                if (imageFolder != null) {
                    if (!imageFolder!!.exists()) {
                        imageFolder!!.mkdir()
                        Log.e("HomeFragment", "Directory Created." + imageUrl)
                    }
                }
                //Create Download URL
                val downloadUrl = URL(imageUrl)
                //Open Connection
                val connection = downloadUrl.openConnection()
                connection.connect()
                val lengthOfFile = connection.contentLength
                Log.e(
                    "HomeFragment",
                    "doInBackground: File Name : ${imageUrl.substring(imageUrl.lastIndexOf('/') + 1)}"
                )

                //Output File
                outputFile =
                    File("$imageFolder/${imageUrl.substring(imageUrl.lastIndexOf('/') + 1)}")
                if (outputFile!!.exists()) {
                    val photoURI = FileProvider.getUriForFile(
                        requireActivity(), requireActivity().applicationContext.packageName + ".provider", outputFile!!
                    )
                    synchronized(imageUriArray) { imageUriArray.add(photoURI) }
                    val values = ContentValues()

                    values.put(MediaStore.Images.Media.DATA, outputFile!!.absolutePath)
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    context?.contentResolver?.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values
                    )
                } else {
                    Log.e("HomeFragment", "doInBackground: Downloading File")
                    //Input Stream
                    val `is` = downloadUrl.openStream()
                    //Create a buffer...
                    val inboundBuffer = BufferedInputStream(`is`)
                    outputFile!!.createNewFile()
                    outputFile!!.setLastModified(System.currentTimeMillis())
                    Utils.saveDownload(inboundBuffer, outputFile!!)
                    val photoURI = FileProvider.getUriForFile(
                        requireActivity(), requireActivity().packageName + ".provider", outputFile!!
                    )
                    synchronized(imageUriArray) { imageUriArray.add(photoURI) }
                    val values = ContentValues()

                    values.put(MediaStore.Images.Media.DATA, outputFile!!.absolutePath)
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    context?.contentResolver?.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        values
                    )
                }
            } catch (e: Exception) {
                //Read exception if something went wrong
                e.printStackTrace()
            }
            return ""
        }

        override fun onPostExecute(result: String) {
            try {
                if (outputFile != null) {
                    Log.e("HomeFragment", "File Downloaded.!")
                    totalImageCount++
                    Log.e(
                        "HomeFragment",
                        "onPostExecute: Count : $totalImageCount : Image Count : $imageCount"
                    )
                    shareImages(imageCount)
                } else {
                    Log.e("HomeFragment", "Download Failed.!")
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.e(
                    "HomeFragment",
                    "Download Failed with Exception - " + e.localizedMessage
                )
            }
            super.onPostExecute(result)
        }

        init {
            this.imageCount = imageCount
            this.imageUrl = imageUrl
        }
    }

}
