/*
 * Expands a collapsed description by hiding the view-more link and raising maxLines to the count
 * LineCountRunnable stored, for example from 7 back to 12.
 */
package com.dev.fiflaany.fragments

import android.view.View

import kotlin.jvm.internal.Ref

internal class ViewMoreClickListener(
    private val fragment: ProductDescriptionCatalogFragment,
    private val lineCount: Ref.IntRef
    ) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.apply {
            txViewMore.visibility = View.GONE
            txProductDescription.maxLines = lineCount.element
        }
    }
}
