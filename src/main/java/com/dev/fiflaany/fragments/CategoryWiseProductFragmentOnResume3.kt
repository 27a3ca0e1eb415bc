package com.dev.fiflaany.fragments

import androidx.appcompat.app.AppCompatDialog
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Mutable reference bound to this fragment's whatsAppShareDialog; set accepts only an
 * AppCompatDialog or null.
 */
internal class CategoryWiseProductFragmentOnResume3(fragment: CategoryWiseProductFragment) : MutablePropertyReference0Impl(fragment, CategoryWiseProductFragment::class.java, "whatsAppShareDialog", "getWhatsAppShareDialog()Landroidx/appcompat/app/AppCompatDialog;", 0) {
    override fun get(): Any? {
        return (receiver as CategoryWiseProductFragment).whatsAppShareDialog
    }

    override fun set(value: Any?) {
        (receiver as CategoryWiseProductFragment).whatsAppShareDialog = value as AppCompatDialog
    }
}
