/*
 * Shows a bottom sheet for one product, lets the user pick one value for each product attribute,
 * and sends a single add-to-cart request. onCreate turns the fragment arguments into
 * productCatalogModel, onCreateView binds the views, and onActivityCreated fills them, builds the
 * attribute rows and wires the button. The isSelected flags on the model's attributes and values
 * are the shared state. The adapters change them through selectVariant, setBuyNowBackEnableDisable
 * reads them to enable the button, and the click handler reads them to build the request's attrs
 * list. Everything from onActivityCreated onward expects productCatalogModel to be set.
 */
package com.dev.fiflaany.fragments

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dev.fiflaany.R
import com.dev.fiflaany.activities.ProductDetailsActivity
import com.dev.fiflaany.activities.ShoppingCartActivity
import com.dev.fiflaany.adapters.ProductVariantsAdapter
import com.dev.fiflaany.interfaces.ProductVariantInterface
import com.dev.fiflaany.models.ProductAttributesInfo
import com.dev.fiflaany.models.ProductCatalogModel
import com.dev.fiflaany.retrofit.RetrofitExtra
import com.dev.fiflaany.retrofit.RetrofitService
import com.dev.fiflaany.utils.SessionManager
import com.dev.fiflaany.utils.Utils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Objects

/**
 * Acts as the ProductVariantInterface callback for every ProductVariantsAdapter it creates, so
 * taps on any variant row come back to selectVariant.
 */
class ProductSelectionPopUpFragment : BottomSheetDialogFragment(),ProductVariantInterface{

    lateinit var productSelectionDialogView: View
    /**
     * Index into productCatalogModel.singleProductImage, read from the "position" argument. It
     * defaults to 0 when the key is absent.
     */
    var position: Int=0
    lateinit var ivProductImage: ImageView
    lateinit var ivOneStar: ImageView
    lateinit var ivTwoStar: ImageView
    lateinit var ivThreeStar: ImageView
    lateinit var ivFourStar: ImageView
    lateinit var ivFiveStar: ImageView
    lateinit var tvProductSalePrice: TextView
    lateinit var tvProductOriginalPrice: TextView
    lateinit var tvProductDiscount: TextView
    lateinit var tvProductDetail: TextView
    lateinit var tvTotalRating: TextView
    lateinit var tvRatingCount: TextView
    lateinit var imageLoader: ImageLoader
    lateinit var options: DisplayImageOptions
    lateinit var productCatalogModel: ProductCatalogModel
    lateinit var ivClose: ImageView
    lateinit var llProductVariants: LinearLayout
    lateinit var productVariantsAdapter: ProductVariantsAdapter
    /**
     * Holds the selected value ids as strings for one request. It is replaced by a new list on
     * every button tap.
     */
    var selectedAttrList= ArrayList<String>()
    var imageList= ArrayList<String>()
    /**
     * The attached host, stored in onCreate. The network callback keeps using it even after the
     * sheet is dismissed.
     */
    var cartProductIdList= ArrayList<Int>()
    lateinit var tvbuyNow: TextView
    /**
     * Changes only the button text and whether the cart screen opens after success. The request
     * body is the same either way.
     */
    var isFromBuynow:Boolean=false
    /**
     * Average rating from the "avg_product_rating" argument, or 0.0 when absent. It drives the
     * rating text and the star images.
     */
    var ratingCount=0.0
    internal lateinit var context: Context

    var fromDetail= 1

