/*
 * Runs the app's main shopping screen: a toolbar with cart, wish-list and search icons, a side
 * drawer with six fixed entries, and a bottom bar of four tabs that swap fragments in fl_content.
 * Fragments are added under one shared tag string, R.string.action_fragment. That lets
 * onBackPressed look up the current screen and decide whether to hide a sorting view, pop the back
 * stack or arm the double-press exit. The bottom-bar highlight is painted separately from fragment
 * changes, by the select*Tab methods and by a local broadcast receiver. onCreate must run before
 * anything else, because it fills the companion's lateinit views and registers the receiver that
 * onDestroy removes.
 */
package com.dev.fiflaany.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dev.fiflaany.R
import com.dev.fiflaany.adapters.DrawerListAdapter
import com.dev.fiflaany.extra.DialogLoader
import com.dev.fiflaany.extra.Keys
import com.dev.fiflaany.fragments.AccountFragment
import com.dev.fiflaany.fragments.CategoryWiseProductFragment
import com.dev.fiflaany.fragments.HelpFragment
import com.dev.fiflaany.fragments.HomeFragment
import com.dev.fiflaany.fragments.ProductCategoryFragment
import com.dev.fiflaany.models.DrawerMenuModel
import com.dev.fiflaany.retrofit.RetrofitExtra
import com.dev.fiflaany.retrofit.RetrofitService
import com.dev.fiflaany.utils.SessionManager
import com.dev.fiflaany.utils.Utils
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements the drawer adapter's callback, so the adapter reports each clicked row's position to
 * onDrawerItemSelect.
 */
class MainActivity : AppCompatActivity(), DrawerListAdapter.OnDrawerItemSelectListener {
    /**
     * Set to this in onCreate. The receiver, the tab painters and the logout callbacks all read
     * it, so none of them may run before onCreate.
     */
    lateinit var context: Context
    /**
     * Set by the first back press on an empty back stack. Cleared either by a two-second delayed
     * post or by any back press that finds entries on the stack.
     */
    private var doublePressedBackToExit = false

    /**
     * Replaced with a fresh list in onCreate. Each entry's index is the position the adapter later
     * passes to onDrawerItemSelect.
     */
    private var drawerList = ArrayList<DrawerMenuModel>()
    private lateinit var drawerListAdapter: DrawerListAdapter
    lateinit var sessionManager : SessionManager

    /**
     * Holds the most recent HomeFragment. The home tab builds a new instance after clearing the
     * back stack instead of reusing this one.
     */
    private lateinit var homeFragment: HomeFragment

