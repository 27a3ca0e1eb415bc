/*
 * Robolectric tests for the product page. ProductDetailsActivity hosts
 * ProductDescriptionCatalogFragment, which loads a product from the TestShop server and fills in
 * prices, images, ratings, reviews, the pincode check, the wishlist icons and the
 * add-to-cart/buy-now bar. A page is opened either from a home card through fromHome(), or
 * directly by open() with the same extras a card sends. loaded() waits until the description text
 * is filled, so assertions run only after the details answer has been handled. The selection sheet
 * is driven through choose(), and ProductDetailsCallback is also called directly with hand-made
 * answers to check partial and late responses.
 */
package com.dev.fiflaany

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.cuneytayyildiz.gestureimageview.GestureImageView
import com.dev.fiflaany.activities.ImagesPreviewActivity
import com.dev.fiflaany.activities.ProductDetailsActivity
import com.dev.fiflaany.activities.ReviewImagesActivity
import com.dev.fiflaany.activities.ShoppingCartActivity
import com.dev.fiflaany.fragments.BottomSheetNoCashOnDelivery
import com.dev.fiflaany.fragments.ProductDescriptionCatalogFragment
import com.dev.fiflaany.fragments.ProductDetailsCallback
import com.dev.fiflaany.fragments.ProductSelectionPopUpFragment
import com.dev.fiflaany.fragments.ReturnPolicyPopUpBottomSheet
import com.dev.fiflaany.retrofit.RetrofitExtra
import com.dev.fiflaany.retrofit.RetrofitService
import com.dev.fiflaany.utils.SessionManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import retrofit2.Response

/** A product's page (ProductDetailsActivity with ProductDescriptionCatalogFragment) against the shop-server stand-in. */
@RunWith(RobolectricTestRunner::class)
class ProductPageTest {

    @Test
    fun seeProductFromHomeCards() {
        val main = TestShop.signIn("9876543210")
        val saree = fromHome(main, "Banarasi Silk Saree")
        // Only the formatted strings are compared, exactly as the page renders them.
        assertEquals(listOf("₹7596", "₹2499", "(24% off)"),
            listOf(R.id.tx_product_sale_price, R.id.tx_product_original_price, R.id.tx_product_discount).map { text(saree, it) })
        assertTrue(text(saree, R.id.tx_product_description).startsWith("Name : Banarasi Silk Saree"))
        // The saree's pictures are listed in rv_product_images, four of them.
        assertEquals(4, rv(saree, R.id.rv_product_images).adapter!!.itemCount)
        assertEquals("4.7", text(saree, R.id.tx_total_rating))
        // The rating count is the number, a line break and the word Ratings.
        assertEquals("3\nRatings", text(saree, R.id.tx_rating_count))
        // texts() flattens the rating rows in view order, giving a star value and a bracketed
        // count for each of 5 down to 1, zero counts included.
        assertEquals(listOf("5", "(2)", "4", "(1)", "3", "(0)", "2", "(0)", "1", "(0)"), texts(saree.findViewById(R.id.ll_ratings_dynamic)))
        assertEquals(listOf("Asha", "Meena", "Kavya"), names(saree))
        // The page shows one thumbnail view per reseller image.
        assertEquals(3, saree.findViewById<LinearLayout>(R.id.ll_images_by_resellers_dynamic).childCount)
        // For an in-stock product, the page's own add-to-cart/buy-now bar is shown.
        assertTrue(bar(saree).isShown)

        val kurti = fromHome(main, "Chikankari Kurti")
        assertEquals("₹899", text(kurti, R.id.tx_product_sale_price))
        assertTrue(text(kurti, R.id.tx_product_description).startsWith("Name : Chikankari Kurti"))
        // The kurti's entries come in rec_product_catalog_view instead, three of them.
        assertEquals(3, rv(kurti, R.id.rec_product_catalog_view).adapter!!.itemCount)
        assertEquals("4.5", text(kurti, R.id.tx_total_rating))
        assertEquals(listOf("Nisha", "Pooja"), names(kurti))
        assertEquals(1, kurti.findViewById<LinearLayout>(R.id.ll_images_by_resellers_dynamic).childCount)
    }

    @Test
    fun imagesOpenFullScreen() {
        TestShop.signIn("9876543210")
        val saree = open(1, "Banarasi Silk Saree")
        // Tapping image index 1 opens the full-screen preview with a 1-based counter, so it reads
        // 2/4.
        tapRow(rv(saree, R.id.rv_product_images), 1)
        val preview = TestShop.follow(saree) as ImagesPreviewActivity
        assertEquals("2/4", text(preview, R.id.tv_count))
        val images = rv(preview, R.id.rv_images)
        assertTrue(images.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_product) is GestureImageView)
        // Scrolling the preview to the last image updates the counter to 4/4.
        images.scrollToPosition(3)
        idle()
        assertEquals("4/4", text(preview, R.id.tv_count))

