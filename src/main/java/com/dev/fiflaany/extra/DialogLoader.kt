package com.dev.fiflaany.extra

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import android.widget.ProgressBar

/**
 * A blocking progress spinner for a screen: showProgressDialog puts up a dialog the user cannot
 * cancel, hideProgressDialog removes it. Both may be called any number of times. With a null
 * context, or an activity that is finishing, nothing is shown.
 */
class DialogLoader(private val context: Context?) {

    private var dialog: Dialog? = null

    fun showProgressDialog() {
        val ctx = context ?: return
        if (ctx is Activity && (ctx.isFinishing || ctx.isDestroyed)) return
        // Only one spinner per loader, so a second call does not leave an earlier dialog behind.
        if (dialog?.isShowing == true) return
        val progressDialog = Dialog(ctx)
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog.setContentView(ProgressBar(ctx))
        progressDialog.setCancelable(false)
        progressDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog.show()
        dialog = progressDialog
    }

    fun hideProgressDialog() {
        val progressDialog = dialog ?: return
        dialog = null
        // A destroyed activity has already removed the dialog's window.
        if (context is Activity && context.isDestroyed) return
        if (progressDialog.isShowing) progressDialog.dismiss()
    }
}
