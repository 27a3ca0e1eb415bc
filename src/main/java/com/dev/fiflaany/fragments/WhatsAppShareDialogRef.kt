/*
 * Wraps the fragment's whatsAppShareDialog property as a mutable property reference bound to that
 * fragment, so callers can read and assign the dialog through the reference.
 */
package com.dev.fiflaany.fragments

import androidx.appcompat.app.AppCompatDialog

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class WhatsAppShareDialogRef (
    fragment: ProductDescriptionCatalogFragment
    ) : MutablePropertyReference0Impl(
    fragment,
    ProductDescriptionCatalogFragment::class.java,
    "whatsAppShareDialog",
    "getWhatsAppShareDialog()Landroidx/appcompat/app/AppCompatDialog;",
    0
) {
    override fun get(): Any? = (receiver as ProductDescriptionCatalogFragment).whatsAppShareDialog
    /**
     * A value that is neither null nor an AppCompatDialog throws ClassCastException.
     */
    override fun set(value: Any?) {
        (receiver as ProductDescriptionCatalogFragment).whatsAppShareDialog = value as AppCompatDialog?
    }
}
