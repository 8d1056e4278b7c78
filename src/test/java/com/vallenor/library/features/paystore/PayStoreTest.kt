package com.vallenor.library.features.paystore

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import arrow.core.Either
import com.cyvaro.kmm.pay.TCMPayDataManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.features.paystore.models.PayStoreCartTotals
import com.vallenor.library.features.paystore.models.PayStoreProduct
import com.vallenor.library.features.thub.NoLogedInFragment
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.repository.RetrofitServiceBuilder
import com.vallenor.library.util.NetworkState
import com.vallenor.stubs.ChurchStandIn
import com.vallenor.stubs.PayStandIn
import com.vallenor.stubs.THubStandIn
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PayStoreTest {

    companion object {
        const val EMAIL = "shopper@grace.example"
        const val PASSWORD = "secret1"

        /** The pay stand-in's own copy of the sample data, with an organization that sells nothing. */
        val payData: File by lazy {
            Files.createTempDirectory("pay").toFile().also { dir ->
                File("stubs/data/pay").copyRecursively(File(dir, "pay"))
                File(dir, "pay/org-empty").mkdirs()
                File(dir, "pay/org-empty/products.json").writeText("[]")
                File(dir, "pay/org-empty/categories.json").writeText("[]")
            }
        }
    }

    private lateinit var activity: ChurchActivity

    @Before
    fun startServers() {
        ChurchStandIn.start(File("stubs/data"), 8401)
        THubStandIn.start(8402, 8405)
        PayStandIn.start(payData, 8403)
        // Empties the local cart kept by TCMPayDataManager, so counts such as "1 items, $2.50"
        // start from zero in each test.
        TCMPayDataManager.fetchLocalCart().forEach { TCMPayDataManager.removeFromCart(it) }
    }

    /**
     * Up to 500 rounds: each advances the main looper by 20 ms of simulated time, checks, then
     * sleeps 20 ms of real time so server and background work can go on; the assert checks once
     * more after the last round.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        // A number of looper rounds, not a clock time, so a busy machine only takes longer.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
        assertTrue("timed out waiting for $what", done())
    }

    private fun login(email: String = EMAIL) {
        if (!THubStandIn.hasAccount(email)) THubStandIn.createAccount(email, PASSWORD, "Ann", "Lee", "1234", null)
        if (THubManager.isLoggedIn() && THubManager.email != email) logout()
        runBlocking { THubManager.loginWithEmailPassword(activity, email, PASSWORD) }
        waitFor("signed in") { THubManager.isIdentified() && THubManager.userViewModel.user.value != null }
    }

    private fun logout() {
        THubManager.logout()
        waitFor("signed out") { !THubManager.isLoggedIn() && THubManager.userViewModel.user.value == null }
    }

    /** Opens the church's store area as the menu does, signed in as [email] or signed out. */
    private fun openStore(email: String? = EMAIL) {
        val intent = Intent(LibApplication.getInstance(), ChurchActivity::class.java)
            .putExtra(LibAbstractActivity.XTRA_CHURCH_ID, "grace")
        activity = Robolectric.buildActivity(ChurchActivity::class.java, intent).setup().get()
        waitFor("church") { activity.church != null }
        // A null email signs out any session still active, so the store shows its login prompt.
        if (email != null) login(email) else if (THubManager.isLoggedIn()) logout()
        activity.selectArea("store")
        // The panel type is checked against the sign-in state: NoLogedInFragment when signed out,
        // the shop otherwise.
        waitFor("store") { store()?.view != null && (if (email == null) panel() is NoLogedInFragment else panel() is PayStoreShopFragment) }
    }

    /**
     * Null whenever the content frame holds another screen, such as the page opened by goUrl.
     */
    private fun store() = activity.supportFragmentManager.findFragmentById(R.id.content_frame) as PayStoreFragment?
    private fun panel() = store()!!.childFragmentManager.findFragmentById(R.id.content)
    /**
     * The cast fails the test if checkout or the login prompt is showing.
     */
    private fun shop() = panel() as PayStoreShopFragment
    private fun pager() = shop().requireView().findViewById<ViewPager2>(R.id.pager)
    /**
     * Reified so the type check works inside the lambda; pages without a view yet are skipped, and
     * the first of type F with a view is returned.
     */
    private inline fun <reified F : Fragment> page(): F {
        waitFor("page") { shop().childFragmentManager.fragments.any { it is F && it.view != null } }
        return shop().childFragmentManager.fragments.filterIsInstance<F>().first { it.view != null }
    }
    private inline fun <reified V : View> find(view: View, id: Int): V = view.findViewById(id)

    private fun products(): PayStoreProductsListFragment {
        waitFor("products") { shop().childFragmentManager.fragments.any { it is PayStoreProductsListFragment && it.model.products.value?.isNotEmpty() == true } }
        return page()
    }

    private fun showTab(tab: Int) {
        shop().requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(tab)!!.select()
        waitFor("tab $tab") { pager().currentItem == tab }
    }

    /**
     * Depth-first list of the texts in a view tree; a view that isn't VISIBLE hides its whole
     * subtree, so a hidden label never matches. A Coffee product row gives, for example, "Coffee"
     * and "$2.50".
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * rows is a lambda so each round reads the list's current children; only rows the RecyclerView
     * has laid out can be found.
     */
    private fun row(list: RecyclerView, text: String): View {
        val rows = { (0 until list.childCount).map { list.getChildAt(it) }.filter { text in texts(it) } }
        waitFor("row $text") { rows().isNotEmpty() }
        return rows().first()
    }

    /**
     * Invokes the layout's private mListener by reflection, the listener a pull gesture would
     * fire, without simulating the drag; it depends on that field name.
     */
    private fun pullToRefresh(layout: SwipeRefreshLayout) {
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun order(productId: String, quantity: Int, status: String) {
        val connection = URL("http://127.0.0.1:8403/organizations/org-grace/customers/${THubManager.getUserId()}/orders")
            .openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use {
            it.write(JSONObject().put("product_id", productId).put("quantity", quantity).put("status", status).toString().toByteArray())
        }
        assertEquals(201, connection.responseCode)
    }

    /**
     * Null when no snackbar is in the window.
     */
    private fun snackbarText(): String? =
        activity.window.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /**
     * The same store screen swaps between the login prompt and the shop as the user signs in and
     * out, without being reopened.
     */
    @Test
    fun storeShowsLoginPromptOrShopAndSwapsWithTheUser() {
        openStore(email = null)
        login()
        waitFor("shop") { panel() is PayStoreShopFragment }
        logout()
        waitFor("login prompt") { panel() is NoLogedInFragment }
    }

    @Test
    fun shopTabsAndBackMovesOneTabLeft() {
        openStore()
        val tabs = shop().requireView().findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(listOf("Store", "Cart", "Orders"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        showTab(2)
        // Back walks the tabs one at a time: Orders (2), then Cart (1), then Store (0).
        activity.onBackPressed()
        waitFor("cart tab") { pager().currentItem == 1 }
        activity.onBackPressed()
        waitFor("store tab") { pager().currentItem == 0 }
    }

    @Test
    fun productsListSearchCategoriesAndPullToRefresh() {
        openStore()
        val view = products().requireView()
        val list = find<RecyclerView>(view, R.id.paystore_products_list)
        // Coffee's unit price of 250 in the data shows as "$2.50".
        assertTrue(texts(row(list, "Coffee")).containsAll(listOf("Coffee", "$2.50")))
        val names = { page<PayStoreProductsListFragment>().model.products.value!!.map { it.name } }
        // The sample catalogue holds five products.
        assertEquals(5, names().size)

        // Typing selects the "All" category, so the categories are there first.
        val chips = find<LinearLayout>(view, R.id.categories)
        waitFor("categories") { chips.childCount == 4 }
        // "MUF" finds only "Blueberry Muffin", so the name filter ignores case.
        find<TextView>(view, R.id.search_field).text = "MUF"
        waitFor("search") { names() == listOf("Blueberry Muffin") }

        assertEquals(listOf("All", "Café", "Books", "Events"), (0 until chips.childCount).map { texts(chips.getChildAt(it)).first() })
        // Child 2 is Books; picking a category clears the search field and marks its chip as
        // selected.
        chips.getChildAt(2).performClick()
        waitFor("category") { names() == listOf("Study Bible", "Daily Devotional") }
        assertEquals("", find<TextView>(view, R.id.search_field).text.toString())
        assertEquals(View.VISIBLE, find<View>(chips.getChildAt(2), R.id.selected).visibility)

        // Back to All, so the added product, which has no category, is listed.
        chips.getChildAt(0).performClick()
        val file = File(payData, "pay/org-grace/products.json")
        val original = file.readText()
        try {
            file.writeText(JSONArray(original).put(JSONObject().put("id", "p-candle").put("name", "Candle")
                .put("unit_price", 500).put("location_id", "lobby")).toString())
            pullToRefresh(find(view, R.id.swipe_refresh))
            waitFor("refetched") { "Candle" in names() }
        } finally {
            file.writeText(original)
        }
    }

    @Test
    fun storeComesBackFromAnotherScreenWithOnePanelAndItsSearch() {
        openStore()
        val view = products().requireView()
        waitFor("categories") { find<LinearLayout>(view, R.id.categories).childCount == 4 }
        find<TextView>(view, R.id.search_field).text = "MUF"
        activity.goUrl("http://127.0.0.1:8401/pages/about.html", null, null, "About", false)
        waitFor("page") { activity.supportFragmentManager.findFragmentById(R.id.content_frame) !is PayStoreFragment }
        activity.onBackPressed()
        waitFor("store again") { store()?.view != null && panel()?.view != null }
        // Exactly one child fragment after coming back, so the panel is not added a second time
        // over the restored one.
        assertEquals(1, store()!!.childFragmentManager.fragments.size)
        // The "MUF" search typed before leaving still filters the list.
        waitFor("search kept") { page<PayStoreProductsListFragment>().model.products.value!!.map { it.name } == listOf("Blueberry Muffin") }
    }

    @Test
    fun checkoutComesBackFromAnotherScreenWithItsCards() {
        openStore()
        // Opens checkout through the model rather than the cart's summary button.
        products().model.showCheckoutPanel()
        waitFor("checkout") { panel() is PayStoreCheckoutFragment && panel()!!.view != null }
        activity.goUrl("http://127.0.0.1:8401/pages/about.html", null, null, "About", false)
        waitFor("page") { activity.supportFragmentManager.findFragmentById(R.id.content_frame) !is PayStoreFragment }
        activity.onBackPressed()
        // Returns once the restored checkout panel has set an adapter on its card pager.
        waitFor("cards again") { store()?.view != null && panel()?.view?.findViewById<ViewPager2>(R.id.paystore_checkout_card_list)?.adapter != null }
    }

    @Test
    fun categoryWithCapitalsKeepsItsProductsWhenTheNameFilterChanges() {
        openStore()
        val model = products().model
        // Sets the model's inputs directly: one product in category "Gifts", then that category
        // and a lower-case name filter; products must keep Mug with both filters applied.
        model.allProducts.value = listOf(PayStoreProduct("p-mug", "Mug", null, 900, null, null, "lobby", null, null, listOf("Gifts")))
        model.productCategoryFilter.value = "Gifts"
        model.productsFilter.value = "mug"
        assertEquals(listOf("Mug"), model.products.value!!.map { it.name })
    }

    @Test
    fun failedOrdersLoadEndsTheOrdersLoading() {
        openStore()
        val model = products().model
        // Waits for the first load so the status read later comes from the failing call and not
        // from it.
        waitFor("first orders") { model.orders.value != null }
        TCMPayDataManager.setupEnvironment("http://127.0.0.1:9/", "org-grace")
        runBlocking { model.loadOrderItems() }
        // Idling lets the status posted to the main thread arrive before the assert.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(NetworkState.Status.FAILED, model.networkStatusOrders.value)
    }

    @Test
    fun addToCartUpdatesTotalsShowsAddedSheetAndGoesToCart() {
        openStore()
        val view = products().requireView()
        val list = find<RecyclerView>(view, R.id.paystore_products_list)
        val goToCart = find<TextView>(view, R.id.button_goto_cart)
        find<View>(row(list, "Coffee"), R.id.add_to_cart_button).performClick()
        // Each tap adds one Coffee at $2.50: one tap gives "1 items, $2.50", the second "2 items,
        // $5.00", so the count is of items, not lines.
        waitFor("added") { goToCart.text == "Go to cart (1 items, $2.50)" }
        val sheet = BottomSheetBehavior.from(find<View>(view, R.id.bottom_sheet_paystore_cart_detail))
        waitFor("added sheet") { sheet.state == BottomSheetBehavior.STATE_EXPANDED }
        assertEquals("Coffee added to the cart", find<TextView>(view, R.id.paystore_cart_detail_item_name).text.toString())
        find<View>(row(list, "Coffee"), R.id.add_to_cart_button).performClick()
        waitFor("added again") { goToCart.text == "Go to cart (2 items, $5.00)" }
        goToCart.performClick()
        waitFor("cart tab") { pager().currentItem == 1 }
    }

    @Test
    fun cartLinesQuantityDeleteAndTotals() {
        openStore()
        val model = products().model
        model.products.value!!.filter { it.name == "Coffee" || it.name == "Study Bible" }.forEach { model.addCartItem(it) }
        showTab(1)
        val view = page<PayStoreCartListFragment>().requireView()
        val list = find<RecyclerView>(view, R.id.pay_store_cart_items_list)
        val summary = { texts(find(view, R.id.order_summary)) }
        // Coffee at 250 and Study Bible at 3999 make 2 items and $42.49.
        waitFor("two lines") { list.childCount == 2 && summary().containsAll(listOf("2 items", "$42.49")) }
        assertTrue(texts(row(list, "Coffee")).containsAll(listOf("$2.50", "Qty 1")))

        find<View>(row(list, "Coffee"), R.id.quantity_button).performClick()
        val sheet = BottomSheetBehavior.from(find<View>(view, R.id.bottom_sheet_paystore_quantity_picker))
        waitFor("quantity sheet") { sheet.state == BottomSheetBehavior.STATE_EXPANDED }
        // Picking 3 and closing the sheet applies it: 3 × 2.50 + 39.99 = 47.49 over 4 items.
        find<NumberPicker>(view, R.id.number_picker).value = 3
        find<View>(view, R.id.paystore_quantity_picker_close_button).performClick()
        // The totals and the list's diff arrive separately.
        waitFor("quantity 3") { summary().containsAll(listOf("4 items", "$47.49")) && "Qty 3" in texts(row(list, "Coffee")) }

        // Deleting Study Bible leaves the 3 Coffee: 3 items and $7.50.
        find<View>(row(list, "Study Bible"), R.id.delete_button).performClick()
        waitFor("deleted") { list.childCount == 1 && summary().containsAll(listOf("3 items", "$7.50")) }
    }

    @Test
    fun checkoutShowsCardsAndAddsOneWithItsLastDigitsAndBrand() {
        openStore()
        // The cart needs one line for its summary, and so its checkout button, to show.
        products().model.addCartItem(page<PayStoreProductsListFragment>().model.products.value!!.first())
        showTab(1)
        val cart = page<PayStoreCartListFragment>().requireView()
        waitFor("summary") { find<View>(cart, R.id.order_summary).visibility == View.VISIBLE }
        find<View>(cart, R.id.paystore_order_summary_button).performClick()
        waitFor("checkout") { panel() is PayStoreCheckoutFragment && panel()!!.view != null }
        val view = panel()!!.requireView()
        val cards = find<ViewPager2>(view, R.id.paystore_checkout_card_list)
        waitFor("cards") { cards.adapter?.itemCount == 4 }
        assertEquals("Choose the card to pay with", find<TextView>(view, R.id.paystore_checkout_detail).text.toString())

        find<View>(view, R.id.button_paystore_checkout_add_card).performClick()
        find<TextView>(view, R.id.checkout_add_card_name).text = "Ann Lee"
        // 5105105105105100 starts with 51, a Mastercard prefix; the card is expected to show only
        // its last four digits and that brand's logo.
        find<TextView>(view, R.id.checkout_add_card_number).text = "5105105105105100"
        find<TextView>(view, R.id.checkout_add_card_expdate).text = "10/29"
        find<TextView>(view, R.id.checkout_add_card_ccv).text = "123"
        find<View>(view, R.id.button_paystore_checkout_add_new_card).performClick()
        waitFor("new card") { cards.adapter?.itemCount == 5 }
        // The new card is the fifth, index 4; false skips the scroll animation.
        cards.setCurrentItem(4, false)
        // A ViewPager2's first child is its internal RecyclerView, which holds the card's view
        // holder.
        val holder = (cards.getChildAt(0) as RecyclerView)
        waitFor("card shown") { holder.findViewHolderForAdapterPosition(4) != null }
        val card = holder.findViewHolderForAdapterPosition(4)!!.itemView
        assertEquals("**** **** **** 5100", find<TextView>(card, R.id.cc_number).text.toString())
        assertEquals(R.drawable.credit_card_mastercard, shadowOf(find<ImageView>(card, R.id.cc_company).drawable).createdFromResId)

        // Checkout's own back handler returns false, so the activity's back takes the panel back
        // to the shop.
        assertFalse("nothing of its own to pop", (panel() as PayStoreCheckoutFragment).onBackPressed())
        activity.onBackPressed()
        waitFor("back to the shop") { panel() is PayStoreShopFragment }
    }

    @Test
    fun ordersHideCanceledItemsRefreshAndEmptyStateButton() {
        // A fresh email gives an account with no orders, so the empty state shows first; its
        // button goes to the Store tab.
        openStore(email = "new.shopper@grace.example")
        products()
        showTab(2)
        val view = page<PayStoreOrdersListFragment>().requireView()
        waitFor("empty state") { find<View>(view, R.id.no_order_items).visibility == View.VISIBLE }
        find<View>(view, R.id.no_order_items_button).performClick()
        waitFor("store tab") { pager().currentItem == 0 }

        // Of these two orders only the unpaid Coffee should be listed; the canceled Muffin is left
        // out.
        order("p-coffee", 2, "unpaid")
        order("p-muffin", 1, "canceled")
        showTab(2)
        val orders = page<PayStoreOrdersListFragment>().requireView()
        // A pull refresh picks up the orders posted outside the app.
        pullToRefresh(find(orders, R.id.swipe_refresh))
        val list = find<RecyclerView>(orders, R.id.pay_store_order_items_list)
        waitFor("orders") { list.childCount == 1 }
        assertTrue(texts(list.getChildAt(0)).containsAll(listOf("Coffee", "Qty 2")))
        // INVISIBLE, not GONE, once orders exist.
        assertEquals(View.INVISIBLE, find<View>(orders, R.id.no_order_items).visibility)
    }

    @Test
    fun churchPassQrDialogShowsTheImageAndOpensAgain() {
        openStore()
        val model = products().model
        // The first load ends before the order, so that its older answer cannot replace the refreshed one.
        waitFor("first orders") { model.orders.value != null }
        // An unpaid order followed by a refresh is what enables the QR button below.
        order("p-bible", 1, "unpaid")
        model.ordersRefresh()
        val qr = find<View>(shop().requireView(), R.id.qr_code)
        waitFor("qr enabled") { qr.isEnabled }
        // Twice, so a closed dialog can open again; each round takes the latest dialog and waits
        // for its bitmap.
        repeat(2) {
            qr.performClick()
            val dialog = ShadowDialog.getLatestDialog()
            waitFor("qr image") { (dialog.findViewById<ImageView>(R.id.paystore_qr_code_image).drawable as? BitmapDrawable)?.bitmap != null }
            assertTrue(dialog.isShowing)
            dialog.findViewById<View>(R.id.paystore_qr_code_close_button).performClick()
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun connectionErrorShowsAsSnackbar() {
        openStore()
        val view = products().requireView()
        TCMPayDataManager.setupEnvironment("http://127.0.0.1:9/", "org-grace")
        // The refresh hits port 9 and fails, and the error text starts with "Connection Error: ".
        pullToRefresh(find(view, R.id.swipe_refresh))
        waitFor("snackbar") { snackbarText()?.startsWith("Connection Error: ") == true }
    }

    @Test
    fun repositoryRefusesEveryCallWhenSignedOut() {
        openStore(email = null)
        val church = activity.church
        val product = PayStoreProduct("p-coffee", "Coffee", null, 250, null, null, "lobby", null, null, listOf())
        // Every call, the reads and the add alike, must return exactly this value while signed
        // out.
        val signedOut = Either.Left(ErrorResult("Authentication Error", "Not logged in"))
        runBlocking {
            listOf(
                PayStoreRepository.getCartItems(church), PayStoreRepository.getCartTotals(),
                PayStoreRepository.addCartItem(church, product), PayStoreRepository.getCreditCards(),
                PayStoreRepository.getOrderItems(church), PayStoreRepository.getProducts(church),
                PayStoreRepository.getCategories(church), PayStoreRepository.getQRCode(church),
            ).forEach { assertEquals(signedOut, it) }
        }
        // The refused add leaves the local cart empty.
        assertTrue(TCMPayDataManager.fetchLocalCart().isEmpty())
    }

    @Test
    fun repositoryTreatsAnEmptyCatalogueAsAConnectionError() {
        openStore()
        // Points the pay client at org-empty, whose products and categories are empty arrays.
        TCMPayDataManager.setupEnvironment(RetrofitServiceBuilder.TCM_PAY_ENV, "org-empty")
        // An empty catalogue reads as a connection error with an empty message.
        val empty = Either.Left(ErrorResult("Connection Error", ""))
        runBlocking {
            assertEquals(empty, PayStoreRepository.getProducts(activity.church, forceRemote = true))
            assertEquals(empty, PayStoreRepository.getCategories(activity.church))
        }
    }

    @Test
    fun repositoryCartKeepsOneLinePerProductWithCountAndTotal() {
        openStore()
        val church = activity.church
        // Destructuring follows list order, so Coffee comes first and Study Bible second.
        val (coffee, bible) = products().model.products.value!!.filter { it.name == "Coffee" || it.name == "Study Bible" }
        // Two adds of Coffee merge into one line of quantity 2.
        repeat(2) { PayStoreRepository.addCartItem(church, coffee) }
        PayStoreRepository.addCartItem(church, bible)
        val lines = (PayStoreRepository.getCartItems(church) as Either.Right).value
        assertEquals(listOf(coffee.id to 2, bible.id to 1), lines.map { it.id to it.quantity })
        // 3 items: 2 × 250 + 3999 = 4499.
        assertEquals(Either.Right(PayStoreCartTotals(3, 2 * 250 + 3999)),
            PayStoreRepository.getCartTotals())
        PayStoreRepository.updateCartItem(church, coffee, 5)
        PayStoreRepository.deleteCartItem(church, bible)
        // Coffee set to 5 and Study Bible deleted: 5 items, 5 × 250 = 1250.
        assertEquals(Either.Right(PayStoreCartTotals(5, 1250)),
            PayStoreRepository.getCartTotals())
    }
}
