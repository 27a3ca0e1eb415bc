/*
 * Shows a non-cancelable permission dialog in which the title, message and each button appear only
 * when their text is non-null. The positive button just closes the dialog. The negative one closes
 * it and then opens this app's details page in system settings, where the user can grant the
 * permission.
 */
package com.dev.fiflaany.utils

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan

import androidx.core.content.ContextCompat

import com.dev.fiflaany.R

class Utility {

    companion object {

        fun showPermissionAlertAndroid11(context: Context, title: String? = null, msg: String? =  null, positiveText: String? = null, negativeText: String? = null) {
            val builder = AlertDialog.Builder(context)
            // Declared before the button callbacks so the click lambdas can capture it; create
            // assigns it below, so it is set by the time any button can be clicked.
            var alert: AlertDialog? = null
            builder.setCancelable(false)
            if (title != null) {
                // The span runs from index 0 to title.length, so the whole title is tinted in the
                // primary color.
                val titleColorSpan = ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorPrimary))
                val ssbuilder = SpannableStringBuilder(title)
                ssbuilder.setSpan(
                    titleColorSpan,
                    0,
                    title.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                builder.setTitle(ssbuilder)
            }
            if (msg != null) {
                builder.setMessage(msg)
            }
            if (positiveText!=null) {
                builder.setPositiveButton(positiveText) { d: DialogInterface?, which: Int->
                    if(alert!=null){
                        alert!!.dismiss()
                    }
                } }
            if(negativeText!=null){
                builder.setNegativeButton(negativeText) { d: DialogInterface?, which: Int->
                    if(alert!=null){
                        alert!!.dismiss()
                    }
                    val intent= Intent()
                    intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri= Uri.fromParts("package", context.packageName, null)
                    intent.data = uri
                    // NEW_TASK lets startActivity work when context is not an Activity, such as an
                    // application context.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    context.startActivity(intent)
                }
            }
            alert = builder.create()
            alert.show()
        }
    }
}
