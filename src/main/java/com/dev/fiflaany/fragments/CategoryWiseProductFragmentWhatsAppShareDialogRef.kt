/*
 * Binds the whatsAppShareDialog property of one CategoryWiseProductFragment as a mutable property
 * reference, so reading or writing through it acts on that fragment's field.
 */
package com.dev.fiflaany.fragments

import androidx.appcompat.app.AppCompatDialog
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class CategoryWiseProductFragmentWhatsAppShareDialogRef(fragment: CategoryWiseProductFragment) : MutablePropertyReference0Impl(fragment, CategoryWiseProductFragment::class.java, "whatsAppShareDialog", "getWhatsAppShareDialog()Landroidx/appcompat/app/AppCompatDialog;", 0) {
    /**
     * Reads the dialog currently stored on the bound fragment.
     */
    override fun get(): Any? {
        return (receiver as CategoryWiseProductFragment).whatsAppShareDialog
    }

    /**
     * The value has to be an AppCompatDialog for the cast to pass.
     */
    override fun set(value: Any?) {
        (receiver as CategoryWiseProductFragment).whatsAppShareDialog = value as AppCompatDialog
    }
}