    /**
     * These live in the companion, so they are shared by all instances and point at the views of
     * whichever MainActivity last ran onCreate. Reading one before any onCreate throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        lateinit  var ivToolBarBack: ImageView
        lateinit  var drawerLayout: DrawerLayout
        lateinit var drawerToggle: ActionBarDrawerToggle
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        context = this
        // The !! turns a null SessionManager into a NullPointerException at start-up.
        sessionManager = SessionManager.getInstance(context)!!

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val jsonUserStr = sessionManager.getString("user")
        // A stored string that is not a JSON object makes this constructor throw JSONException,
        // ending onCreate before any view is wired.
        val jsonUserObj = JSONObject(jsonUserStr)

        val navigationView = findViewById<NavigationView>(R.id.navigation_view)
        val view = navigationView.getHeaderView(0)
        val tvUserName: TextView = view.findViewById(R.id.tv_user_name)
        val tvUserEmail: TextView = view.findViewById(R.id.tv_user_email)
        // Each header field is set only when Utils.contains reports the key, so a missing name or
        // email leaves the layout's own text in place.
        if (Utils.contains(jsonUserObj,"name")){
            tvUserName.text = jsonUserObj.getString("name")
        }
        if (Utils.contains(jsonUserObj,"email")){
            tvUserEmail.text = jsonUserObj.getString("email")
        }

        // The view is kept in the companion for access from elsewhere. Its click goes through
        // onBackPressed, so it follows the same drawer and back-stack rules as the system back
        // key.
        ivToolBarBack = toolbar.findViewById(R.id.iv_back)
        ivToolBarBack.setOnClickListener{
            onBackPressed()
        }
        findViewById<ImageView>(R.id.iv_cart).setOnClickListener {
            val intent = Intent(this@MainActivity, ShoppingCartActivity::class.java)
            startActivity(intent)
        }
        findViewById<ImageView>(R.id.iv_wish_list).setOnClickListener {
            val intent = Intent(this@MainActivity, WishListActivity::class.java)
            // Uses request code Keys.WISHLIST, the same code as the drawer's wish-list entry.
            startActivityForResult(intent, Keys.WISHLIST)
        }
        // Opening search hides the logo, the title and this icon itself, and shows the search row.
        // The field's focus and cursor flags are set on every open so it can take typing.
        findViewById<ImageView>(R.id.iv_search).setOnClickListener {
            val imgAppLogo = findViewById<ImageView>(R.id.iv_app_logo)
            imgAppLogo.visibility = View.GONE
            val llSearchToolbar = findViewById<LinearLayout>(R.id.ll_search_toolbar)
            llSearchToolbar.visibility = View.VISIBLE
            val txToolBar = findViewById<TextView>(R.id.tx_tool_bar)
            txToolBar.visibility = View.GONE
            val searchView = findViewById<ImageView>(R.id.iv_search)
            searchView.visibility = View.GONE
            findViewById<EditText>(R.id.ed_tool_bar_search).isFocusable = true
            findViewById<EditText>(R.id.ed_tool_bar_search).isFocusableInTouchMode = true
            findViewById<EditText>(R.id.ed_tool_bar_search).isCursorVisible = true
            findViewById<EditText>(R.id.ed_tool_bar_search).isClickable = true
        }
        // Installs the editor-action listener once at start-up.
        setToolBarSearch()


        // Title display is turned off so only the toolbar layout's own logo and title views show.
        supportActionBar?.let {
            it.setHomeButtonEnabled(true)
            it.setDisplayShowTitleEnabled(false)
            it.setDisplayHomeAsUpEnabled(false)  // Disable Back Button from Actionbar
        }

        // drawerLayout must be assigned before setUpDrawerToggle, which passes it to the toggle's
        // constructor.
        drawerLayout = findViewById(R.id.drawer_layout)
        drawerToggle = setUpDrawerToggle()
        drawerLayout.addDrawerListener(drawerToggle)
        drawerToggle.syncState() // Sync state the toggle (the back/close icon)

        // The first screen is added without a back-stack entry. The stack therefore starts empty,
        // and the first back press goes straight to the double-press exit path.
        homeFragment = HomeFragment()
        replaceFragment(homeFragment)
        // Paints home as the selected tab, exactly as selectHomeTab does.
        findViewById<ImageView>(R.id.iv_bottom_home).setImageResource(R.drawable.ic_home_selected)
        findViewById<ImageView>(R.id.iv_bottom_category).setImageResource(R.drawable.ic_category)
        findViewById<ImageView>(R.id.iv_bottom_help).setImageResource(R.drawable.ic_help)
        findViewById<ImageView>(R.id.iv_bottom_account).setImageResource(R.drawable.ic_user)
        findViewById<TextView>(R.id.tx_bottom_home).setTextColor(ContextCompat.getColor(context,R.color.colorPrimary))
        findViewById<TextView>(R.id.tx_bottom_category).setTextColor(ContextCompat.getColor(context,R.color.dark_grey))
        findViewById<TextView>(R.id.tx_bottom_help).setTextColor(ContextCompat.getColor(context,R.color.dark_grey))
        findViewById<TextView>(R.id.tx_bottom_account).setTextColor(ContextCompat.getColor(context,R.color.dark_grey))

        findViewById<RecyclerView>(R.id.rec_drawer_view).setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.rec_drawer_view).layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        // Entries are inserted at explicit indices 0 to 5, matching both their ids and the when
        // branches in onDrawerItemSelect. Moving one entry without changing the branch opens the
        // wrong screen.
        drawerList = ArrayList()
        drawerList.add(
            0,
            DrawerMenuModel(
                0,
                getString(R.string.my_profile),
                R.drawable.ic_account_user
            )
        )
        drawerList.add(
            1,
            DrawerMenuModel(
                1,
                getString(R.string.my_addresses),
                R.drawable.ic_location
            )
        )
        drawerList.add(
            2,
            DrawerMenuModel(
                2,
                getString(R.string.my_orders),
                R.drawable.ic_coupon
            )
        )
        drawerList.add(
            3,
            DrawerMenuModel(
                3,
                getString(R.string.my_wishlist),
                R.drawable.ic_wishlist
            )
        )
        drawerList.add(
            4,
            DrawerMenuModel(
                4,
                getString(R.string.my_coupons),
                R.drawable.ic_coupon
            )
        )
        drawerList.add(
            5,
            DrawerMenuModel(
                5,
                getString(R.string.logout),
                R.drawable.ic_logout
            )
        )

        // Passing this as the listener makes every row click call onDrawerItemSelect.
        drawerListAdapter = DrawerListAdapter(context, drawerList, this@MainActivity)
        findViewById<RecyclerView>(R.id.rec_drawer_view).adapter = drawerListAdapter

        // Home empties the whole back stack first, then installs a fresh HomeFragment with no
        // back-stack entry, so back from home reaches the exit check. The check on fl_content
        // skips all of this when home is already showing.
        findViewById<LinearLayout>(R.id.ll_home).setOnClickListener {
            selectHomeTab()
            if (supportFragmentManager.findFragmentById(R.id.fl_content) !is HomeFragment) {
                removeAllFragments(supportFragmentManager)
                homeFragment = HomeFragment()
                replaceFragment(homeFragment)
            }
        }
        // The other three tabs push onto the back stack, so back returns to the previous screen.
        // The highlight is painted before the check, so it changes even when the tab is already
        // showing and no transaction runs.
        findViewById<LinearLayout>(R.id.ll_category).setOnClickListener {
            selectCategoryTab()
            if (supportFragmentManager.findFragmentById(R.id.fl_content) !is ProductCategoryFragment) {
                replaceFragmentBackStack(ProductCategoryFragment(), getString(R.string.action_fragment))
            }
        }
        findViewById<LinearLayout>(R.id.ll_help).setOnClickListener {
            selectHelpTab()
            if (supportFragmentManager.findFragmentById(R.id.fl_content) !is HelpFragment) {
                replaceFragmentBackStack(HelpFragment(), getString(R.string.action_fragment))
            }
        }
        findViewById<LinearLayout>(R.id.ll_account).setOnClickListener {
            selectAccountTab()
            if (supportFragmentManager.findFragmentById(R.id.fl_content) !is AccountFragment) {
                replaceFragmentBackStack(AccountFragment(), getString(R.string.action_fragment))
            }
        }
        // LocalBroadcastManager delivers only broadcasts sent inside this process with the
        // "view_more_click" action. The matching unregister is in onDestroy.
        LocalBroadcastManager.getInstance(context).registerReceiver(viewMoreClickBroadCastReceiver, IntentFilter("view_more_click"))
    }
    /**
     * For any non-null intent, moves the bottom-bar highlight to the category tab, the same result
     * as selectCategoryTab, without touching the fragments.
     */
    private val viewMoreClickBroadCastReceiver = object : BroadcastReceiver() {
        override fun onReceive(cxt: Context?, intent: Intent?) {
            if (intent != null) {
                findViewById<ImageView>(R.id.iv_bottom_home).setImageResource(R.drawable.ic_home)
                findViewById<ImageView>(R.id.iv_bottom_category).setImageResource(R.drawable.ic_category_selected)
                findViewById<ImageView>(R.id.iv_bottom_help).setImageResource(R.drawable.ic_help)
                findViewById<ImageView>(R.id.iv_bottom_account).setImageResource(R.drawable.ic_user)
                findViewById<TextView>(R.id.tx_bottom_home).setTextColor(ContextCompat.getColor(context,R.color.dark_grey))
                findViewById<TextView>(R.id.tx_bottom_category).setTextColor(ContextCompat.getColor(context,R.color.colorPrimary))
                findViewById<TextView>(R.id.tx_bottom_help).setTextColor(ContextCompat.getColor(context,R.color.dark_grey))
                findViewById<TextView>(R.id.tx_bottom_account).setTextColor(ContextCompat.getColor(context,R.color.dark_grey))
            }
        }
    }
    /**
     * Each select method sets all four icons and labels. One tab gets its selected drawable and
     * colorPrimary; the other three get plain drawables and dark_grey. The result therefore never
     * depends on which tab was highlighted before.
     */
    fun selectHomeTab(){
        findViewById<ImageView>(R.id.iv_bottom_home).setImageResource(R.drawable.ic_home_selected)
        findViewById<ImageView>(R.id.iv_bottom_category).setImageResource(R.drawable.ic_category)
        findViewById<ImageView>(R.id.iv_bottom_help).setImageResource(R.drawable.ic_help)
        findViewById<ImageView>(R.id.iv_bottom_account).setImageResource(R.drawable.ic_user)
        findViewById<TextView>(R.id.tx_bottom_home).setTextColor(ContextCompat.getColor(context,R.color.colorPrimary))
        findViewById<TextView>(R.id.tx_bottom_category).setTextColor(ContextCompat.getColor(context,R.color.dark_grey))
        findViewById<TextView>(R.id.tx_bottom_help).setTextColor(ContextCompat.getColor(context,R.color.dark_grey))
        findViewById<TextView>(R.id.tx_bottom_account).setTextColor(ContextCompat.getColor(context,R.color.dark_grey))
    }
    fun selectCategoryTab(){
        findViewById<ImageView>(R.id.iv_bottom_home).setImageResource(R.drawable.ic_home)
        findViewById<ImageView>(R.id.iv_bottom_category).setImageResource(R.drawable.ic_category_selected)
        findViewById<ImageView>(R.id.iv_bottom_help).setImageResource(R.drawable.ic_help)
        findViewById<ImageView>(R.id.iv_bottom_account).setImageResource(R.drawable.ic_user)
        findViewById<TextView>(R.id.tx_bottom_home).setTextColor(ContextCompat.getColor(context,R.color.dark_grey))
        findViewById<TextView>(R.id.tx_bottom_category).setTextColor(ContextCompat.getColor(context,R.color.colorPrimary))
        findViewById<TextView>(R.id.tx_bottom_help).setTextColor(ContextCompat.getColor(context,R.color.dark_grey))
        findViewById<TextView>(R.id.tx_bottom_account).setTextColor(ContextCompat.getColor(context,R.color.dark_grey))
    }
    fun selectHelpTab(){
        findViewById<ImageView>(R.id.iv_bottom_home).setImageResource(R.drawable.ic_home)
        findViewById<ImageView>(R.id.iv_bottom_category).setImageResource(R.drawable.ic_category)
        findViewById<ImageView>(R.id.iv_bottom_help).setImageResource(R.drawable.ic_help_selected)
        findViewById<ImageView>(R.id.iv_bottom_account).setImageResource(R.drawable.ic_user)
        findViewById<TextView>(R.id.tx_bottom_home).setTextColor(ContextCompat.getColor(context,R.color.dark_grey))
        findViewById<TextView>(R.id.tx_bottom_category).setTextColor(ContextCompat.getColor(context,R.color.dark_grey))
        findViewById<TextView>(R.id.tx_bottom_help).setTextColor(ContextCompat.getColor(context,R.color.colorPrimary))
        findViewById<TextView>(R.id.tx_bottom_account).setTextColor(ContextCompat.getColor(context,R.color.dark_grey))
    }
    fun selectAccountTab(){
        findViewById<ImageView>(R.id.iv_bottom_home).setImageResource(R.drawable.ic_home)
        findViewById<ImageView>(R.id.iv_bottom_category).setImageResource(R.drawable.ic_category)
        findViewById<ImageView>(R.id.iv_bottom_help).setImageResource(R.drawable.ic_help)
        findViewById<ImageView>(R.id.iv_bottom_account).setImageResource(R.drawable.ic_user_selected)
        findViewById<TextView>(R.id.tx_bottom_home).setTextColor(ContextCompat.getColor(context,R.color.dark_grey))
        findViewById<TextView>(R.id.tx_bottom_category).setTextColor(ContextCompat.getColor(context,R.color.dark_grey))
        findViewById<TextView>(R.id.tx_bottom_help).setTextColor(ContextCompat.getColor(context,R.color.dark_grey))
        findViewById<TextView>(R.id.tx_bottom_account).setTextColor(ContextCompat.getColor(context,R.color.colorPrimary))
    }

