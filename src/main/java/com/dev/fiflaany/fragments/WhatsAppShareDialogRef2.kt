package com.dev.fiflaany.fragments

import androidx.appcompat.app.AppCompatDialog

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class WhatsAppShareDialogRef2 (
    fragment: ProductDescriptionCatalogFragment
    ) : MutablePropertyReference0Impl(
    fragment,
    ProductDescriptionCatalogFragment::class.java,
    "whatsAppShareDialog",
    "getWhatsAppShareDialog()Landroidx/appcompat/app/AppCompatDialog;",
    0
) {
    override fun get(): Any? = (receiver as ProductDescriptionCatalogFragment).whatsAppShareDialog
    override fun set(value: Any?) {
        (receiver as ProductDescriptionCatalogFragment).whatsAppShareDialog = value as AppCompatDialog?
    }
}
