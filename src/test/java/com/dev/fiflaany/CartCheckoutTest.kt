/*
 * Drives the cart, checkout, coupon and payment-gateway screens under Robolectric. Set-up and
 * checks go straight to the server over HTTP through api(), while the screens are driven by taps.
 * The shared field main holds the signed-in activity, and api() reads the auth token through it,
 * so main must be set before any api() call. Screens launched by a tap are reached with
 * TestShop.follow; gateway screens are built by hand from the started intent, and their result is
 * handed back with receiveResult.
 */
package com.dev.fiflaany

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dev.fiflaany.activities.ApplyCouponActivity
import com.dev.fiflaany.adapters.CartProductAttributeAdapter
import com.dev.fiflaany.activities.MainActivity
import com.dev.fiflaany.activities.MyOrderListActivity
import com.dev.fiflaany.activities.OrderFailActivity
import com.dev.fiflaany.activities.OrderPlaceSuccessActivity
import com.dev.fiflaany.activities.PaymentMethodsActivity
import com.dev.fiflaany.activities.ShoppingCartActivity
import com.dev.fiflaany.fragments.CartAttributeValueBottomSheet
import com.dev.fiflaany.models.CartModal
import com.dev.fiflaany.utils.SessionManager
import com.payumoney.sdkui.ui.activities.PayUmoneyActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import java.time.Duration

