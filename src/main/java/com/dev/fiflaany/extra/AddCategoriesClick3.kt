/*
 * Handles a tap on the third category tile by replacing fl_content with a product list fragment
 * for categories[2]. The transaction is added to the back stack, so Back returns to the previous
 * screen.
 */
package com.dev.fiflaany.extra

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.dev.fiflaany.R
import com.dev.fiflaany.fragments.CategoryWiseProductFragment
import com.dev.fiflaany.models.CategoryModel

import java.util.ArrayList

internal class AddCategoriesClick3(
    private val categories: ArrayList<CategoryModel>,
    private val context: Context
) : View.OnClickListener {

    override fun onClick(view: View) {
        try {
            val fragment: Fragment
            val bundle = Bundle()
            // Index 2 is read when the tap happens. A shorter list, a non-numeric categoryId, or a
            // context that is not a FragmentActivity all end in the empty catch, and the tap does
            // nothing.
            bundle.putInt("category_id", categories[2].categoryId.toInt())
            bundle.putString("category_name", categories[2].categoryName)
            fragment = CategoryWiseProductFragment()
            fragment.setArguments(bundle)
            val mFragmentManager = (context as FragmentActivity).supportFragmentManager
            val mFragmentTransaction = mFragmentManager.beginTransaction()
            mFragmentTransaction.replace(
                R.id.fl_content,
                fragment, context.getString(R.string.action_fragment)
            )
            mFragmentTransaction.addToBackStack(
                (context as FragmentActivity).resources.getString(
                    R.string.action_fragment
                )
            )
            // commitAllowingStateLoss is used so a tap that arrives after state saving does not
            // throw. The change may be lost if the activity is recreated.
            mFragmentTransaction.commitAllowingStateLoss()
        } catch (e: Exception) {
        }
    }
}