    /**
     * Passing the toolbar lets the toggle draw its icon there and open or close the drawer when
     * tapped. Both open and close call invalidateOptionsMenu, so the options menu is rebuilt for
     * the new drawer state.
     */
    private fun setUpDrawerToggle(): ActionBarDrawerToggle {
        return object : ActionBarDrawerToggle(this, drawerLayout, findViewById(R.id.toolbar),
                R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                invalidateOptionsMenu()
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                invalidateOptionsMenu()
            }

        }
    }

    /**
     * Syncing again here picks up the drawer state restored after onCreate, which the earlier
     * syncState call runs too soon to see.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        drawerToggle.syncState()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forwarding the change lets the toggle reload its resources for the new configuration.
        drawerToggle.onConfigurationChanged(newConfig)
    }

    private fun replaceFragment(fragment: Fragment) {
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.fl_content, fragment, getString(R.string.action_fragment))
        // commitAllowingStateLoss lets the swap run even after state has been saved. The cost is
        // that the change can be lost if the activity is later restored.
        ft.commitAllowingStateLoss()
    }
    /**
     * fragmentStr becomes the fragment's tag, while the back-stack entry name is always the shared
     * action_fragment string. Every caller passes that same string as the tag, which is what
     * onBackPressed searches for.
     */
    private fun replaceFragmentBackStack(fragment: Fragment, fragmentStr: String) {
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.fl_content, fragment, fragmentStr)
        ft.addToBackStack(getString(R.string.action_fragment))
        ft.commitAllowingStateLoss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the same LocalBroadcastManager instance as the registration in onCreate.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(viewMoreClickBroadCastReceiver)
    }

    override fun onBackPressed() {
        // The drawer is closed on every press, before the back stack is examined.
        drawerLayout.closeDrawer(GravityCompat.START)
        val fm = supportFragmentManager
        val currentFragment = fm.findFragmentByTag(getString(R.string.action_fragment))
        // With entries on the stack, back normally pops one. The exception is a
        // CategoryWiseProductFragment reporting isSortingVisible: if its llSortingView exists,
        // that view is hidden and the fragment stays. Example: search results with sorting open
        // need one press to hide sorting and another to leave.
        if (fm.backStackEntryCount > 0) {
            doublePressedBackToExit = false
            if (currentFragment is HomeFragment) {

            } else if (currentFragment != null && currentFragment is CategoryWiseProductFragment && currentFragment.isSortingVisible) {
                if (currentFragment.llSortingView != null) {
                    currentFragment.llSortingView!!.visibility = View.GONE
                }else{
                    fm.popBackStack()
                }

            } else {
                fm.popBackStack()
            }
        } else {
            // Exit only on a second back press within two seconds
            if (doublePressedBackToExit) {
                super.onBackPressed()
            } else {
                doublePressedBackToExit = true
                // The reset runs on the main looper, the same thread that calls onBackPressed, so
                // the flag is read and written on a single thread.
                Handler(Looper.getMainLooper()).postDelayed({
                    doublePressedBackToExit = false
                }, 2000)
            }
        }
    }

    /**
     * pos is the adapter position, equal to the index fixed in onCreate. A value outside 0 to 5
     * matches no branch and only closes the drawer.
     */
    override fun onDrawerItemSelect(pos: Int) {
        drawerLayout.closeDrawer(GravityCompat.START)
        when (pos) {
            0 -> startActivity(Intent(this, MyProfileActivity::class.java))
            1 -> {
                val intent = Intent(this, AddressListActivity::class.java)
                intent.putExtra("", true)
                startActivity(intent)
            }
            2 -> {
                startActivity(Intent(this, MyOrderListActivity::class.java))
            }
            3 -> {
                // Uses the same request code as the toolbar wish-list icon.
                startActivityForResult(Intent(this, WishListActivity::class.java), Keys.WISHLIST)
            }
            4 -> {
                val intent = Intent(this, ApplyCouponActivity::class.java)
                intent.putExtra("", true)
                startActivity(intent)
            }
            5 -> {
                // Logout is confirmed in a dialog before any network call is made.
                logoutPopup()
            }
        }
    }


    private fun removeAllFragments(fragmentManager: FragmentManager) {
        while (fragmentManager.backStackEntryCount > 0) {
            // popBackStackImmediate runs each pop synchronously, so backStackEntryCount falls on
            // every pass. The asynchronous popBackStack would not lower the count inside this
            // loop.
            fragmentManager.popBackStackImmediate()
        }
    }
    private fun logoutPopup() {
        val dialogBuilder: androidx.appcompat.app.AlertDialog.Builder = androidx.appcompat.app.AlertDialog.Builder(this)
        dialogBuilder.setMessage(getString(R.string.logout_str))
        dialogBuilder.setPositiveButton(
            getString(R.string.yes),
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.dismiss()
                    logout()
                }
            })

        dialogBuilder.setNegativeButton(
            getString(R.string.no),
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    dialog.dismiss()
                }
            })
        val alertDialog: androidx.appcompat.app.AlertDialog = dialogBuilder.create()
        // Not cancelable, so only Yes or No closes it. Yes dismisses the dialog before starting
        // logout.
        alertDialog.setCancelable(false)
        alertDialog.show()
    }
    private fun logout() {
        // With no network, only a toast is shown and the session stays as it is.
        if (Utils.isNetworkAvailable(context)) {
            val dialogLoader = DialogLoader(context)
            dialogLoader.showProgressDialog()
            val authToken = sessionManager.getAuthToken()
            // The Retrofit instance is built from the stored auth token before the logout call is
            // created and queued.
            val call = RetrofitExtra.getRetroAuthInstance(authToken).create(RetrofitService::class.java)
                .logout()
            call.enqueue(object : Callback<JsonObject> {
                // The loader is hidden first on every response. A body with code 200 clears the
                // session through Utils.logoutUser. An error body shows its parsed message and
                // clears the session once the user dismisses the alert. A body with any other
                // code, or neither body, leaves the user logged in.
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    Utils.printLog("MainActivity", "logout : onResponse")
                    dialogLoader.hideProgressDialog()
                    if (response.body() != null) {
                        val jsonBody = JSONObject(response.body().toString())
                        if (response.code() == 200) {
                            Utils.logoutUser(context)
                        }
                    }else if (response.errorBody() != null){
                        val jsonError = response.errorBody()?.string()
                        Utils.showAlertDialog(
                            context,
                            Utils.checkErrorMessage(jsonError),
                            DialogInterface.OnClickListener { dialog, id ->
                                dialog.dismiss()
                                Utils.logoutUser(context)
                            })
                    }
                }

                // On a transport failure, the stack trace is printed and the loader closed. No
                // message is shown and the user stays logged in.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    Utils.printLog("MainActivity", "logout : onFailure")
                    t.printStackTrace()
                    dialogLoader.hideProgressDialog()
                }
            })
        } else {
            Utils.showToast(context, getString(R.string.no_network_connected))
        }
    }

    /**
     * Gives the shared toolbar search field this activity's own search. Screens without a search
     * of their own call it on resume, since a list that has closed keeps the field otherwise.
     * Returning true consumes every editor action, not just search. The trimmed text is read
     * before the field is cleared; an empty query is still passed on.
     */
    fun setToolBarSearch() {
        findViewById<EditText>(R.id.ed_tool_bar_search).setOnEditorActionListener{ _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH){
                // Example: a field holding "  red shoes " passes "red shoes", and a field of only
                // spaces passes an empty string.
                getSearchValueData( findViewById<EditText>(R.id.ed_tool_bar_search).text.trim().toString())
                val llSearchToolbar = findViewById<LinearLayout>(R.id.ll_search_toolbar)
                llSearchToolbar.visibility = View.GONE
                findViewById<EditText>(R.id.ed_tool_bar_search).text.clear()
            }
            true
        }
    }

    /**
     * Without a network, nothing happens and no message is shown. The results fragment replaces
     * the current one under the same shared tag, with a back-stack entry so back returns to it.
     */
    private fun getSearchValueData(searchText: String) {
        if (Utils.isNetworkAvailable(context)) {
            val args = Bundle()
            // The query goes to CategoryWiseProductFragment under "searchText", together with an
            // "isFromSearch" flag set to true, in its arguments bundle.
            args.putString("searchText", searchText)
            args.putBoolean("isFromSearch",true)

            val searchFragment = CategoryWiseProductFragment()
            searchFragment.arguments = args

            val transaction = supportFragmentManager.beginTransaction()
            // Both the tag and the back-stack name are the shared string, so onBackPressed finds
            // this results fragment by the same lookup as the tabs.
            transaction.replace(R.id.fl_content, searchFragment, getString(R.string.action_fragment))
            transaction.addToBackStack(getString(R.string.action_fragment))
            transaction.commitAllowingStateLoss()
        }
    }

}
