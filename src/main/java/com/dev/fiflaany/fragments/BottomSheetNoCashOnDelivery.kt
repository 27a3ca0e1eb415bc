/*
 * Shows a bottom sheet saying cash on delivery is not available for a product, with a close action
 * and a save action. onCreate reads a product in JSON form, a position, a buy-now flag and a
 * rating from the arguments. onCreateView inflates the layout and binds both text views, which
 * onViewCreated then gives their click listeners. Save sets checkIsCod to 0 on the parsed product
 * and opens ProductSelectionPopUpFragment with the same argument keys.
 */
package com.dev.fiflaany.fragments

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView

import com.dev.fiflaany.R
import com.dev.fiflaany.models.ProductCatalogModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson

class BottomSheetNoCashOnDelivery : BottomSheetDialogFragment() {

    lateinit var noCashOnDeliveryDialogView: View
    var position: Int = 0
    var isFromBuynow: Boolean = false
    var ratingCount: Double = 0.0
    lateinit var productCatalogModel: ProductCatalogModel
    lateinit var tvClose: AppCompatTextView
    lateinit var tvSave: AppCompatTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        if (bundle != null) {
            // A missing key falls back to an empty string, which skips parsing below; the getInt,
            // getBoolean and getDouble calls give 0, false and 0.0 when their keys are absent.
            val productDetail = bundle.getString("product_detail","")!!
            position=bundle.getInt("position")
            isFromBuynow=bundle.getBoolean("isFromBuyNow")
            ratingCount=bundle.getDouble("avg_product_rating")
            if(!TextUtils.isEmpty(productDetail)) {
                // productCatalogModel is assigned only here, when the string is non-empty, and the
                // save listener reads it.
                productCatalogModel = Gson().fromJson(productDetail, ProductCatalogModel::class.java)!!

            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,savedInstanceState: Bundle?): View? {

        noCashOnDeliveryDialogView = inflater.inflate(R.layout.bottom_sheet_cash_on_delivery_not_available, container, false)

        tvClose=noCashOnDeliveryDialogView.findViewById(R.id.tv_close)
        tvSave=noCashOnDeliveryDialogView.findViewById(R.id.tv_save)



        return noCashOnDeliveryDialogView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tvClose.setOnClickListener {
            dialog?.dismiss()
        }
        // Reopens the product selection with cash on delivery turned off
        tvSave.setOnClickListener {
            // These keys match the ones onCreate reads, so the next sheet gets the same position,
            // buy-now flag and rating.
            val bundle = Bundle()
            bundle.putInt("position",position)
            productCatalogModel.checkIsCod = 0
            bundle.putString("product_detail", Gson().toJson(productCatalogModel))
            bundle.putBoolean("isFromBuyNow",isFromBuynow)
            bundle.putDouble("avg_product_rating",ratingCount)
            val productSelectionPopUpFragment = ProductSelectionPopUpFragment()
            productSelectionPopUpFragment.arguments = bundle
            productSelectionPopUpFragment.show(fragmentManager!!, productSelectionPopUpFragment.tag)
            // Dismissing after show leaves only the new selection sheet open.
            dialog?.dismiss()

        }
    }
}
