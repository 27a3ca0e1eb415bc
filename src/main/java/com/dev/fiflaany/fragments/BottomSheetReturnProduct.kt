/*
 * Runs a bottom sheet where the user asks to return one order item, picks a reason and, for some
 * reasons, attaches up to three photos. The order item id comes from the fragment arguments, and
 * the radio buttons set which extra inputs are shown. Camera or gallery results are shown in the
 * next free preview slot, then compressed, and their file paths are kept in selectedImagePathList.
 * On submit, the checked reason sets status and returnReason, and one of two Retrofit calls sends
 * them: multipart with the photos or a plain JSON body. A successful answer dismisses the sheet
 * and asks the host OrderDetailActivity to reload the order.
 */
package com.dev.fiflaany.fragments

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.dev.fiflaany.R
import com.dev.fiflaany.activities.OrderDetailActivity
import com.dev.fiflaany.extra.Keys
import com.dev.fiflaany.retrofit.RetrofitExtra
import com.dev.fiflaany.retrofit.RetrofitService
import com.dev.fiflaany.utils.SessionManager
import com.dev.fiflaany.utils.Utils
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.JsonObject

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Bottom sheet for a return request; it is opened from an OrderDetailActivity, which the request
 * callbacks cast to and refresh.
 */
class BottomSheetReturnProduct: BottomSheetDialogFragment() {

    lateinit var returnOrderBottomSheet : View
    lateinit var rb_quality_issue       : RadioButton
    lateinit var rb_defective_product   : RadioButton
    lateinit var rb_wrong_product       : RadioButton
    lateinit var rb_other_reason        : RadioButton
    lateinit var et_cancle_reason       : EditText
    lateinit var  ll_choose_files : LinearLayout
    lateinit var  iv_select_image_1 : AppCompatImageView
    lateinit var  iv_select_image_2 : AppCompatImageView
    lateinit var  iv_select_image_3 : AppCompatImageView
    lateinit var  tv_close : AppCompatTextView
    lateinit var  ll_images : LinearLayout
    lateinit var  tv_no_file_chosen : AppCompatTextView
    lateinit var  tv_request_return : AppCompatTextView
    lateinit var  sessionManager : SessionManager
    lateinit var tv_choose_files : AppCompatTextView

    /**
     * Reason code sent to the server: 1 quality issue, 2 defective product, 3 wrong product, 4
     * other reason; set only when submit is pressed.
     */
    var status: Int                             = 0
    /**
     * Stays 0 if the sheet is shown without arguments or without the "orderItemId" key.
     */
    private var orderItemId                   = 0
    /**
     * Path of the most recent picked or captured image; the upload reads only the list below.
     */
    var selectedImagePath       = ""
    /**
     * File paths in the order the images were added; each path becomes one multipart image part on
     * upload.
     */
    var selectedImagePathList   = ArrayList<String>()
    /**
     * Next free preview slot, 1 to 3; it rises after each shown image, so a value of 4 means all
     * three slots are used and choosing more is refused.
     */
    var count             = 1

    /**
     * Label text of the checked radio button, sent as returnReason in both request kinds.
     */
    var returnReason:String      = ""