    companion object {
    /**
     * Returns an instance with no arguments. The caller must set a Bundle with product_detail,
     * position, isFromBuyNow and avg_product_rating before showing it.
     */
    fun newInstance(): ProductSelectionPopUpFragment {
        return ProductSelectionPopUpFragment()
    }
}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // A missing "product_detail" key yields "", so the isEmpty check below skips parsing
            // and productCatalogModel stays uninitialized.
            val productDetailsObjectStr= arguments!!.getString("product_detail","")
            position= arguments!!.getInt("position")
            isFromBuynow=arguments!!.getBoolean("isFromBuyNow")
            ratingCount=arguments!!.getDouble("avg_product_rating")
            if (!TextUtils.isEmpty(productDetailsObjectStr)){
                 productCatalogModel = Gson().fromJson(productDetailsObjectStr, ProductCatalogModel::class.java)
            }
        }
        // The non-null assertion throws if the fragment is not attached to an activity at this
        // point.
        context = activity!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        productSelectionDialogView = inflater.inflate(R.layout.product_selection_pop_up, container, false)
        ivProductImage = productSelectionDialogView.findViewById(R.id.iv_product_image)
        ivOneStar = productSelectionDialogView.findViewById(R.id.iv_one_star)
        ivTwoStar = productSelectionDialogView.findViewById(R.id.iv_two_star)
        ivThreeStar = productSelectionDialogView.findViewById(R.id.iv_three_star)
        ivFourStar = productSelectionDialogView.findViewById(R.id.iv_four_star)
        ivFiveStar = productSelectionDialogView.findViewById(R.id.iv_five_star)
        ivClose=productSelectionDialogView.findViewById(R.id.iv_close)
        tvProductSalePrice=productSelectionDialogView.findViewById(R.id.tx_product_sale_price)
        tvProductOriginalPrice=productSelectionDialogView.findViewById(R.id.tx_product_original_price)
        tvProductDiscount=productSelectionDialogView.findViewById(R.id.tx_product_discount)
        tvProductDetail=productSelectionDialogView.findViewById(R.id.tx_product_details)
        tvTotalRating=productSelectionDialogView.findViewById(R.id.tx_total_ratings)
        tvRatingCount=productSelectionDialogView.findViewById(R.id.tx_rating_count)
        tvbuyNow=productSelectionDialogView.findViewById(R.id.tv_buy_now)
        llProductVariants=productSelectionDialogView.findViewById(R.id.ll_product_varient)

        return productSelectionDialogView
    }

    /**
     * Runs after onCreateView, so every lateinit view field is already bound here.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        imageLoader = ImageLoader.getInstance()
         // Uses a placeholder while loading or for an empty URI and caches in memory and on disk.
         // RGB_565 stores 2 bytes per pixel with no alpha.
         options = DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnLoading(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build()

        ivClose.setOnClickListener { dismiss() }

        // The OR keeps the existing paint flags and only adds strike-through, marking the original
        // price as crossed out.
        tvProductOriginalPrice.setPaintFlags(tvProductOriginalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG)
        if (this::productCatalogModel.isInitialized){
            val productImage = productCatalogModel.productImage
            imageLoader.displayImage(productImage, ivProductImage, options)
            // Must run before setBuyNowBackEnableDisable at the end of this method, because it
            // auto-selects single-value attributes that the button check then counts as chosen.
            setVariantsDynamicView()
        }

        tvProductSalePrice.text=productCatalogModel.productSalePrice
        tvProductOriginalPrice.text=productCatalogModel.productOriginalPrice
        tvProductDiscount.text=productCatalogModel.productDiscountPercentage
        tvProductDetail.text=productCatalogModel.productName
        // For example, 4.0 is shown as "4.0 Ratings".
        tvTotalRating.text=ratingCount.toString()+" Ratings"

        if (isFromBuynow){
            tvbuyNow.text=context.getText(R.string.buy_now)
        }else{
            tvbuyNow.text=context.getText(R.string.add_to_cart)
        }
        // Only the exact values 1.0 through 5.0 match a branch. A fractional average such as 3.5,
        // or the default 0.0, sets no star image here.
        when (ratingCount) {
            1.0 -> {
                ivOneStar.setImageResource(R.drawable.ic_gold_star)
                ivTwoStar.setImageResource(R.drawable.ic_grey_star)
                ivThreeStar.setImageResource(R.drawable.ic_grey_star)
                ivFourStar.setImageResource(R.drawable.ic_grey_star)
                ivFiveStar.setImageResource(R.drawable.ic_grey_star)
            }
            2.0 -> {
                ivOneStar.setImageResource(R.drawable.ic_gold_star)
                ivTwoStar.setImageResource(R.drawable.ic_gold_star)
                ivThreeStar.setImageResource(R.drawable.ic_grey_star)
                ivFourStar.setImageResource(R.drawable.ic_grey_star)
                ivFiveStar.setImageResource(R.drawable.ic_grey_star)
            }
            3.0 -> {
                ivOneStar.setImageResource(R.drawable.ic_gold_star)
                ivTwoStar.setImageResource(R.drawable.ic_gold_star)
                ivThreeStar.setImageResource(R.drawable.ic_gold_star)
                ivFourStar.setImageResource(R.drawable.ic_grey_star)
                ivFiveStar.setImageResource(R.drawable.ic_grey_star)
            }
            4.0 -> {
                ivOneStar.setImageResource(R.drawable.ic_gold_star)
                ivTwoStar.setImageResource(R.drawable.ic_gold_star)
                ivThreeStar.setImageResource(R.drawable.ic_gold_star)
                ivFourStar.setImageResource(R.drawable.ic_gold_star)
                ivFiveStar.setImageResource(R.drawable.ic_grey_star)
            }
            5.0 -> {
                ivOneStar.setImageResource(R.drawable.ic_gold_star)
                ivTwoStar.setImageResource(R.drawable.ic_gold_star)
                ivThreeStar.setImageResource(R.drawable.ic_gold_star)
                ivFourStar.setImageResource(R.drawable.ic_gold_star)
                ivFiveStar.setImageResource(R.drawable.ic_gold_star)
            }
        }

        // Sets the button's first enabled state from the flags set by the auto-selection above.
        setBuyNowBackEnableDisable()

        tvbuyNow.setOnClickListener {
            // Cleared on each tap so repeated taps never send more than one image.
            imageList.clear()
            if (Utils.isNetworkAvailable(context)) {
                // Builds a Retrofit service authorized with the session's token. requireNonNull
                // throws if SessionManager.getInstance returns null.
                val apiService = RetrofitExtra.getRetroAuthInstance(Objects.requireNonNull<SessionManager>(SessionManager.getInstance(context)).getAuthToken()).create(RetrofitService::class.java)


                val jsonObject = JsonObject()
                selectedAttrList= ArrayList()
                jsonObject.addProperty("productId", productCatalogModel.id)
                jsonObject.addProperty("qty", 1)
                // Sent as the string "1" and not the fromDetail field.
                jsonObject.addProperty("fromDetail", "1")
                jsonObject.addProperty("checkIsCod", productCatalogModel.checkIsCod)
                jsonObject.addProperty("isSingleProduct", productCatalogModel.isSingleProduct)
                // For a single product, only the image at the "position" argument is sent, wrapped
                // in a one-element array, when singleProductImage has one there.
                if (productCatalogModel.isSingleProduct==1){
                    // When position is past the end of the list, no image is added and the key is
                    // sent as JSON null.
                    if (position < productCatalogModel.singleProductImage.size)
                        imageList.add(productCatalogModel.singleProductImage.get(position))
                    // Stays null when there is no such image. Gson's JsonObject.add then stores
                    // JSON null for the key, not an empty array.
                    var imageArray: JsonArray? = null
                    if (imageList.size > 0) {
                        val element = GsonBuilder().create().toJsonTree(imageList)
                        imageArray = element.asJsonArray
                    }
                    jsonObject.add("singleProductImage", imageArray)

                }else{
                    // Products that are not single send JSON null for this key.
                    jsonObject.add("singleProductImage", null)
                }

                // Walks every attribute and every value in order, so the ids follow attribute
                // order and then value order. For example, selected value ids 12 and 40 become
                // ["12","40"].
                var attributesCount= productCatalogModel.attributes.size
                var valuesCount=0
                for(i in 0 until attributesCount)    {
                    valuesCount=  productCatalogModel.attributes.get(i).values.size
                    for(j in 0 until  valuesCount)  {
                        if (productCatalogModel.attributes.get(i)!!.values[j].isSelected){
                            selectedAttrList!!.add(productCatalogModel.attributes.get(i)!!.values[j].id.toString())
                        }
                    }
                }


                // With nothing selected this stays null, so "attrs" is sent as JSON null and not
                // as an empty array.
                var attrsArray: JsonArray? = null
                if (selectedAttrList.size > 0) {
                    val element = GsonBuilder().create().toJsonTree(selectedAttrList)
                    attrsArray = element.asJsonArray
                }
                jsonObject.add("attrs", attrsArray)
                apiService.addToCart(jsonObject).enqueue(object : Callback<JsonObject>{
                    // Only logs the error. The user sees no message and the sheet stays open.
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        t.printStackTrace()
                        Log.e("ProductDetails", "checkPinCode : onFailure: ")
                    }

                    // A non-null body is treated as success. The message is shown, the cart screen
                    // opens for buy-now while the sheet is open, and the cart badge is updated when
                    // response_data.type is 1.
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        Log.e("ProductDetails", "checkPinCode : onResponse: ")
                        if (response.body() != null) {
                            // Re-parses the Gson body as an org.json object. getString throws
                            // JSONException if "response_message" is missing.
                            val responseJson = JSONObject(response.body().toString())

                            Utils.showToast(context, responseJson.getString("response_message"))
                            // A sheet closed before this answer opens no cart screen.
                            if (isFromBuynow && isAdded){
                                val intent = Intent(context, ShoppingCartActivity::class.java)
                                startActivity(intent)
                            }

                            if(Utils.contains(responseJson,"response_data")){
                            val jsonObjectCartData: JSONObject = responseJson.getJSONObject("response_data")
                            if( Utils.contains(jsonObjectCartData,"type")){
                                if (jsonObjectCartData.getInt("type")==1){
                                    // The cached cart count is bumped by one, for example 3
                                    // becomes 4, saved back and shown on the badge. The badge
                                    // lives on the host (context, kept also when the sheet was
                                    // closed before this answer), so the host must be a
                                    // ProductDetailsActivity.
                                    var countFromSession = SessionManager.getInstance(context)?.getInt("CART_COUNT")
                                    if (countFromSession != null) {
                                        countFromSession += 1
                                    }
                                    if (countFromSession != null) {
                                        (context as ProductDetailsActivity).tvCount!!.visibility = View.VISIBLE
                                        SessionManager.getInstance(context)?.setInt("CART_COUNT", countFromSession)
                                    }
                                    (context as ProductDetailsActivity).tvCount!!.text = countFromSession.toString()
                                }
                            }
                            }



                            // The sheet closes only after a successful body, if still open. On an
                            // error body or a network failure it stays open.
                            if (isAdded) dismiss()
                        } else if (response.errorBody() != null) {
                            // The error body can be read only once, so it is kept in errorMsg
                            // before being passed to the message helper.
                            val errorMsg = response.errorBody()!!.string()
                            Utils.showAlertDialog(context, Utils.checkErrorMessage(errorMsg))

                        }
                    }
                })
            }
            else
            {
                // Without a network, no request is built and the sheet stays open.
                Toast.makeText(context, context.getResources().getString(R.string.no_network_connected), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Enables the button only when every attribute is marked selected. The loop stops at the first
     * unselected one, for example size selected and colour not ends disabled. With no attributes
     * the loop does not run and the button keeps its current state.
     */
    private fun setBuyNowBackEnableDisable() {
        for(i in 0 until productCatalogModel.attributes.size){
            if (productCatalogModel.attributes.get(i).isSelected){
                tvbuyNow.setEnabled(true)
                tvbuyNow.setBackgroundResource(R.color.colorPrimary)

            }else{
                tvbuyNow.setEnabled(false)
                tvbuyNow.setBackgroundResource(R.color.lightGrey)
                break
            }
        }
    }

    /**
     * Rebuilds every attribute row from the model. Clearing the container first keeps repeated
     * calls from selectVariant from stacking duplicate rows.
     */
    private fun setVariantsDynamicView() {
        var tvVariantName: TextView
        var tvSizeChart: TextView
        var rvVariants: RecyclerView
        llProductVariants.removeAllViews()
        llProductVariants.visibility=View.GONE

        // attributes with a single value are selected automatically
        for(i in 0 until productCatalogModel.attributes.size){
             if (productCatalogModel.attributes.get(i).values.size==1){
                 productCatalogModel.attributes.get(i).values.get(0).isSelected=true
                 productCatalogModel.attributes.get(i).isSelected=true
             }
        }

        // The container is made visible even when no row is added below.
        llProductVariants.visibility=View.VISIBLE
        if (productCatalogModel.attributes.isNotEmpty()) {
            for (i in 0 until productCatalogModel.attributes.size) {
                // Inflating with a null parent means the row's own root layout parameters are not
                // applied until addView gives it default ones.
                var variantView = LayoutInflater.from(activity).inflate(R.layout.item_product_popup_variants, null)
                tvVariantName = variantView.findViewById(R.id.tv_variant_name)
                tvSizeChart = variantView.findViewById(R.id.tv_size_chart)
                rvVariants = variantView.findViewById(R.id.rv_variants)
                val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
                rvVariants.setLayoutManager(linearLayoutManager)


                tvVariantName.text = productCatalogModel.attributes.get(i).name
                // Single-value rows are never added to the container, so hiding their views has no
                // visible effect. Their value still goes into attrs because it was auto-selected.
                if (productCatalogModel.attributes.get(i).values.size==1){
                    tvVariantName.visibility=View.GONE
                    rvVariants.visibility=View.GONE

                }else{
                    tvVariantName.visibility=View.VISIBLE
                    rvVariants.visibility=View.VISIBLE
                    // Passes the attribute index i as parentPosition, so selectVariant knows which
                    // attribute's values to update.
                    rvVariants.adapter= ProductVariantsAdapter(activity!!,productCatalogModel.attributes.get(i).values,i,this)
                    llProductVariants.addView(variantView)

                }
            }
        }
    }

    /**
     * Called by an adapter when a value is tapped. Tapping the value that is already selected does
     * nothing, so a value cannot be deselected here.
     */
    override fun selectVariant(position: Int,parentPosition: Int ,productAttributesInfo: ProductAttributesInfo.Value) {
        if (!productCatalogModel.attributes.get(parentPosition).values.get(position).isSelected){
            productCatalogModel.attributes.get(parentPosition).values.get(position).isSelected=true
            productCatalogModel.attributes.get(parentPosition).isSelected=true


            // Clears every other value of the same attribute to keep one selection per attribute.
            // For example, with [S, M, L] and M selected, tapping L (position 2) leaves only L
            // true.
            var listSize=productCatalogModel.attributes.get(parentPosition).values.size
            for (k in 0 until listSize) {
                if (k != position) {//update all position false except click
                    productCatalogModel.attributes.get(parentPosition).values.get(k).isSelected=false
                }
            }


            // Rebuilds every row so the new adapters show the changed flags, then rechecks whether
            // the button can be enabled.
            setVariantsDynamicView()
            setBuyNowBackEnableDisable()
        }
    }

}