        // Tapping a reseller thumbnail opens a grid of all three reseller images.
        saree.findViewById<LinearLayout>(R.id.ll_images_by_resellers_dynamic).getChildAt(0).performClick()
        val grid = TestShop.follow(saree) as ReviewImagesActivity
        assertEquals(3, rv(grid, R.id.rv_grid_images).adapter!!.itemCount)

        val kurti = open(3, "Chikankari Kurti")
        // The image view of catalogue row 2 opens the preview at 3/3, the last of three.
        tapRow(rv(kurti, R.id.rec_product_catalog_view), 2, R.id.iv_product_image)
        assertEquals("3/3", text(TestShop.follow(kurti), R.id.tv_count))
    }

    @Test
    fun checkDeliveryToPincode() {
        TestShop.signIn("9876543210")
        val page = open(1, "Banarasi Silk Saree")
        // The pincode check answers with a toast. checkPin clears earlier toasts, so the wait sees
        // only this answer.
        assertEquals("Delivery to 302001 in 4 days, cash on delivery available", checkPin(page, "302001"))
        assertEquals("Sorry, we do not deliver to 912345 yet", checkPin(page, "912345"))
    }

    @Test
    fun returnPolicyAndCopyDetails() {
        TestShop.signIn("9876543210")
        val page = open(1, "Banarasi Silk Saree")
        assertEquals("7 Days Easy Returns", text(page, R.id.tv_return_days))
        page.findViewById<View>(R.id.ll_return_days).performClick()
        idle()
        val sheet = sheet<ReturnPolicyPopUpBottomSheet>(page)
        // The policy text is read from the sheet's own view field.
        assertTrue(sheet.tvReturnPolicyText.text.startsWith("Easy returns: request a return from the order page"))

        page.findViewById<View>(R.id.ll_copy_details).performClick()
        // Copy details puts the description text into the clipboard's first item.
        val clip = (page.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0)
        assertTrue(clip.text.startsWith("Name : Banarasi Silk Saree"))
        assertEquals(page.getString(R.string.description_copied), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun addToCartThenBuyNowFromARow() {
        TestShop.signIn("9876543210")
        val page = open(5, "Ruffle Crop Top")
        // Nothing is in the cart yet, so the cart badge is not shown.
        assertFalse(page.findViewById<View>(R.id.tv_count).isShown)
        bar(page).findViewById<View>(R.id.ll_add_to_cart).performClick()
        idle()
        // Values are given in row order: size first, then colour.
        choose(page, "M", "Black")
        sheet<ProductSelectionPopUpFragment>(page).tvbuyNow.performClick()
        // The badge text in tv_count follows the cart size once the add has been answered.
        TestShop.waitFor { text(page, R.id.tv_count) == "1" }
        assertEquals("Ruffle Crop Top added to your cart", ShadowToast.getTextOfLatestToast())
        assertTrue(page.findViewById<View>(R.id.tv_count).isShown)

        // A catalogue row carries its own buy now button. It opens the same selection sheet, adds
        // the item, and then opens the cart.
        tapRow(rv(page, R.id.rec_product_catalog_view), 1, R.id.tx_buy_now)
        choose(page, "S", "Red")
        sheet<ProductSelectionPopUpFragment>(page).tvbuyNow.performClick()
        TestShop.waitFor { shadowOf(page).peekNextStartedActivity() != null }
        assertEquals("2", text(page, R.id.tv_count))
        val cart = TestShop.follow(page) as ShoppingCartActivity
        // Both added lines appear in the cart list.
        TestShop.waitFor { rv(cart, R.id.rv_cart).adapter!!.itemCount == 2 }
        assertEquals(2, rv(cart, R.id.rv_cart).adapter!!.itemCount)
    }

    @Test
    fun bookmarkTogglesTheWishlist() {
        TestShop.signIn("9876543210")
        val page = open(6, "Floral Maxi Dress")
        val mark = page.findViewById<ImageView>(R.id.iv_product_book_mark)
        // The icon is identified by the resource id its drawable was created from.
        assertEquals(R.drawable.ic_wishlist_un_selected, shadowOf(mark.drawable).createdFromResId)
        mark.performClick()
        TestShop.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("Product saved in your WishList", ShadowToast.getTextOfLatestToast())

        // A freshly opened page shows the saved state, so the icon comes from the server's data
        // and not from the earlier page.
        val again = open(6, "Floral Maxi Dress")
        val mark2 = again.findViewById<ImageView>(R.id.iv_product_book_mark)
        assertEquals(R.drawable.ic_wishlist_selected, shadowOf(mark2.drawable).createdFromResId)
        mark2.performClick()
        // The wait is on the exact removal text, because the earlier save toast stays the latest
        // toast until the new one appears.
        TestShop.waitFor { ShadowToast.getTextOfLatestToast() == "Product removed from your Wishlist" }
        assertEquals(R.drawable.ic_wishlist_un_selected, shadowOf(mark2.drawable).createdFromResId)
        assertEquals("Product removed from your Wishlist", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun outOfStockHidesTheCartButtons() {
        TestShop.signIn("9876543210")
        // Each out-of-stock product is checked with its name as the assertion message, so a
        // failure names the product.
        for ((id, name) in listOf(4 to "Anarkali Kurti Set", 9 to "Canvas Sneakers")) {
            val page = open(id, name)
            assertFalse(name, bar(page).isShown)
            assertTrue(name, page(page).tvOutOfStock.isShown)
        }
    }

    @Test
    fun longDetailsAreCutAtSevenLinesUntilViewMore() {
        TestShop.signIn("9876543210")
        val page = open(1, "Banarasi Silk Saree")
        val details = page.findViewById<TextView>(R.id.tx_product_description)
        val more = page.findViewById<View>(R.id.tx_view_more)
        // The exact line count depends on layout; the test only needs it to be above seven.
        assertTrue(details.lineCount > 7)
        assertEquals(7, details.maxLines)
        assertTrue(more.isShown)
        more.performClick()
        // View more raises maxLines to the full line count and hides itself.
        assertEquals(details.lineCount, details.maxLines)
        assertFalse(more.isShown)
    }

    @Test
    fun addIsEnabledOnceEveryAttributeIsChosen() {
        TestShop.signIn("9876543210")
        val page = open(5, "Ruffle Crop Top")
        bar(page).findViewById<View>(R.id.ll_add_to_cart).performClick()
        idle()
        val popup = sheet<ProductSelectionPopUpFragment>(page)
        // Buy now in the sheet stays disabled until every attribute row has a choice; a size alone
        // is not enough.
        assertFalse(popup.tvbuyNow.isEnabled)
        choose(page, "M")
        assertFalse(popup.tvbuyNow.isEnabled)
        // The empty string skips the size row, so M stays chosen while Red is picked in the colour
        // row.
        choose(page, "", "Red")
        assertTrue(popup.tvbuyNow.isEnabled)

        // cash on delivery not offered: that sheet comes first; the single colour is chosen already
        val kurti = open(3, "Chikankari Kurti")
        bar(kurti).findViewById<View>(R.id.ll_buy_now).performClick()
        idle()
        // Without cash on delivery, buy now first shows that sheet, and its save leads on to the
        // selection sheet.
        sheet<BottomSheetNoCashOnDelivery>(kurti).tvSave.performClick()
        idle()
        val kurtiPopup = sheet<ProductSelectionPopUpFragment>(kurti)
        assertEquals("4.5 Ratings", kurtiPopup.tvTotalRating.text.toString())
        // texts() skips views that are not VISIBLE, so only the Size row's label and values are
        // listed.
        assertEquals(listOf("Size", "S", "M", "L", "XL"), texts(kurtiPopup.llProductVariants))
        assertFalse(kurtiPopup.tvbuyNow.isEnabled)
        choose(kurti, "L")
        kurtiPopup.tvbuyNow.performClick()
        // Once the kurti is added, buy now starts another activity.
        TestShop.waitFor { shadowOf(kurti).peekNextStartedActivity() != null }
        assertEquals("Chikankari Kurti added to your cart", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shortOrNonNumericPincodesAreRefused() {
        TestShop.signIn("9876543210")
        val page = open(1, "Banarasi Silk Saree")
        val pin = page.findViewById<EditText>(R.id.et_product_pincode)
        // An empty field gives enter_pincode, while five digits or a non-digit character give
        // enter_valid_pincode.
        for ((typed, error) in listOf("" to R.string.enter_pincode, "30200" to R.string.enter_valid_pincode,
                "30200a" to R.string.enter_valid_pincode)) {
            pin.setText(typed)
            page.findViewById<View>(R.id.tv_check_pincode).performClick()
            // The condition never holds, so this only gives any request that was started time to
            // reach the log.
            TestShop.waitFor { false }
            // The typed text serves as the assertion message, and the error is read from the
            // EditText itself.
            assertEquals(typed, page.getString(error), pin.error?.toString())
        }
        // None of the refused pincodes reached the server.
        assertFalse(TestShop.log.toString().contains("checkPincodeLocation"))
    }

    @Test
    fun theSelectionSheetAddsWhenClosedEarlyOrWithoutImageIds() {
        TestShop.signIn("9876543210")
        val page = open(5, "Ruffle Crop Top")
        bar(page).findViewById<View>(R.id.ll_add_to_cart).performClick()
        idle()
        choose(page, "M", "Black")
        val popup = sheet<ProductSelectionPopUpFragment>(page)
        // Buy now is tapped and the sheet closed straight after. The add still completes, and the
        // badge shows 1.
        popup.tvbuyNow.performClick()
        popup.ivClose.performClick()
        TestShop.waitFor { text(page, R.id.tv_count) == "1" }
        assertEquals("1", text(page, R.id.tv_count))

        // a single product that came without image ids is added all the same
        val model = Gson().toJsonTree(page(page).productCatalogModels[0]).asJsonObject
        model.add("singleProductImage", JsonArray())
        ProductSelectionPopUpFragment().apply { arguments = Bundle().apply { putString("product_detail", model.toString()) } }
            .show((page as ProductDetailsActivity).supportFragmentManager, null)
        idle()
        choose(page, "S", "Red")
        sheet<ProductSelectionPopUpFragment>(page).tvbuyNow.performClick()
        TestShop.waitFor { text(page, R.id.tv_count) == "2" }
        assertEquals("Ruffle Crop Top added to your cart", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun detailsWithoutProductPriceOrImagesShowWhatCame() {
        TestShop.signIn("9876543210")
        val page = open(5, "Ruffle Crop Top")
        // This call is never executed; it exists only because the callback methods take one.
        val call = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java).getProductDetails(5)
        fun answer(json: String) =
            ProductDetailsCallback(page(page)).onResponse(call, Response.success(Gson().fromJson(json, JsonObject::class.java)))
        // An answer with attributes but no product renders as each attribute's name followed by
        // its values joined with commas.
        answer("""{"response_data":{"attributes":[{"name":"Size","values":[{"value":"S"},{"value":"M"}]}]}}""")
        assertEquals("Size : S, M", text(page, R.id.tx_product_description))
        // A product with no price and no images renders its name line only.
        answer("""{"response_data":{"product":{"name":"Plain Tote","is_single_product":1,"images":[],"stock":true}}}""")
        assertEquals("Name : Plain Tote", text(page, R.id.tx_product_description))
        // no catalogue entry to choose from: the buttons open nothing
        bar(page).findViewById<View>(R.id.ll_add_to_cart).performClick()
        idle()
        assertTrue((page as ProductDetailsActivity).supportFragmentManager.fragments.none { it is BottomSheetDialogFragment })
    }

    @Test
    fun aPageLeftBeforeItsDetailsCameIsLeftQuietly() {
        TestShop.signIn("9876543210")
        val intent = Intent(ApplicationProvider.getApplicationContext(), ProductDetailsActivity::class.java)
            .putExtra("category_id", 0).putExtra("product_id", 1).putExtra("product_name", "Banarasi Silk Saree").putExtra("webId", "1")
        val page = Robolectric.buildActivity(ProductDetailsActivity::class.java, intent).setup()
        val fragment = page(page.get())
        // The page is destroyed before either callback runs.
        page.pause().stop().destroy()
        // the answer, or the failure, comes after the page is gone
        val call = RetrofitExtra.getRetroAuthInstance("").create(RetrofitService::class.java).getProductDetails(1)
        // Both callbacks run against the destroyed page's fragment; the test only needs them to
        // return without throwing.
        ProductDetailsCallback(fragment).onResponse(call, Response.success(JsonObject()))
        ProductDetailsCallback(fragment).onFailure(call, java.io.IOException("gone"))
        assertTrue(page.get().isDestroyed)
    }

    @Test
    fun theWishlistIconFollowsTheServersAnswer() {
        TestShop.signIn("9876543210")
        val page = open(6, "Floral Maxi Dress")
        // saved meanwhile elsewhere, so this tap removes it
        RetrofitExtra.getRetroAuthInstance(SessionManager.getInstance(page)!!.getAuthToken()).create(RetrofitService::class.java)
            .addRemoveFromWishList(JsonObject().apply { addProperty("productId", 6) }).execute()
        // ll_wishlist is a second wishlist control. After the server's answer, both wishlist icons
        // are switched off.
        page.findViewById<View>(R.id.ll_wishlist).performClick()
        TestShop.waitFor { ShadowToast.getTextOfLatestToast() == "Product removed from your Wishlist" }
        idle()
        assertEquals("Product removed from your Wishlist", ShadowToast.getTextOfLatestToast())
        for (id in listOf(R.id.iv_wishlist, R.id.iv_product_book_mark)) {
            assertEquals(R.drawable.ic_wishlist_un_selected, shadowOf(page.findViewById<ImageView>(id).drawable).createdFromResId)
        }
    }

    /** Opens the product page as the product cards do, and waits for the product to load. */
    private fun open(id: Int, name: String): Activity {
        // These are the extras a product card sends.
        val intent = Intent(ApplicationProvider.getApplicationContext(), ProductDetailsActivity::class.java)
            .putExtra("category_id", 0).putExtra("product_id", id).putExtra("product_name", name).putExtra("webId", "1")
        return loaded(Robolectric.buildActivity(ProductDetailsActivity::class.java, intent).setup().get())
    }

    private fun loaded(page: Activity): Activity {
        // A filled description means the details answer was handled; the idle that follows runs
        // any layout work it posted.
        TestShop.waitFor { page.findViewById<TextView>(R.id.tx_product_description).text.isNotEmpty() }
        idle()
        return page
    }

    /** Scrolls the home list to the card named [name], taps it and returns the page it opens. */
    private fun fromHome(main: Activity, name: String): Activity {
        val list = rv(main, R.id.rv_products_list)
        // Waits until the home list holds more than six cards.
        TestShop.waitFor { (list.adapter?.itemCount ?: 0) > 6 }
        for (pos in 0 until list.adapter!!.itemCount) {
            list.scrollToPosition(pos)
            idle()
            // A position whose holder is not laid out after scrolling is skipped.
            val card = list.findViewHolderForAdapterPosition(pos)?.itemView ?: continue
            if (name in texts(card)) {
                card.performClick()
                return loaded(TestShop.follow(main))
            }
        }
        // Reached only when no visible card contains the name.
        throw AssertionError("no card $name")
    }

    private fun checkPin(page: Activity, pin: String): String? {
        // Resetting first means a toast left over from an earlier check cannot satisfy the wait.
        ShadowToast.reset()
        page.findViewById<EditText>(R.id.et_product_pincode).setText(pin)
        page.findViewById<View>(R.id.tv_check_pincode).performClick()
        TestShop.waitFor { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    /** In the open selection sheet, taps the value named values[i] in the i-th attribute row ("" skips a row). */
    private fun choose(page: Activity, vararg values: String) {
        values.forEachIndexed { i, value ->
            if (value.isEmpty()) return@forEachIndexed
            val row = rv(sheet<ProductSelectionPopUpFragment>(page).llProductVariants.getChildAt(i), R.id.rv_variants)
            // first() throws NoSuchElementException when no value in the row matches.
            val at = (0 until row.adapter!!.itemCount).first { value in texts(row.findViewHolderForAdapterPosition(it)!!.itemView) }
            tapRow(row, at)
        }
    }

    /**
     * The page fragment is found through the same lookup as the sheets.
     */
    private fun page(page: Activity) = sheet<ProductDescriptionCatalogFragment>(page)

    /** The page's own add to cart / buy now bar (the catalogue rows carry views with the same ids). */
    private fun bar(page: Activity) = page(page).llAddToCartBuyNow

    /**
     * last() means that when several fragments of one type are attached, the most recently added
     * one wins.
     */
    private inline fun <reified T : Fragment> sheet(page: Activity): T =
        (page as ProductDetailsActivity).supportFragmentManager.fragments.filterIsInstance<T>().last()

    private fun tapRow(list: RecyclerView, pos: Int, id: Int = 0) {
        val item = list.findViewHolderForAdapterPosition(pos)!!.itemView
        (if (id == 0) item else item.findViewById(id)).performClick()
        idle()
    }

    private fun names(page: Activity) =
        texts(page.findViewById(R.id.ll_user_review_dynamic)).filterIndexed { i, _ -> i % 4 == 1 }

    /**
     * Accepts an Activity or a View, since the variant lists sit inside the sheet's rows.
     */
    private fun rv(from: Any, id: Int): RecyclerView =
        if (from is Activity) from.findViewById(id) else (from as View).findViewById(id)

    private fun text(page: Activity, id: Int) = page.findViewById<TextView>(id).text.toString()

    /**
     * Collects text depth-first in child order. A view that is not VISIBLE drops its whole
     * subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Advances the main looper's clock by 100 ms and runs the tasks that fall due in that time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
}
