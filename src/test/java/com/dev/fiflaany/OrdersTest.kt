/*
 * Robolectric tests that drive the order screens end to end. The drawer opens MyOrderListActivity,
 * a row opens OrderDetailActivity, and each item's status button opens a cancel or return bottom
 * sheet; sending the sheet changes both the item row on the page and the TestShop server's
 * recorded state. The helpers chain in that order: orders(), then details(), then item() and
 * openSheet(). placeOrder() adds one more order through the same Retrofit API the app uses, so it
 * needs the token that signIn stored and must follow it. Results are checked on screen, and also
 * by reading the server's private fields by reflection through shopItem().
 */
package com.dev.fiflaany

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dev.fiflaany.activities.MainActivity
import com.dev.fiflaany.activities.MyOrderListActivity
import com.dev.fiflaany.activities.OrderDetailActivity
import com.dev.fiflaany.activities.ProductDetailsActivity
import com.dev.fiflaany.fragments.BottomSheetCancelOrder
import com.dev.fiflaany.fragments.BottomSheetReturnProduct
import com.dev.fiflaany.retrofit.RetrofitExtra
import com.dev.fiflaany.retrofit.RetrofitService
import com.dev.fiflaany.utils.SessionManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class OrdersTest {

    @Test
    fun myOrdersListsEveryItemWithItsStatusAndBackGoesHome() {
        // A fresh sign-in already owns order 1001 with two delivered items (see the next test),
        // and placeOrder adds one item on top of that. The list therefore has three rows, one per
        // item rather than one per order, with the newest order first.
        val main = TestShop.signIn("9100000001")
        placeOrder()
        val list = orders(main)
        assertEquals(listOf("Embroidered Cushion Covers", "Linen Casual Shirt", "Steel Water Bottle"), column(list, R.id.tv_product_name))
        assertEquals(listOf("Order Placed", "Delivered", "Delivered"), column(list, R.id.tv_order_status))
        // Each row id is the order id, a dash and the item's 1-based position within its order, so
        // 1001-1 and 1001-2 are the two items of order 1001.
        assertEquals(listOf("1002-1", "1001-1", "1001-2"), column(list, R.id.tv_order_id))
        // A delivered row paints its status green and hides the estimated date. Row 0 is still
        // placed, so it uses colorAccent and shows the date.
        assertEquals(color(android.R.color.holo_green_dark), colorOf(row(list, 2).findViewById(R.id.tv_order_status)))
        assertEquals(View.GONE, row(list, 2).findViewById<View>(R.id.tv_order_estimated_date).visibility)
        assertEquals(color(R.color.colorAccent), colorOf(row(list, 0).findViewById(R.id.tv_order_status)))
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.tv_order_estimated_date).visibility)
        // Back from the list does more than finish: it starts MainActivity, which shows up as the
        // next started activity.
        list.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(list).nextStartedActivity.component!!.className)
    }

    @Test
    fun anOrderShowsAddressPaymentTotalsAndItems() {
        // Position 0 is order 1001's first item here, because this test places no order.
        val details = details(orders(TestShop.signIn("9100000002")), 0)
        assertEquals("Order ID : 1001", details.text(R.id.tv_order_id))
        assertEquals("Cash On Delivery", details.text(R.id.tv_payment_method_value))
        assertEquals("Priya Sharma", details.text(R.id.tv_name))
        assertEquals("21 Lake View Road, Near City Park", details.text(R.id.tv_address))
        assertEquals("302001, Jaipur, Rajasthan, India", details.text(R.id.tv_pincode))
        // Only the ending digits are compared, so whatever prefix or currency sign comes before
        // 1997 is free to change.
        assertTrue(details.text(R.id.tv_sub_total).endsWith("1997"))
        assertTrue(details.text(R.id.tv_grand_total).endsWith("1997"))
        val first = item(details, 0)
        assertEquals("Linen Casual Shirt", first.text(R.id.tv_product_name))
        assertEquals("Quantity: 1", first.text(R.id.tv_quantity))
        val attrs = first.findViewById<RecyclerView>(R.id.rv_attributes)
        // Each attribute renders as name:value with no spaces, in the order the server sent them.
        assertEquals(listOf("Size:L", "Color:Blue"), (0 until attrs.childCount).map { (attrs.getChildAt(it) as View).text(R.id.tv_cart_attribute_name) })
        // Tapping an item row opens its product page, and the product id travels as an Int extra
        // named product_id.
        first.performClick()
        val product = shadowOf(details).nextStartedActivity
        assertEquals(ProductDetailsActivity::class.java.name, product.component!!.className)
        assertEquals(7, product.getIntExtra("product_id", 0))
        // Continue shopping leads back to MainActivity instead of only closing the page.
        details.findViewById<View>(R.id.tv_continue_shopping).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(details).nextStartedActivity.component!!.className)
    }

    @Test
    fun cancelAnItemWithAReason() {
        val main = TestShop.signIn("9100000003")
        placeOrder()
        val details = details(orders(main), 0)
        // Before clicking, openSheet asserts that the button reads Cancel Item and is enabled.
        val sheet = openSheet<BottomSheetCancelOrder>(details, 0, "Cancel Item")
        // The found-elsewhere reason is the one that needs a link. The saved note is the reason's
        // label and the typed text joined by a space, as the last assertion shows.
        sheet.click(R.id.radio_another_found)
        sheet.requireView().findViewById<EditText>(R.id.et_cancel_reason).setText("https://shop.example/cushions")
        sheet.click(R.id.tv_save)
        // The answer comes back asynchronously. Once it is handled, the sheet is dismissed and the
        // row's button becomes a disabled Cancelled label.
        TestShop.waitFor { item(details, 0).text(R.id.btn_cancel) == "Cancelled" }
        assertTrue(details.supportFragmentManager.fragments.none { it is BottomSheetDialogFragment })
        assertEquals("Cancelled", item(details, 0).text(R.id.btn_cancel))
        assertFalse(item(details, 0).findViewById<View>(R.id.btn_cancel).isEnabled)
        assertEquals("Found it cheaper elsewhere https://shop.example/cushions", shopItem("9100000003", 0, "note"))
    }

    @Test
    fun returnAnItemWithTwoPhotos() {
        // TestShop.mediaStore() runs before any picture is picked; every return test here that
        // picks a picture calls it first.
        TestShop.mediaStore()
        val details = details(orders(TestShop.signIn("9100000004")), 0)
        val sheet = openSheet<BottomSheetReturnProduct>(details, 0, "Return")
        sheet.click(R.id.rb_defective_product)
        // pick() asserts that a camera or gallery intent was started, so the permissions are
        // granted before the first choose-files tap.
        shadowOf(details.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The camera result carries its bitmap in the data extra, as an ACTION_IMAGE_CAPTURE
        // result does.
        pick(sheet, details, 0, Intent().putExtra("data", Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)))
        // The gallery result is a real 800×600 PNG written to disk and handed back as a file Uri.
        val png = File.createTempFile("gallery", ".png")
        png.outputStream().use { Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        pick(sheet, details, 1, Intent().setData(Uri.fromFile(png)))
        // the gallery's picture is shown scaled down towards the preview's 80sdp (80 px here)
        val preview = sheet.requireView().findViewById<ImageView>(R.id.iv_select_image_2).drawable as BitmapDrawable
        // The 800-pixel-wide gallery image arrives 200 wide, a factor of four. This exact width is
        // pinned, so any change to how the sheet decodes the image shows up here.
        assertEquals(200, preview.bitmap.width)
        // The thumbnail strip becomes visible once at least one picture has been chosen.
        assertEquals(View.VISIBLE, sheet.requireView().findViewById<View>(R.id.ll_images).visibility)
        sheet.click(R.id.tv_request_return)
        TestShop.waitFor { item(details, 0).text(R.id.btn_cancel) == "Return Requested" }
        assertTrue(details.supportFragmentManager.fragments.none { it is BottomSheetDialogFragment })
        assertEquals("Return Requested", item(details, 0).text(R.id.btn_cancel))
        // Both pictures, the camera one and the gallery one, reach the server. The note holds only
        // the reason's label, since no text was typed.
        assertEquals(2, shopItem("9100000004", 0, "photos"))
        assertEquals("Defective product", shopItem("9100000004", 0, "note"))
    }

    /** Status "0" with "Cancel Item" opens the cancel sheet, "1" with "Return" the return sheet; others are disabled. */
    @Test
    fun theItemStatusDecidesTheSheetAndARecycledRowIsReset() {
        val main = TestShop.signIn("9100000005")
        placeOrder()
        val list = orders(main)
        // Position 0 is the order just placed and position 1 is order 1001, whose first item is
        // delivered and returnable.
        val placed = details(list, 0)
        assertTrue(item(placed, 0).findViewById<View>(R.id.btn_cancel).isEnabled)
        // The looper is drained after closing so the cancel sheet is gone before another page
        // opens its own sheet.
        openSheet<BottomSheetCancelOrder>(placed, 0, "Cancel Item").click(R.id.tv_close)
        shadowOf(Looper.getMainLooper()).idle()
        val delivered = details(list, 1)
        // A delivered item that can be returned shows a green button background.
        assertEquals(color(android.R.color.holo_green_dark), colorOf(item(delivered, 0).findViewById(R.id.btn_cancel)))
        openSheet<BottomSheetReturnProduct>(delivered, 0, "Return")

        // A cancelled row reused for a cancellable item gets back its colour and its click
        val rv = delivered.findViewById<RecyclerView>(R.id.rv_order_items)
        // The unchecked cast lets the test create and bind a holder directly, standing in for a
        // recycled row without any scrolling.
        val adapter = rv.adapter!! as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val items = delivered.orderDetailsModal[0].orderItem
        // The models are edited in place. bindViewHolder reads these fields on each bind, so no
        // notify call is needed.
        items[0].status = "2"; items[0].orderStatus = "Cancelled"
        items[1].status = "0"; items[1].orderStatus = "Cancel Item"
        val holder = adapter.createViewHolder(rv, 0)
        // The same holder is bound first to a cancelled item and then to a cancellable one. The
        // second bind must re-enable the button and restore colorPrimary; otherwise a recycled row
        // would keep the disabled look.
        adapter.bindViewHolder(holder, 0)
        val button = holder.itemView.findViewById<View>(R.id.btn_cancel)
        assertFalse(button.isEnabled)
        adapter.bindViewHolder(holder, 1)
        assertTrue(button.isEnabled)
        assertEquals(color(R.color.colorPrimary), colorOf(button))
        // A delivered item whose action is not "Return" can't be returned
        items[0].status = "1"; items[0].orderStatus = "Delivered"
        adapter.bindViewHolder(holder, 0)
        assertFalse(button.isEnabled)
    }

    @Test
    fun theSheetsRefuseAMissingReason() {
        val main = TestShop.signIn("9100000006")
        placeOrder()
        val list = orders(main)
        val placed = details(list, 0)
        val cancel = openSheet<BottomSheetCancelOrder>(placed, 0, "Cancel Item")
        // Save with no reason chosen does nothing visible to the test: the sheet stays, and the
        // final checks show that no request went out.
        cancel.click(R.id.tv_save)
        cancel.click(R.id.radio_another_found)
        // With found-elsewhere chosen but the link field empty, save is refused with a toast
        // asking for the link.
        cancel.click(R.id.tv_save)
        assertEquals("Please enter past link from where you have purchased", ShadowToast.getTextOfLatestToast())
        assertTrue(cancel.isAdded)

        val delivered = details(list, 1)
        val sheet = openSheet<BottomSheetReturnProduct>(delivered, 0, "Return")
        sheet.click(R.id.tv_request_return)
        assertEquals("Please Enter your reason of return product", ShadowToast.getTextOfLatestToast())
        sheet.click(R.id.rb_other_reason)
        // Other reason with empty text is refused too, and the sheet stays added.
        sheet.click(R.id.tv_request_return)
        assertTrue(sheet.isAdded)
        // Half a second gives any request that had been sent time to reach TestShop.log before the
        // test checks that neither endpoint name appears.
        Thread.sleep(500)
        assertFalse(TestShop.log.toString().contains("cancelOrderItem") || TestShop.log.toString().contains("returnOrderItem"))
        // On the server, the placed item keeps status "0" and the delivered item keeps "1".
        assertEquals(listOf("0", "1"), listOf(shopItem("9100000006", 0, "status"), shopItem("9100000006", 1, "status")))
    }

    /** A sheet closed while its request is on the way: the page still shows the outcome. */
    @Test
    fun aSheetClosedBeforeTheAnswerStillUpdatesTheOrder() {
        TestShop.mediaStore()
        val main = TestShop.signIn("9100000009")
        placeOrder()
        val list = orders(main)
        val placed = details(list, 0)
        val cancel = openSheet<BottomSheetCancelOrder>(placed, 0, "Cancel Item")
        cancel.click(R.id.radio_trial_order)
        // sendThenClose does not idle the looper between its two taps, so the sheet is closed
        // before the answer is handled; the detail page must still update.
        sendThenClose(cancel, R.id.tv_save)
        TestShop.waitFor { item(placed, 0).text(R.id.btn_cancel) == "Cancelled" }
        assertEquals("Cancelled", item(placed, 0).text(R.id.btn_cancel))

        val delivered = details(list, 1)
        val sheet = openSheet<BottomSheetReturnProduct>(delivered, 0, "Return")
        sheet.click(R.id.rb_defective_product)
        shadowOf(delivered.application).grantPermissions(Manifest.permission.CAMERA)
        // One camera picture only, which is why the server records a single photo for this item.
        pick(sheet, delivered, 0, Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)))
        sendThenClose(sheet, R.id.tv_request_return)
        TestShop.waitFor { item(delivered, 0).text(R.id.btn_cancel) == "Return Requested" }
        assertEquals("Return Requested", item(delivered, 0).text(R.id.btn_cancel))
        // Index 1 in shopItem is order 1001's first item, because the newly placed order's item
        // comes first.
        assertEquals(1, shopItem("9100000009", 1, "photos"))
    }

    /** Quality issue and other go as JSON without photos, other with its text; wrong product takes up to three photos. */
    @Test
    fun theReturnReasonsBranches() {
        TestShop.mediaStore()
        val details = details(orders(TestShop.signIn("9100000007")), 0)
        var sheet = openSheet<BottomSheetReturnProduct>(details, 0, "Return")
        // The other reason shows the free-text field and hides the file chooser.
        sheet.click(R.id.rb_other_reason)
        assertEquals(View.VISIBLE, sheet.requireView().findViewById<View>(R.id.et_cancel_reason).visibility)
        assertEquals(View.GONE, sheet.requireView().findViewById<View>(R.id.ll_choose_files).visibility)
        sheet.requireView().findViewById<EditText>(R.id.et_cancel_reason).setText("Too small")
        sheet.click(R.id.tv_request_return)
        TestShop.waitFor { item(details, 0).text(R.id.btn_cancel) == "Return Requested" }
        // For the other reason, the note is exactly the typed text, with no label in front.
        assertEquals("Too small", shopItem("9100000007", 0, "note"))
        assertEquals(0, shopItem("9100000007", 0, "photos"))

        // This is the second item of order 1001 on the same page. The first sheet is already
        // dismissed, so single() in openSheet finds only the new one.
        sheet = openSheet(details, 1, "Return")
        sheet.click(R.id.rb_wrong_product)
        assertEquals(View.VISIBLE, sheet.requireView().findViewById<View>(R.id.ll_choose_files).visibility)
        shadowOf(details.application).grantPermissions(Manifest.permission.CAMERA)
        // Three camera pictures reach the limit. A fourth tap on choose files only shows the
        // maximum toast and opens no dialog.
        repeat(3) { pick(sheet, details, 0, Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888))) }
        sheet.click(R.id.tv_choose_files)
        assertEquals("You can upload 3 image maximum", ShadowToast.getTextOfLatestToast())
        // Switching to quality issue hides the chooser, and the three pictures already chosen are
        // not sent: the server records 0 photos.
        sheet.click(R.id.rb_quality_issue)
        assertEquals(View.GONE, sheet.requireView().findViewById<View>(R.id.ll_choose_files).visibility)
        sheet.click(R.id.tv_request_return)
        TestShop.waitFor { item(details, 1).text(R.id.btn_cancel) == "Return Requested" }
        assertEquals("Quality issue", shopItem("9100000007", 1, "note"))
        assertEquals(0, shopItem("9100000007", 1, "photos"))
    }

    /** Five orders a page: the end of the list brings the next page; coming back starts again from page one. */
    @Test
    fun theOrderListPagesWithoutRepeats() {
        TestShop.signIn("9100000008")
        // Five new orders plus order 1001's two items make seven rows. The first page holds five
        // of them.
        repeat(5) { placeOrder() }
        // The list is built directly, not through the drawer, so that the controller can later
        // drive its lifecycle.
        val controller = Robolectric.buildActivity(MyOrderListActivity::class.java).setup()
        val list = controller.get()
        TestShop.waitFor { list.findViewById<RecyclerView>(R.id.rv_order_list).childCount > 0 }
        val rv = list.findViewById<RecyclerView>(R.id.rv_order_list)
        assertEquals(5, rv.adapter!!.itemCount)
        // Scrolling to the end loads the second page, which appends the last two rows with no row
        // repeated.
        repeat(20) { rv.scrollBy(0, 60) }
        TestShop.waitFor { rv.adapter!!.itemCount == 7 }
        assertEquals(listOf("1006-1", "1005-1", "1004-1", "1003-1", "1002-1", "1001-1", "1001-2"), column(list, R.id.tv_order_id))
        // Opening an order page moves the list to the background, so it later goes through stop
        // and restart.
        details(list, 0)
        // Coming back reloads from page one and replaces the rows instead of appending them, so
        // the count drops from seven to five.
        controller.pause().stop().restart().start().resume()
        TestShop.waitFor { rv.adapter!!.itemCount == 5 }
        assertEquals(5, rv.adapter!!.itemCount)
        // Passing count 5 reads only the first five rows of the reloaded list.
        assertEquals(listOf("1006-1", "1005-1", "1004-1", "1003-1", "1002-1"), column(list, R.id.tv_order_id, 5))
    }

    /** An error answer on coming back keeps the list shown, and its rows still open their orders. */
    @Test
    fun anErrorAnswerOnReturnKeepsTheListAndItsRows() {
        TestShop.signIn("9100000009")
        val controller = Robolectric.buildActivity(MyOrderListActivity::class.java).setup()
        val list = controller.get()
        TestShop.waitFor { list.findViewById<RecyclerView>(R.id.rv_order_list).childCount > 0 }
        // With an invalid token stored, the reload on resume gets an error answer, which the app
        // reports in an alert dialog.
        SessionManager.getInstance(list)!!.setAuthToken("no-longer-valid")
        controller.pause().resume()
        TestShop.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        // Row 1 was loaded before the error and still opens its order. The orderItemId extra
        // carries 1001, the order's id, not the row's position.
        row(list, 1).performClick()
        val opened = shadowOf(list).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, opened.component!!.className)
        assertEquals(1001, opened.getIntExtra("orderItemId", 0))
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Places a cash-on-delivery order of one cushion-cover set through the stand-in's API, as checkout does. */
    private fun placeOrder() {
        // Uses the token the session stored at sign-in, so this must run after TestShop.signIn.
        val api = RetrofitExtra.getRetroAuthInstance(SessionManager.getInstance(ApplicationProvider.getApplicationContext())!!.getAuthToken())
            .create(RetrofitService::class.java)
        // The steps run in this order: a cart item first, then an address, then the order. The
        // order call needs the new address's id, read from response_data.id.
        api.addToCart(json("productId" to 10)).execute()
        val address = api.addUpdateAddress(json("addressName" to "Asha", "address" to "4 Hill Road", "addressMobile" to "9100000000",
            "pincode" to "302001", "countryId" to 1, "stateId" to 2, "cityId" to 3)).execute().body()!!
        val id = address.getAsJsonObject("response_data")["id"].asInt
        // Only the HTTP code is checked. A non-200 answer fails the calling test right here rather
        // than at a later assertion.
        assertEquals(200, api.placeOrder(json("address_id" to id, "gateway" to 3)).execute().code())
    }

    /**
     * Numbers stay JSON numbers and every other value is sent as its toString(); for example,
     * productId 10 goes as a number and a pincode string stays a string.
     */
    private fun json(vararg kv: Pair<String, Any>) = JsonObject().apply {
        kv.forEach { (k, v) -> if (v is Number) addProperty(k, v) else addProperty(k, v.toString()) }
    }

    /**
     * The drawer entry at adapter position 2 opens the order list. Its holder must already be laid
     * out, or the !! throws.
     */
    private fun orders(main: MainActivity): MyOrderListActivity {
        val drawer = main.findViewById<RecyclerView>(R.id.rec_drawer_view)
        drawer.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // Once a first row exists, the list's answer has been bound to the screen.
        val list = TestShop.follow(main) as MyOrderListActivity
        TestShop.waitFor { list.findViewById<RecyclerView>(R.id.rv_order_list).childCount > 0 }
        return list
    }

    /** The order list's row at [position], scrolled into view. */
    private fun row(list: Activity, position: Int): View {
        val rv = list.findViewById<RecyclerView>(R.id.rv_order_list)
        // Scrolling and then idling lays the row out, so findViewHolderForAdapterPosition can find
        // it even when it is below the screen.
        rv.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The text of view [id] in each of the first [count] rows of the order list. */
    private fun column(list: Activity, id: Int, count: Int = list.findViewById<RecyclerView>(R.id.rv_order_list).adapter!!.itemCount) =
        (0 until count).map { row(list, it).text(id) }

    /**
     * Waiting for a first item row means the order detail answer has arrived and been bound.
     */
    private fun details(list: MyOrderListActivity, position: Int): OrderDetailActivity {
        row(list, position).performClick()
        val details = TestShop.follow(list) as OrderDetailActivity
        TestShop.waitFor { details.findViewById<RecyclerView>(R.id.rv_order_items).childCount > 0 }
        return details
    }

    /**
     * No scrolling happens here, so only item rows that are already laid out can be returned.
     */
    private fun item(details: Activity, position: Int): View {
        val rv = details.findViewById<RecyclerView>(R.id.rv_order_items)
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Clicks the item's status button, which must read [action], and returns the sheet it opens. */
    private inline fun <reified T : BottomSheetDialogFragment> openSheet(details: OrderDetailActivity, position: Int, action: String): T {
        val button = item(details, position).findViewById<TextView>(R.id.btn_cancel)
        assertEquals(action, button.text.toString())
        assertTrue(button.isEnabled)
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails if the click opened no sheet, or if an earlier sheet of the same type is
        // still attached.
        return details.supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    /**
     * Idling after each tap runs the click's posted work, such as a sheet dismissing or a toast
     * appearing, before the next step.
     */
    private fun BottomSheetDialogFragment.click(id: Int) {
        requireView().findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps [send], then the sheet's close, before any answer can arrive. */
    private fun sendThenClose(sheet: BottomSheetDialogFragment, send: Int) {
        sheet.requireView().findViewById<View>(send).performClick()
        // No idle happens between the taps, so the request's callback cannot have run before the
        // close.
        sheet.requireView().findViewById<View>(R.id.tv_close).performClick()
    }

    /** Chooses files: the dialog's [choice] (0 camera, 1 gallery), then hands [result] back as the picker would. */
    private fun pick(sheet: BottomSheetReturnProduct, host: Activity, choice: Int, result: Intent) {
        sheet.click(R.id.tv_choose_files)
        // Dialog item 0 is the camera and item 1 the gallery; the intent action asserted next
        // confirms that mapping.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(choice)
        val asked = shadowOf(host).nextStartedActivityForResult
        assertEquals(if (choice == 0) MediaStore.ACTION_IMAGE_CAPTURE else Intent.ACTION_PICK, asked.intent.action)
        // The picker's answer is delivered to the host activity as a RESULT_OK result for the
        // intent it started.
        shadowOf(host).receiveResult(asked.intent, Activity.RESULT_OK, result)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A field of the stand-in's [index]th order item of [mobile] (newest order first). */
    private fun shopItem(mobile: String, index: Int, field: String): Any? {
        // Reads a declared field by reflection, bypassing private access. A renamed field in the
        // server classes throws NoSuchFieldException here.
        fun Any.f(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
        val user = (TestShop.server!!.f("state")!!.f("users") as Map<*, *>)[mobile]!!
        // The items of all the user's orders are flattened in the order of the server's list, so
        // the index counts across orders: with one order placed first, index 1 is order 1001's
        // first item.
        return (user.f("orders") as List<*>).flatMap { it!!.f("items") as List<*> }[index]!!.f(field)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun color(id: Int) = ContextCompat.getColor(ApplicationProvider.getApplicationContext(), id)
    /**
     * Throws ClassCastException if the background is anything other than a plain ColorDrawable.
     */
    private fun colorOf(v: View) = (v.background as ColorDrawable).color
}