    /**
     * Reads the order item id once, before the view exists; context!! assumes the fragment is
     * already attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.sessionManager         = SessionManager.getInstance(context!!)!!
        val bundle                  = arguments
        if(bundle != null)
        {
            this.orderItemId        = bundle.getInt("orderItemId")
        }
    }

    /**
     * Inflates the layout and binds every view field; the click handlers in onViewCreated need all
     * of these bound first.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view                = inflater.inflate(R.layout.bottom_sheet_return_product, container, false)
        this.returnOrderBottomSheet  = view
        rb_quality_issue        = this.returnOrderBottomSheet.findViewById(R.id.rb_quality_issue)
        rb_defective_product    = this.returnOrderBottomSheet.findViewById(R.id.rb_defective_product)
        rb_wrong_product        = this.returnOrderBottomSheet.findViewById(R.id.rb_wrong_product)
        rb_other_reason         = this.returnOrderBottomSheet.findViewById(R.id.rb_other_reason)
        et_cancle_reason        = this.returnOrderBottomSheet.findViewById(R.id.et_cancel_reason)
        ll_choose_files         = this.returnOrderBottomSheet.findViewById(R.id.ll_choose_files)
        tv_choose_files         = this.returnOrderBottomSheet.findViewById(R.id.tv_choose_files)
        tv_close                = this.returnOrderBottomSheet.findViewById(R.id.tv_close)
        iv_select_image_1       = this.returnOrderBottomSheet.findViewById(R.id.iv_select_image_1)
        iv_select_image_2       = this.returnOrderBottomSheet.findViewById(R.id.iv_select_image_2)
        iv_select_image_3       = this.returnOrderBottomSheet.findViewById(R.id.iv_select_image_3)
        ll_images               = this.returnOrderBottomSheet.findViewById(R.id.ll_images)
        tv_no_file_chosen       = this.returnOrderBottomSheet.findViewById(R.id.tv_no_file_chosen)
        tv_request_return       = this.returnOrderBottomSheet.findViewById(R.id.tv_request_return)

        return returnOrderBottomSheet
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The four handlers check their own button and clear the other three by hand, so only one
        // reason is checked at a time. Quality issue hides both the file chooser and the reason
        // text field.
        rb_quality_issue.setOnClickListener {
            ll_choose_files.visibility = View.GONE
            et_cancle_reason.visibility = View.GONE
            rb_quality_issue.isChecked = true
            rb_defective_product.isChecked = false
            rb_wrong_product.isChecked = false
            rb_other_reason.isChecked = false
        }

        // Defective product shows the file chooser, since this reason is sent with images.
        rb_defective_product.setOnClickListener {
            ll_choose_files.visibility = View.VISIBLE
            et_cancle_reason.visibility = View.GONE
            rb_defective_product.isChecked = true
            rb_quality_issue.isChecked = false
            rb_wrong_product.isChecked = false
            rb_other_reason.isChecked = false
        }

        // Wrong product also shows the file chooser and hides the free text field.
        rb_wrong_product.setOnClickListener {
            ll_choose_files.visibility = View.VISIBLE
            et_cancle_reason.visibility = View.GONE
            rb_wrong_product.isChecked = true
            rb_quality_issue.isChecked = false
            rb_defective_product.isChecked = false
            rb_other_reason.isChecked = false
        }

        // Other reason shows the text field, whose content is required on submit, and hides the
        // file chooser.
        rb_other_reason.setOnClickListener {
            ll_choose_files.visibility = View.GONE
            et_cancle_reason.visibility = View.VISIBLE
            rb_other_reason.isChecked = true
            rb_quality_issue.isChecked = false
            rb_defective_product.isChecked = false
            rb_wrong_product.isChecked = false
        }

        tv_close.setOnClickListener {
            dismiss()
        }

        // Asks for permissions when the check fails; otherwise it opens the picker dialog while a
        // preview slot is free, e.g. count 3 still opens it and count 4 shows the limit toast.
        tv_choose_files.setOnClickListener {

            if (ContextCompat.checkSelfPermission(
                    context!!,
                    READ_EXTERNAL_STORAGE
                ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                                        context!!,
                                        WRITE_EXTERNAL_STORAGE
                                    ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
                    context!!,
                    CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                requestpermission()
            } else {
                if (count <= 3) selectPhototes()
                else Toast.makeText(
                    context,
                    "You can upload 3 image maximum",
                    Toast.LENGTH_SHORT
                ).show()

            }
        }

        // Maps the checked reason to a status code and picks the request kind: 1 and 4 go as JSON,
        // 2 and 3 go as multipart with the chosen images.
        tv_request_return.setOnClickListener {
            if (rb_quality_issue.isChecked)
            {
                status              = 1
                returnReason        = rb_quality_issue.text.toString()
                returnRequestWithoutImage()
            }
            else if (rb_defective_product.isChecked)
            {
                status              = 2
                returnReason        = rb_defective_product.text.toString()
                returnRequestWithImage()
            }
            else if (rb_wrong_product.isChecked)
            {
                status              = 3
                returnReason        = rb_wrong_product.text.toString()
                returnRequestWithImage()
            }
            else {
                status              = 4
                val cancelReason        = et_cancle_reason.text
                if(cancelReason.isNotEmpty())
                {
                    returnReason    = rb_other_reason.text.toString()
                    returnRequestWithoutImage()
                }
                else{
                    Toast.makeText(context, "Please Enter your reason of return product", Toast.LENGTH_SHORT).show()
                }
            }


        }

    }

    /**
     * Builds text/plain parts for the id, reason and status, plus one part per stored path, all
     * under the same field name "returnProductImage[]". With no images chosen, the image array is
     * empty.
     */
    private fun returnRequestWithImage(){
        val orderItemIdRequest          = RequestBody.create(MediaType.parse("text/plain"), orderItemId.toString())
        val returnReasonRequest         = RequestBody.create(MediaType.parse("text/plain"), returnReason)
        val statusRequest         = RequestBody.create(MediaType.parse("text/plain"), status.toString())

        var body                    : MultipartBody.Part
        // Sized to the path list and filled for every index by the loop, so requireNoNulls below
        // finds no null.
        val partsList               = arrayOfNulls<MultipartBody.Part>(selectedImagePathList.size)
        for (i in 0 until selectedImagePathList.size) {
            val file                = File(selectedImagePathList[i])
            val requestFile         = RequestBody.create(MediaType.parse("image/*"), file)
            body                    =
                MultipartBody.Part.createFormData("returnProductImage[]", file.name, requestFile)
            partsList[i]            = body
        }

        // When offline, only a toast is shown, and the fields and images stay in place for another
        // try.
        if(Utils.isNetworkAvailable(context))
        {
            // requireView needs the sheet's view to exist, which holds while submit is clicked
            // from it.
            val progressBar             = requireView().findViewById<ProgressBar>(R.id.progress_bar)
            progressBar?.visibility     = View.VISIBLE
            val retrofitService: RetrofitService        =
                RetrofitExtra.getRetroAuthInstance(sessionManager.getAuthToken()).create(RetrofitService::class.java)
            val call =
                retrofitService.returnOrderWithImage(partsList.requireNoNulls(), orderItemIdRequest,returnReasonRequest,statusRequest)
            // The page that opened the sheet; the sheet may be closed before the answer comes.
            val host                    = activity as OrderDetailActivity
            call.enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Utils.printLog("PlaceOrder", "onFailure")
                    // view is null once the sheet's view is gone, and then the progress bar is
                    // left alone.
                    val progressBar         = view?.findViewById<ProgressBar>(R.id.progress_bar)
                    progressBar?.visibility = View.GONE
                }

                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    if (response.body() != null) {
                        val jsonObject  = JSONObject(response.body().toString())
                        // The sheet, if still open, is dismissed before the refresh of the host,
                        // if still there. The host must be an OrderDetailActivity, or the cast
                        // above throws.
                        if (isAdded) dismiss()
                        if (!host.isDestroyed) host.getOrderDetails()
                        // Uses the activity as context, since the sheet may already be dismissed
                        // at this point.
                        Utils.showToast(host, jsonObject.getString("response_message"))
                    } else if (response.errorBody() != null) {
                        // The error body is read once; string() consumes it, and
                        // Utils.checkErrorMessage turns it into the text for the alert.
                        val responseBody    = response.errorBody()!!.string()
                        val error           = Utils.checkErrorMessage(responseBody)
                        Utils.showAlertDialog(context, error)
                    }
                    // Runs after either branch, so the progress bar is hidden for success, error
                    // and empty answers alike.
                    val progressBar         = view?.findViewById<ProgressBar>(R.id.progress_bar)
                    progressBar?.visibility = View.GONE
                }
            })
        }
        else{
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    /**
     * Sends the reason as a JSON object instead of multipart; the progress bar, callbacks and host
     * refresh work as in returnRequestWithImage.
     */
    private fun returnRequestWithoutImage() {
        if(Utils.isNetworkAvailable(context))
        {
            val progressBar             = requireView().findViewById<ProgressBar>(R.id.progress_bar)
            progressBar?.visibility     = View.VISIBLE
            val retrofitService: RetrofitService        =
                RetrofitExtra.getRetroAuthInstance(sessionManager.getAuthToken()).create(RetrofitService::class.java)

            val requestBody         = JsonObject()
            requestBody.addProperty("orderItemId", orderItemId)
            requestBody.addProperty("returnReason", returnReason)
            requestBody.addProperty("status", status)
            // Only status 4 carries the user's own text, under returnOtherReason; the other codes
            // send the label alone.
            if (status == 4) {
                requestBody.addProperty("returnOtherReason", et_cancle_reason.text.toString())
            }

            val call = retrofitService.returnOrder(requestBody)
            // Taken before enqueue, while the sheet is still attached, so the callbacks can use it
            // after a dismiss.
            val host                    = activity as OrderDetailActivity

            call.enqueue(object : Callback<JsonObject> {
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Utils.printLog("PlaceOrder", "onFailure")
                    val progressBar         = view?.findViewById<ProgressBar>(R.id.progress_bar)
                    progressBar?.visibility = View.GONE
                }

                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    if (response.body() != null) {
                        val jsonObject  = JSONObject(response.body().toString())
                        // As in the image request, the sheet is dismissed first, then the host is
                        // refreshed if it still exists.
                        if (isAdded) dismiss()
                        if (!host.isDestroyed) host.getOrderDetails()
                        Utils.showToast(host, jsonObject.getString("response_message"))
                    } else if (response.errorBody() != null) {
                        val responseBody    = response.errorBody()!!.string()
                        val error           = Utils.checkErrorMessage(responseBody)
                        Utils.showAlertDialog(context, error)
                    }
                    val progressBar         = view?.findViewById<ProgressBar>(R.id.progress_bar)
                    progressBar?.visibility = View.GONE
                }
            })
        }
        else{
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    /**
     * Order matters: onRequestPermissionsResult reads grantResults[0], which belongs to
     * READ_EXTERNAL_STORAGE.
     */
    private val permit =
        arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA)
    /**
     * Request code compared in onRequestPermissionsResult to recognise this fragment's own
     * request.
     */
    private val request = 1234
    fun requestpermission() {

        // Asked through the fragment, so the answer comes to its onRequestPermissionsResult.
        requestPermissions(permit, request)


    }
    /**
     * The list index in the click handler follows the item order: 0 camera, 1 gallery, 2 cancel.
     */
    private fun selectPhototes() {
        val items= arrayOf<CharSequence>(
            getString(R.string.take_picture),
            getString(R.string.open_gallery),
            getString(R.string.cancel))

        val builder = AlertDialog.Builder(context)
        builder.setTitle(getString(R.string.select_product_image))
        builder.setItems(items, DialogInterface.OnClickListener { dialogInterface, i ->
            when (i) {
                0 -> {
                    cameraIntent()
                }
                1 -> {
                    galleryIntent()
                }
                2 -> dialogInterface.dismiss()
            }
        })
        builder.show()
    }

    /**
     * ACTION_IMAGE_CAPTURE is started without an output Uri, so the result carries a small Bitmap
     * under the "data" extra, which onSelectCameraResult reads.
     */
    private fun cameraIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // REQUEST_CAMERA must match the camera branch in onActivityResult.
        startActivityForResult(takePictureIntent, Keys.REQUEST_CAMERA)
    }

    /**
     * ACTION_PICK on the external images table returns the content Uri of the chosen image in the
     * result's data.
     */
    private fun galleryIntent() {
        val intent = Intent(
            Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // SELECT_FILE must match the gallery branch in onActivityResult.
        startActivityForResult(intent, Keys.SELECT_FILE)
    }


    /**
     * Only the first result is checked, and only to show a toast; the user must press choose files
     * again to open the picker.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result array, as for an interrupted request, shows nothing.
        if (grantResults.isNotEmpty()) {

            if (requestCode == request) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    //Treat as success

                    Toast.makeText(context, "permission successfully granted", Toast.LENGTH_SHORT)
                        .show()
                }  else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    //Treat as failure

                    Toast.makeText(
                        context,
                        resources.getString(R.string.denied_permission),
                        Toast.LENGTH_SHORT
                    ).show()

                }


            }
        }

    }

    /**
     * Cancelled or failed picks, and results without data, leave the previews, count and path list
     * unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK)
        {
            when (requestCode) {
                Keys.SELECT_FILE -> { //Gallery
                    if(data != null)
                        onSelectImageResult(data)
                }

                Keys.REQUEST_CAMERA -> {
                    if(data != null)
                        onSelectCameraResult(data)
                }

            }
        }
    }

    /**
     * Shows the captured thumbnail in slot count, e.g. count 2 goes into the second preview and
     * count becomes 3. It then compresses the bitmap and adds its file path to the upload list.
     */
    private fun onSelectCameraResult(data: Intent) {

        tv_no_file_chosen.visibility    = View.GONE
        ll_images.visibility            = View.VISIBLE

        var bm : Bitmap? = null
        try {
            try {
                // A missing extra gives a null bitmap; the !! below then throws, the outer catch
                // logs it, and no path is added.
                bm                      = data.extras?.get("data") as Bitmap?
                if (count == 1) iv_select_image_1.setImageBitmap(bm) else if (count == 2) iv_select_image_2.setImageBitmap(bm) else if (count == 3) iv_select_image_3.setImageBitmap(
                    bm
                )


                count++
            } catch (e: IOException) {
                e.printStackTrace()
            }

            // Compressed bitmap goes to Utils.getImageUri, and Utils.getRealPathFromURI turns that
            // Uri into a file path for the upload; a null at any !! ends in the outer catch.
            try {
                val bitmap            = compressImage(bm!!)
                val tempUri           = Utils.getImageUri(context, bitmap!!)
                val picturePath       = Utils.getRealPathFromURI(tempUri!!, context)!!
                selectedImagePath     = picturePath
                selectedImagePathList.add(picturePath)

            } catch (e1: IOException) {
                Log.e("OnSelectGallery->", e1.printStackTrace().toString())
            }
        } catch (e: Exception) {
            Log.e("OnSelectGallery->", e.printStackTrace().toString())
        }
    }

    /**
     * Same slot and path steps as the camera result, but the image is decoded from the gallery
     * file's path.
     */
    private fun onSelectImageResult(data: Intent) {

        tv_no_file_chosen.visibility    = View.GONE
        ll_images.visibility            = View.VISIBLE
        var bitmap : Bitmap? = null
        try {
            try {
                // The same sampled bitmap is both shown and compressed, so the uploaded file is
                // made from this reduced decode, not from the full gallery file.
                val realPathFromURI: String? = Utils.getRealPathFromURI(data.data,context)
                // The width and height arguments are the preview's size in pixels.
                val bm = Utils.decodeSampledBitmapFromFile(realPathFromURI ,resources.getDimensionPixelSize(R.dimen._80sdp),resources.getDimensionPixelSize(R.dimen._80sdp))

                bitmap = bm
                if (count == 1) iv_select_image_1.setImageBitmap(bitmap ) else if (count == 2) iv_select_image_2.setImageBitmap(bitmap ) else if (count == 3) iv_select_image_3.setImageBitmap(
                    bitmap
                )
                count++
            } catch (e: IOException) {
                e.printStackTrace()
            }

            try {
                val bitmap            = compressImage(bitmap!!)
                val tempUri           = Utils.getImageUri(context, bitmap!!)
                val picturePath       = Utils.getRealPathFromURI(tempUri!!, context)!!
                selectedImagePath     = picturePath
                selectedImagePathList.add(picturePath)

            } catch (e1: IOException) {
                Log.e("OnSelectGallery->", e1.printStackTrace().toString())
            }
        } catch (e: Exception) {
            Log.e("OnSelectGallery->", e.printStackTrace().toString())
        }
    }

    /**
     * Encodes at quality 100, then while the output is above 1000 KB it encodes again at 90, 80
     * and so on. For example, 1500 KB at 100 and then 900 KB at 90 stops after one pass with
     * quality left at 80.
     */
    private fun compressImage(image: Bitmap): Bitmap? {

        var quality: Int
        quality = 90
        val bmpStream = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.JPEG, 100, bmpStream)
        // Lower the JPEG quality step by step until the output is at most about 1000 KB
        while (bmpStream.toByteArray().size / 1024 > 1000) {
            bmpStream.reset()
            image.compress(Bitmap.CompressFormat.JPEG, quality, bmpStream)
            quality -= 10
        }
        // Decodes the final JPEG bytes back into a Bitmap; BitmapFactory gives null if the bytes
        // cannot be decoded.
        return BitmapFactory.decodeStream(ByteArrayInputStream(bmpStream.toByteArray()), null, null)
    }

    /**
     * Sends a return request with only orderItemId, and no reason or status, then reports the
     * server's response_message or error. Unlike the other two requests, it shows no progress bar
     * and does not dismiss the sheet.
     */
    private fun returnOrder() {
        if(Utils.isNetworkAvailable(context))
        {
            val sessionManager: SessionManager  =SessionManager.getInstance(context!!)!!
            val retrofitService: RetrofitService        =
                RetrofitExtra.getRetroAuthInstance(sessionManager.getAuthToken()).create(RetrofitService::class.java)
            val requestBody         = JsonObject()
            requestBody.addProperty("orderItemId", orderItemId)
            val call = retrofitService.returnOrder(requestBody)
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    Log.e("ProductDetails", "checkPinCode : onResponse: ")
                    if (response.body() != null) {
                        val jsonObject = JSONObject(response.body().toString())
                        Utils.showToast(context, jsonObject.getString("response_message"))
                    } else if (response.errorBody() != null) {
                        val responseBody    = response.errorBody()!!.string()
                        val error           = Utils.checkErrorMessage(responseBody)
                        Utils.showAlertDialog(context, error)
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    t.printStackTrace()
                    Log.e("ProductDetails", "checkPinCode : onFailure: ")
                }
            })
        }
        else{
            Toast.makeText(
                context,
                resources.getString(R.string.no_network_connected),
                Toast.LENGTH_SHORT
            ).show()
        }
    }


}
