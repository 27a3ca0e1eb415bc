/*
 * Robolectric tests click the share buttons on a product card or page and check the results: the
 * intents started, the dialogs shown, the clipboard, saved files and media-store rows. The cards
 * come from the signed-in home list, a category search list, the product page and the wishlist.
 * Helpers register fake target apps with the shadowed package manager, bind a product's card
 * through its list's own adapter, and spot the progress loader among shown dialogs. Most tests
 * grant the storage and camera permissions first; one denies them. Timing rests on
 * TestShop.waitFor polling and on idle advancing the main looper's clock so delayed posts run.
 */
package com.dev.fiflaany

import android.Manifest
import android.app.Application
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.dev.fiflaany.activities.MainActivity
import com.dev.fiflaany.activities.ProductDetailsActivity
import com.dev.fiflaany.activities.WishListActivity
import com.dev.fiflaany.adapters.HomeProductsAdapter
import com.dev.fiflaany.fragments.CategoryWiseProductFragment
import com.dev.fiflaany.fragments.FacebookShareBottomSheet
import com.dev.fiflaany.fragments.HomeFragment
import com.dev.fiflaany.fragments.ProductDescriptionCatalogFragment
import com.dev.fiflaany.models.HomePageProductListModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** Sharing a product's images: download, other apps, WhatsApp and Facebook, and the rules under them. */
@RunWith(RobolectricTestRunner::class)
class ShareTest {

