/*
 * Shows return-policy text, passed as HTML in the returnText argument, with an OK button that
 * dismisses the sheet. onCreate copies the argument into description, onCreateView inflates the
 * layout and binds both TextViews, and onActivityCreated renders description into the bound view.
 * That last step relies on the lifecycle running onCreateView first, since the lateinit views are
 * unset before it.
 */
package com.dev.fiflaany.fragments

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dev.fiflaany.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ReturnPolicyPopUpBottomSheet : BottomSheetDialogFragment() {
    lateinit var tvReturnPolicyText : TextView
    lateinit var tvOk : TextView
    var description: String = " "
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = this.arguments
        if (bundle != null) {
            description ="${bundle.getString("returnText")}"
        }
    }
    override fun onCreateView(
            inflater: LayoutInflater,
            parent: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.return_policy_pop_up_bottom_sheet, parent, false)
        tvReturnPolicyText = view.findViewById(R.id.tv_return_policy_text)
        tvOk = view.findViewById(R.id.tv_ok)
        return view
    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val html = Html.fromHtml(description)
        // trim drops leading and trailing whitespace, such as line breaks left by block-level
        // tags.
        tvReturnPolicyText.text = html.trim()

        tvOk.setOnClickListener {
            dismiss()
        }
    }
}
