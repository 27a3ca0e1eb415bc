package com.dev.fiflaany.fragments

import androidx.appcompat.app.AppCompatDialog
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Bound mutable reference to whatsAppShareDialog on the given fragment; reads and writes go
 * straight to that field.
 */
internal class CategoryWiseProductFragmentOnResume22(fragment: CategoryWiseProductFragment) : MutablePropertyReference0Impl(fragment, CategoryWiseProductFragment::class.java, "whatsAppShareDialog", "getWhatsAppShareDialog()Landroidx/appcompat/app/AppCompatDialog;", 0) {
    override fun get(): Any? {
        return (receiver as CategoryWiseProductFragment).whatsAppShareDialog
    }

    override fun set(value: Any?) {
        (receiver as CategoryWiseProductFragment).whatsAppShareDialog = value as AppCompatDialog
    }
}
