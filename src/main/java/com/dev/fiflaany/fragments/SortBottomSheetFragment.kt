/*
 * Bottom sheet for choosing a sort order. It keeps the host activity as its context and inflates
 * the sort layout as its whole view, held in sortDialogView.
 */
package com.dev.fiflaany.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class SortBottomSheetFragment : BottomSheetDialogFragment() {
    internal lateinit var context: Context
    lateinit var recSortByView:RecyclerView

    lateinit var sortDialogView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activity!! throws if the fragment is not yet attached to an activity.
        context = activity!!

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        sortDialogView = inflater.inflate(R.layout.sort_bottom_sheet_view, parent, false)

        return sortDialogView
    }

    companion object {

        /**
         * Returns a fresh instance, typed as the base bottom sheet class.
         */
        fun newInstance (): BottomSheetDialogFragment = SortBottomSheetFragment()

    }

}