    /**
     * A getter, not a stored value, so each access returns the Application that Robolectric
     * created for the current test.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    private val mobile = "9876500010"
    private val kurti = "Chikankari Kurti" // three images in the stand-in's data

    /**
     * Granted or denied as one group; the refused-permission test checks that
     * WRITE_EXTERNAL_STORAGE is among those the app then requests.
     */
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    /** Tells Robolectric's package manager of an app that takes shared images and text. */
    private fun install(pkg: String) {
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        })
        // One share activity per package, named by appending ".Share", e.g. "com.whatsapp.Share".
        val share = ComponentName(pkg, "$pkg.Share")
        pm.addActivityIfNotPresent(share)
        // Two filters let the package take both the multi-image send and the follow-up plain-text
        // send. CATEGORY_DEFAULT is needed because startActivity only matches an implicit intent
        // to filters that carry it.
        for ((action, type) in listOf(Intent.ACTION_SEND_MULTIPLE to "image/*", Intent.ACTION_SEND to "text/plain")) {
            pm.addIntentFilterForActivity(share, IntentFilter(action).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType(type) })
        }
    }

    /**
     * The cast throws if the category list or another fragment has replaced Home in fl_content.
     */
    private fun homeOf(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.fl_content) as HomeFragment

    /** The list's card for [name], made and bound by the list's own adapter. */
    private fun card(rv: RecyclerView, name: String): View {
        // Waits for more than one row, since a single row can be the home list's search row before
        // any product has loaded.
        TestShop.waitFor { (rv.adapter?.itemCount ?: 0) > 1 }
        // The unchecked cast lets createViewHolder and bindViewHolder take the adapter's own
        // holder type.
        @Suppress("UNCHECKED_CAST")
        val adapter = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Every position gets a fresh, detached holder bound with the adapter's click listeners,
        // so a product is found even if it was never laid out on screen.
        for (pos in 0 until adapter.itemCount) {
            val type = adapter.getItemViewType(pos)
            // Only HomeProductsAdapter has its view types 0 to 5 skipped; other adapters bind
            // every position. If no name matches, the AssertionError names the missing product.
            if (adapter is HomeProductsAdapter && type in 0..5) continue // search row, banners, sections
            val holder = adapter.createViewHolder(rv, type)
            adapter.bindViewHolder(holder, pos)
            if (holder.itemView.findViewById<TextView>(R.id.tx_product_name).text == name) return holder.itemView
        }
        throw AssertionError("no card for $name")
    }

    private fun homeCard(main: MainActivity) = card(main.findViewById(R.id.rv_products_list), kurti)

    /**
     * Shown dialogs stay in ShadowDialog's list after dismissal, so isShowing is checked. A loader
     * is any dialog whose content view's first child is a ProgressBar.
     */
    private fun loaderShowing() = ShadowDialog.getShownDialogs().any {
        it.isShowing && it.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0) is ProgressBar
    }

    /**
     * The !! fails the test when the intent carries no EXTRA_STREAM list.
     */
    private fun streams(intent: Intent) = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!

    /**
     * Reads the HTML of the first clip item; primaryClip!! fails the test if nothing was copied.
     */
    private fun clipboardHtml() =
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).htmlText

    /**
     * Advances the main looper's clock by ms and runs every task due by then; idle(0) runs only
     * what is already due.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun othersFromHomeSendsEveryImageToAChooserAndCopiesTheDescription() {
        shadowOf(app).grantPermissions(*storage)
        val media = TestShop.mediaStore()
        val main = TestShop.signIn(mobile)
        val others = homeCard(main).findViewById<View>(R.id.ll_others)
        others.performClick()
        // The chooser starts only after the downloads finish, so the test polls rather than idling
        // once.
        TestShop.waitFor { shadowOf(main).peekNextStartedActivity() != null }

        // nextStartedActivity removes the intent it returns, so the second click's chooser is the
        // next one read.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals("image/jpeg", send.type)
        val uris = streams(send)
        assertEquals(3, uris.size)
        for (uri in uris) {
            // Each URI points at the app's own provider authority, not at a file path.
            assertEquals("com.dev.fiflaany.provider", uri.authority)
            // the provider finds the saved picture behind each URI
            val size = app.contentResolver.query(uri, null, null, null, null)!!
                .use { it.moveToFirst(); it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)) }
            assertTrue(size > 0)
        }
        assertTrue(clipboardHtml().contains(kurti))
        assertFalse(loaderShowing())

        // again: the saved files are shared at once and, like fresh downloads, given to the media store
        others.performClick()
        // No wait here: the already-saved files are shared during the click itself. Six media rows
        // are three from each share.
        assertEquals(3, streams(shadowOf(main).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT)!!).size)
        assertEquals(6, media.rows.size)
    }

    @Test
    fun whatsAppFromHomeWithBothAppsOffersTheChoiceThenSendsImagesAndDescriptionToIt() {
        shadowOf(app).grantPermissions(*storage)
        install("com.whatsapp")
        install("com.whatsapp.w4b")
        // The first activity is closed and a fresh one is built through a controller, so the test
        // can pause and resume it.
        TestShop.signIn(mobile).finish()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        homeCard(main).findViewById<View>(R.id.ll_share_now).performClick()

        // With both WhatsApp packages installed, a bottom sheet asks which one to use.
        val sheet = ShadowDialog.getLatestDialog() as BottomSheetDialog
        assertEquals("Share $kurti", sheet.findViewById<TextView>(R.id.tv_product_name)!!.text)
        sheet.findViewById<View>(R.id.ll_whatsapp)!!.performClick()
        val home = homeOf(main)
        TestShop.waitFor { home.isWhatsAppShare }
        assertTrue(home.whatsAppShareDialog.isShowing) // the sharing progress popup
        // A second of looper time lets the delayed start of the images intent run.
        idle(1000)
        val images = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, images.action)
        // The ll_whatsapp choice targets com.whatsapp, not the w4b package.
        assertEquals("com.whatsapp", images.`package`)
        assertEquals(3, streams(images).size)

        // back from WhatsApp: the description follows to the same app, then the popup closes
        controller.pause().resume()
        idle(1000)
        val text = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, text.action)
        assertEquals("com.whatsapp", text.`package`)
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT)!!.contains(kurti))
        controller.pause().resume()
        idle(1000)
        assertFalse(home.whatsAppShareDialog.isShowing)
    }

    @Test
    fun facebookFromTheProductPageSendsEveryImageToFacebook() {
        shadowOf(app).grantPermissions(*storage)
        install("com.facebook.katana")
        val main = TestShop.signIn(mobile)
        // The cast below expects TestShop.follow to give back the product page this click started.
        homeCard(main).performClick()
        val page = TestShop.follow(main) as ProductDetailsActivity
        val fragment = page.supportFragmentManager.fragments.filterIsInstance<ProductDescriptionCatalogFragment>().first()
        // The test waits until all three images are listed before pressing Facebook.
        TestShop.waitFor { fragment.imagesList.size == 3 }
        fragment.requireView().findViewById<View>(R.id.ll_facebook).performClick()
        TestShop.waitFor { page.supportFragmentManager.fragments.any { it is FacebookShareBottomSheet } }

        val sheet = page.supportFragmentManager.fragments.filterIsInstance<FacebookShareBottomSheet>().first()
        assertEquals(kurti, sheet.tvProductName.text)
        sheet.llFacebook.performClick()
        val send = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.action)
        assertEquals("com.facebook.katana", send.`package`)
        assertEquals(3, streams(send).size)
        // The read-grant flag lets the receiving app open the provider's content URIs.
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun downloadFromACategoryListSavesEveryImageInItsAlbum() {
        shadowOf(app).grantPermissions(*storage)
        val media = TestShop.mediaStore()
        val main = TestShop.signIn(mobile)
        // A toolbar search replaces Home in fl_content with the category list.
        main.findViewById<EditText>(R.id.ed_tool_bar_search).apply { setText("Chikankari") }
            .onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        TestShop.waitFor { main.supportFragmentManager.findFragmentById(R.id.fl_content) is CategoryWiseProductFragment }
        val list = main.supportFragmentManager.findFragmentById(R.id.fl_content)!!
        val download = card(list.requireView().findViewById(R.id.rec_product_list_view), kurti)
            .findViewById<View>(R.id.ll_download)
        assertEquals(View.GONE, download.visibility) // hidden from API 30; its handler still runs
        download.performClick()
        TestShop.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }

        assertEquals("Images downloaded in 'CatalogPics' album.",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // Splitting the external files dir at "/Android" keeps the storage root, e.g.
        // "/storage/emulated/0/Android/data/com.dev.fiflaany/files" gives "/storage/emulated/0",
        // so the album is "/storage/emulated/0/CatalogPics".
        val album = File(app.getExternalFilesDir(null).toString().split("/Android")[0], "CatalogPics")
        // Three files with indexes 1 to 3 in their names, one per image.
        val saved = (1..3).map { File(album, "product-3-$it.png") }
        assertTrue(saved.all { it.length() > 0 })
        // The media rows' DATA paths must equal exactly the saved files; comparing sets ignores
        // order.
        assertEquals(saved.map { it.absolutePath }.toSet(),
            media.rows.map { it.getAsString(MediaStore.Images.Media.DATA) }.toSet())
        assertTrue(clipboardHtml().contains(kurti))
    }

    @Test
    fun whatsAppGoesToTheOnlyInstalledOneAndWithNeitherNothingIsShared() {
        shadowOf(app).grantPermissions(*storage)
        install("com.whatsapp.w4b")
        val main = TestShop.signIn(mobile)
        val share = homeCard(main).findViewById<View>(R.id.ll_share_now)
        share.performClick()
        // With only one WhatsApp package installed, no bottom sheet is offered.
        assertFalse(ShadowDialog.getLatestDialog() is BottomSheetDialog) // no choice to make
        TestShop.waitFor { homeOf(main).isWhatsAppShare }
        idle(1000)
        assertEquals("com.whatsapp.w4b", shadowOf(main).nextStartedActivity.`package`)

        // With the package removed, the second click finds no WhatsApp at all.
        shadowOf(app.packageManager).deletePackage("com.whatsapp.w4b")
        share.performClick()
        // The first call runs posts already due and the second runs delayed ones, so a late toast
        // or start would still be caught.
        idle(0)
        idle(1000)
        assertEquals(app.getString(R.string.whatsapp_not_installed), ShadowToast.getTextOfLatestToast())
        // Null means no activity was started after the toast.
        assertNull(shadowOf(main).nextStartedActivity)
        assertFalse(loaderShowing())
    }

    @Test
    fun refusedStoragePermissionSharesNothing() {
        shadowOf(app).denyPermissions(*storage)
        val main = TestShop.signIn(mobile)
        homeCard(main).findViewById<View>(R.id.ll_others).performClick()
        idle(0)

        assertTrue(shadowOf(main).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        // The permission request shows up as a started activity with this action; once it is
        // removed, the next assertion finds nothing else started.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).nextStartedActivity.action)
        assertNull(shadowOf(main).nextStartedActivity)
        assertFalse(loaderShowing())
        // This is the folder that shared images are saved under (the cut-short test checks for a
        // file there), so its absence means nothing was downloaded.
        assertFalse(File(app.getExternalFilesDir(null), app.getString(R.string.app_name)).exists())
    }

    @Test
    fun theShareWaitsForEveryImageInTheListWhateverCountTheServerGave() {
        shadowOf(app).grantPermissions(*storage)
        val main = TestShop.signIn(mobile)
        val card = homeCard(main)
        val home = homeOf(main)
        @Suppress("UNCHECKED_CAST")
        val products = HomeFragment::class.java.getDeclaredField("productsList")
            .apply { isAccessible = true }.get(home) as ArrayList<HomePageProductListModel>
        // The count is set one above the three listed images; the share must still finish after
        // those three.
        products.first { it.productName == kurti }.imagesCount = 4 // one more than the list holds
        val queued = ArrayList<Runnable>()
        // This executor queues tasks instead of running them, so the test can finish downloads one
        // at a time.
        home.executor = object : ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue()) {
            override fun execute(command: Runnable) { queued.add(command) }
        }
        card.findViewById<View>(R.id.ll_others).performClick()
        // One task per listed image: three, not the count of four.
        assertEquals(3, queued.size)
        // Each task runs on its own thread and is joined, then the looper idles so the task's
        // main-thread posts run.
        val finish = { task: Runnable -> Thread(task).apply { start(); join() }; idle(0) }

        finish(queued[0])
        assertTrue(loaderShowing()) // two images still to come
        assertNull(shadowOf(main).nextStartedActivity)
        finish(queued[1])
        finish(queued[2])
        assertFalse(loaderShowing())
        val send = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(3, streams(send).size)
        // A second read finds nothing, so the chooser was started only once.
        assertNull(shadowOf(main).nextStartedActivity) // once only
    }

    @Test
    fun anImageCutShortIsNotKeptForTheNextShare() {
        shadowOf(app).grantPermissions(*storage)
        TestShop.mediaStore()
        val main = TestShop.signIn(mobile)
        // The partial download would leave this file behind under the app-name folder.
        val cutShort = File(app.getExternalFilesDir(app.getString(R.string.app_name)), "cut-short.png")

        // the network drops part way through one picture: a reset after its first bytes
        val server = ServerSocket(0, 5, InetAddress.getLoopbackAddress())
        Thread {
            while (true) {
                // accept fails once the server is closed, which ends the loop.
                val socket = runCatching { server.accept() }.getOrNull() ?: break
                socket.getInputStream().read(ByteArray(4096))
                // The header promises 100000 bytes but only 1000 follow.
                socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".toByteArray() + ByteArray(1000))
                // A zero linger makes close send a TCP reset instead of a normal end of stream, so
                // the client sees an error mid-body.
                socket.setSoLinger(true, 0)
                socket.close()
            }
        }.apply { isDaemon = true }.start()
        // The URL's last path segment matches the file name the test checks for.
        val url = "http://127.0.0.1:${server.localPort}/images/cut-short.png"

        // from Home
        @Suppress("UNCHECKED_CAST")
        val products = HomeFragment::class.java.getDeclaredField("productsList").apply { isAccessible = true }.get(homeOf(main))
            as ArrayList<HomePageProductListModel>
        // Only the first image of the product points at the cutting server.
        products.first { it.productName == kurti }.productImageList[0].imageString = url
        homeCard(main).findViewById<View>(R.id.ll_others).performClick()
        TestShop.waitFor { shadowOf(main).peekNextStartedActivity() != null }
        // Taken off the queue so the wishlist's wait sees only new starts.
        shadowOf(main).nextStartedActivity
        assertFalse(cutShort.exists())

        // from the wishlist
        homeCard(main).findViewById<View>(R.id.ll_wishlist).performClick()
        TestShop.waitFor { ShadowToast.getTextOfLatestToast() != null }
        main.findViewById<View>(R.id.iv_wish_list).performClick()
        val wish = TestShop.follow(main) as WishListActivity
        val card = card(wish.findViewById(R.id.rv_wishlist), kurti)
        @Suppress("UNCHECKED_CAST")
        val wishes = WishListActivity::class.java.getDeclaredField("wishList").apply { isAccessible = true }.get(wish)
            as ArrayList<HomePageProductListModel>
        // The wishlist is expected to hold only this product, so its first entry is redirected.
        wishes[0].productImageList[0].imageString = url
        card.findViewById<View>(R.id.ll_others).performClick()
        TestShop.waitFor { shadowOf(wish).peekNextStartedActivity() != null }
        // Closing the server makes accept fail and stops the daemon thread.
        server.close()
        assertFalse(cutShort.exists())
    }
}
