/*
 * Shows a two-pane product category browser: a list of top-level categories loaded from the
 * server, and beside it the selected category's sub-categories, each of which can open a list of
 * third-level entries. getCategoryList fills productCategoryList. onViewCreated either calls it
 * or, when the list is still held from an earlier view, rebuilds the adapters and reselects
 * parentPos. Both adapters call back into the three listener methods: picking a top-level category
 * refills productParentChildCategoryList, tapping a sub-category opens or closes it, and choosing
 * an entry swaps this screen for CategoryWiseProductFragment on the back stack. The fragment also
 * takes over the host activity's toolbar views: it sets them in onCreateView and onResume and puts
 * them back in onDestroy.
 */
package com.dev.fiflaany.fragments

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.R
import com.dev.fiflaany.activities.MainActivity
import com.dev.fiflaany.adapters.ProductCategoryListAdapter
import com.dev.fiflaany.adapters.ProductCategoryParentChildAdapter
import com.dev.fiflaany.models.ProductCategoryModel
import com.dev.fiflaany.models.ProductChildCategoryModel
import com.dev.fiflaany.models.ProductParentChildCategoryModel
import com.dev.fiflaany.retrofit.RetrofitExtra
import com.dev.fiflaany.retrofit.RetrofitService
import com.dev.fiflaany.utils.SessionManager
import com.dev.fiflaany.utils.Utils
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import androidx.fragment.app.Fragment

/**
 * The fragment passes itself as the click listener to both adapters, so every row tap ends up in
 * one of the three override methods below.
 */
