/*
 * Loads the signed-in user's wish list from the server and lets each listed product be opened,
 * removed or shared as images plus an HTML description. Adapter callbacks enter through
 * downloadImages, which checks storage permission and routes by share type. shareAndDownloadImages
 * builds the description, counts images already on disk and queues the rest on the thread pool,
 * and each finished download posts a message back to the main looper. shareImages acts only once
 * that count reaches the image total, then opens the target for the type and resets the count. The
 * two-step messaging share finishes in onResume, which sends the description text after the images
 * have gone.
 */
package com.dev.fiflaany.activities

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.dev.fiflaany.R
import com.dev.fiflaany.adapters.WishListAdapter
import com.dev.fiflaany.extra.DialogLoader
import com.dev.fiflaany.fragments.FacebookShareBottomSheet
import com.dev.fiflaany.interfaces.WishListInterface
import com.dev.fiflaany.models.HomePageProductListModel
import com.dev.fiflaany.models.ProductImageModel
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
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_wish_list.*

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WishListActivity : AppCompatActivity(), WishListInterface, Handler.Callback {
    /**
     * Null until the first successful load or removal; initWishList builds a new adapter on each
     * load.
     */
    private var wishListAdapter: WishListAdapter? = null
    /**
     * Reassigned to a new list on each server response, and removals in addRemoveWishList change
     * it in place.
     */
    private var wishList = ArrayList<HomePageProductListModel>()
    private lateinit var linearLayoutManager: LinearLayoutManager
    lateinit var sessionManager: SessionManager
    private val productImageList = ArrayList<ProductImageModel>()
    /**
     * Content URIs of the images for the share in progress. It is filled from the main thread and
     * from pool threads, so every add locks on this list.
     */
    private var imageUriArray = ArrayList<Uri>()
    /**
     * Images ready for the current share. shareImages compares it against the image total and
     * resets it to 0 after a share fires.
     */
    var totalImageCount = 0
    /**
     * Set by shareAndDownloadImages, read when sharing, and cleared by onResume after the
     * description is sent.
     */
    internal var productName = ""
    internal var description = ""
    /**
     * Share type of the current request ("whatsapp", "download", "others" or "facebook").
     * LongThread reads it when choosing the folder, so it must be set before downloads are queued.
     */
    private var type = ""
    lateinit var context: Context
    private lateinit var dialogLoader: DialogLoader
    /**
     * Built anew by each showWhatsAppSharingPopup call, which also binds the four layout fields
     * and the title below; onResume checks isInitialized before touching it.
     */
    internal lateinit var whatsAppShareDialog: AppCompatDialog
    private lateinit var llSharingImages: LinearLayout
    private lateinit var llSharedImages: LinearLayout
    internal lateinit var llSharingDescription: LinearLayout
    internal lateinit var llSharedDescription: LinearLayout
    private lateinit var tvWhatsAppShareTitle: TextView
    /**
     * Set true once the image share is launched in shareImages. The next onResume sees it, sends
     * the description as a second share, and then clears it.
     */
    internal var isWhatsAppShare = false
    /**
     * Target package for the messaging share. An empty value means none is chosen yet, and in that
     * case shareImages picks one.
     */
    internal var whatsAppPkg = ""

    /**
     * Prefix for every price in the description; stays empty when the stored currency matches
     * neither resource string.
     */
    var currencySymbols = ""
    var NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors()
    /**
     * Core and maximum size are both twice the core count, e.g. 8 threads on 4 cores. The queue is
     * unbounded, so extra downloads wait in line rather than starting more threads.
     */
    var executor: ThreadPoolExecutor = ThreadPoolExecutor(
            NUMBER_OF_CORES * 2,
            NUMBER_OF_CORES * 2,
            60L,
            TimeUnit.SECONDS,
            LinkedBlockingQueue<Runnable>()
    )

    /**
     * Requested together under code 1234 by requestpermission.
     */
    private val permit = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    )
    private val request = 1234

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wish_list)

        // Kept as a field so the listeners, callbacks and inner classes below can use this
        // activity as their Context.
        context = this
        sessionManager = SessionManager.getInstance(context)!!
        dialogLoader = DialogLoader(context)
        // Compares the stored currency id to two string resources; e.g. a match on the rupee
        // resource puts "₹" ahead of every price in shared descriptions.
        if (SessionManager.getInstance(context)!!.getString("CURRENCY_ID") == context.getString(R.string.text_fa_fa_usd)) {
            currencySymbols = "$"
        } else if (SessionManager.getInstance(context)!!.getString("CURRENCY_ID") == context.getString(R.string.text_fa_fa_rupees)) {
            currencySymbols = "₹"
        }
        linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        rv_wishlist.layoutManager = linearLayoutManager
        iv_back.setOnClickListener { finish() }
        btn_shop_now.setOnClickListener { finish() }

        // Loads on start; a pull-to-refresh repeats the same request.
        getWishList()


        swipe_to_refresh.setOnRefreshListener { getWishList() }
    }

    override fun onResume() {
        super.onResume()
        tv_title.text = getString(R.string.wishlist)
        // When the image share was launched, returning here starts the second step. The popup is
        // shown, or reused if still open, and set to its "images shared, sending description"
        // state.
        if (isWhatsAppShare) {
            if (this::whatsAppShareDialog.isInitialized) {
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
            // After a 1 s delay, sends the description as plain text to the same package chosen
            // for the images, with the HTML flattened by Html.fromHtml first.
            Handler(Looper.getMainLooper()).postDelayed({
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                // FROM_HTML_MODE_LEGACY needs API 24; older devices use the one-argument form.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    shareIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            "\n" + Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY)
                    )
                } else {
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "\n" + Html.fromHtml(description))
                }
                shareIntent.type = "text/plain"
                shareIntent.setPackage(whatsAppPkg)
                // Launches only when some activity in that package accepts the intent; otherwise
                // the popup is closed.
                if (shareIntent.resolveActivity(packageManager) != null) {
                    Toast.makeText(
                            context,
                            getString(R.string.sharing_description),
                            Toast.LENGTH_SHORT
                    ).show()
                    startActivity(shareIntent)
                    // Switches the popup to its final "description shared" state a second after
                    // launching.
                    Handler(Looper.getMainLooper()).postDelayed({
                        llSharingDescription.visibility = View.GONE
                        llSharedDescription.visibility = View.VISIBLE
                    }, 1000)
                } else {
                    Toast.makeText(
                            context,
                            getString(R.string.whatsapp_not_installed),
                            Toast.LENGTH_SHORT
                    ).show()
                    if (this::whatsAppShareDialog.isInitialized && whatsAppShareDialog.isShowing) {
                        whatsAppShareDialog.dismiss()
                    }
                }
                // Cleared whether or not the send went out, so a later resume does not repeat it.
                isWhatsAppShare = false
                productName = ""
                description = ""
            }, 1000)
        } else {
            // With no description pending, a popup still on screen is closed after 1 s.
            if (this::whatsAppShareDialog.isInitialized && whatsAppShareDialog.isShowing) {
                Handler(Looper.getMainLooper()).postDelayed({
                    whatsAppShareDialog.dismiss()
                }, 1000)
            }
        }
    }

    /**
     * Callback from the adapter after an item is removed; pos is the adapter position.
     */
    override fun addRemoveWishList(pos: Int) {
        // -1 and positions past the end are ignored, so only a valid index removes an item; e.g.
        // pos 3 on a list of 3 does nothing.
        if (pos != -1) {
            if (wishList.size > 0) {
                if (pos < wishList.size) {
                    wishList.removeAt(pos)
                    if (wishListAdapter != null) {
                        // When no adapter exists yet, one is built around the list instead.
                        wishListAdapter!!.notifyDataSetChanged()
                    } else {
                        wishListAdapter = WishListAdapter(context, wishList, this)
                        rv_wishlist.adapter = wishListAdapter
                    }
                }
            }
        }

        // Shows the empty-state view once the last item is gone; this check runs even when pos was
        // ignored.
        if (wishList.isEmpty() && wishList.size == 0) {
            ll_empty_cart.visibility = View.VISIBLE
        }
    }

    /**
     * Passes the product to the details screen by id and name and also as the whole model in JSON.
     */
    override fun onProductSelect(pos: Int, model: HomePageProductListModel) {
        val intent = Intent(context, ProductDetailsActivity::class.java)
        intent.putExtra("product_id", model.productId)
        intent.putExtra("product_name", model.productName)
        intent.putExtra("product_detail", Gson().toJson(model))
        startActivity(intent)
    }

    /**
     * Entry point for every share button, with type picking the target.
     */
    override fun downloadImages(type: String, position: Int, model: HomePageProductListModel) {
        // Without storage permission, this only asks for it, and the share does not go ahead on
        // this call.
        if (!Utils.checkStoragePermissions(context)) {
            requestpermission()
        } else {
            executeShareCode(model, position, type)
        }
    }

    /**
     * Clears the state left by any earlier share before starting a new one.
     */
    private fun executeShareCode(model: HomePageProductListModel, position: Int, type: String) {
        this.type = type
        isWhatsAppShare = false
        productName = ""
        description = ""
        whatsAppPkg = ""
        // For the messaging type, a bottom sheet lets the user pick when both packages are
        // installed. With only one installed it is used directly, and with neither a toast is
        // shown.
        if (type.equals("whatsapp", true)) {
            if (Utils.isAppInstalledOrNot(context, "com.whatsapp")) {
                if (Utils.isAppInstalledOrNot(context, "com.whatsapp.w4b")) {
                    showWhatsAppShareBottomSheet(model)
                } else {
                    whatsAppPkg = "com.whatsapp"
                    shareAndDownloadImages(model)
                }
            } else {
                if (Utils.isAppInstalledOrNot(context, "com.whatsapp")) {
                    whatsAppPkg = "com.whatsapp"
                    shareAndDownloadImages(model)
                } else {
                    if (Utils.isAppInstalledOrNot(context, "com.whatsapp.w4b")) {
                        whatsAppPkg = "com.whatsapp.w4b"
                        shareAndDownloadImages(model)
                    } else {
                        Toast.makeText(
                                context,
                                getString(R.string.whatsapp_not_installed),
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        } else if (type.equals("download", true) || type.equals("others", true) || type.equals(
                        "facebook",
                        true
                )
        ) {
            // The other three types need no package choice and go straight to building the share;
            // any other type value does nothing.
            shareAndDownloadImages(model)
        }
    }

    fun requestpermission() {
        // The cast holds because context is this activity, set in onCreate.
        ActivityCompat.requestPermissions(context as Activity, permit, request)
    }

    private fun shareAndDownloadImages(model: HomePageProductListModel?) {
        // A null model or one without images does nothing, so the loader is never shown in that
        // case.
        if (model != null && model.productImageList.size > 0) {
            // A new list per share, so URIs from an earlier share are not sent again.
            imageUriArray = ArrayList()
            dialogLoader.showProgressDialog()
            totalImageCount = 0
            productName = model.productName
            // Builds the description as HTML with bold black labels, one field per line joined by
            // <br/>. It is used later for both the text share and the clipboard.
            description =
                    "<b><font color=\"#000000\">Name</font> : </b> " + model.productName + "<br/>" +
                            "<b><font color=\"#000000\">Quantity</font> : </b>" + model.minimumOrderQty + "<br/>"
            // The offer price wins when present; an empty offer price falls back to the original
            // price.
            if (model.changeOfferPrice.isEmpty()) {
                description += "<b><font color=\"#000000\">Per piece Rate</font> : </b>" + currencySymbols + model.productOriginalPrice + " <br/>"
            } else {
                description += "<b><font color=\"#000000\">Per piece Rate</font> : </b>" + currencySymbols + model.changeOfferPrice + " <br/>"
            }
            // The full catalogue rate line is added only when isSingleProduct is 0.
            if (model.isSingleProduct == 0) {
                description += "<b><font color=\"#000000\">Full Catalogue Rate</font> : </b>" + currencySymbols + model.totalPrice + " <br/>"
            }
            if (model.attributes != null && model.attributes!!.isNotEmpty()) {
                // Each attribute's values are joined with ", "; e.g. an attribute Color with
                // values Red and Blue gives "Color : Red, Blue".
                for (i in model.attributes!!.indices) {
                    var attr = ""
                    for (j in model.attributes!![i].values!!.indices) {
                        if (attr.isNotEmpty()) {
                            attr += ", " + model.attributes!![i].values!![j].value
                        } else {
                            attr += model.attributes!![i].values!![j].value.toString()
                        }
                    }
                    description += "<b><font color=\"#000000\">" + model.attributes!![i].name + "</font> : </b>" + attr + "<br/>"
                }
            }
            if (model.property != null && model.property!!.isNotEmpty()) {
                for (i in model.property!!.indices) {
                    description += "<b><font color=\"#000000\">" + model.property!![i].properites?.name + "</font> : </b>" + model.property!![i].value + "<br/>"
                }
            }

            // For each image, a file already on disk is counted at once; otherwise a download is
            // queued.
            for (i in model.productImageList.indices) {
                Log.e(
                        "HomeFragment",
                        "downloadImages: Image Count : " + model.imagesCount + " : Image URL : " + model.productImageList[i].imageString + " : Product Detail : " + model.productDetail
                )
                // The download type saves to a fixed folder at the root of shared storage. The app
                // files path is cut at "/Android", so e.g.
                // /storage/emulated/0/Android/data/p/files becomes /storage/emulated/0/ plus that
                // folder. Other types use an app-specific folder named after the app.
                val imageFolder = if (type == "download") {
                    val folderPath: String = context.getExternalFilesDir(
                            null
                    )
                            .toString().split("/Android")[0] + "/" + "SuratZon"
                    File(folderPath)
                } else {
                    context.getExternalFilesDir(getString(R.string.app_name))
                }
                if (imageFolder != null && imageFolder.exists()) {
                    // The file name is the part of the URL after the last '/', e.g. an image
                    // ending in /p/123.jpg gives 123.jpg, so two images with the same last segment
                    // map to the same file.
                    val outputFile = File(
                            imageFolder.toString() + "/" + model.productImageList[i].imageString.substring(
                                    model.productImageList[i].imageString.lastIndexOf('/') + 1
                            )
                    )
                    // An existing file skips the network. Its URI comes through the FileProvider
                    // authority packageName + ".provider", which must match a declared provider.
                    if (outputFile.exists()) {
                        totalImageCount++
                        val uri = FileProvider.getUriForFile(
                                context,
                                applicationContext.packageName + ".provider",
                                outputFile
                        )
                        // Locked as in LongThread, whose runs for earlier images may be adding now.
                        synchronized(imageUriArray) { imageUriArray.add(uri) }
                    } else {
                        // Each task gets the image total as its first argument, which comes back
                        // as msg.what in handleMessage. Handler(this) binds to the main looper
                        // because this code runs on the main thread.
                        executor.execute(
                                LongThread(
                                        model.productImageList.size,
                                        model.productImageList[i].imageString,
                                        Handler(this)
                                )
                        )
                    }
                } else {
                    // A missing folder also queues the download, and LongThread creates the
                    // folder.
                    executor.execute(
                            LongThread(
                                    model.productImageList.size,
                                    model.productImageList[i].imageString,
                                    Handler(this)
                            )
                    )
                }
            }
            // Called right away to cover the case where every image was already cached. If any
            // download was queued, the count is still short, so this does nothing and
            // handleMessage triggers the share later. The target is the size of productImageList,
            // the images being shared.
            shareImages(model.productImageList.size)
        }
    }

    /**
     * Creates a new non-cancelable full-screen dialog each time and binds its five views to fields
     * that onResume updates, so those fields are usable only after this has run once.
     */
    private fun showWhatsAppSharingPopup() {
        whatsAppShareDialog = AppCompatDialog(context)
        whatsAppShareDialog.setCancelable(false)
        val bottomSheetView = LayoutInflater.from(context).inflate(R.layout.item_share_whatsapp_images, null)
        whatsAppShareDialog.setContentView(bottomSheetView)

        tvWhatsAppShareTitle = bottomSheetView.findViewById(R.id.tv_whatsapp_share_title)
        llSharingImages = bottomSheetView.findViewById(R.id.ll_sharing_images)
        llSharedImages = bottomSheetView.findViewById(R.id.ll_shared_images)
        llSharingDescription = bottomSheetView.findViewById(R.id.ll_sharing_description)
        llSharedDescription = bottomSheetView.findViewById(R.id.ll_shared_description)

        if (isWhatsAppShare) {
            tvWhatsAppShareTitle.text = resources.getString(R.string.sharing_description_)
        }
        // The dialog is sized, styled and shown only when it has a window.
        if (whatsAppShareDialog.window != null) {
            whatsAppShareDialog.window!!.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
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
     * Gate for every share: it acts only when the ready count equals imageCount, e.g. 2 of 3 does
     * nothing and 3 of 3 shares.
     */
    private fun shareImages(imageCount: Int) {
        if (totalImageCount == imageCount) {
            dialogLoader.hideProgressDialog()
            if (type.equals("facebook", true)) {
                // Passes the URIs and the product name to the bottom sheet as arguments.
                val fragment = FacebookShareBottomSheet()
                val bundle = Bundle()
                bundle.putParcelableArrayList("imageUriArray", imageUriArray)
                bundle.putString("product_name", productName)
                fragment.arguments = bundle
                fragment.show(supportFragmentManager, fragment.tag)
            }

            if (type.equals("download", true)) {
                Utils.showAlertDialog(
                        context,
                        resources.getString(R.string.download_successful),
                        "Images downloaded in 'SuratZon' album."
                )
            }

            if (type.equals("others", true)) {
                // Sends all image URIs through the system chooser with read permission granted on
                // them.
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND_MULTIPLE
                shareIntent.type = "image/jpeg"
                shareIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriArray)
                startActivity(Intent.createChooser(shareIntent, "Share " + productName))
            }

            if (type.equals("whatsapp", true)) {
                try {
                    // When no package was chosen, the second package wins if both are installed,
                    // because it is checked last.
                    if (TextUtils.isEmpty(whatsAppPkg)) {
                        if (Utils.isAppInstalledOrNot(context, "com.whatsapp")) {
                            whatsAppPkg = "com.whatsapp"
                        }
                        if (Utils.isAppInstalledOrNot(context, "com.whatsapp.w4b")) {
                            whatsAppPkg = "com.whatsapp.w4b"
                        }
                    }
                    val shareIntent = Intent()
                    shareIntent.action = Intent.ACTION_SEND_MULTIPLE
                    shareIntent.type = "image/jpeg"
                    shareIntent.setPackage(whatsAppPkg)
                    shareIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUriArray)
                    // When the intent resolves, the popup shows and isWhatsAppShare is set, so the
                    // next onResume sends the description. The image intent itself starts after 1
                    // s.
                    if (shareIntent.resolveActivity(context.packageManager) != null) {
                        showWhatsAppSharingPopup()
                        isWhatsAppShare = true
                        Handler(Looper.getMainLooper()).postDelayed({
                            Toast.makeText(
                                    context,
                                    getString(R.string.sharing_images),
                                    Toast.LENGTH_SHORT
                            ).show()
                            startActivity(shareIntent)
                        }, 1000)
                    } else {
                        Toast.makeText(
                                context,
                                getString(R.string.whatsapp_not_installed),
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                            context,
                            getString(R.string.whatsapp_not_installed),
                            Toast.LENGTH_SHORT
                    ).show()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // For the download and other targets, the description is copied to the clipboard as
            // HTML, with its styled text as the plain form, because those paths do not send it as
            // text.
            if (!TextUtils.isEmpty(description) && (type.equals(
                            "download",
                            true
                    ) || type.equals("others", true))
            ) {
                val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip: ClipData = if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    ClipData.newHtmlText(
                            "description",
                            Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY),
                            description
                    )
                } else {
                    ClipData.newHtmlText(
                            "description",
                            Html.fromHtml(description),
                            description
                    )
                }
                clipboard.setPrimaryClip(clip)
                Toast.makeText(context, "Description copied.", Toast.LENGTH_SHORT).show()
            }
            // Reset so the next share starts counting from zero.
            totalImageCount = 0
        }
    }

    /**
     * Shows the list with a new adapter when it has items, otherwise shows the empty view.
     */
    private fun initWishList() {
        if (wishList.isNotEmpty() && wishList.size > 0) {
            ll_empty_cart.visibility = View.GONE
            rv_wishlist.visibility = View.VISIBLE
            wishListAdapter = WishListAdapter(context, wishList, this)
            rv_wishlist.adapter = wishListAdapter
        } else {
            ll_empty_cart.visibility = View.VISIBLE
            rv_wishlist.visibility = View.GONE
        }
    }

    private fun getWishList() {
        // Offline, only a toast is shown and no request is made.
        if (Utils.isNetworkAvailable(context)) {
            // The pull-to-refresh spinner stops right away, and the progress bar shows the loading
            // instead.
            if (swipe_to_refresh != null && swipe_to_refresh!!.isRefreshing) {
                swipe_to_refresh.isRefreshing = false
            }
            progress_bar?.visibility = View.VISIBLE
            // Authorized with the session's token. Retrofit delivers these callbacks on the
            // Android main thread, so views are updated directly.
            RetrofitExtra.getRetroAuthInstance(sessionManager.getAuthToken()).create(RetrofitService::class.java)
                    .getWishList().enqueue(object : Callback<JsonObject?> {
                        override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                            Log.e("WishList", "getWishList : onFailure: ")
                            progress_bar?.visibility = View.GONE
                            if (swipe_to_refresh != null && swipe_to_refresh!!.isRefreshing) {
                                swipe_to_refresh.isRefreshing = false
                            }
                        }

                        override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                            Log.e("WishList", "getWishList : onResponse: ")
                            // The body is turned into org.json text to find response_data, and
                            // only a JSON array replaces the list, parsed by Gson into product
                            // models.
                            if (response.body() != null) {
                                val jsonObject = JSONObject(response.body().toString())
                                if (Utils.contains(jsonObject, "response_data")) {

                                    val response_data = jsonObject["response_data"]
                                    if (response_data is JSONArray) {
                                        // A new list on each response, so a refresh does not
                                        // append to the old items.
                                        wishList = ArrayList()
                                        val itemType =
                                                object : TypeToken<ArrayList<HomePageProductListModel>>() {}.type
                                        wishList.addAll(
                                                Gson().fromJson<ArrayList<HomePageProductListModel>>(
                                                        response_data.toString(),
                                                        itemType
                                                )
                                        )
                                    }
                                }

                            } else if (response.errorBody() != null) {
                                // An error body is shown as an alert with the message
                                // Utils.checkErrorMessage extracts.
                                val errorBody = response.errorBody()!!.string()
                                Utils.showAlertDialog(context, Utils.checkErrorMessage(errorBody))
                            }
                            // Runs for both success and error, so the list or the empty view
                            // reflects the current wishList.
                            initWishList()
                            progress_bar?.visibility = View.GONE
                            if (swipe_to_refresh != null && swipe_to_refresh!!.isRefreshing) {
                                swipe_to_refresh.isRefreshing = false
                            }
                        }
                    })

        } else {
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    /**
     * AsyncTask form of the download. It saves into a shared-storage folder named after
     * productName and adds the URI, then on the main thread counts the image and calls shareImages
     * with imageCount.
     */
    inner class DownloadImagesTask(private var imageCount: Int, private var imageUrl: String) : AsyncTask<String?, String?, String>() {
        private var imageFolder: File? = null
        private var outputFile: File? = null
        /**
         * Runs off the main thread, and any exception is caught and printed so onPostExecute still
         * runs.
         */
        override fun doInBackground(vararg params: String?): String {
            try {
                // Same root derivation as the download folder in shareAndDownloadImages, but with
                // productName as the folder name.
                val folderPath: String =
                        context.getExternalFilesDir(null).toString()
                                .split("/Android")[0] + "/" + productName
                imageFolder = File(folderPath)
                Log.e("CategoryFragment", "doInBackground: " + imageFolder!!.absolutePath)
                if (imageFolder != null && !imageFolder!!.exists()) {
                    imageFolder!!.mkdir()
                    Log.e("CategoryFragment", "Directory Created." + imageUrl)
                }
                val url = URL(imageUrl)
                val connection = url.openConnection()
                connection.connect()
                val fileLength = connection.contentLength
                Log.e("CategoryFragment", "doInBackground: File Name : " + imageUrl.substring(imageUrl.lastIndexOf('/') + 1))
                outputFile = File(
                        imageFolder.toString() + "/" + imageUrl.substring(
                                imageUrl.lastIndexOf(
                                        '/'
                                ) + 1
                        )
                )
                // download the file
                if (!outputFile!!.exists()) {
                    Log.e("CategoryFragment", "doInBackground: Downloading File")
                    val input: InputStream = BufferedInputStream(url.openStream())
                    outputFile!!.createNewFile()
                    outputFile!!.setLastModified(System.currentTimeMillis())
                    Utils.saveDownload(input, outputFile!!)
                    val uri = FileProvider.getUriForFile(
                            context,
                            packageName + ".provider",
                            outputFile!!
                    )
                    // Locks the shared list, because pool threads and the main thread add to it
                    // too.
                    synchronized(imageUriArray) { imageUriArray.add(uri) }
                } else {
                    val uri = FileProvider.getUriForFile(
                            context,
                            applicationContext.packageName + ".provider",
                            outputFile!!
                    )
                    synchronized(imageUriArray) { imageUriArray.add(uri) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

        override fun onPostExecute(result: String?) {
            try {
                // outputFile stays null when an exception came before it was set, and then this
                // image is not counted toward imageCount.
                if (outputFile != null) {
                    Log.e("CategoryFragment", "File Downloaded.!")
                    totalImageCount++
                    Log.e("CategoryFragment", "onPostExecute: Count : $totalImageCount : Image Count : $imageCount")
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
     * Runnable queued on the executor for each missing image. threadNo carries the product's image
     * total and is sent back as msg.what.
     */
    inner class LongThread(var threadNo: Int = 0, var imageUrl: String? = null, var handler: Handler? = null) :
            Runnable {
        val TAG = "LongThread"
        private var imageFolder: File? = null
        private var outputFile: File? = null
        override fun run() {
            try {
                // Reads the activity's type when it runs, choosing the same folder as
                // shareAndDownloadImages.
                val imageFolder =
                        if (type == "download") {
                            val folderPath: String = context.getExternalFilesDir(
                                    null
                            ).toString()
                                    .split("/Android")[0] + "/" + "SuratZon"
                            File(folderPath)
                        } else {
                            context.getExternalFilesDir(
                                    getString(
                                            R.string.app_name
                                    )
                            )
                        }

                Log.e("HomeFragment", "doInBackground: " + imageFolder!!.absolutePath)
                // mkdir creates only the last folder level.
                if (!imageFolder.exists()) {
                    imageFolder.mkdir()
                    Log.e("HomeFragment", "Directory Created." + imageUrl)
                }
                val url = URL(imageUrl)
                val connection = url.openConnection()
                connection.connect()
                val fileLength = connection.contentLength
                Log.e("HomeFragment", "doInBackground: File Name : " + imageUrl!!.substring(imageUrl!!.lastIndexOf('/') + 1))
                outputFile = File(
                        imageFolder.toString() + "/" + imageUrl!!.substring(
                                imageUrl!!.lastIndexOf(
                                        '/'
                                ) + 1
                        )
                )
                // download the file
                if (!outputFile!!.exists()) {
                    Log.e("HomeFragment", "doInBackground: Downloading File")
                    // Reads the whole image from the URL and writes it into the new file through
                    // Utils.saveDownload.
                    val input: InputStream = BufferedInputStream(url.openStream())
                    outputFile!!.createNewFile()
                    outputFile!!.setLastModified(System.currentTimeMillis())
                    Utils.saveDownload(input, outputFile!!)
                    val uri = FileProvider.getUriForFile(
                            context,
                            packageName + ".provider",
                            outputFile!!
                    )
                    synchronized(imageUriArray) { imageUriArray.add(uri) }
                    // Adds a MediaStore images row that points at the file path with a JPEG type,
                    // so the file is listed among device images.
                    val values = ContentValues()
                    values.put(MediaStore.Images.Media.DATA, outputFile!!.absolutePath)
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    context.contentResolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                } else {
                    // An existing file is not downloaded again, but it still gets a URI and a
                    // MediaStore row.
                    val uri = FileProvider.getUriForFile(
                            context,
                            applicationContext.packageName + ".provider",
                            outputFile!!
                    )
                    synchronized(imageUriArray) { imageUriArray.add(uri) }
                    val values = ContentValues()
                    values.put(MediaStore.Images.Media.DATA, outputFile!!.absolutePath)
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                    context.contentResolver?.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reported after the try/catch, so a failed download still advances the total in
            // handleMessage. The share step then fires once every queued image has reported.
            sendMessage(threadNo, "Thread completed")
            Log.i(TAG, "Starting Thread : $threadNo")
            Log.i(TAG, "Thread Completed $threadNo")
        }

        /**
         * Posts what and msg to the handler's looper; the handler must be set, as each call in
         * shareAndDownloadImages does.
         */
        fun sendMessage(what: Int, msg: String?) {
            val message = handler!!.obtainMessage(what, msg)
            message.sendToTarget()
        }
    }

    /**
     * Lets the user choose between the two installed packages. Either choice closes the sheet,
     * sets whatsAppPkg and starts the share.
     */
    private fun showWhatsAppShareBottomSheet(model: HomePageProductListModel) {
        val view = layoutInflater.inflate(R.layout.item_multiple_whatsapp, null)
        val tvTitle = view.findViewById<TextView>(R.id.tv_product_name)
        val llWhatsApp = view.findViewById<LinearLayout>(R.id.ll_whatsapp)
        val llWhatsAppBusiness = view.findViewById<LinearLayout>(R.id.ll_whatsapp_business)
        tvTitle.text = "Share " + model.productName
        val bottomSheetDialog = BottomSheetDialog(context)
        bottomSheetDialog.setContentView(view)
        bottomSheetDialog.show()

        llWhatsApp.setOnClickListener {
            bottomSheetDialog.dismiss()
            whatsAppPkg = "com.whatsapp"
            shareAndDownloadImages(model)
        }

        llWhatsAppBusiness.setOnClickListener {
            bottomSheetDialog.dismiss()
            whatsAppPkg = "com.whatsapp.w4b"
            shareAndDownloadImages(model)
        }
    }

    /**
     * Runs on the main looper, because the Handler(this) passed to each LongThread is built on the
     * main thread. msg.what is the expected image count; each completion is counted here and
     * re-checks whether the batch is done, and shareImages hides the loader once it is.
     */
    override fun handleMessage(msg: Message): Boolean {
        // Every increment of the count happens on the main thread, here and in
        // shareAndDownloadImages, so increments never race. E.g. with 3 images and 1 cached, the
        // count goes 1, 2, 3, and the third message shares.
        totalImageCount++
        shareImages(msg.what)
        return true
    }
}
