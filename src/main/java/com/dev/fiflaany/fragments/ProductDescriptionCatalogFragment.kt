/*
 * Shows one product's detail page inside the host activity. It takes the product id, name and an
 * optional JSON copy of the product from the fragment arguments, then asks the server for full
 * details through ProductDetailsCallback. The page draws star-count bars, review rows and review
 * image tiles, checks a pincode, toggles the wishlist locally while a local broadcast carries the
 * server's answer back, and opens a purchase sheet for the first catalog entry. Sharing works in
 * batches: a tap sets type, a fresh imageUriArray and the loader, then downloadShareImages turns
 * cached files into content URIs and queues the rest on a thread pool whose jobs report back
 * through this fragment as a Handler.Callback. shareImages hands the batch to Facebook, WhatsApp,
 * the system chooser or the gallery once totalImageCount reaches the batch size.
 */
package com.dev.fiflaany.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.ManufactureApplication
import com.dev.fiflaany.R
import com.dev.fiflaany.activities.CategoryWiseProductActivity
import com.dev.fiflaany.activities.MainActivity
import com.dev.fiflaany.activities.ReviewImagesActivity
import com.dev.fiflaany.adapters.ProductCatalogListAdapter
import com.dev.fiflaany.extra.DialogLoader
import com.dev.fiflaany.models.HomePageProductListModel
import com.dev.fiflaany.models.ImageModel
import com.dev.fiflaany.models.ProductAttributesInfo
import com.dev.fiflaany.models.ProductCatalogModel
import com.dev.fiflaany.models.ProductRatingsModel
import com.dev.fiflaany.models.UserReviewModel
import com.dev.fiflaany.retrofit.CommonApis
import com.dev.fiflaany.retrofit.RetrofitExtra
import com.dev.fiflaany.retrofit.RetrofitService
import com.dev.fiflaany.utils.SessionManager
import com.dev.fiflaany.utils.Utils
import com.dev.fiflaany.utils.ValidateInputs
import com.github.florent37.shapeofview.shapes.RoundRectView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import com.sasank.roundedhorizontalprogress.RoundedHorizontalProgressBar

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

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProductDescriptionCatalogFragment : Fragment(), ProductCatalogListAdapter.OnProductSelectListener,
    Handler.Callback {
    /**
     * The pool has a fixed size of twice the core count, e.g. 8 threads on 4 cores. The queue is
     * unbounded, so extra downloads wait instead of adding threads. Core and maximum sizes are
     * equal, so the 60 s keep-alive never removes a thread; the pool is shut down in onDestroy.
     */
    var NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors()
    var executor: ThreadPoolExecutor = ThreadPoolExecutor(
        NUMBER_OF_CORES * 2, NUMBER_OF_CORES * 2, 60L, TimeUnit.SECONDS,
        LinkedBlockingQueue()
    )
    /**
     * Package the WhatsApp intent is aimed at. executeShareCode or the chooser sheet sets it
     * before a batch starts; shareImages fills it only when it is still empty, and the value then
     * stays for later shares.
     */
    var whatsAppPkg = ""
    var currencySymbols = ""
    /**
     * Request code passed with the permission request; the result goes to the host activity,
     * because ActivityCompat.requestPermissions is called with the activity rather than through
     * this fragment.
     */
    private val request = 1234

    /**
     * Asked for as one group by requestpermission whenever a share or download tap finds the
     * storage check failing; CAMERA is part of the same request.
     */
    @SuppressLint("InlinedApi")
    private val permit: Array<String> = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA
    )
    /**
     * Number of images in the current batch that are on disk; shareImages acts when this reaches
     * the batch size. It is incremented on the main thread only (cached images as they are found,
     * downloads as their messages arrive), and reset after a completed share.
     */
    var totalImageCount = 0
    /**
     * Set to true only in shareImages, just before WhatsApp is launched, so the next onResume
     * knows the user came back from WhatsApp; onResume clears it again after 1 s.
     */
    var isWhatsAppShare = false
    /**
     * Replaced by a new dialog on every showWhatsAppSharingPopup call. While it is non-null, the
     * lateinit popup views below have been bound, which onResume relies on when it touches them.
     */
    var whatsAppShareDialog: AppCompatDialog? = null
    private lateinit var tvWhatsAppShareTitle: TextView
    private lateinit var llSharingImages: LinearLayout
    private lateinit var llSharedImages: LinearLayout
    lateinit var llSharingDescription: LinearLayout
    lateinit var llSharedDescription: LinearLayout
    /**
     * Set to the host activity in onCreate, so it is usable from then on and the cast to Activity
     * in requestpermission holds.
     */
    internal lateinit var context: Context
    var isSingleProduct = 0
    var salePrice: String = ""
    var discountPrice: String = ""
    var productImage: String = ""
    var description: String = ""
    private var type: String = ""
    lateinit var sessionManager: SessionManager
    private lateinit var dialogLoader: DialogLoader
    private lateinit var productDescView: View
    var productName: String = ""
    lateinit var productCatalogListAdapter: ProductCatalogListAdapter
    lateinit var recProductCatalogView: RecyclerView
    /**
     * Catalog entries for the purchase sheets; onProductSelect serializes the chosen entry to JSON
     * for the sheet's arguments, and both purchase buttons ask for entry 0.
     */
    var productCatalogModels: ArrayList<ProductCatalogModel> = ArrayList()
    lateinit var tvOutOfStock: TextView
    lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var rvProductImages: RecyclerView
    private var productRatingsModels: ArrayList<ProductRatingsModel> = ArrayList()
    private var productImagesResellerModels: ArrayList<ImageModel> = ArrayList()
    var productUserReviewImageModels: ArrayList<ImageModel> = ArrayList()
    var productUserReviewsModels: ArrayList<UserReviewModel> = ArrayList()
    /**
     * Parsed from the product_detail argument when that argument is present, and left null
     * otherwise.
     */
    private var productDetails: HomePageProductListModel? = null
    var ratingCount = 0.0
    /**
     * Image URLs of the product to share. The text after the last '/' of each URL is the file name
     * on disk, both when looking for a cached copy and when saving a download.
     */
    var imagesList: ArrayList<String> = ArrayList()
    var singleProductImage: ArrayList<String> = ArrayList()
    private lateinit var llProductRatingsDynamic: LinearLayout
    private lateinit var llProductCatalog: LinearLayout
    lateinit var llReturnDays: LinearLayout
    lateinit var llFreeShipping: LinearLayout
    lateinit var llProductSliderDetails: LinearLayout
    lateinit var llAddToCartBuyNow: LinearLayout
    private var llProductImagesByResellersDynamic: LinearLayout? = null
    private var llProductUserReviews: LinearLayout? = null
    private var llAddToCart: RoundRectView? = null
    private var llBuyNow: RoundRectView? = null
    private lateinit var llWishList: LinearLayout
    lateinit var ivWishList: ImageView
    /**
     * Content URIs of the current batch, handed to the share targets. Each share tap replaces it
     * with a fresh list before downloadShareImages, and cached files and download jobs then append
     * to it.
     */
    private var imageUriArray: ArrayList<Uri> = ArrayList()
    /**
     * Every review image URL shown by showResellerImages, in display order; its size drives the "+
     * n" overflow badge on the tiles.
     */
    private var productRatingImages: ArrayList<String> = ArrayList()
    var productId: Int = 0
    var webId: String = ""
    private var lineCount = 0
    /**
     * HTML product description. The copy button puts it on the clipboard, and every share path
     * copies it into description before downloading.
     */
    var details: String = ""
    /**
     * Null until a tap or a matching broadcast creates an entry; both wishlist tap handlers and
     * the receiver read and write this same entry.
     */
    var wishlist: HomePageProductListModel.WishList? = null

    private val imageLoader: ImageLoader = ImageLoader.getInstance()
    /**
     * Shared display settings for review images: the placeholder shows while loading and for an
     * empty URL, results are cached in memory and on disk, EXIF orientation is applied, and
     * RGB_565 uses 2 bytes per pixel instead of 4.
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

    // Bookmark
    lateinit var ivProductBookMark: ImageView

    // Quantity
    var qty = 0

    // Product Attributes
    var productAttributesList: ArrayList<ProductAttributesInfo> = ArrayList()

    // Layout Product Description
    lateinit var txProductDescription: TextView
    lateinit var txViewMore: TextView

    // Toolbar
    private lateinit var txToolBar: TextView
    /**
     * Sent as weight with the pincode check; it starts empty.
     */
    var weight: String = ""
    private lateinit var edToolBarSearch: EditText
    private lateinit var llSearchToolBar: LinearLayout
    private lateinit var ivSearch: ImageView
    private lateinit var ivAppLogo: ImageView

    // Cash on Delivery
    lateinit var tvCashOnDelivery: TextView
    lateinit var ivCashonDelivery: ImageView
    /**
     * A value of 1 sends onProductSelect to BottomSheetNoCashOnDelivery; the same value goes out
     * as cod in the pincode check.
     */
    var checkIsCod = 0
    private lateinit var tvCheckPinCode: TextView
    private lateinit var etPinCode: EditText

    // Return Days
    lateinit var tvReturnDays: TextView

    // Free Shipping
    lateinit var tvFreeShipping: TextView
    lateinit var tvKnowMore: TextView

    // Prices
    lateinit var txProductSalePrice: TextView
    lateinit var txProductOriginalPrice: TextView
    lateinit var txProductDiscount: TextView
    var percentage: String = ""

    // Ratings && Review
    var fiveRating: String = "0"
    var fourthRating: String = "0"
    var thirdRating: String = "0"
    var twoRating: String = "0"
    var oneRating: String = "0"
    var sumRating: String = ""
    var avgrating: String = ""

    /**
     * Receives the local "addRemoveWishList" broadcast. The wishlist entry counts as present when
     * deleted_at is empty and as removed when it holds a timestamp; the server's answer for this
     * product, carried in the broadcast, sets it. Views are touched only while a view exists,
     * because the receiver stays registered from onCreate to onDestroy.
     */
    private val addRemoveWishListReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A broadcast without product_id reads as 0, so it matches only while productId is
            // also 0.
            if (intent != null && intent.getIntExtra("product_id", 0) == productId) {
                if (wishlist == null) wishlist = HomePageProductListModel.WishList().also { it.productId = productId }
                wishlist!!.deleted_at = if (intent.getBooleanExtra("wishlist", false)) ""
                else SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
            }
            // Keeps both wishlist icons in step with the current wishlist state
            if (view == null) return
            // This repaint runs for every broadcast, including ones for other products, so both
            // icons are redrawn from the current entry each time.
            if (wishlist != null && TextUtils.isEmpty(wishlist!!.deleted_at)) {
                ivWishList.setImageResource(R.drawable.ic_wishlist_selected)
                ivProductBookMark.setImageResource(R.drawable.ic_wishlist_selected)
            } else {
                ivWishList.setImageResource(R.drawable.ic_wishlist_un_selected)
                ivProductBookMark.setImageResource(R.drawable.ic_wishlist_un_selected)
            }
        }
    }
    /**
     * Records which button opened the purchase sheet: true for buy now, false for add to cart; it
     * keeps the last value between taps.
     */
    private var isFromBuynow = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onCreateView and the later callbacks; context, sessionManager and
        // dialogLoader are lateinit and are set only here.
        context = activity!!
        sessionManager = SessionManager.getInstance(context)!!
        dialogLoader = DialogLoader(activity)
        // Only broadcasts with the action addRemoveWishList sent through this app's
        // LocalBroadcastManager reach the receiver; they arrive in-process, never from other apps.
        LocalBroadcastManager.getInstance(activity!!)
            .registerReceiver(addRemoveWishListReceiver, IntentFilter("addRemoveWishList"))
    }

    override fun onResume() {
        super.onResume()
        // The toolbar views belong to the host activity, and a tap on the search icon swaps them
        // into search mode; each resume puts them back into title mode.
        txToolBar.visibility = View.VISIBLE
        ivAppLogo.visibility = View.GONE
        ivSearch.visibility = View.VISIBLE
        llSearchToolBar.visibility = View.GONE
        if (!TextUtils.isEmpty(productName)) txToolBar.text = productName
        // True when the user comes back from WhatsApp after shareImages launched it. Whether the
        // popup is still up, was dismissed or was never built, all three branches end the same
        // way: a popup titled as sharing the description, with the images row shown as shared and
        // the description row as in progress.
        if (isWhatsAppShare) {
            if (whatsAppShareDialog != null) {
                tvWhatsAppShareTitle.text = resources.getString(R.string.sharing_description_)
                if (whatsAppShareDialog!!.isShowing) {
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
            // One second later the flag is cleared, the description row flips to shared and the
            // popup closes, so a further resume does not repeat this sequence.
            val handler = Handler(Looper.getMainLooper())
            handler.postDelayed({
                isWhatsAppShare = false
                llSharingDescription.visibility = View.GONE
                llSharedDescription.visibility = View.VISIBLE
                if (whatsAppShareDialog != null && whatsAppShareDialog!!.isShowing) {
                    whatsAppShareDialog!!.dismiss()
                }
            }, 1000)
        } else {
            // Any other resume that finds the popup still showing closes it after 1 s.
            if (whatsAppShareDialog != null && whatsAppShareDialog!!.isShowing) {
                val handler = Handler(Looper.getMainLooper())
                handler.postDelayed({ whatsAppShareDialog!!.dismiss() }, 1000)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        productDescView =
            inflater.inflate(R.layout.fragment_product_description_catalog, container, false)
        // Only a MainActivity host gets the back arrow in place of the drawer icon; drawerToggle
        // and ivToolBarBack are static members of MainActivity.
        if (activity is MainActivity) {
            MainActivity.drawerToggle.isDrawerIndicatorEnabled = false
            MainActivity.ivToolBarBack.visibility = View.VISIBLE
        }
        // Toolbar title, logo, search icon and search field are looked up in the activity's
        // layout, not in this fragment's view, so their state is shared with the host.
        txToolBar = activity!!.findViewById(R.id.tx_tool_bar)
        txProductDescription = productDescView.findViewById(R.id.tx_product_description)
        txViewMore = productDescView.findViewById(R.id.tx_view_more)
        tvOutOfStock = productDescView.findViewById(R.id.tv_out_of_stock)
        ivAppLogo = activity!!.findViewById(R.id.iv_app_logo)
        ivSearch = activity!!.findViewById(R.id.iv_search)
        ivWishList = productDescView.findViewById(R.id.iv_wishlist)
        ivProductBookMark = productDescView.findViewById(R.id.iv_product_book_mark)
        ivCashonDelivery = productDescView.findViewById(R.id.iv_cash_on_delivery)
        llProductRatingsDynamic = productDescView.findViewById(R.id.ll_ratings_dynamic)
        llProductImagesByResellersDynamic =
            productDescView.findViewById(R.id.ll_images_by_resellers_dynamic)
        llProductUserReviews = productDescView.findViewById(R.id.ll_user_review_dynamic)
        llProductCatalog = productDescView.findViewById(R.id.ll_product_catalog)
        llWishList = productDescView.findViewById(R.id.ll_wishlist)
        llBuyNow = productDescView.findViewById(R.id.ll_buy_now)
        llProductSliderDetails = productDescView.findViewById(R.id.ll_products_slider)
        llAddToCart = productDescView.findViewById(R.id.ll_add_to_cart)
        llReturnDays = productDescView.findViewById(R.id.ll_return_days)
        llFreeShipping = productDescView.findViewById(R.id.ll_free_shipping)
        llSearchToolBar = activity!!.findViewById(R.id.ll_search_toolbar)
        llAddToCartBuyNow = productDescView.findViewById(R.id.ll_add_to_cart_buy_now)
        etPinCode = productDescView.findViewById(R.id.et_product_pincode)
        edToolBarSearch = activity!!.findViewById(R.id.ed_tool_bar_search)
        tvCheckPinCode = productDescView.findViewById(R.id.tv_check_pincode)
        tvCashOnDelivery = productDescView.findViewById(R.id.tv_cash_on_delivery)
        tvReturnDays = productDescView.findViewById(R.id.tv_return_days)
        tvFreeShipping = productDescView.findViewById(R.id.tv_free_shipping)
        tvKnowMore = productDescView.findViewById(R.id.tv_know_more)
        recProductCatalogView = productDescView.findViewById(R.id.rec_product_catalog_view)
        recProductCatalogView.setHasFixedSize(true)
        recProductCatalogView.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rvProductImages = productDescView.findViewById(R.id.rv_product_images)
        rvProductImages.setHasFixedSize(true)
        linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rvProductImages.layoutManager = linearLayoutManager
        txProductSalePrice = productDescView.findViewById(R.id.tx_product_sale_price)
        txProductOriginalPrice = productDescView.findViewById(R.id.tx_product_original_price)
        txProductDiscount = productDescView.findViewById(R.id.tx_product_discount)
        // Without arguments productId stays 0 and productName stays empty, so the details request
        // is then made for id 0.
        if (arguments != null) {
            productId = arguments!!.getInt("product_id")
            productName = arguments!!.getString("product_name", "")
            webId = arguments!!.getString("webId", "")
            txToolBar.text = productName
            // product_detail is optional JSON of a HomePageProductListModel; when it is absent
            // productDetails stays null.
            if (arguments!!.getString("product_detail") != null) {
                productDetails =
                    Gson().fromJson(
                        arguments!!.getString("product_detail"),
                        HomePageProductListModel::class.java
                    )
            }
        }
        return productDescView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fresh lists on each view creation, so a recreated view starts without entries from the
        // previous one.
        productUserReviewsModels = ArrayList()
        productRatingsModels = ArrayList()
        productUserReviewImageModels = ArrayList()
        // Must follow view creation, because initClickListener finds its buttons through
        // requireView.
        initClickListener()
        // The storage-folder download option is hidden from Android 11 (API 30) on and shown on
        // older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requireView().findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_download).visibility = View.VISIBLE
        }
        // Both buttons open the selection sheet for catalog entry 0. The flag tells the sheet
        // whether buy now or add to cart was tapped. Only the details response fills the catalog
        // list; until it holds an entry, a tap opens nothing.
        llBuyNow!!.setOnClickListener { view ->
            isFromBuynow = true
            onProductSelect(0, isFromBuynow)
        }
        llAddToCart!!.setOnClickListener { view ->
            isFromBuynow = false
            onProductSelect(0, isFromBuynow)
        }
        // Search mode: the logo, title and search icon hide and the search bar shows; onResume
        // reverses this.
        ivSearch.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                ivAppLogo.visibility = View.GONE
                llSearchToolBar.visibility = View.VISIBLE
                txToolBar.visibility = View.GONE
                ivSearch.visibility = View.GONE
            }
        })
        // Only the keyboard's search action runs a search; the trimmed text is sent even when
        // empty, and the field is cleared afterwards.
        edToolBarSearch.setOnEditorActionListener { textView, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                getSearchValueData(edToolBarSearch.text.toString().trim())
                edToolBarSearch.text.clear()
            }
            // Returning true consumes every editor action, not only search.
            true
        }
        // Toggles the local wishlist entry: an empty deleted_at means added, and a "yyyy-MM-dd
        // HH:mm:ss" timestamp means removed. With no entry yet, the first tap creates one as
        // added. Only this icon changes here, and the same server call is made in both directions;
        // its answer, broadcast back, then sets the state and both icons.
        ivProductBookMark.setOnClickListener {
            if (wishlist != null) {
                if (!TextUtils.isEmpty(wishlist!!.deleted_at)) {
                    wishlist!!.deleted_at = ""
                    ivProductBookMark.setImageResource(R.drawable.ic_wishlist_selected)
                } else {
                    wishlist!!.deleted_at = SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss"
                    ).format(Date())
                    ivProductBookMark.setImageResource(R.drawable.ic_wishlist_un_selected)
                }
            } else {
                wishlist = HomePageProductListModel.WishList()
                wishlist!!.productId = productId
                wishlist!!.deleted_at = ""
                ivProductBookMark.setImageResource(R.drawable.ic_wishlist_selected)
            }
            val commonApis = CommonApis()
            commonApis.addRemoveFromWishList(activity!!, productId, true)
        }
        // Runs before the details request while the rating strings still hold their "0" defaults,
        // so the five rows first show (0) with empty bars.
        showRatings()
        // currencySymbols becomes "$" or "₹" only when CURRENCY_ID equals one of the two string
        // resources; any other value leaves it empty.
        if (SessionManager.getInstance(context)!!.getString("CURRENCY_ID") == context.getString(R.string.text_fa_fa_usd)) {
            currencySymbols = "$"
        } else if (SessionManager.getInstance(context)!!
                .getString("CURRENCY_ID") == context.getString(R.string.text_fa_fa_rupees)
        ) {
            currencySymbols = "₹"
        }
        // Called last, once the listeners and rating rows are in place; it needs the view because
        // it looks up the progress bar through requireView.
        getProductDetails()
    }

    /**
     * checkIsCod == 1 opens BottomSheetNoCashOnDelivery; any other value opens
     * ProductSelectionPopUpFragment. Both get the same bundle; a pos outside productCatalogModels
     * opens nothing.
     */
    override fun onProductSelect(pos: Int, isBuyNow: Boolean) {
        if (pos >= productCatalogModels.size) return
        if (checkIsCod == 1) {
            val bundle = Bundle()
            bundle.putInt("position", pos)
            bundle.putString(
                "product_detail",
                Gson().toJson(productCatalogModels[pos])
            )
            bundle.putBoolean("isFromBuyNow",isBuyNow)
            // The product's average rating as the page shows it, or 0.0 if none was sent.
            bundle.putDouble("avg_product_rating", avgrating.toDoubleOrNull() ?: 0.0)
            val bottomSheet = BottomSheetNoCashOnDelivery()
            bottomSheet.arguments = bundle
            // fragmentManager is the manager this fragment was added with; the sheet's tag is
            // still null before show, so it is added without a tag.
            bottomSheet.show(fragmentManager!!, bottomSheet.tag)
        } else {
            val bundle = Bundle()
            bundle.putInt("position", pos)
            bundle.putString(
                "product_detail",
                Gson().toJson(productCatalogModels[pos])
            )
            bundle.putBoolean("isFromBuyNow",isBuyNow)
            bundle.putDouble("avg_product_rating", avgrating.toDoubleOrNull() ?: 0.0)
            val bottomSheet = ProductSelectionPopUpFragment()
            bottomSheet.arguments = bundle
            bottomSheet.show(fragmentManager!!, bottomSheet.tag)
        }
    }

    private fun initClickListener() {
        // Copies details as an HTML clip: the styled text from Html.fromHtml is the plain part and
        // the raw markup is the HTML part. With empty details the clip is empty but the toast
        // still shows.
        requireView().findViewById<LinearLayout>(R.id.ll_copy_details)
            .setOnClickListener {
                val clipBoard =
                    activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // From API 24 the fromHtml overload with flags is used; older versions only have
                // the one-argument form.
                val clip = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ClipData.newHtmlText("description",
                        Html.fromHtml(details, Html.FROM_HTML_MODE_LEGACY), details)
                } else {
                    ClipData.newHtmlText("description",
                        Html.fromHtml(details), details)
                }
                clipBoard.setPrimaryClip(clip)
                Toast.makeText(
                    activity,
                    getString(R.string.description_copied),
                    Toast.LENGTH_SHORT
                ).show()
            }
        // Checks run in order and stop at the first failure: empty, then a length other than 6,
        // then ValidateInputs.isInputNumber. For example "56001" fails on length; only text that
        // passes all three reaches checkPinCode.
        tvCheckPinCode.setOnClickListener {
            if (TextUtils.isEmpty(etPinCode.text.toString().trim())) {
                etPinCode.error = getString(R.string.enter_pincode)
            } else if (!TextUtils.isEmpty(etPinCode.text.toString().trim())
                && etPinCode.text.toString().trim().length != 6
            ) {
                etPinCode.error = getString(R.string.enter_valid_pincode)
            } else if (!TextUtils.isEmpty(etPinCode.text.toString().trim())
                && !ValidateInputs.isInputNumber(etPinCode.text.toString().trim())
            ) {
                etPinCode.error = getString(R.string.enter_valid_pincode)
            } else {
                checkPinCode()
            }
        }
        // Same toggle as the bookmark icon's handler in onViewCreated, but it repaints only
        // ivWishList; the bookmark icon follows when the server's broadcast arrives.
        llWishList.setOnClickListener {
            if (wishlist != null) {
                if (!TextUtils.isEmpty(wishlist!!.deleted_at)) {
                    wishlist!!.deleted_at = ""
                    ivWishList.setImageResource(R.drawable.ic_wishlist_selected)
                } else {
                    wishlist!!.deleted_at = SimpleDateFormat(
                        "yyyy-MM-dd HH:mm:ss"
                    ).format(Date())
                    ivWishList.setImageResource(R.drawable.ic_wishlist_un_selected)
                }
            } else {
                wishlist = HomePageProductListModel.WishList()
                wishlist!!.productId = productId
                wishlist!!.deleted_at = ""
                ivWishList.setImageResource(R.drawable.ic_wishlist_selected)
            }
            val commonApis = CommonApis()
            // Both directions make the identical call with true as the last argument; here the
            // local entry, not the call's arguments, carries the new state.
            commonApis.addRemoveFromWishList(activity!!, productId, true)
        }
        // Download, Facebook and other-app taps share one setup: set the batch type, clear the
        // WhatsApp flag, copy details into description, show the loader and start a fresh URI list
        // before downloadShareImages. Without storage permission a tap only requests it and must
        // be repeated after granting.
        requireView().findViewById<LinearLayout>(R.id.ll_download).setOnClickListener {
            if (!Utils.checkStoragePermissions(context)) {
                requestpermission()
            } else {
                type = "download"
                isWhatsAppShare = false
                description = details
                dialogLoader.showProgressDialog()
                // A new list, so URIs of an earlier batch are not shared again.
                imageUriArray = ArrayList()
                downloadShareImages();
            }
        }
        requireView().findViewById<LinearLayout>(R.id.ll_facebook)
            .setOnClickListener {
                if (!Utils.checkStoragePermissions(context)) {
                    requestpermission()
                } else {
                    type = "facebook"
                    isWhatsAppShare = false
                    description = details
                    dialogLoader.showProgressDialog()
                    imageUriArray = ArrayList()
                    downloadShareImages();
                }
            }
        requireView().findViewById<LinearLayout>(R.id.ll_others).setOnClickListener {
            if (!Utils.checkStoragePermissions(context)) {
                requestpermission()
            } else {
                type = "others"
                isWhatsAppShare = false
                description = details
                dialogLoader.showProgressDialog()
                imageUriArray = ArrayList()
                downloadShareImages();
            }
        }
        // Share now goes through executeShareCode, which settles the WhatsApp package before the
        // batch starts.
        requireView().findViewById<RoundRectView>(R.id.ll_share_now).setOnClickListener {
            if (!Utils.checkStoragePermissions(context)) {
                requestpermission()
            } else {
                executeShareCode()
            }
        }
    }

    /**
     * Sets up a WhatsApp batch like the other share taps, then picks the package: with both apps
     * installed the user chooses in a sheet and the loader waits for that choice; with one
     * installed it is used directly; with neither only a toast shows and nothing is downloaded.
     */
    private fun executeShareCode() {
        type = "whatsapp"
        isWhatsAppShare = false
        description = details
        imageUriArray = ArrayList()
        if (Utils.isAppInstalledOrNot(activity, "com.whatsapp") &&
            Utils.isAppInstalledOrNot(activity, "com.whatsapp.w4b")
        ) {
            showWhatsAppShareBottomSheet()
        } else if (Utils.isAppInstalledOrNot(activity, "com.whatsapp")) {
            whatsAppPkg = "com.whatsapp"
            dialogLoader.showProgressDialog()
            downloadShareImages()
        } else if (Utils.isAppInstalledOrNot(activity, "com.whatsapp.w4b")) {
            whatsAppPkg = "com.whatsapp.w4b"
            dialogLoader.showProgressDialog();
            downloadShareImages();
        } else {
            Toast.makeText(
                    activity,
                    getString(R.string.whatsapp_not_installed),
                    Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Runs on the main thread. Cached files are counted and added to imageUriArray at once, and
     * missing ones are queued on the executor. Download results arrive as main-thread messages, so
     * none can be handled before this method returns, and the shareImages call at its end sees
     * only the cached count.
     */
    private fun downloadShareImages() {
        var path: File? = null
        // The loop bound is fixed here, yet each job and the final call read imagesList.size
        // again, so the list has to stay unchanged while a batch runs.
        val count = imagesList.size
        for (i in 0 until count) {
            Log.e(
                "ProductDetailsFragment", "downloadImages: " +
                        "Image Count : " + imagesList.size +
                        " : Image URL : " + imagesList[i]
            )
            if (type == "download") {
                // For download, a files dir such as /storage/emulated/0/Android/data/…/files is
                // cut at "/Android", which gives /storage/emulated/0/ProductGallery; every other
                // type uses the app-specific folder named after app_name. The folder is recomputed
                // per image but is the same for the whole batch.
                path = File(context.getExternalFilesDir(null)
                        .toString().split("/Android".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0] + "/" +
                        "ProductGallery")
            } else {
                path = context.getExternalFilesDir(getString(R.string.app_name))
            }
            if (path != null) {
                if (path.exists()) {
                    // A URL ending in /img/shoe_1.jpg maps to <folder>/shoe_1.jpg, the same name
                    // LongThread writes to.
                    val file = File(path.toString() + '/' +
                            imagesList[i].substring(
                                imagesList[i].lastIndexOf('/') + 1))
                    if (file.exists()) {
                        totalImageCount++
                        val uri = FileProvider.getUriForFile(
                            activity!!,
                            activity!!.applicationContext.packageName + ".provider", file
                        )
                        // Pool threads of this batch may be adding theirs at the same time.
                        synchronized(imageUriArray) { imageUriArray.add(uri) }
                    } else {
                        // The image is not cached, so a background download is queued. When it
                        // finishes it posts imagesList.size back through a main-thread Handler,
                        // which counts it and calls shareImages with that size.
                        executor.execute(LongThread(imagesList.size, imagesList[i],
                                Handler(this@ProductDescriptionCatalogFragment)))
                    }
                } else {
                    // With no folder yet nothing can be cached, so every image is queued; the job
                    // creates the folder before saving.
                    executor.execute(LongThread(imagesList.size, imagesList[i],
                            Handler(this@ProductDescriptionCatalogFragment)))
                }
            }
        }
        // Completes the batch at once when every image was cached, or when imagesList is empty (0
        // equals 0), in which case the share runs with no images.
        shareImages(imagesList.size)
    }

    /**
     * Requests the permissions in permit with request code 1234 through the host activity that
     * context holds.
     */
    fun requestpermission() {
        ActivityCompat.requestPermissions(context as Activity, permit, request)
    }

    // Ratings breakdown per star
    internal fun showRatings() {
        // Rebuilds the five rows from the star-count strings, 5 stars first. Each string must be a
        // whole number for toInt, and the old rows are removed first so repeated calls do not
        // stack.
        productRatingsModels = ArrayList()
        productRatingsModels.add(0, ProductRatingsModel(0, "5", fiveRating))
        productRatingsModels.add(1, ProductRatingsModel(1, "4", fourthRating))
        productRatingsModels.add(2, ProductRatingsModel(2, "3", thirdRating))
        productRatingsModels.add(3, ProductRatingsModel(3, "2", twoRating))
        productRatingsModels.add(4, ProductRatingsModel(4, "1", oneRating))
        llProductRatingsDynamic.removeAllViews()
        for (i in productRatingsModels.indices) {
            val itemView = LayoutInflater.from(context)
                .inflate(R.layout.ratings_list_layout, llProductRatingsDynamic, false)
            val txRatingNumber = itemView.findViewById<TextView>(R.id.tx_rating_num)
            val tvRatingCount = itemView.findViewById<TextView>(R.id.tx_ratings_count)
            val progress = itemView.findViewById<RoundedHorizontalProgressBar>(R.id.rating_progress)
            txRatingNumber.text = productRatingsModels[i].rating
            tvRatingCount.text =
                "(" + productRatingsModels[i].ratingCount + ")"
            // Integer division by 50: a count of 120 gives 2, and any count under 50 gives 0.
            progress.progress =
                productRatingsModels[i].ratingCount.toInt() / 50
            llProductRatingsDynamic.addView(itemView)
        }
    }

    // Images attached to user reviews
    internal fun showResellerImages() {
        // Shows a tile for every image of every review that has images, skipping reviews whose
        // list is null or empty. The container is cleared first, but productRatingImages is only
        // appended to.
        llProductImagesByResellersDynamic!!.removeAllViews()
        if (productUserReviewsModels.size > 0) {
            for (i in productUserReviewsModels.indices) {
                if (productUserReviewsModels[i].reviewImageList != null &&
                    productUserReviewsModels[i].reviewImageList.size > 0
                ) {
                    for (j in productUserReviewsModels[i].reviewImageList.indices) {
                        val itemView = LayoutInflater.from(
                            context
                        )
                            .inflate(R.layout.item_images_by_resellers, llProductImagesByResellersDynamic, false)
                        val ivImages = itemView.findViewById<ImageView>(R.id.iv_product_image)
                        val txImagesCount = itemView.findViewById<TextView>(R.id.tx_images_count)
                        val rlLImagesCount = itemView.findViewById<RelativeLayout>(R.id.rel_more_images)
                        productRatingImages.add(productUserReviewsModels[i].reviewImageList[j].imageString)
                        imageLoader.displayImage(
                            productUserReviewsModels[i].reviewImageList[j].imageString,
                            ivImages, options
                        )
                        // The badge counts images past the sixth one overall: the first six tiles
                        // have none, the seventh shows "+ 1" and the ninth "+ 3".
                        if (productRatingImages.size > 6) {
                            rlLImagesCount.visibility = View.VISIBLE
                            txImagesCount.visibility = View.VISIBLE
                            txImagesCount.text = "+ " + (productRatingImages.size - 6)
                        } else {
                            rlLImagesCount.visibility = View.GONE
                            txImagesCount.visibility = View.GONE
                        }
                        // The intent carries no extras; the image URLs are published only through
                        // ManufactureApplication.reviewImagesList below.
                        itemView.setOnClickListener { startActivity(Intent(context, ReviewImagesActivity::class.java)) }
                        llProductImagesByResellersDynamic!!.addView(itemView)
                    }
                }
            }
            // The app-wide list is replaced only when at least one image was found; otherwise it
            // keeps whatever it held before.
            if (productRatingImages.size > 0) {
                ManufactureApplication.reviewImagesList = ArrayList()
                ManufactureApplication.reviewImagesList.addAll(productRatingImages)
            }
        }
    }

    // User Reviews
    internal fun showUserReviews() {
        if (requireView().findViewById<View>(R.id.ll_user_review_layout) != null) {
            requireView().findViewById<View>(R.id.ll_user_review_layout).visibility =
                View.VISIBLE
        }
        llProductUserReviews!!.removeAllViews()
        for (i in productUserReviewsModels.indices) {
            val itemView = LayoutInflater.from(context).inflate(
                R.layout.item_user_review, llProductUserReviews, false)
            val txTitle = itemView.findViewById<TextView>(R.id.tx_user_alpha)
            val txUserName = itemView.findViewById<TextView>(R.id.tx_user_name)
            val txUserReview = itemView.findViewById<TextView>(R.id.tx_user_review)
            val txRatingNumber = itemView.findViewById<TextView>(R.id.tx_rating_num)
            val ivOneStar = itemView.findViewById<ImageView>(R.id.iv_one_star)
            val ivTwoStar = itemView.findViewById<ImageView>(R.id.iv_two_star)
            val ivThreeStar = itemView.findViewById<ImageView>(R.id.iv_three_star)
            val ivFourStar = itemView.findViewById<ImageView>(R.id.iv_four_star)
            val ivFiveStar = itemView.findViewById<ImageView>(R.id.iv_five_star)
            val llImages = itemView.findViewById<LinearLayout>(R.id.ll_user_review_images)
            // A review without a user shows an empty name and no initial; otherwise the initial is
            // the first character of the name.
            var userName: String? = ""
            if (productUserReviewsModels[i].user != null) {
                userName = productUserReviewsModels[i].user!!.userName
            }
            var letter = ""
            if (!TextUtils.isEmpty(userName)) {
                letter = userName!!.substring(0, 1)
            }
            txTitle.text = letter
            txUserName.text = userName
            txUserReview.text = productUserReviewsModels[i].review
            txRatingNumber.text = productUserReviewsModels[i].reviewRating
            // Overwrites the fragment-wide ratingCount with this review's rating.
            ratingCount = productUserReviewsModels[i].reviewRating.toDouble()
            // Only whole ratings from 1 to 5 paint stars, gold up to the rating and grey after it;
            // a value such as 3.5 or 0 leaves all five as the layout draws them.
            if (ratingCount == 1.0) {
                ivOneStar.setImageResource(R.drawable.ic_gold_star)
                ivTwoStar.setImageResource(R.drawable.ic_grey_star)
                ivThreeStar.setImageResource(R.drawable.ic_grey_star)
                ivFourStar.setImageResource(R.drawable.ic_grey_star)
                ivFiveStar.setImageResource(R.drawable.ic_grey_star)
            } else if (ratingCount == 2.0) {
                ivOneStar.setImageResource(R.drawable.ic_gold_star)
                ivTwoStar.setImageResource(R.drawable.ic_gold_star)
                ivThreeStar.setImageResource(R.drawable.ic_grey_star)
                ivFourStar.setImageResource(R.drawable.ic_grey_star)
                ivFiveStar.setImageResource(R.drawable.ic_grey_star)
            } else if (ratingCount == 3.0) {
                ivOneStar.setImageResource(R.drawable.ic_gold_star)
                ivTwoStar.setImageResource(R.drawable.ic_gold_star)
                ivThreeStar.setImageResource(R.drawable.ic_gold_star)
                ivFourStar.setImageResource(R.drawable.ic_grey_star)
                ivFiveStar.setImageResource(R.drawable.ic_grey_star)
            } else if (ratingCount == 4.0) {
                ivOneStar.setImageResource(R.drawable.ic_gold_star)
                ivTwoStar.setImageResource(R.drawable.ic_gold_star)
                ivThreeStar.setImageResource(R.drawable.ic_gold_star)
                ivFourStar.setImageResource(R.drawable.ic_gold_star)
                ivFiveStar.setImageResource(R.drawable.ic_grey_star)
            } else if (ratingCount == 5.0) {
                ivOneStar.setImageResource(R.drawable.ic_gold_star)
                ivTwoStar.setImageResource(R.drawable.ic_gold_star)
                ivThreeStar.setImageResource(R.drawable.ic_gold_star)
                ivFourStar.setImageResource(R.drawable.ic_gold_star)
                ivFiveStar.setImageResource(R.drawable.ic_gold_star)
            }
            llImages.removeAllViews()
            for (j in productUserReviewsModels[i].reviewImageList.indices) {
                val itemViewImages = LayoutInflater.from(
                    context
                )
                    .inflate(R.layout.item_images_user_reviews, llImages, false)
                val ivProductImage = itemViewImages.findViewById<ImageView>(R.id.iv_product_image)
                imageLoader.displayImage(
                    productUserReviewsModels[i].reviewImageList[j].imageString,
                    ivProductImage,
                    options
                )
                itemViewImages.setOnClickListener { startActivity(Intent(context, ReviewImagesActivity::class.java)) }
                llImages.addView(itemViewImages)
            }
            llProductUserReviews!!.addView(itemView)
        }
    }

    /**
     * Builds an authenticated service from the saved token, shows the page's progress bar when the
     * layout has one, and enqueues the details request with this fragment handed to
     * ProductDetailsCallback. Without a network only a toast shows.
     */
    private fun getProductDetails() {
        if (Utils.isNetworkAvailable(activity)) {
            val retrofitService = RetrofitExtra.getRetroAuthInstance(
                sessionManager.getAuthToken()
            ).create(RetrofitService::class.java)
            if (requireView().findViewById<View>(R.id.progress_bar) != null) {
                requireView().findViewById<View>(R.id.progress_bar).visibility = View.VISIBLE
            }
            retrofitService.getProductDetails(productId).enqueue(ProductDetailsCallback(this))
        } else {
            Toast.makeText(
                activity, resources.getString(R.string.no_network_connected),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Each call builds and shows a new non-cancelable, full-screen dialog with a transparent
     * background and rebinds the popup's views. It is shown only when the dialog has a window.
     */
    private fun showWhatsAppSharingPopup() {
        whatsAppShareDialog = AppCompatDialog(activity!!)
        whatsAppShareDialog!!.setCancelable(false)
        val whatsAppShareView =
            LayoutInflater.from(activity!!).inflate(R.layout.item_share_whatsapp_images, null)
        whatsAppShareDialog!!.setContentView(whatsAppShareView)
        tvWhatsAppShareTitle = whatsAppShareView.findViewById(R.id.tv_whatsapp_share_title)
        llSharingImages = whatsAppShareView.findViewById(R.id.ll_sharing_images)
        llSharedImages = whatsAppShareView.findViewById(R.id.ll_shared_images)
        llSharingDescription = whatsAppShareView.findViewById(R.id.ll_sharing_description)
        llSharedDescription = whatsAppShareView.findViewById(R.id.ll_shared_description)
        // When onResume rebuilds the popup after a WhatsApp launch, the flag is true and the title
        // reads as sharing the description.
        if (isWhatsAppShare) {
            tvWhatsAppShareTitle.text = resources.getString(R.string.sharing_description_)
        }
        if (whatsAppShareDialog!!.window != null) {
            whatsAppShareDialog!!.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            if (whatsAppShareDialog!!.window!!.decorView != null) {
                whatsAppShareDialog!!.window!!.decorView.left = 20
                whatsAppShareDialog!!.window!!.decorView.right = 20
            }
            whatsAppShareDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            whatsAppShareDialog!!.window!!.setGravity(Gravity.CENTER)
            whatsAppShareDialog!!.show()
        }
    }

    /**
     * Called once by downloadShareImages and once per finished download; only the call where
     * totalImageCount equals imageCount acts. With 3 images and 1 cached: the scan counts 1 and
     * its call returns, the downloads raise the count to 2 and then 3, and the third download's
     * call shares.
     */
    private fun shareImages(imageCount:Int) {
        if (totalImageCount == imageCount) {
            dialogLoader.hideProgressDialog()
            // The branches are separate ifs, but type holds one value, so at most one target acts.
            if (type.equals("facebook", ignoreCase = true)) {
                val fbShareBottomSheetFragment =
                    FacebookShareBottomSheet()
                val bundle = Bundle()
                bundle.putParcelableArrayList("imageUriArray", imageUriArray)
                bundle.putString("product_name", productName)
                fbShareBottomSheetFragment.arguments = bundle
                fbShareBottomSheetFragment.show(fragmentManager!!, fbShareBottomSheetFragment.tag)
            }
            // Download only reports success; the files were already written to ProductGallery by
            // the scan or by the download jobs.
            if (type.equals("download", ignoreCase = true)) {
                Utils.showAlertDialog(
                    context,
                    resources.getString(R.string.download_successful),
                    "Images downloaded in 'ProductGallery' album."
                )
            }
            // Sends every URI of the batch through the system chooser as image/jpeg, granting read
            // access to the receiving app.
            if (type.equals("others", ignoreCase = true)) {
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND_MULTIPLE
                shareIntent.type = "image/jpeg"
                shareIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriArray)
                startActivity(Intent.createChooser(shareIntent, "Share $productName"))
            }
            if (type.equals("whatsapp", ignoreCase = true)) {
                try {
                    // Fallback when no package was chosen: com.whatsapp is taken first and then
                    // replaced by com.whatsapp.w4b, so Business wins when both are installed.
                    if (TextUtils.isEmpty(whatsAppPkg)) {
                        if (Utils.isAppInstalledOrNot(activity, "com.whatsapp")) {
                            whatsAppPkg = "com.whatsapp"
                        }
                        if (Utils.isAppInstalledOrNot(activity, "com.whatsapp.w4b")) {
                            whatsAppPkg = "com.whatsapp.w4b"
                        }
                    }
                    val whatsappIntent = Intent()
                    whatsappIntent.action = Intent.ACTION_SEND_MULTIPLE
                    whatsappIntent.type = "image/jpeg"
                    whatsappIntent.setPackage(whatsAppPkg)
                    whatsappIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    whatsappIntent.putParcelableArrayListExtra(
                        Intent.EXTRA_STREAM,
                        imageUriArray
                    )
                    // The popup opens now and the flag is set so onResume can continue it;
                    // WhatsApp starts 1 s later, right after the toast.
                    if (whatsappIntent.resolveActivity(activity!!.packageManager) != null) {
                        showWhatsAppSharingPopup()
                        isWhatsAppShare = true
                        val handler = Handler(Looper.getMainLooper())
                        handler.postDelayed({
                            Toast.makeText(
                                activity,
                                getString(R.string.sharing_images),
                                Toast.LENGTH_SHORT
                            ).show()
                            startActivity(whatsappIntent)
                        }, 1000)
                    } else {
                        Toast.makeText(
                            activity,
                            getString(R.string.whatsapp_not_installed),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (ex: ActivityNotFoundException) {
                    Toast.makeText(
                        activity!!,
                        getString(R.string.whatsapp_not_installed),
                        Toast.LENGTH_SHORT
                    ).show()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
            // description equals details here, since every share path copies details into it, and
            // the clip is built from details. Facebook is the only type that gets no clipboard
            // copy.
            if (!TextUtils.isEmpty(description)) {
                if (type.equals("download", ignoreCase = true)) {
                    val clipboard =
                        activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ClipData.newHtmlText("description",
                            Html.fromHtml(details, Html.FROM_HTML_MODE_LEGACY), details)
                    } else {
                        ClipData.newHtmlText("description",
                            Html.fromHtml(details), details)
                    }
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(activity, "Description copied.", Toast.LENGTH_SHORT).show()
                }
                if (type.equals("others", ignoreCase = true)) {
                    val clipboard =
                        activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ClipData.newHtmlText("description",
                            Html.fromHtml(details, Html.FROM_HTML_MODE_LEGACY), details)
                    } else {
                        ClipData.newHtmlText("description",
                            Html.fromHtml(details), details)
                    }
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(activity, "Description copied.", Toast.LENGTH_SHORT).show()
                }
                if (type == "whatsapp") {
                    val clipboard =
                        activity!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        ClipData.newHtmlText("description",
                            Html.fromHtml(details, Html.FROM_HTML_MODE_LEGACY), details)
                    } else {
                        ClipData.newHtmlText("description",
                            Html.fromHtml(details), details)
                    }
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(activity, "Description copied.", Toast.LENGTH_SHORT).show()
                }
            }
            // Reset only after a completed batch, so the next batch counts from 0.
            totalImageCount = 0
        }
    }

    /**
     * Lets the user choose between WhatsApp and WhatsApp Business; each option closes the sheet,
     * fixes whatsAppPkg, shows the loader and starts the batch. Closing the sheet any other way
     * starts nothing.
     */
    private fun showWhatsAppShareBottomSheet() {
        val whatsappBottomSheetView = layoutInflater.inflate(R.layout.item_multiple_whatsapp, null)
        val tvProductName = whatsappBottomSheetView.findViewById<TextView>(R.id.tv_product_name)
        val llWhatsapp = whatsappBottomSheetView.findViewById<LinearLayout>(R.id.ll_whatsapp)
        val llWhatsappBusiness =
            whatsappBottomSheetView.findViewById<LinearLayout>(R.id.ll_whatsapp_business)
        tvProductName.text = "Share $productName"
        val whatsAppDialog = BottomSheetDialog(activity!!)
        whatsAppDialog.setContentView(whatsappBottomSheetView)
        whatsAppDialog.show()
        llWhatsapp.setOnClickListener {
            whatsAppDialog.dismiss()
            whatsAppPkg = "com.whatsapp"
            dialogLoader.showProgressDialog()
            downloadShareImages()
        }
        llWhatsappBusiness.setOnClickListener {
            whatsAppDialog.dismiss()
            whatsAppPkg = "com.whatsapp.w4b"
            dialogLoader.showProgressDialog()
            downloadShareImages()
        }
    }

    /**
     * Sends the pincode check with the entered code, weight, COD flag and product id; the code
     * goes out twice, as pin_code and as deliveryPostCode. A body is shown as a toast, an error
     * body as an alert, and a failed call is only logged.
     */
    private fun checkPinCode() {
        if (Utils.isNetworkAvailable(context)) {
            val retrofitService = RetrofitExtra.getRetroAuthInstance(
                SessionManager.getInstance(context)!!.getAuthToken()
            ).create(RetrofitService::class.java)
            val jsonObject = JsonObject()
            jsonObject.addProperty("pin_code", etPinCode.text.toString().trim())
            jsonObject.addProperty("weight", weight)
            jsonObject.addProperty("cod", checkIsCod)
            jsonObject.addProperty("productId", productId)
            jsonObject.addProperty("deliveryPostCode", etPinCode.text.toString().trim())
            // Retrofit runs these callbacks on the Android main thread, so they show toasts and
            // dialogs directly.
            retrofitService.checkPinCode(jsonObject).enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    t.printStackTrace()
                    Log.e("ProductDetails", "checkPinCode : onFailure: ")
                }

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Log.e("ProductDetails", "checkPinCode : onResponse: ")
                    if (response.body() != null) {
                        // The Gson body is re-parsed through its JSON text into an org.json
                        // object, and response_message is shown only when Utils.contains finds it.
                        val responseObject = JSONObject(response.body().toString())
                        if (Utils.contains(responseObject, "response_message")) {
                            Toast.makeText(
                                context,
                                responseObject.getString("response_message"),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else if (response.errorBody() != null) {
                        Utils.showAlertDialog(
                            context,
                            Utils.checkErrorMessage(response.errorBody()!!.string())
                        )
                    }
                }
            })
        } else {
            Toast.makeText(
                context,
                context.resources.getString(R.string.no_network_connected),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * AsyncTask form of the download: it saves into a folder named after productName under the
     * storage root, adds the content URI to imageUriArray, and on the main thread counts the image
     * and calls shareImages with its batch size.
     */
    inner class DownloadImagesTask(private var imageCount: Int, private var imageUrl: String) :
        AsyncTask<String, String, String>() {
        private var imageFolder: File? = null
        private var outputFile: File? = null

        protected override fun doInBackground(vararg params: String): String {
            try {
                // Same cut at "/Android" as in downloadShareImages, but the folder is
                // <root>/productName; mkdir creates only that last level.
                imageFolder = File(
                    activity!!.getExternalFilesDir(null)
                        .toString().split("/Android".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0] + "/" +
                            productName
                )
                Log.e("CategoryFragment", "doInBackground: " + imageFolder!!.absolutePath)
                if (imageFolder != null && !imageFolder!!.exists()) {
                    imageFolder!!.mkdir()
                    Log.e("CategoryFragment", "Directory Created.$imageUrl")
                }
                val url = URL(imageUrl)
                val connection: URLConnection = url.openConnection()
                connection.connect()
                connection.contentLength
                Log.e(
                    "CategoryFragment",
                    "doInBackground: File Name : " + imageUrl.substring(imageUrl.lastIndexOf('/') + 1)
                )
                outputFile = File(
                    imageFolder.toString() + "/" + imageUrl.substring(imageUrl.lastIndexOf('/') + 1)
                )
                // An existing file is reused without downloading; either way the method returns an
                // empty string.
                return if (outputFile!!.exists()) {
                    val uri = FileProvider.getUriForFile(
                        activity!!,
                        activity!!.applicationContext.packageName + ".provider", outputFile!!
                    )
                    synchronized(imageUriArray) { imageUriArray.add(uri) }
                    ""
                } else {
                    Log.e("CategoryFragment", "doInBackground: Downloading File")
                    val input: InputStream = BufferedInputStream(url.openStream())
                    outputFile!!.createNewFile()
                    outputFile!!.setLastModified(System.currentTimeMillis())
                    Utils.saveDownload(input, outputFile!!)
                    val uri = FileProvider.getUriForFile(
                        activity!!, activity!!.packageName + ".provider", outputFile!!
                    )
                    synchronized(imageUriArray) { imageUriArray.add(uri) }
                    ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        /**
         * outputFile is assigned before any download starts, so an image counts here even when
         * saving it threw; only a failure before that assignment, such as a malformed URL, leaves
         * it null and logs a failure.
         */
        override fun onPostExecute(result: String?) {
            try {
                if (outputFile != null) {
                    Log.e("CategoryFragment", "File Downloaded.!")
                    totalImageCount = totalImageCount + 1
                    Log.e(
                        "CategoryFragment", "onPostExecute: " +
                                "Count : " + totalImageCount +
                                " : Image Count : " + imageCount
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
     * Download job for one image, run on the fragment's executor. It writes to the same folder
     * that downloadShareImages checks for cached files and adds a content URI to imageUriArray. It
     * registers the file with the media store, then posts a message to
     * its handler, which counts the image.
     */
    inner class LongThread constructor() : Runnable {
        var threadNo = 0
        var handler: Handler? = null
        var imageUrl: String? = null
        private var imageFolder: File? = null
        private var outputFile: File? = null
        val TAG = "LongThread"

        fun sendMessage(what: Int, msg: String) {
            handler!!.obtainMessage(what, msg).sendToTarget()
        }

        /**
         * Saves one image, or reuses it when the file already exists, adds its content URI and
         * registers the file with MediaStore as image/jpeg.
         */
        override fun run() {
            try {
                // type is read when the job runs, not when it was queued, and picks the folder at
                // that moment: download goes to ProductGallery under the storage root, every other
                // type to the app-specific folder.
                if (type == "download") imageFolder =
                    File(
                        context.getExternalFilesDir(null)
                            .toString().split("/Android".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0] + "/" +
                                "ProductGallery"
                    ) else imageFolder =
                    context.getExternalFilesDir(getString(R.string.app_name))
                Log.e("HomeFragment", "doInBackground: " + imageFolder!!.absolutePath)
                if (!imageFolder!!.exists()) {
                    imageFolder!!.mkdir()
                    Log.e("HomeFragment", "Directory Created.$imageUrl")
                }
                val url = URL(imageUrl)
                val c: URLConnection = url.openConnection()
                c.connect()
                c.contentLength
                Log.e(
                    "HomeFragment", "doInBackground: "
                            + "File Name : " + imageUrl!!.substring(imageUrl!!.lastIndexOf('/') + 1)
                )
                outputFile = File(
                    imageFolder.toString() + "/" + imageUrl!!.substring(imageUrl!!.lastIndexOf('/') + 1)
                )
                // An existing file skips the download but still gets a URI and a media entry.
                if (outputFile!!.exists()) {
                    val uri = FileProvider
                        .getUriForFile(
                            activity!!,
                            activity!!.applicationContext.packageName + ".provider", outputFile!!
                        )
                    synchronized(imageUriArray) { imageUriArray.add(uri) }
                    // Registers the file's path with MediaStore as a JPEG; this happens again on
                    // every share that reuses the file.
                    val values = ContentValues()
                    values.put(MediaStore.Images.Media.DATA, outputFile!!.absolutePath)
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    val contentResolver = context.contentResolver
                    contentResolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                } else {
                    Log.e("HomeFragment", "doInBackground: Downloading File")
                    val input: InputStream = BufferedInputStream(url.openStream())
                    outputFile!!.createNewFile()
                    outputFile!!.setLastModified(System.currentTimeMillis())
                    Utils.saveDownload(input, outputFile!!)
                    val uri = FileProvider.getUriForFile(
                        activity!!,
                        activity!!.packageName + ".provider", outputFile!!
                    )
                    synchronized(imageUriArray) { imageUriArray.add(uri) }
                    val values = ContentValues()
                    values.put(MediaStore.Images.Media.DATA, outputFile!!.absolutePath)
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    val contentResolver = context.contentResolver
                    contentResolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reported after the try block, so a download that threw still advances the total in
            // handleMessage. Sharing then goes ahead without that image instead of waiting for it.
            sendMessage(threadNo, "Thread completed")
            Log.i(TAG, "Starting Thread : $threadNo")
            Log.i(TAG, "Thread Completed $threadNo")
        }

        /**
         * Only this constructor sets handler, which sendMessage dereferences at the end of run;
         * threadNo is what handleMessage receives as msg.what.
         */
        constructor(threadNo: Int, imageUrl: String?, handler: Handler?) : this() {
            this.threadNo = threadNo
            this.handler = handler
            this.imageUrl = imageUrl
        }
    }

    /**
     * Hands the search to CategoryWiseProductActivity, with isFromSearch marking the launch as a
     * search.
     */
    private fun getSearchValueData(searchText: String) {
        val intent = Intent(context, CategoryWiseProductActivity::class.java)
        intent.putExtra("searchText", searchText)
        intent.putExtra("isFromSearch", true)
        context.startActivity(intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate; both go through the activity's
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(activity!!)
            .unregisterReceiver(addRemoveWishListReceiver)
        // Downloads already queued still finish; then the pool's threads end.
        executor.shutdown()
    }

    /**
     * Runs on the main looper once for each finished LongThread, because every Handler is built on
     * the main thread in downloadShareImages. msg.what is the batch size (imagesList.size) that
     * LongThread received as threadNo; the finished image is counted here, so shareImages compares
     * the running total against it and hides the loader only once every image is in.
     */
    override fun handleMessage(msg: Message): Boolean {
        totalImageCount++
        shareImages(msg.what)
        return true
    }

}
