/*
 * Hosts a CategoryWiseProductFragment in the fl_content container and passes it the category id
 * and search details taken from the launching intent. The category name is always passed empty,
 * and back closes the activity outright instead of popping fragments.
 */
package com.dev.fiflaany.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dev.fiflaany.R
import com.dev.fiflaany.fragments.CategoryWiseProductFragment
import kotlinx.android.synthetic.main.activity_category_wise_product.*

class CategoryWiseProductActivity : AppCompatActivity() {

    // Stays 0 when the intent has no extras; getInt also yields 0 when extras exist but lack
    // "category_id".
    private var categoryId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category_wise_product)

        getDataFromIntent()

        iv_back.visibility = View.VISIBLE
        iv_back.setOnClickListener {
            finish()
        }

        val bundle = Bundle()
        bundle.putInt("category_id", categoryId)
        bundle.putString("category_name", "")
        // getStringExtra returns null when the extra is absent, and the bundle stores that null
        // for the fragment to read.
        bundle.putString("searchText", intent.getStringExtra("searchText"))
        bundle.putBoolean("isFromSearch", intent.getBooleanExtra("isFromSearch", false))
        val fragment = CategoryWiseProductFragment()
        fragment.arguments = bundle
        replaceFragment(fragment)
    }

    private fun getDataFromIntent() {
        if (intent != null && intent.extras != null) {
            val extras = intent.extras
            categoryId = extras!!.getInt("category_id")
        }
    }

    /**
     * Replace the fragment shown in the content container
     */
    private fun replaceFragment(fragment: Fragment) {
        val fragmentManager = supportFragmentManager
        val ft = fragmentManager.beginTransaction()
        ft.replace(R.id.fl_content, fragment, getString(R.string.action_fragment))
        // commitAllowingStateLoss does not throw if the activity state was already saved, at the
        // cost of this transaction not being restored with that state.
        ft.commitAllowingStateLoss()
    }

    override fun onBackPressed() {
        finish()
    }

}