class ProductCategoryFragment : Fragment(),
    ProductCategoryListAdapter.OnProductCategoryClickListener,
    ProductCategoryParentChildAdapter.OnChildCategoryClickListener,
    ProductCategoryParentChildAdapter.OnNthChildCategoryClickListener {

    private lateinit var sessionManager: SessionManager
    /**
     * Holds the hosting activity, set in onCreate. It is used for the adapters, the dialogs,
     * toasts and the back stack name.
     */
    internal lateinit var context: Context
    private lateinit var productCategoryView: View
    private lateinit var recProductCategoryView: RecyclerView
    private lateinit var recProductChildCategoryView: RecyclerView
    /**
     * Holds the whole category tree from the server. Each successful load replaces it with a new
     * list, so any adapter still holding the old list must be rebuilt, as getCategoryList does.
     * The list outlives the view while this fragment waits on the back stack.
     */
    private var productCategoryList: ArrayList<ProductCategoryModel> = ArrayList()
    /**
     * Holds the selected category's sub-categories. It shares item objects with
     * productCategoryList, so flags such as isCategoryOpened set through this list also change the
     * tree.
     */
    private var productParentChildCategoryList: ArrayList<ProductParentChildCategoryModel> =
        ArrayList()
    /**
     * Index of the selected top-level category. onViewCreated reuses it to restore the selection
     * when the view is rebuilt.
     */
    private var parentPos: Int = 0
    private var childPos: Int = 0
    /**
     * Read from the response and handed to ProductCategoryListAdapter. The adapter built in
     * onCreateView gets whatever value is held at that moment; the one built after a load gets the
     * server's value.
     */
    private var webId: String = ""
    /**
     * Filled from the response's "user" array.
     */
    private var usersList: ArrayList<Int> = ArrayList()

    private lateinit var productCategoryListAdapter: ProductCategoryListAdapter
    private lateinit var productParentChildCategoryAdapter: ProductCategoryParentChildAdapter

    private lateinit var ivSearch: ImageView
    private lateinit var ivWishList: ImageView
    private lateinit var ivCart: ImageView
    private lateinit var ivAppLogo: ImageView
    private lateinit var txToolBar: TextView
    private lateinit var llSearchToolbar: LinearLayout
    private lateinit var tvCount: TextView

    /**
     * Makes the top-level category at pos the selected one and rebuilds the sub-category pane from
     * its children. Callers pass 0 after a load, parentPos when the view is rebuilt, or an adapter
     * position.
     */
    override fun onProductCategorySelect(pos: Int) {
        parentPos = pos
        productParentChildCategoryList.clear()
        if (productCategoryList.isNotEmpty()) {
            // The nullable lookup lets the layout leave out the no-sub-category hint without a
            // crash.
            if (requireView().findViewById<TextView?>(R.id.tv_no_sub_category) != null) {
                val tvNoSubCategory: TextView =
                    requireView().findViewById(R.id.tv_no_sub_category) as TextView
                tvNoSubCategory.visibility = View.GONE
            }

            // A new list object means the adapter below must be created again, because the old
            // adapter still points at the previous list.
            productParentChildCategoryList = ArrayList()
            // A category with no children gets one child that copies its own name and id, so the
            // right pane always has a row. Example: "Shoes" with id 7 and no children gains a
            // child "Shoes" with id 7.
            if (productCategoryList[pos].categoryParentChildList.isEmpty() && productCategoryList[pos].categoryParentChildList.size == 0) {
                val productParentChildCategoryModel: ProductParentChildCategoryModel =
                    ProductParentChildCategoryModel()
                productParentChildCategoryModel.childCategoryName =
                    productCategoryList[pos].categoryName
                productParentChildCategoryModel.id = productCategoryList[pos].id
                productCategoryList[pos].categoryParentChildList.add(
                    productParentChildCategoryModel
                )
            }

            // Prepend an "All <name>" entry to every sub-category, only once per category
            if (!productCategoryList[pos].isSecondLevelAllAdded) {
                // Each sub-category's third-level list gains an entry at index 0, named "All "
                // plus the sub-category name and carrying the sub-category's id. In the example,
                // "Shoes" gets "All Shoes" with id 7. The isSecondLevelAllAdded flag keeps a later
                // reselect from adding a second such row.
                for (i in 0 until productCategoryList[pos].categoryParentChildList.size) {
                    val productChildCategoryModel: ProductChildCategoryModel =
                        ProductChildCategoryModel()
                    productChildCategoryModel.childCategoryName =
                        "All " + productCategoryList[pos].categoryParentChildList[i].childCategoryName
                    productChildCategoryModel.id =
                        productCategoryList[pos].categoryParentChildList[i].id
                    productCategoryList[pos].categoryParentChildList[i].childProductList.add(
                        0,
                        productChildCategoryModel
                    )
                    productCategoryList[pos].isSecondLevelAllAdded = true
                }
            }
            // Copies references to the same sub-category objects, not copies of them.
            productParentChildCategoryList.addAll(productCategoryList[pos].categoryParentChildList)
            productParentChildCategoryAdapter = ProductCategoryParentChildAdapter(
                context,
                productParentChildCategoryList,
                this,
                this
            )
            recProductChildCategoryView.adapter = productParentChildCategoryAdapter
        } else {
            if (requireView().findViewById<TextView?>(R.id.tv_no_sub_category) != null) {
                val tvNoSubCategory: TextView =
                    requireView().findViewById(R.id.tv_no_sub_category) as TextView
                tvNoSubCategory.visibility = View.VISIBLE
            }

            // On this path the list was already cleared above, so an existing adapter only needs a
            // refresh.
            if (this::productParentChildCategoryAdapter.isInitialized) productParentChildCategoryAdapter.notifyDataSetChanged() else {
                productParentChildCategoryAdapter = ProductCategoryParentChildAdapter(
                    context,
                    productParentChildCategoryList,
                    this,
                    this
                )
                recProductChildCategoryView.adapter = productParentChildCategoryAdapter
            }
        }
        // Only the chosen category stays selected. Every other category is unselected and its
        // sub-categories are closed, so they show collapsed when that category is picked again.
        productCategoryList[pos].isCategorySelected = true
        for (i in 0 until productCategoryList.size) {
            if (i != pos) {
                productCategoryList[i].isCategorySelected = false
                if (productCategoryList[i].categoryParentChildList != null && productCategoryList[i].categoryParentChildList.size > 0) {
                    for (j in 0 until productCategoryList[i].categoryParentChildList.size) {
                        productCategoryList[i].categoryParentChildList[j].isCategoryOpened = false
                    }
                }
            }
        }
        productCategoryListAdapter.notifyDataSetChanged()
    }

    /**
     * Opens the product list for a third-level entry: i becomes "category_id" and categoryName
     * becomes "category_name" in the new fragment's arguments; pos is not read.
     */
    override fun onProductNthChildCategorySelect(pos: Int, i: Int, categoryName: String) {
        val bundle: Bundle = Bundle()
        bundle.putInt("category_id", i)
        bundle.putString("category_name", categoryName)
        val categoryWiseProductFragment: Fragment = CategoryWiseProductFragment()
        categoryWiseProductFragment.arguments = bundle
        // The !! throws if the fragment is no longer attached to a manager.
        val fragmentManager: FragmentManager = fragmentManager!!
        val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
        // Replacing fl_content and adding the transaction to the back stack means Back returns
        // here. This fragment keeps its fields but gets a new view, which is why onViewCreated can
        // reuse the loaded list.
        fragmentTransaction.replace(
            R.id.fl_content,
            categoryWiseProductFragment,
            getString(R.string.action_fragment)
        )
        fragmentTransaction.addToBackStack(context.resources.getString(R.string.action_fragment))
        // Commits even after the activity has saved its state; in that case the screen change can
        // be lost if the activity is later restored.
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * With isRedirect false, the tap opens or closes the sub-category at pos so that at most one
     * is open. With isRedirect true, it opens products for i and categoryName, the same way
     * onProductNthChildCategorySelect does.
     */
    override fun onProductChildCategorySelect(
        pos: Int,
        i: Int,
        categoryName: String,
        isRedirect: Boolean
    ) {
        childPos = pos
        if (!isRedirect) {
            // Example: rows 0 and 2 exist and 0 is open. Tapping 2 opens it and the loop closes 0;
            // tapping 2 again closes it and leaves every row closed.
            productParentChildCategoryList[pos].isCategoryOpened = !productParentChildCategoryList[pos].isCategoryOpened
            for (j in productParentChildCategoryList.indices) {
                if (j != pos) {
                    productParentChildCategoryList[j].isCategoryOpened = false
                }
            }
            productParentChildCategoryAdapter.notifyDataSetChanged()
        } else {
            val bundle: Bundle = Bundle()
            bundle.putInt("category_id", i)
            bundle.putString("category_name", categoryName)
            val categoryWiseProductFragment: Fragment = CategoryWiseProductFragment()
            categoryWiseProductFragment.arguments = bundle
            val fragmentManager: FragmentManager = fragmentManager!!
            val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(
                R.id.fl_content,
                categoryWiseProductFragment,
                getString(R.string.action_fragment)
            )
            fragmentTransaction.addToBackStack(context.resources.getString(R.string.action_fragment))
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs after the fragment is attached, so activity is set here; the !! would
        // throw only if it were not.
        context = activity!!
        sessionManager = SessionManager.getInstance(activity!!)!!
    }

    /**
     * Reapplied on every resume because other fragments change the shared activity toolbar and
     * its search. A cart count of zero hides the badge.
     */
    override fun onResume() {
        super.onResume()
        // The tab and search setup runs only when the host is a MainActivity. The toolbar views
        // changed below were looked up in onCreateView.
        if (activity is MainActivity) {
            (activity as MainActivity).selectCategoryTab()
            (activity as MainActivity).setToolBarSearch()
        }
        txToolBar.visibility = View.VISIBLE
        ivSearch.visibility = View.VISIBLE
        ivAppLogo.visibility = View.GONE
        ivCart.visibility = View.VISIBLE
        ivWishList.visibility = View.VISIBLE
        txToolBar.text = getString(R.string.categories)
        if (sessionManager.getInt("CART_COUNT") != 0) {
            tvCount.visibility = View.VISIBLE
            tvCount.text = sessionManager.getInt("CART_COUNT").toString()
        } else {
            tvCount.visibility = View.GONE
        }
    }

    /**
     * The toolbar views come from the activity, not from this fragment's layout, and the drawer
     * indicator is swapped for the back icon. onDestroy reverses both changes.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        productCategoryView =  inflater.inflate(R.layout.fragment_product_category, container, false)
        txToolBar = activity!!.findViewById(R.id.tx_tool_bar)
        MainActivity.drawerToggle.isDrawerIndicatorEnabled = false
        MainActivity.ivToolBarBack.visibility = View.VISIBLE
        ivAppLogo = activity!!.findViewById(R.id.iv_app_logo)
        ivSearch = activity!!.findViewById(R.id.iv_search)
        ivWishList = activity!!.findViewById(R.id.iv_wish_list)
        ivCart = activity!!.findViewById(R.id.iv_cart)
        llSearchToolbar = activity!!.findViewById(R.id.ll_search_toolbar)
        tvCount = activity!!.findViewById(R.id.tv_count)
        recProductCategoryView = productCategoryView.findViewById(R.id.rec_product_category_view)
        recProductChildCategoryView =
            productCategoryView.findViewById(R.id.rec_product_child_category_view)
        recProductCategoryView.setHasFixedSize(true)
        recProductChildCategoryView.setHasFixedSize(true)
        recProductCategoryView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        recProductChildCategoryView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Both adapters start over the current lists. These are empty on first creation and
        // already filled when the view is rebuilt after Back.
        productCategoryListAdapter = ProductCategoryListAdapter(context, productCategoryList, this, webId)
        recProductCategoryView.adapter = productCategoryListAdapter
        productParentChildCategoryAdapter = ProductCategoryParentChildAdapter(
            context,
            productParentChildCategoryList,
            this,
            this
        )
        recProductChildCategoryView.adapter = productParentChildCategoryAdapter
        return productCategoryView
    }

    /**
     * If the list is still held from an earlier view, the adapters are rebuilt on the new views
     * and parentPos is reselected without another server call. Only an empty list leads to
     * getCategoryList. A load that returned no categories also leaves the list empty, so the next
     * view fetches again.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (productCategoryList.isNotEmpty() && productCategoryList.size > 0) {
            recProductCategoryView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            recProductChildCategoryView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            val tvNoCategory: TextView = requireView().findViewById(R.id.tv_no_category) as TextView
            tvNoCategory.visibility = View.GONE
            val llCategories: LinearLayout = requireView().findViewById(R.id.ll_categories)
            llCategories.visibility = View.VISIBLE
            productCategoryListAdapter = ProductCategoryListAdapter(context, productCategoryList, this, webId)
            recProductCategoryView.adapter = productCategoryListAdapter
            onProductCategorySelect(parentPos)
        } else {
            getCategoryList()
        }
    }

    /**
     * Loads the categories and, on success, fills the tree and selects the first category. With no
     * network it only shows a toast and leaves the progress bar alone.
     */
    private fun getCategoryList() {
        if (Utils.isNetworkAvailable(context)) {
            // The service is built with the session's auth token.
            val retrofitService: RetrofitService = RetrofitExtra.getRetroAuthInstance(sessionManager.getAuthToken()).create(
                RetrofitService::class.java)
            if (requireView().findViewById<ProgressBar?>(R.id.progress_bar) != null) {
                val progressBar: ProgressBar = requireView().findViewById(R.id.progress_bar)
                progressBar.visibility = View.VISIBLE
            }
            retrofitService.getCategoryList().enqueue(object : Callback<JsonObject?> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    Utils.printLog("ProductCategory", "getCategoryList: onResponse")
                    // Left before the answer came: the view made on return loads the list.
                    if (view == null) return
                    val jsonObject: JSONObject?
                    if (response.body() != null) {
                        // The Gson body is turned into an org.json object by way of its text, so
                        // both JSON libraries are used on the same data.
                        jsonObject = JSONObject(response.body().toString())
                        Log.e("ProductCategory", "onResponse: $jsonObject")
                        // If "response_data" is missing, neither the categories nor the empty hint
                        // is shown; only the progress bar is hidden further down.
                        if (Utils.contains(jsonObject, "response_data")) {
                            if (jsonObject["response_data"] is JSONObject) {
                                val response: JSONObject = jsonObject["response_data"] as JSONObject
                                // webId is set before the adapter is built further down, so that
                                // adapter receives the server value.
                                if (Utils.contains(response, "webId")) webId = response.getString("webId")
                                if (Utils.contains(response, "user")) {
                                    if (response["user"] is JSONArray) {
                                        usersList = ArrayList()
                                        try {
                                            val type: Type = object : TypeToken<ArrayList<Int?>?>() {}.type
                                            // If Gson throws, the exception is only printed and
                                            // usersList stays empty.
                                            usersList.addAll(Gson().fromJson(response["user"].toString(), type))
                                            // Passing an Integer makes remove drop the value
                                            // rather than an index, and it drops only the first
                                            // occurrence.
                                            if (usersList.contains(4499)) usersList.remove(Integer.valueOf(4499))
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }
                                if (Utils.contains(response, "category")) {
                                    if (response["category"] is JSONArray) {
                                        productCategoryList = ArrayList()
                                        try {
                                            // If Gson throws, the list stays empty, so the code
                                            // below shows the same empty state as a response with
                                            // no categories.
                                            val type: Type = object : TypeToken<ArrayList<ProductCategoryModel?>?>() {}.type
                                            productCategoryList.addAll(Gson().fromJson(response["category"].toString(), type))
                                        } catch (e: java.lang.Exception) {
                                            e.printStackTrace()
                                        }

                                        if (productCategoryList.size > 0) {
                                            if (requireView().findViewById<TextView?>(R.id.tv_no_category) != null) {
                                                val tvNoCategory: TextView = requireView().findViewById(R.id.tv_no_category) as TextView
                                                tvNoCategory.visibility = View.GONE
                                            }
                                            if (requireView().findViewById<LinearLayout?>(R.id.ll_categories) != null) {
                                                val llCategories: LinearLayout = requireView().findViewById(R.id.ll_categories)
                                                llCategories.visibility = View.VISIBLE
                                            }
                                            recProductCategoryView.visibility = View.VISIBLE

                                            // A new adapter is needed because productCategoryList
                                            // was just replaced. Inside the Callback object,
                                            // this@ProductCategoryFragment is needed as the
                                            // listener, since plain this is the Callback.
                                            productCategoryListAdapter = ProductCategoryListAdapter(context, productCategoryList, this@ProductCategoryFragment, webId)
                                            recProductCategoryView.adapter = productCategoryListAdapter
                                            onProductCategorySelect(0)
                                        } else {
                                            // An empty "category" array shows the no-category hint
                                            // and hides the two panes.
                                            val tvNoCategory: TextView = requireView().findViewById(R.id.tv_no_category) as TextView
                                            tvNoCategory.visibility = View.VISIBLE
                                            val llCategories: LinearLayout = requireView().findViewById(R.id.ll_categories)
                                            llCategories.visibility = View.GONE
                                        }
                                    } else {
                                        val tvNoCategory: TextView = requireView().findViewById(R.id.tv_no_category) as TextView
                                        tvNoCategory.visibility = View.VISIBLE
                                        val llCategories: LinearLayout =
                                            requireView().findViewById(R.id.ll_categories)
                                        llCategories.visibility = View.GONE
                                    }
                                } else {
                                    val tvNoCategory: TextView = requireView().findViewById(R.id.tv_no_category) as TextView
                                    tvNoCategory.visibility = View.VISIBLE
                                    val llCategories: LinearLayout = requireView().findViewById(R.id.ll_categories)
                                    llCategories.visibility = View.GONE
                                }
                            } else {
                                val tvNoCategory: TextView = requireView().findViewById(R.id.tv_no_category) as TextView
                                tvNoCategory.visibility = View.VISIBLE
                                val llCategories: LinearLayout = requireView().findViewById(R.id.ll_categories)
                                llCategories.visibility = View.GONE
                            }
                        }
                    } else if (response.errorBody() != null) {
                        // The error body is read as text once, and checkErrorMessage turns it into
                        // the text of the dialog.
                        Utils.showErrorDialog(
                            context,
                            Utils.checkErrorMessage(response.errorBody()!!.string())
                        )
                    }
                    // Every response that gets past the view check hides the progress bar here,
                    // whether it succeeded or failed.
                    if (requireView().findViewById<ProgressBar?>(R.id.progress_bar) != null) {
                        val progressBar: ProgressBar = requireView().findViewById(R.id.progress_bar)
                        progressBar.visibility = View.GONE
                    }
                }

                // Runs when the request fails, not on an HTTP error status. It only hides the
                // progress bar and shows the user no message.
                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    Utils.printLog("ProductCategory", "getCategoryList: onFailure")
                    if (view == null) return
                    t.printStackTrace()
                    if (requireView().findViewById<ProgressBar?>(R.id.progress_bar) != null) {
                        val progressBar: ProgressBar = requireView().findViewById(R.id.progress_bar)
                        progressBar.visibility = View.GONE
                    }
                }
            })
        } else {
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    /**
     * Runs when the fragment itself is destroyed, not when its view is torn down for the back
     * stack. It puts back the toolbar views and drawer indicator changed in onCreateView and
     * onResume, using the view references captured in onCreateView.
     */
    override fun onDestroy() {
        super.onDestroy()
        txToolBar.visibility = View.GONE
        ivSearch.visibility = View.GONE
        ivAppLogo.visibility = View.VISIBLE
        MainActivity.drawerToggle.isDrawerIndicatorEnabled = true
        MainActivity.ivToolBarBack.visibility = View.GONE
        llSearchToolbar.visibility = View.GONE
    }
}
