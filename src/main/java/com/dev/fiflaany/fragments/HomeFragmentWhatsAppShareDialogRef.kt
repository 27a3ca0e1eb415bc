/*
 * Lets code that takes a Kotlin mutable property reference read and write HomeFragment's
 * whatsAppShareDialog, with the given fragment as the receiver.
 */
package com.dev.fiflaany.fragments

import androidx.appcompat.app.AppCompatDialog
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Bound mutable reference to this HomeFragment's whatsAppShareDialog; set accepts only
 * an AppCompatDialog.
 */
internal class HomeFragmentWhatsAppShareDialogRef(fragment: HomeFragment) : MutablePropertyReference0Impl(fragment, HomeFragment::class.java, "whatsAppShareDialog", "getWhatsAppShareDialog()Landroidx/appcompat/app/AppCompatDialog;", 0) {
    override fun get(): Any? {
        return (receiver as HomeFragment).whatsAppShareDialog
    }

    /**
     * The cast is to a non-null type, so a null value throws, as does a value of another type.
     */
    override fun set(value: Any?) {
        (receiver as HomeFragment).whatsAppShareDialog = value as AppCompatDialog
    }
}