/** Cart, checkout, coupons and the PayUmoney / Razorpay stand-ins. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1500dp")
class CartCheckoutTest {
    /**
     * Set by a test that signs in itself, or by checkout() when it is still unset.
     */
    private lateinit var main: MainActivity

    @Test
    fun cartShowsRowsEditsThemAndEmpties() {
        main = TestShop.signIn(MOBILE)
        // Each list is a product id followed by its chosen attribute value ids.
        addToCart(listOf(2, 204))
        addToCart(listOf(11, 202))
        main.findViewById<View>(R.id.iv_cart).performClick()
        val cart = TestShop.follow(main) as ShoppingCartActivity
        val rv = cart.findViewById<RecyclerView>(R.id.rv_cart)
        TestShop.waitFor { rv.adapter!!.itemCount == 2 }
        assertEquals("Cotton Printed Saree", text(row(rv, 0), R.id.tv_product_name))
        assertEquals("₹999", text(row(rv, 0), R.id.tv_product_sale_price))
        // Row 0 shows an empty original price rather than repeating the sale price struck through.
        assertEquals("", text(row(rv, 0), R.id.tv_product_original_price))
        assertEquals(listOf("Qty: 1", "Color : Blue"), attributes(rv, 1))

        // the chosen ids "12" choose the value 12 only, not the value 2 whose digits it holds
        val values = listOf(12 to "Blue", 2 to "Red").map { (i, v) -> CartModal.Value().apply { id = i; value = v } }
        val color = CartModal.Attribute().apply { name = "Color"; this.values = ArrayList(values) }
        // Position 0 holds an empty Attribute, so the colour sits at position 1, as in the real
        // rows where position 0 shows the quantity; only position 1 is bound.
        val chips = CartProductAttributeAdapter(cart, 0, "12", arrayListOf(CartModal.Attribute(), color), cart)
        val holder = chips.createViewHolder(row(rv, 0).findViewById(R.id.rv_attribute_list), 0)
        chips.bindViewHolder(holder, 1)
        assertEquals("Color : Blue", text(holder.itemView, R.id.tv_cart_attribute_name))
        assertEquals(listOf(true, false), values.map { it.isSelected })
        assertEquals(listOf("₹1448", "₹0", "₹1448"), totals(cart))

        // Tapping a row opens its CartAttributeValueBottomSheet, found by taking the newest one
        // from the fragment manager.
        row(rv, 1).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // the edit sheet, like the row, repeats no sale price as the struck-through original
        val sheet = cart.supportFragmentManager.fragments.filterIsInstance<CartAttributeValueBottomSheet>().last()
        assertEquals("", text(sheet.requireView(), R.id.tv_product_original_price))
        pick(cart, "2")
        TestShop.waitFor { totals(cart)[2] == "₹1897" }
        assertEquals("Qty: 2", attributes(rv, 1)[0])

        // Chip 1 of the second row is its colour, which opens the sheet on colour values.
        row(rv, 1).findViewById<RecyclerView>(R.id.rv_attribute_list).let { row(it, 1) }.performClick()
        pick(cart, "Green")
        TestShop.waitFor { attributes(rv, 1).getOrNull(1) == "Color : Green" }

        // Moving to the wishlist keeps the line in the cart and turns the button's label into
        // "Remove from Wishlist"; the server now holds one wishlist item.
        row(rv, 0).findViewById<View>(R.id.tv_move_wishlist).performClick()
        TestShop.waitFor { text(row(rv, 0), R.id.tv_move_wishlist) == "Remove from Wishlist" }
        assertEquals(1, api("getWishList").getJSONArray("response_data").length())

        row(rv, 0).findViewById<View>(R.id.tv_remove).performClick()
        TestShop.waitFor { rv.adapter!!.itemCount == 1 }
        assertEquals(listOf("₹898", "₹50", "₹948"), totals(cart))
        row(rv, 0).findViewById<View>(R.id.tv_remove).performClick()
        TestShop.waitFor { cart.findViewById<View>(R.id.ll_empty_cart).visibility == View.VISIBLE }
        assertEquals(View.GONE, cart.findViewById<View>(R.id.ll_cart).visibility)
    }

    @Test
    fun cashOnDeliveryPlacesTheOrder() {
        val pay = checkout(listOf(2, 204))
        assertEquals(listOf("Cash On Delivery", "Pay Online(PayUmoney)", "Pay Online(Razorpay)"),
            texts(pay.findViewById(R.id.rv_payments), R.id.tv_payment_name))
        assertEquals(listOf("₹999.0", "₹0.0", "₹0.0", "₹999.0"), checkoutTotals(pay))
        pay.findViewById<View>(R.id.tv_process_order).performClick()
        assertEquals("Please select a payment option", ShadowToast.getTextOfLatestToast())

        row(pay.findViewById(R.id.rv_payments), 0).performClick()
        pay.findViewById<View>(R.id.tv_process_order).performClick()
        TestShop.waitFor { shadowOf(pay).peekNextStartedActivity() != null }
        val success = TestShop.follow(pay) as OrderPlaceSuccessActivity
        assertEquals("Order ID: ${lastOrder().getInt("id")}", text(success.window.decorView, R.id.tv_order_id))
        assertEquals(0, SessionManager.getInstance(main).getInt("CART_COUNT"))
        assertEquals(0, api("listCart").getJSONObject("response_data").getJSONArray("cartList").length())

        success.findViewById<View>(R.id.tv_view_order).performClick()
        val orders = TestShop.follow(success) as MyOrderListActivity
        val rv = orders.findViewById<RecyclerView>(R.id.rv_order_list)
        TestShop.waitFor { (rv.adapter?.itemCount ?: 0) > 0 }
        assertEquals("Cotton Printed Saree", text(row(rv, 0), R.id.tv_product_name))
    }

    @Test
    fun couponAppliedRemovedAndRefusedOnCheckout() {
        val pay = checkout(listOf(2, 204), listOf(11, 202))
        val coupons = pay.findViewById<RecyclerView>(R.id.rv_coupon_list)
        assertEquals(listOf("₹1448.0", "₹0.0", "₹0.0", "₹1448.0"), checkoutTotals(pay))
        row(coupons, 0).findViewById<View>(R.id.btn_apply_coupon).performClick()
        TestShop.waitFor { checkoutTotals(pay)[1] == "₹144.0" }
        assertEquals(listOf("₹1448.0", "₹144.0", "₹0.0", "₹1304.0"), checkoutTotals(pay))
        assertEquals("Applied", text(row(coupons, 0), R.id.btn_apply_coupon))

        row(coupons, 0).findViewById<View>(R.id.btn_apply_coupon).performClick()
        TestShop.waitFor { checkoutTotals(pay)[1] == "₹0.0" }
        assertEquals(listOf("₹1448.0", "₹0.0", "₹0.0", "₹1448.0"), checkoutTotals(pay))
        assertEquals("Apply", text(row(coupons, 0), R.id.btn_apply_coupon))

        row(coupons, 1).findViewById<View>(R.id.btn_apply_coupon).performClick()
        assertEquals("Coupon FEST15 needs an order of at least ₹1500: add ₹52 more", newDialogMessage())
    }

    @Test
    fun payUmoneyAsksForEmailThenFailsUnpaid() {
        val pay = checkout(listOf(2, 204))
        val session = SessionManager.getInstance(main)
        // Clearing mobileCode makes the check below show that it is written back from the server's
        // mobile_c_code when the profile is updated.
        session.setString("mobileCode", "")
        row(pay.findViewById(R.id.rv_payments), 1).performClick()
        pay.findViewById<View>(R.id.tv_process_order).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // An address with nothing after "@" is refused with a toast, and the dialog stays open.
        dialog.findViewById<EditText>(R.id.et_email).setText("asha@")
        dialog.findViewById<View>(R.id.tv_update).performClick()
        assertEquals("Please enter a valid email ID", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.et_email).setText("asha@example.com")
        dialog.findViewById<View>(R.id.tv_update).performClick()
        TestShop.waitFor { !dialog.isShowing && pay.userDetailModal.email == "asha@example.com" }
        assertEquals("asha@example.com", api("userDetails").getJSONObject("response_data").getString("email"))
        assertEquals(api("userDetails").getJSONObject("response_data").getString("mobile_c_code"), session.getString("mobileCode"))

        // With an email now known, the second tap goes straight to the gateway; its answer is a
        // failure, which finishes the gateway screen and opens the fail screen.
        pay.findViewById<View>(R.id.tv_process_order).performClick()
        val payu = payUmoneyAnswer(pay)
        assertEquals("payumoney payment fail", ShadowToast.getTextOfLatestToast())
        assertTrue(payu.isFinishing)
        val fail = TestShop.follow(pay) as OrderFailActivity
        fail.findViewById<View>(R.id.btn_try_again).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(fail).nextStartedActivity.component!!.className)
    }

    @Test
    fun razorpayEndsUnpaidOnTheSameScreen() {
        val pay = checkout(listOf(2, 204))
        row(pay.findViewById(R.id.rv_payments), 2).performClick()
        pay.findViewById<View>(R.id.tv_process_order).performClick()
        TestShop.waitFor { ShadowToast.getTextOfLatestToast() == "payment fail" }
        assertEquals("payment fail", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(pay).peekNextStartedActivity())
        assertFalse(pay.isFinishing)
        assertEquals(1, api("listCart").getJSONObject("response_data").getJSONArray("cartList").length())
        assertEquals(1, api("orderList?page=1").getJSONObject("response_data").getJSONArray("data").length())
    }

    @Test
    fun gatewayChoiceIsSingleAndClearedByNewTotals() {
        var pay = checkout(listOf(2, 204), listOf(3, 101, 205))
        assertEquals(listOf("Pay Online(PayUmoney)", "Pay Online(Razorpay)"),
            texts(pay.findViewById(R.id.rv_payments), R.id.tv_payment_name))
        // The second line is removed directly on the server, so the screen must be rebuilt by
        // reopen() to see the change.
        val line = api("listCart").getJSONObject("response_data").getJSONArray("cartList").getJSONObject(1).getInt("cartId")
        api("removeCart?cartId=$line")
        pay = reopen(pay)
        val gateways = pay.findViewById<RecyclerView>(R.id.rv_payments)
        row(gateways, 1).performClick()
        row(gateways, 0).performClick()
        assertEquals(listOf(true, false, false), (0..2).map { row(gateways, it).findViewById<RadioButton>(R.id.rb_payments).isChecked })

        row(pay.findViewById(R.id.rv_coupon_list), 0).findViewById<View>(R.id.btn_apply_coupon).performClick()
        // With only the ₹999 line left, 10% rounded down gives ₹99 off.
        TestShop.waitFor { checkoutTotals(pay)[1] == "₹99.0" }
        pay.findViewById<View>(R.id.tv_process_order).performClick()
        assertEquals("Please select a payment option", ShadowToast.getTextOfLatestToast())

        row(pay.findViewById(R.id.rv_payments), 0).performClick()
        pay.findViewById<View>(R.id.tv_process_order).performClick()
        TestShop.waitFor { shadowOf(pay).peekNextStartedActivity() != null }
        val order = lastOrder()
        assertEquals("Cash On Delivery", order.getJSONObject("gatewayname").getString("name"))
        assertEquals("WELCOME10", order.getString("coupon_code"))
    }

    @Test
    fun typedCouponIsCheckedThenAppliedToTheOrder() {
        val pay = checkout(listOf(2, 204), listOf(12, 102, 202))
        pay.findViewById<View>(R.id.ll_apply_coupon).performClick()
        val started = shadowOf(pay).nextStartedActivity
        val apply = Robolectric.buildActivity(ApplyCouponActivity::class.java, started).setup().get()
        apply.findViewById<EditText>(R.id.et_coupon_code).setText("nope1")
        apply.findViewById<View>(R.id.tv_apply).performClick()
        assertEquals("Coupon nope1 is not valid", newDialogMessage())
        assertFalse(apply.isFinishing)

        apply.findViewById<EditText>(R.id.et_coupon_code).setText("fest15")
        apply.findViewById<View>(R.id.tv_apply).performClick()
        TestShop.waitFor { apply.isFinishing }
        assertEquals("Coupon FEST15 saves you ₹262", ShadowToast.getTextOfLatestToast())
        shadowOf(pay).receiveResult(started, shadowOf(apply).resultCode, shadowOf(apply).resultIntent)
        TestShop.waitFor { checkoutTotals(pay)[1] == "₹262.0" }
        assertEquals(listOf("Apply", "Applied", "Apply"), texts(pay.findViewById(R.id.rv_coupon_list), R.id.btn_apply_coupon))

        row(pay.findViewById(R.id.rv_payments), 0).performClick()
        pay.findViewById<View>(R.id.tv_process_order).performClick()
        TestShop.waitFor { shadowOf(pay).peekNextStartedActivity() != null }
        assertEquals("FEST15", lastOrder().getString("coupon_code"))
    }

    @Test
    fun payUmoneyHashTakesTheInputsInOrder() {
        main = TestShop.signIn(MOBILE)
        api("updateProfile", """{"type":1,"email":"asha@example.com"}""")
        val pay = checkout(listOf(2, 204))
        row(pay.findViewById(R.id.rv_payments), 1).performClick()
        pay.findViewById<View>(R.id.tv_process_order).performClick()
        payUmoneyAnswer(pay)
        val expected = listOf("TEST_MERCHANT_KEY", pay.txnId, "999.0", "Cotton Printed Saree", NAME, "asha@example.com",
            "", "", "", "", "", "", "", "", "", "", "TEST_MERCHANT_SALT").joinToString("|")
        val hash = MessageDigest.getInstance("SHA-512").digest(expected.toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals(hash, pay.mPaymentParams.params["hash"])
        assertEquals(pay.txnId, lastOrder().getString("transaction_id"))
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Signs in (unless done), adds the address and the cart lines over HTTP, and walks cart → address list → payment. */
    private fun checkout(vararg lines: List<Int>): PaymentMethodsActivity {
        // Signs in only when the test has not already done so, so a test may set up the profile
        // first.
        if (!this::main.isInitialized) main = TestShop.signIn(MOBILE)
        // The address is marked as default, so the address list has a row whose "deliver here"
        // leads on to payment.
        api("addAddressDetails", """{"addressName":"$NAME","addressMobile":"$MOBILE","mobileCode":"+91","address":"12 Hill Road",
            "pincode":"400001","countryId":1,"stateId":1,"cityId":1,"defaultAddress":1}""")
        for (line in lines) addToCart(line)
        main.findViewById<View>(R.id.iv_cart).performClick()
        val cart = TestShop.follow(main)
        // ll_cart turning visible shows that the cart's lines have loaded, and checkout can be
        // tapped.
        TestShop.waitFor { cart.findViewById<View>(R.id.ll_cart).visibility == View.VISIBLE }
        cart.findViewById<View>(R.id.tv_checkout).performClick()
        val addresses = TestShop.follow(cart)
        TestShop.waitFor { (addresses.findViewById<RecyclerView>(R.id.rv_address_list).adapter?.itemCount ?: 0) > 0 }
        addresses.findViewById<View>(R.id.tv_deliver_here).performClick()
        return loaded(TestShop.follow(addresses) as PaymentMethodsActivity)
    }

    private fun reopen(pay: PaymentMethodsActivity) =
        loaded(Robolectric.buildActivity(PaymentMethodsActivity::class.java, pay.intent).setup().get())

    private fun loaded(pay: PaymentMethodsActivity): PaymentMethodsActivity {
        // The coupon list's adapter being set is the sign that the payment screen has finished
        // loading.
        TestShop.waitFor { pay.findViewById<RecyclerView>(R.id.rv_coupon_list).adapter != null }
        return pay
    }

    /** Builds the PayUmoney stand-in from the started intent and hands its answer back to [pay]. */
    private fun payUmoneyAnswer(pay: Activity): Activity {
        // The gateway is launched only after an asynchronous step, so the started intent is
        // awaited before it is taken off the queue.
        TestShop.waitFor { shadowOf(pay).peekNextStartedActivity() != null }
        val started = shadowOf(pay).nextStartedActivity
        val payu = Robolectric.buildActivity(PayUmoneyActivity::class.java, started).setup().get()
        shadowOf(pay).receiveResult(started, shadowOf(payu).resultCode, shadowOf(payu).resultIntent)
        return payu
    }

    /** A cart line: the product id, then its attribute value ids. */
    private fun addToCart(line: List<Int>) =
        api("addCart", """{"productId":${line[0]},"qty":1,"attrs":${line.drop(1)}}""")

    private fun lastOrder(): JSONObject {
        // The first entry of page 1 is taken as the latest order, and its details are fetched by
        // id.
        val id = api("orderList?page=1").getJSONObject("response_data").getJSONArray("data").getJSONObject(0).getInt("id")
        return api("orderDetails?orderId=$id").getJSONArray("response_data").getJSONObject(0)
    }

    /** Calls the stand-in directly as the signed-in user: set-up and checks only. */
    private fun api(call: String, body: String? = null): JSONObject {
        // The call is appended directly to the base URL, so the property must end with "/"; call
        // may carry a query string.
        val c = URL(System.getProperty("shop.server.url") + call).openConnection() as HttpURLConnection
        c.setRequestProperty("Authorization", SessionManager.getInstance(main).getAuthToken())
        if (body != null) {
            // Enabling output turns the request into a POST; calls without a body stay GET.
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.write(body.toByteArray())
        }
        // An error status makes inputStream throw, so a refused set-up call fails the test at
        // once.
        return JSONObject(c.inputStream.reader().readText())
    }

    /** Picks the value [value] in the open CartAttributeValueBottomSheet and taps done. */
    private fun pick(cart: ShoppingCartActivity, value: String) {
        // A frame lets the sheet attach; the newest sheet is used, and only chips currently laid
        // out are searched, so first() fails if the value is not on screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val sheet = cart.supportFragmentManager.fragments.filterIsInstance<CartAttributeValueBottomSheet>().last().requireView()
        val chips = sheet.findViewById<RecyclerView>(R.id.rv_cart_attribute_value)
        (0 until chips.childCount).map { chips.getChildAt(it).findViewById<TextView>(R.id.tv_cart_attribute_value) }
            .first { it.text.toString() == value }.performClick()
        sheet.findViewById<View>(R.id.tv_done).performClick()
    }

    private fun row(rv: RecyclerView, i: Int): View {
        // There is no scrolling here: the tall h1500dp screen from the class's config lets every
        // row be laid out, and !! fails the test on one that is not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        return rv.findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun texts(rv: RecyclerView, id: Int): List<String> = (0 until rv.adapter!!.itemCount).map { text(row(rv, it), id) }

    private fun attributes(cart: RecyclerView, i: Int) = texts(row(cart, i).findViewById(R.id.rv_attribute_list), R.id.tv_cart_attribute_name)

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * The cart's subtotal, shipping and grand total, read in that order.
     */
    private fun totals(a: Activity) = listOf(R.id.tv_sub_total, R.id.tv_shipping_charges, R.id.tv_grand_total)
        .map { text(a.window.decorView, it) }

    private fun checkoutTotals(a: Activity) =
        listOf(R.id.tv_sub_total, R.id.tv_new_discount, R.id.tv_shipping_charges, R.id.tv_grand_total)
            .map { text(a.window.decorView, it) }

    /** The message of the next dialog to show (an error answer). */
    private fun newDialogMessage(): String {
        // The dialog showing now is kept, so the wait ends only when a different dialog instance
        // appears.
        val before = ShadowDialog.getLatestDialog()
        TestShop.waitFor { ShadowDialog.getLatestDialog() !== before }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
    }

    companion object {
        const val MOBILE = "9876500007"
        const val NAME = "Asha Rao"
    }
}
