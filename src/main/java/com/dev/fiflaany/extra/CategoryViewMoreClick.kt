/*
 * Forwards a tap to the home fragment's categoryViewMoreClick; when the fragment is null, the tap
 * is ignored.
 */
package com.dev.fiflaany.extra

import android.view.View

import com.dev.fiflaany.fragments.HomeFragment

internal class CategoryViewMoreClick(private val homeFragment: HomeFragment?) : View.OnClickListener{

    override fun onClick(view: View) {
        homeFragment?.categoryViewMoreClick()
    }

}
