/*
 * Drives the shop's browsing screens under Robolectric and checks what their lists show and which
 * server calls they make, with request lines read from TestShop.log. Each test signs in through
 * TestShop.signIn, taps views, waits for asynchronous answers with TestShop.waitFor, and reads
 * rows back through the private helpers at the end of the class. Nearly every helper first drains
 * the main looper briefly with frame(), so posted layout, adapter and fragment work has landed
 * before views are looked up by id. Tests that count calls with served() depend on each request in
 * the log being one line that starts with its method and path.
 */
package com.dev.fiflaany

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.dev.fiflaany.activities.CategoryWiseProductActivity
import com.dev.fiflaany.activities.FiltersScreen
import com.dev.fiflaany.activities.MainActivity
import com.dev.fiflaany.activities.ProductDetailsActivity
import com.dev.fiflaany.activities.WishListActivity
import com.dev.fiflaany.extra.BannerIndicatorDecoration
import com.dev.fiflaany.fragments.CategoryWiseProductFragment
import com.dev.fiflaany.fragments.NestedScrollHomeFragment
import com.dev.fiflaany.fragments.ProductCategoryFragment
import com.dev.fiflaany.models.FilterParentModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Browsing: Home, the category tree, a category's products (sort, filter), search, wishlist hearts. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class BrowseTest {
    /**
     * Home holds 12 rows after the first load and 18 after the next page, so each page adds 6
     * rows. The banner list is asked for three times here: first load, second page, then the
     * refresh.
     */
    @Test
    fun homeShowsSectionsPagesRefreshesAndOpensScreens() {
        val main = TestShop.signIn("9000000001")
        val rv = main.findViewById<RecyclerView>(R.id.rv_products_list)
        TestShop.waitFor { count(rv) == 12 }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.iv_app_logo).visibility)
        assertTrue(TestShop.log.toString().contains("GET /images/logo.png 200"))
        // Row 1 is the banner strip, a nested RecyclerView whose first item decoration draws the
        // page indicator.
        val banners = row(rv, 1).findViewById<RecyclerView>(R.id.rv_banners)
        assertEquals(3, count(banners))
        assertTrue(banners.getItemDecorationAt(0) is BannerIndicatorDecoration)
        assertEquals("Kurtis", row(rv, 2).findViewById<TextView>(R.id.tx_category_name2).text.toString())
        assertEquals("Block Print Kurti", name(row(rv, 6)))

        // Only scrolling to row 10 is needed to load the next page, because row() scrolls the
        // list; index 10 is the second-to-last of 12 rows.
        row(rv, 10)
        TestShop.waitFor { count(rv) == 18 }
        assertEquals("Graphic T-Shirt Pack", name(row(rv, 17)))
        // A refresh drops the second page, so the list is back to the first page's 12 rows.
        TestShop.pull(main.findViewById(R.id.swipe_to_refresh))
        TestShop.waitFor { count(rv) == 12 }
        assertEquals(3, served("getBannerList"))

        // Each next() call takes the next started intent, so every check reads the screen started
        // by the tap just before it.
        clickChild(row(rv, 1).findViewById(R.id.rv_banners), 0)
        assertEquals(11, next(main, CategoryWiseProductActivity::class.java).getIntExtra("category_id", 0))
        row(rv, 3).findViewById<View>(R.id.iv_bottom_left_first_banner).performClick()
        assertEquals(121, next(main, CategoryWiseProductActivity::class.java).getIntExtra("category_id", 0))
        row(rv, 6).performClick()
        assertEquals(12, next(main, ProductDetailsActivity::class.java).getIntExtra("product_id", 0))
        // This tile swaps the fragment inside fl_content rather than starting an activity, so
        // content() is read after a frame lets the transaction run.
        row(rv, 2).findViewById<View>(R.id.rl_category_2).performClick()
        frame()
        assertTrue(content(main) is CategoryWiseProductFragment)
        main.onBackPressed()
        frame()
        // The home list is looked up again because returning from the back stack can build new
        // views, and the old reference would point at detached ones.
        row(main.findViewById(R.id.rv_products_list), 2).findViewById<View>(R.id.rel_cate).performClick()
        frame()
        assertTrue(content(main) is ProductCategoryFragment)
        // The category tab's label takes the primary colour, showing that the bottom bar follows
        // the fragment that opened.
        assertEquals(ContextCompat.getColor(main, R.color.colorPrimary), main.findViewById<TextView>(R.id.tx_bottom_category).currentTextColor)
    }

    @Test
    fun categoryTabDrillsDownToLeafLists() {
        val main = TestShop.signIn("9000000001")
        main.findViewById<View>(R.id.ll_category).performClick()
        frame()
        val left = main.findViewById<RecyclerView>(R.id.rec_product_category_view)
        TestShop.waitFor { count(left) == 3 }
        assertEquals(listOf("Women", "Men", "Home & Kitchen"), texts(left, R.id.tx_product_category))
        val right = main.findViewById<RecyclerView>(R.id.rec_product_child_category_view)
        assertEquals(listOf("Ethnic Wear", "Western Wear"), texts(right, R.id.tx_product_child_Category))
        // Picking "Men" swaps the right-hand list in place, so the same right reference is read
        // again.
        row(left, 1).findViewById<View>(R.id.tx_product_category).performClick()
        frame()
        assertEquals(listOf("Topwear", "Footwear"), texts(right, R.id.tx_product_child_Category))
        row(right, 0).performClick()
        frame()
        assertEquals(listOf("All Topwear", "Shirts", "T-Shirts"), subs(row(right, 0)).map { it.text.toString() })

        // The "All Topwear" entry opens the parent's list: 2 products, and the toolbar titled
        // "Topwear" rather than "All Topwear".
        subs(row(right, 0))[0].performClick()
        val list = productList(main)
        TestShop.waitFor { count(list) == 2 }
        assertEquals("Topwear", main.findViewById<TextView>(R.id.tx_tool_bar).text.toString())
        main.onBackPressed()
        frame()
        // After returning, the tree is looked up again and the expansion is still open, so entry 1
        // ("Shirts") can be tapped directly; it opens a list of one product.
        subs(row(main.findViewById(R.id.rec_product_child_category_view), 0))[1].performClick()
        TestShop.waitFor { count(productList(main)) == 1 }
        assertEquals(listOf("Linen Casual Shirt"), texts(productList(main), R.id.tx_product_name))
        assertEquals("Shirts", main.findViewById<TextView>(R.id.tx_tool_bar).text.toString())

        // Back on the tree, the toolbar search is the tree's again, not the closed list's.
        main.onBackPressed()
        frame()
        // The toolbar's search box opens a results list titled with the query, here 3 products for
        // "kurti".
        main.findViewById<View>(R.id.iv_search).performClick()
        search(main.findViewById(R.id.ed_tool_bar_search), "kurti")
        TestShop.waitFor { count(productList(main)) == 3 }
        assertEquals("kurti", main.findViewById<TextView>(R.id.tx_tool_bar).text.toString())
        // back from the results returns to the tree
        main.onBackPressed()
        frame()
        assertTrue(content(main) is ProductCategoryFragment)
    }

    @Test
    fun categoryListSortsAndFilters() {
        val main = TestShop.signIn("9000000001")
        val home = main.findViewById<RecyclerView>(R.id.rv_products_list)
        TestShop.waitFor { count(home) == 12 }
        clickChild(row(home, 1).findViewById(R.id.rv_banners), 0)
        val act = TestShop.follow(main)
        val list = productList(act)
        TestShop.waitFor { count(list) == 5 }
        assertEquals(listOf("Block Print Kurti", "Chikankari Kurti", "Banarasi Silk Saree", "Cotton Printed Saree", "Anarkali Kurti Set"),
            texts(list, R.id.tx_product_name))
        assertEquals("Ethnic Wear", act.findViewById<TextView>(R.id.tx_tool_bar).text.toString())

        // lowHigh is the expected low-to-high order, and high-to-low is asserted as its exact
        // reverse.
        val lowHigh = listOf("Block Print Kurti", "Chikankari Kurti", "Cotton Printed Saree", "Anarkali Kurti Set", "Banarasi Silk Saree")
        sort(act, R.id.ll_low_high)
        TestShop.waitFor { texts(list, R.id.tx_product_name) == lowHigh }
        assertEquals(lowHigh, texts(list, R.id.tx_product_name))
        sort(act, R.id.ll_high_low)
        TestShop.waitFor { texts(list, R.id.tx_product_name) == lowHigh.reversed() }
        assertEquals(lowHigh.reversed(), texts(list, R.id.tx_product_name))

        // Filtering on the first value of the first tab ("Size") while high-to-low is active keeps
        // two kurtis in reversed order: Chikankari before Block Print.
        filter(act, R.id.ll_apply, 0 to 0)
        TestShop.waitFor { count(list) == 2 }
        assertEquals(listOf("Chikankari Kurti", "Block Print Kurti"), texts(list, R.id.tx_product_name))
        assertEquals("1", act.findViewById<TextView>(R.id.tv_filter_count).text.toString())
        assertEquals("Size", act.findViewById<TextView>(R.id.tv_filter_titles).text.toString())

        // The earlier Size pick is still held when the screen reopens, so this adds a Color pick.
        // Count 2 and titles "Size,Color" follow, and no product matches both, so the list is
        // hidden in favour of the empty message.
        filter(act, R.id.ll_apply, 1 to 0)
        TestShop.waitFor { act.findViewById<View>(R.id.tv_no_products).visibility == View.VISIBLE }
        assertEquals(View.GONE, list.visibility)
        assertEquals("2", act.findViewById<TextView>(R.id.tv_filter_count).text.toString())
        assertEquals("Size,Color", act.findViewById<TextView>(R.id.tv_filter_titles).text.toString())

        // Cancelling after a pick leaves the list exactly as it was, with the empty message still
        // shown.
        filter(act, R.id.tx_cancel, 0 to 1)
        frame()
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.tv_no_products).visibility)
        // filter() taps apply after reset. All five products come back, still high-to-low; the
        // count badge is hidden and the titles return to the select_filters string.
        filter(act, R.id.ll_reset)
        TestShop.waitFor { count(list) == 5 && list.visibility == View.VISIBLE }
        assertEquals(View.GONE, act.findViewById<View>(R.id.tv_no_products).visibility)
        assertEquals(lowHigh.reversed(), texts(list, R.id.tx_product_name))
        assertEquals(View.GONE, act.findViewById<View>(R.id.tv_filter_count).visibility)
        assertEquals(act.getString(R.string.select_filters), act.findViewById<TextView>(R.id.tv_filter_titles).text.toString())
    }

    @Test
    fun searchesFromToolbarHomeRowAndListKeepTheirPages() {
        val main = TestShop.signIn("9000000001")
        val home = main.findViewById<RecyclerView>(R.id.rv_products_list)
        TestShop.waitFor { count(home) == 12 }
        main.findViewById<View>(R.id.ll_category).performClick()
        frame()
        // The tree's three rows are awaited before searching, so the search starts from a loaded
        // tree.
        TestShop.waitFor { count(main.findViewById(R.id.rec_product_category_view)) == 3 }
        main.findViewById<View>(R.id.iv_search).performClick()
        search(main.findViewById(R.id.ed_tool_bar_search), "saree")
        TestShop.waitFor { count(productList(main)) == 2 }
        assertEquals(listOf("Banarasi Silk Saree", "Cotton Printed Saree"), texts(productList(main), R.id.tx_product_name))
        assertEquals("saree", main.findViewById<TextView>(R.id.tx_tool_bar).text.toString())

        main.findViewById<View>(R.id.ll_home).performClick()
        frame()
        val home2 = main.findViewById<RecyclerView>(R.id.rv_products_list)
        TestShop.waitFor { count(home2) == 12 }
        // Row 0 of home holds its own search box with the same id as the toolbar's, so it is
        // looked up inside the row.
        search(row(home2, 0).findViewById(R.id.ed_tool_bar_search), "kurti")
        TestShop.waitFor { count(productList(main)) == 3 }
        assertEquals(listOf("Block Print Kurti", "Chikankari Kurti", "Anarkali Kurti Set"), texts(productList(main), R.id.tx_product_name))

        main.findViewById<View>(R.id.iv_search).performClick()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ll_search_toolbar).visibility)
        search(main.findViewById(R.id.ed_tool_bar_search), "women")
        val list = productList(main)
        // "women" has 6 rows on its first page; index 4 is the second-to-last, so visiting it
        // loads the next page, which adds one row to make 7.
        TestShop.waitFor { count(list) == 6 }
        row(list, 4)
        TestShop.waitFor { count(list) > 6 }
        assertEquals(7, count(list))
        assertEquals("Anarkali Kurti Set", name(row(list, 6)))

        // The same list reference is reused: a new search fills the existing list, and its 2 rows
        // replace the 7 paged ones instead of being added.
        main.findViewById<View>(R.id.iv_search).performClick()
        search(main.findViewById(R.id.ed_tool_bar_search), "saree")
        TestShop.waitFor { count(list) == 2 }
        assertEquals(listOf("Banarasi Silk Saree", "Cotton Printed Saree"), texts(list, R.id.tx_product_name))
    }

    @Test
    fun heartTappedOnOneListShowsOnEveryListAndInTheWishlist() {
        val main = TestShop.signIn("9000000001")
        val home = main.findViewById<RecyclerView>(R.id.rv_products_list)
        TestShop.waitFor { count(home) == 12 }
        row(home, 6).findViewById<View>(R.id.ll_wishlist).performClick()
        answered(1)
        assertTrue(heart(row(home, 6)))

        // The "Kurtis" tile opens a list whose row 0 is the product hearted on home, and it
        // arrives already hearted.
        row(home, 2).findViewById<View>(R.id.rl_category_2).performClick()
        val list = productList(main)
        TestShop.waitFor { count(list) == 3 }
        assertTrue(heart(row(list, 0)))
        assertFalse(heart(row(list, 1)))
        row(list, 1).findViewById<View>(R.id.ll_wishlist).performClick()
        answered(2)
        assertTrue(heart(row(list, 1)))

        // Back on home, row 8 (hearted from the category list) shows the heart. Untapping row 6
        // removes the first product again.
        main.onBackPressed()
        frame()
        val home2 = main.findViewById<RecyclerView>(R.id.rv_products_list)
        assertEquals("Chikankari Kurti", name(row(home2, 8)))
        assertTrue(heart(row(home2, 8)))
        row(home2, 6).findViewById<View>(R.id.ll_wishlist).performClick()
        answered(3)
        assertFalse(heart(row(home2, 6)))

        // The wishlist screen lists only the product still saved: the other one was added and then
        // removed.
        main.findViewById<View>(R.id.iv_wish_list).performClick()
        val wishes = TestShop.follow(main) as WishListActivity
        val rv = wishes.findViewById<RecyclerView>(R.id.rv_wishlist)
        TestShop.waitFor { count(rv) > 0 }
        assertEquals(listOf("Chikankari Kurti"), texts(rv, R.id.tx_product_name))
    }

    @Test
    fun homeAsksForTheNextPageAtTheSecondToLastRowOnly() {
        val main = TestShop.signIn("9000000001")
        val rv = main.findViewById<RecyclerView>(R.id.rv_products_list)
        TestShop.waitFor { count(rv) == 12 }
        for (p in 4..9) row(rv, p)
        // A missing call cannot be waited for, so a fixed sleep gives any stray request time to
        // reach the log before it is counted.
        Thread.sleep(500)
        frame()
        assertEquals(1, served("getBannerList"))
        row(rv, 10)
        TestShop.waitFor { count(rv) == 18 }
        assertEquals(2, served("getBannerList"))
        row(rv, 16)
        Thread.sleep(500)
        frame()
        assertEquals(2, served("getBannerList"))
    }

    @Test
    fun homeLeftBeforeARefreshAnswersShowsItsListOnReturn() {
        val main = TestShop.signIn("9000000001")
        TestShop.waitFor { count(main.findViewById(R.id.rv_products_list)) == 12 }
        TestShop.pull(main.findViewById(R.id.swipe_to_refresh))
        main.findViewById<View>(R.id.ll_account).performClick()
        // Running the transaction at once makes sure home is left before the refresh's answer can
        // arrive.
        main.supportFragmentManager.executePendingTransactions()
        // The wait is for the refresh's banner request (the second one), then a sleep and a frame
        // let its answer be delivered while home is away.
        TestShop.waitFor { served("getBannerList") == 2 }
        Thread.sleep(500)
        frame()
        main.onBackPressed()
        TestShop.waitFor { count(main.findViewById(R.id.rv_products_list)) == 12 }
        assertEquals("Block Print Kurti", name(row(main.findViewById(R.id.rv_products_list), 6)))
    }

    @Test
    fun categoryTreeLeftBeforeItsAnswerLoadsOnReturn() {
        val main = TestShop.signIn("9000000001")
        TestShop.waitFor { count(main.findViewById(R.id.rv_products_list)) == 12 }
        main.findViewById<View>(R.id.ll_category).performClick()
        main.supportFragmentManager.executePendingTransactions()
        main.findViewById<View>(R.id.ll_account).performClick()
        main.supportFragmentManager.executePendingTransactions()
        TestShop.waitFor { served("getCategoryList") == 1 }
        Thread.sleep(500)
        frame()
        main.onBackPressed()
        TestShop.waitFor { count(main.findViewById(R.id.rec_product_category_view)) == 3 }
        assertEquals(listOf("Women", "Men", "Home & Kitchen"), texts(main.findViewById(R.id.rec_product_category_view), R.id.tx_product_category))
    }

    @Test
    fun nestedHomeKeepsItsSectionsPagesAndViewMoreAcrossFailuresLeavingAndPauses() {
        // The signed-in activity is finished so that only the activity built through the
        // controller below is running; this relies on the sign-in outlasting that activity.
        TestShop.signIn("9000000001").finish()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.supportFragmentManager.beginTransaction().replace(R.id.fl_content, NestedScrollHomeFragment()).commitNow()
        // Both lambdas look the views up on every call, because the fragment's views are rebuilt
        // when it returns from the back stack.
        val products = { count(main.findViewById(R.id.rec_home_product_list_view)) }
        val sections = { main.findViewById<ViewGroup>(R.id.ll_dynamic_view).childCount }
        TestShop.waitFor { products() == 6 }
        val shown = sections()
        assertTrue(shown > 1)

        // the next page, asked for offline, is asked for again at the next scroll down
        val network = shadowOf(main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // The current network info is kept so it can be restored after going offline with null.
        val online = (main.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        network.setActiveNetworkInfo(null)
        bottom(main)
        network.setActiveNetworkInfo(online)
        bottom(main)
        TestShop.waitFor { products() == 12 }
        assertEquals(12, products())

        // left after page 2 and back: the first page's sections are built again
        main.findViewById<View>(R.id.ll_account).performClick()
        frame()
        main.onBackPressed()
        frame()
        // The section count after returning equals the first build, so sections are rebuilt rather
        // than appended a second time.
        assertEquals(shown, sections())
        assertEquals(12, products())

        // a refresh answered after leaving is dropped; the return shows the first page kept
        val asked = served("getBannerList")
        TestShop.pull(main.findViewById(R.id.swipe_to_refresh))
        main.findViewById<View>(R.id.ll_account).performClick()
        main.supportFragmentManager.executePendingTransactions()
        TestShop.waitFor { served("getBannerList") == asked + 1 }
        Thread.sleep(500)
        frame()
        main.onBackPressed()
        frame()
        assertEquals(shown, sections())
        assertEquals(6, products())

        // paused and resumed, "view more" still opens the category tree
        controller.pause().resume()
        // The "view_more_click" local broadcast must still reach the fragment after the activity
        // was paused and resumed, opening the category tree.
        LocalBroadcastManager.getInstance(main).sendBroadcast(Intent("view_more_click"))
        frame()
        assertTrue(content(main) is ProductCategoryFragment)
    }

    @Test
    fun filtersScreenBuildsTheFilterStringCountAndTitles() {
        val json = """[{"id":1,"attribute":{"name":"Size"},"values":[{"id":101,"value":"S"},{"id":102,"value":"M"}]},
            {"id":2,"attribute":{"name":"Color"},"values":[{"id":201,"value":"Red"},{"id":202,"value":"Blue"}]},
            {"id":3,"attribute":{"name":"Shoe Size"},"values":[{"id":301,"value":"7"}]}]"""
        // The JSON is parsed afresh for every screen because a cancelled screen empties the shared
        // list, so it cannot be reused.
        fun open(): FiltersScreen {
            ManufactureApplication.filterAttributesList =
                Gson().fromJson(json, object : TypeToken<ArrayList<FilterParentModel>>() {}.type)
            return Robolectric.buildActivity(FiltersScreen::class.java).setup().get()
        }
        var screen = open()
        // Picks: S and M on Size, Blue on Color, and "7" twice on Shoe Size, which unselects it.
        // The result is "1_S,1_M,2_Blue", titles "Size,Color", and a count of 2: tabs, not values,
        // are counted, and Shoe Size drops out.
        pick(screen, 0 to 0, 0 to 1, 1 to 1, 2 to 0, 2 to 0)
        screen.findViewById<View>(R.id.ll_apply).performClick()
        var result = shadowOf(screen).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        assertEquals("1_S,1_M,2_Blue", result.getStringExtra("filter_data"))
        assertEquals("Size,Color", result.getStringExtra("filterTitle"))
        assertEquals(2, result.getIntExtra("filterCount", -1))

        // a tab keeps its dot while one of its values is still chosen
        screen = open()
        // Tapping M twice leaves only S chosen on Size, so that tab's dot stays visible.
        pick(screen, 0 to 0, 0 to 1, 0 to 1)
        assertEquals(View.VISIBLE, row(screen.findViewById(R.id.rec_filter_by_view), 0).findViewById<View>(R.id.tv_selected_dot).visibility)

        screen = open()
        // Reset after a pick and then apply gives an empty filter string and a count of 0.
        pick(screen, 1 to 0)
        screen.findViewById<View>(R.id.ll_reset).performClick()
        screen.findViewById<View>(R.id.ll_apply).performClick()
        result = shadowOf(screen).resultIntent
        assertEquals("", result.getStringExtra("filter_data"))
        assertEquals(0, result.getIntExtra("filterCount", -1))

        screen = open()
        // Cancel returns RESULT_CANCELED and also clears the shared filterParams and the attribute
        // list.
        pick(screen, 1 to 0)
        screen.findViewById<View>(R.id.tx_cancel).performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)
        assertEquals("", ManufactureApplication.filterParams)
        assertTrue(ManufactureApplication.filterAttributesList.isEmpty())
    }

    @Test
    fun wishlistBroadcastSetsTheHeartOnOpenLists() {
        val main = TestShop.signIn("9000000001")
        val home = main.findViewById<RecyclerView>(R.id.rv_products_list)
        TestShop.waitFor { count(home) == 12 }
        row(home, 2).findViewById<View>(R.id.rl_category_2).performClick()
        val list = productList(main)
        TestShop.waitFor { count(list) == 3 }
        assertFalse(heart(row(list, 2)))
        broadcast(main, 4, true)
        assertTrue(heart(row(list, 2)))
        broadcast(main, 4, false)
        assertFalse(heart(row(list, 2)))
        broadcast(main, 3, true)
        broadcast(main, 999, false)
        assertTrue(heart(row(list, 1)))

        main.onBackPressed()
        frame()
        val home2 = main.findViewById<RecyclerView>(R.id.rv_products_list)
        assertEquals("Chikankari Kurti", name(row(home2, 8)))
        assertTrue(heart(row(home2, 8)))
        assertFalse(heart(row(home2, 6)))
    }

    /**
     * Advances the main looper by 50 ms, running every task posted to be due within that time.
     */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** A scroll of the nested home down to its end, as its scroll listener hears it. */
    private fun bottom(main: MainActivity) {
        // The scroll listener is read out of NestedScrollView's private field by reflection and
        // called with a scrollY of 100000, far past any content height, so "reached the bottom"
        // fires without laying out a real scroll.
        val v = main.findViewById<NestedScrollView>(R.id.home_nested_scrool_view)
        val field = NestedScrollView::class.java.getDeclaredField("mOnScrollChangeListener").apply { isAccessible = true }
        (field.get(v) as NestedScrollView.OnScrollChangeListener).onScrollChange(v, 0, 100000, 0, 0)
        frame()
    }

    /**
     * Returns 0 while no adapter is set, so waitFor conditions can be checked before the first
     * answer arrives.
     */
    private fun count(rv: RecyclerView) = rv.adapter?.itemCount ?: 0

    /** Scrolls [pos] into view and returns its row. */
    private fun row(rv: RecyclerView, pos: Int): View {
        // Scrolling is what lets paging listeners fire, so merely reading a row can load the next
        // page. Up to three extra frames allow for late binding; after that, !! fails the test if
        // the row is still not bound.
        rv.scrollToPosition(pos)
        frame()
        repeat(3) { if (rv.findViewHolderForAdapterPosition(pos) == null) frame() }
        return rv.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Every row is visited by scrolling, so reading texts can itself reach the paging row. Rows
     * without the given id, such as home's banner and tile rows, are dropped by mapNotNull.
     */
    private fun texts(rv: RecyclerView, id: Int) =
        (0 until count(rv)).mapNotNull { row(rv, it).findViewById<TextView>(id)?.text?.toString() }

    private fun name(row: View) = row.findViewById<TextView>(R.id.tx_product_name).text.toString()

    /**
     * A row counts as hearted when its bookmark drawable was created from ic_wishlist_selected;
     * the drawable is checked rather than any flag.
     */
    private fun heart(row: View) = shadowOf(row.findViewById<ImageView>(R.id.iv_product_book_mark).drawable)
        .createdFromResId == R.drawable.ic_wishlist_selected

    /** The second-level row's expanded entries ("All ..." and its children). */
    private fun subs(row: View): List<TextView> {
        // Only the entries currently inflated into ll_dynamic are returned, so the row must
        // already be expanded.
        val box = row.findViewById<ViewGroup>(R.id.ll_dynamic)
        return (0 until box.childCount).map { box.getChildAt(it).findViewById(R.id.tx_product_child_category) }
    }

    private fun productList(act: Activity): RecyclerView {
        // A frame first lets a just-committed fragment or activity lay out its list before it is
        // looked up.
        frame()
        return act.findViewById(R.id.rec_product_list_view)
    }

    private fun content(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.fl_content)

    private fun clickChild(rv: RecyclerView, pos: Int) = row(rv, pos).performClick()

    /** How many times the stand-in answered [call]. */
    private fun served(call: String) = TestShop.log.toString().lines().count { it.startsWith("GET /api/$call ") }

    private fun <T> next(from: Activity, cls: Class<T>): Intent {
        // Takes the next started intent off the queue, so successive calls read successive
        // launches, and fails if the target class differs.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return intent
    }

    private fun search(box: EditText, text: String) {
        box.setText(text)
        // Sends the keyboard's search action, which is how the box starts a search here, then a
        // frame lets the results fragment open.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        frame()
    }

    private fun sort(act: Activity, option: Int) {
        // The sort control opens the option list first; option is the id of the row to tap inside
        // it.
        act.findViewById<View>(R.id.ll_sort).performClick()
        act.findViewById<View>(option).performClick()
    }

    /** Opens FiltersScreen from the list, taps (tab to value) pairs, then [button], and hands the result back. */
    private fun filter(act: Activity, button: Int, vararg picks: Pair<Int, Int>) {
        act.findViewById<View>(R.id.ll_filter).performClick()
        // Robolectric records the launch without running it, so the screen is built by hand from
        // the started intent, which keeps its extras.
        val started = shadowOf(act).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(FiltersScreen::class.java, started.intent).setup().get()
        pick(screen, *picks)
        screen.findViewById<View>(button).performClick()
        // Reset is followed by apply here, so the list receives a result for the reset as well.
        if (button == R.id.ll_reset) screen.findViewById<View>(R.id.ll_apply).performClick()
        // Feeds the screen's result code and intent back to the list as the answer to that launch.
        shadowOf(act).receiveResult(started.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    private fun pick(screen: FiltersScreen, vararg picks: Pair<Int, Int>) {
        // Each pair taps a tab on the left and then a value on the right; the value index is a
        // position in the list of the tab just tapped.
        for ((tab, value) in picks) {
            row(screen.findViewById(R.id.rec_filter_by_view), tab).findViewById<View>(R.id.tx_product_filter_by).performClick()
            row(screen.findViewById(R.id.rec_selected_filter_view), value).performClick()
        }
    }


    /** Waits for the [n]th wishlist answer: each one shows a toast. */
    private fun answered(n: Int) = TestShop.waitFor { ShadowToast.shownToastCount() == n }

    /**
     * A frame after sending lets any posted list updates run before the hearts are read.
     */
    private fun broadcast(main: MainActivity, productId: Int, saved: Boolean) {
        LocalBroadcastManager.getInstance(main).sendBroadcast(
            Intent("addRemoveWishList").putExtra("product_id", productId).putExtra("wishlist", saved))
        frame()
    }
}
