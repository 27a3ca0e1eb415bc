/*
 * Shows a product detail screen by reading a category id, product id, name, web id and an optional
 * JSON product from the launching Intent, then passing them as arguments to a
 * ProductDescriptionCatalogFragment placed in fl_content. onCreate binds the toolbar views and
 * parses the extras before it builds the fragment bundle. The toolbar icons open the wish list
 * screen (for a result) and the cart screen. onResume refreshes the cart badge from the stored
 * CART_COUNT. Leaving the screen resets the shared ManufactureApplication.reviewImagesList, which
 * ReviewImagesActivity displays.
 */
package com.dev.fiflaany.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.dev.fiflaany.ManufactureApplication
import com.dev.fiflaany.R
import com.dev.fiflaany.extra.Keys
import com.dev.fiflaany.fragments.ProductDescriptionCatalogFragment
import com.dev.fiflaany.models.HomePageProductListModel
import com.dev.fiflaany.utils.SessionManager
import com.google.gson.Gson

class ProductDetailsActivity : AppCompatActivity() {
    private lateinit var ivWishList: ImageView
    private lateinit var ivCart: ImageView
    private lateinit var ivSearch: ImageView
    private lateinit var ivAppLogo: ImageView
    /**
     * Parsed from the product_detail extra; stays null when that extra is absent or not
     * brace-delimited, and then the fragment gets no product_detail argument.
     */
    private var model: HomePageProductListModel? = null

    private var categoryId = 0
    private var productId = 0
    private var productName = ""
    private var productDetails = ""
    private var webId = ""
    private lateinit var llSearchToolbar: LinearLayout
    lateinit var tvCount: TextView
    private lateinit var context: Context
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_details)
        context = this
        ivWishList = findViewById(R.id.iv_wish_list)
        ivCart = findViewById(R.id.iv_cart)
        ivSearch = findViewById(R.id.iv_search)
        ivAppLogo = findViewById(R.id.iv_app_logo)
        llSearchToolbar = findViewById(R.id.ll_search_toolbar)
        tvCount = findViewById(R.id.tv_count)
        // Must run before the bundle below is filled, or the fragment would receive the defaults 0
        // and "" instead of the launch values.
        getDataFromIntent()
        findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        val bundle = Bundle()
        bundle.putInt("category_id", categoryId)
        bundle.putString("product_name", productName)
        bundle.putInt("product_id", productId)
        bundle.putString("webId", webId)
        if (model != null) {
            // The parsed model is serialized back to a JSON string under the same key the
            // launching intent used.
            bundle.putString("product_detail", Gson().toJson(model!!))
        }
        val fragment = ProductDescriptionCatalogFragment()
        fragment.arguments = bundle
        replaceFragment(fragment)
        ivWishList.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@ProductDetailsActivity, WishListActivity::class.java)
                startActivityForResult(intent, Keys.WISHLIST)
            }
        })
        ivCart.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent =
                    Intent(this@ProductDetailsActivity, ShoppingCartActivity::class.java)

                startActivity(intent)
            }
        })

    }

    /**
     * Copies launch extras into the fields; getInt returns 0 for a missing key, and a missing
     * string leaves the field at its default.
     */
    private fun getDataFromIntent() {
        if (intent != null) {
            if (intent.extras != null) {

                categoryId = intent.extras!!.getInt("category_id")
                productId = intent.extras!!.getInt("product_id")
                if (intent.extras!!.getString("webId") != null) {
                    webId = intent.extras!!.getString("webId").toString()
                }
                if (intent.extras!!.getString("product_name") != null) {
                    productName =
                        intent.extras!!.getString("product_name").toString()
                }
                if (intent.extras!!.getString("product_detail") != null) {
                    productDetails =
                        intent.extras!!.getString("product_detail").toString()
                    // Only parse values that look like a JSON object
                    if (!TextUtils.isEmpty(productDetails) && productDetails.startsWith(
                            "{"
                        ) && productDetails.endsWith("}")
                    ) {
                        // Only reached for text such as "{...}"; an input like "[1]" skips parsing
                        // and leaves model null, while "{}" yields a model with default field
                        // values.
                        model = Gson().fromJson(
                            productDetails,
                            HomePageProductListModel::class.java
                        )
                    }
                }
            }
        }
    }

    private fun replaceFragment(fragment: Fragment) {
        val fragmentManager: FragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        // Replacing removes any fragment already in fl_content; the new one is tagged with the
        // action_fragment string.
        fragmentTransaction.replace(R.id.fl_content, fragment, getString(R.string.action_fragment))
        // Allows the commit even after instance state has been saved, accepting that this change
        // may not be restored with that state.
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Resets the shared list that ReviewImagesActivity reads, so the next product screen
        // starts with an empty list.
        ManufactureApplication.reviewImagesList = ArrayList()
    }

    override fun onBackPressed() {
        ManufactureApplication.reviewImagesList = ArrayList()
        // super is not called here; finish() closes the screen after the shared list is cleared.
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Read on every resume so returning from the cart or wish list shows the current count; a
        // count of 0 hides the badge.
        if (SessionManager.getInstance(context)!!.getInt("CART_COUNT") != 0) {
            tvCount.visibility = View.VISIBLE
            tvCount.text =
                SessionManager.getInstance(context)!!
                    .getInt("CART_COUNT").toString()
        } else {
            tvCount.visibility = View.GONE
        }
    }
}
