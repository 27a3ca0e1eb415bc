/*
 * Collapses the fragment's product description to 7 lines when its rendered line count is higher,
 * and stores that count in a shared IntRef so ViewMoreClickListener can expand it later.
 */
package com.dev.fiflaany.fragments

import android.view.View

import kotlin.jvm.internal.Ref

internal class LineCountRunnable(
    private val fragment: ProductDescriptionCatalogFragment,
    private val lineCount: Ref.IntRef
) : Runnable {

    override fun run() {
        fragment.apply {
            // Runs after layout, because lineCount is only known once the text has been laid out.
            lineCount.element = txProductDescription.lineCount

            // Long descriptions are collapsed to 7 lines behind a "view more" link
            if (lineCount.element > 7) {
                txProductDescription.maxLines = 7
                txViewMore.visibility = View.VISIBLE
            } else {
                txViewMore.visibility = View.GONE
            }
        }
    }
}
