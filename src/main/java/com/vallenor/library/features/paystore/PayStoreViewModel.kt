/*
 * Holds the pay store state for one church: products, categories, cart items and totals, orders,
 * saved cards and a QR code, all fetched through PayStoreRepository, whose calls return an Either
 * with an ErrorResult on the Left and data on the Right. The list and totals LiveData are built
 * with liveData blocks that start loading when first observed, then cast to MutableLiveData so the
 * refresh and cart methods can post fresh values into the same objects. Products reach the UI
 * through a MediatorLiveData that re-filters the full list whenever it, the name filter or the
 * category filter changes. Every Left goes through postError, which marks networkStatus FAILED and
 * emits a one-time error event. Cart edits run on Dispatchers.IO and, after a successful change,
 * refetch the cart items and then the totals.
 */
package com.vallenor.library.features.paystore

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import arrow.core.Either.Left
import arrow.core.Either.Right
import com.vallenor.library.area.PayStoreArea
import com.vallenor.library.features.paystore.models.PayStoreCartItem
import com.vallenor.library.features.paystore.models.PayStoreCartTotals
import com.vallenor.library.features.paystore.models.PayStoreCategory
import com.vallenor.library.features.paystore.models.PayStoreCreditCard
import com.vallenor.library.features.paystore.models.PayStoreOrderItem
import com.vallenor.library.features.paystore.models.PayStoreProduct
import com.vallenor.library.model.Church
import com.vallenor.library.repository.ErrorResult
import com.vallenor.library.util.NetworkState.Status
import com.vallenor.library.viewmodel.SingleLiveEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Repository calls that need a church use area.church, not the constructor's church directly.
 */
class PayStoreViewModel(application: Application, val church: Church) : AndroidViewModel(application) {
//region private
    companion object {
        private const val DEBUG = false
        @Suppress("unused") private val TAG = PayStoreViewModel::class.java.simpleName
    }

    /**
     * General status: the cart and category loads set RUNNING and SUCCESS here, and postError sets
     * FAILED for a failure in any section.
     */
    val networkStatus = MutableLiveData<Status>()
    /**
     * Per-section statuses, each written only by its own load and refresh methods; their failures
     * also reach networkStatus through postError.
     */
    val networkStatusProducts = MutableLiveData<Status>()
    val networkStatusOrders = MutableLiveData<Status>()
    val networkStatusCreditCards = MutableLiveData<Status>()
    val networkStatusQRCode = MutableLiveData<Status>()
    /**
     * One-time event carrying the latest ErrorResult, posted only by postError.
     */
    val error = SingleLiveEvent<ErrorResult>()

    /**
     * Construction throws unless the church's area for PayStoreArea.AREA_TYPE is a PayStoreArea,
     * because this is a non-nullable cast.
     */
    internal val area = church.getAreaByType(PayStoreArea.AREA_TYPE) as PayStoreArea
    /**
     * Refers to the PayStoreRepository object itself, so every instance of this view model uses
     * the same repository.
     */
    internal val repository = PayStoreRepository

    /**
     * Selected tab index, starting at 0; nothing in this class changes it.
     */
    val payStoreTab = MutableLiveData<Int>(0)
    /**
     * Empty until loadQRCode posts a successful result; a failed load keeps the previous value.
     */
    val qrCode = MutableLiveData<String>("")
    val showCheckout = SingleLiveEvent<Boolean>() // DEBT: Investigate this. How this is useful? // onResume of view or between components

    /**
     * Posts only when the count differs from the current value, so observers are not woken for an
     * unchanged count; postValue defers delivery, so quick successive calls can collapse into one.
     */
    private fun updateCount(newCount: Int) {
        if (productsCount.value != newCount) {
            productsCount.postValue(newCount)
        }
    }
    /**
     * Count of products that passed the filters; -1 means no filtered list has been counted yet,
     * because filterProductList returns before counting when the full list is null.
     */
    val productsCount = MutableLiveData(-1)

    /**
     * Applies the name filter first, then the category filter; a null filter skips its step. Name
     * matching is a case-insensitive substring test, so "bi" keeps "Bible" and an empty string
     * keeps everything. With a category set, every product's categories must be non-null because
     * of the !!, and a product stays if any entry equals the category exactly.
     */
    private fun filterProductList(productsList: List<PayStoreProduct>?, filterString: String?, filterCategory: String?): List<PayStoreProduct> {
        // Nothing loaded yet: the result is empty and productsCount is left untouched.
        if (productsList == null) {
            return emptyList()
        }
        val filterByName = filterString?.let { filter ->
            productsList
                .filter{ it.name.contains(filter, true) }
        } ?: productsList
        val filtered = filterCategory?.let { category ->
            filterByName.filter { it.categories!!.any() { it == category } }
        } ?: filterByName
        // This is here because sometimes the list of products needs an update in the count
        updateCount(filtered.size)
        return filtered
    }

    /**
     * Decides whether the mediator publishes. Lists that are == (both null included) count as the
     * same and different sizes as changed. Otherwise items are compared by position, and a pair
     * that is not == but shares an id still counts as unchanged; a product with id 7 whose price
     * went from 5 to 6 at the same index therefore triggers no update.
     */
    private fun equalsLists(aList: List<PayStoreProduct>?, bList: List<PayStoreProduct>?) : Boolean {
        if (aList == bList) return true
        if (aList == null || bList == null) return false;
        if (aList.size != bList.size) return false;
        for (i in 0..aList.size-1) {
            if (aList[i] == bList[i]) continue
            if (aList[i].id != bList[i].id) return false
        }
        return true
    }
//endregion

//region "federated" products
    val productsFilter = MutableLiveData<String>("")
    val productCategoryFilter = MutableLiveData<String?>(null)
    /**
     * Full unfiltered catalogue; loadProducts runs once the LiveData gets an active observer, and
     * the cast lets productsRefresh post a remotely reloaded list into it.
     */
    internal val allProducts = liveData {
        emit(loadProducts())
    } as MutableLiveData<List<PayStoreProduct>>

    /**
     * Each source callback reruns filterProductList with the new value from that source and the
     * current values of the other two. It then assigns only when equalsLists reports a change;
     * assigning with value works because MediatorLiveData runs source callbacks on the main
     * thread.
     */
    val products = MediatorLiveData<List<PayStoreProduct>>().apply {
        addSource(allProducts) {
            val result = filterProductList(it, productsFilter.value, productCategoryFilter.value)
            if (!equalsLists(this.value, result)) {
                this.value = result
            }
        }
        addSource(productsFilter) {
            val result = filterProductList(allProducts.value, it.lowercase(), productCategoryFilter.value)
            if (!equalsLists(this.value, result)) {
                this.value = result
            }
        }
        addSource(productCategoryFilter) {
            val result = filterProductList(allProducts.value, productsFilter.value, it)
            if (!equalsLists(this.value, result)) {
                this.value = result
            }
        }
    }
//endregion

//region web data
    val categories = liveData {
        emit(loadCategories())
    } as MutableLiveData<List<PayStoreCategory>>

    /**
     * One-time event with the product just added, posted only by addCartItem.
     */
    val cartLastUpdatedItems = SingleLiveEvent<PayStoreProduct>()
    /**
     * Replaced by the refetch that follows each successful add, update or delete.
     */
    val cartItems = liveData {
        emit(loadCartItems())
    } as MutableLiveData<List<PayStoreCartItem>>
    /**
     * After the first load, only refreshCartTotals replaces this value.
     */
    val cartTotals = liveData {
        emit(loadCartTotals())
    } as MutableLiveData<PayStoreCartTotals>
    /**
     * ordersRefresh posts new lists into this same object.
     */
    val orders = liveData {
        emit(loadOrderItems())
    } as MutableLiveData<List<PayStoreOrderItem>>
    /**
     * addCard and creditCardsRefresh post new lists into this same object.
     */
    val creditCards = liveData {
        emit(loadCreditCards())
    } as MutableLiveData<List<PayStoreCreditCard>>
//endregion

//region cart handling
    private fun loadCartItems(): List<PayStoreCartItem> {
        // On a Left the cart appears empty and networkStatus ends at FAILED, through postError,
        // instead of SUCCESS.
        networkStatus.postValue(Status.RUNNING)

        repository.getCartItems(area.church).let {
            return when(it) {
                is Left -> {
                    postError(it.value)
                    emptyList()
                }
                is Right -> {
                    networkStatus.postValue(Status.SUCCESS)
                    it.value
                }
            }
        }
    }

    /**
     * Falls back to PayStoreCartTotals(0, 0), so observers receive a totals object even on
     * failure.
     */
    private fun loadCartTotals(): PayStoreCartTotals {

        networkStatus.postValue(Status.RUNNING)

        return when(val totals = repository.getCartTotals()) {
            is Left -> {
                postError(totals.value)
                PayStoreCartTotals(0, 0)
            }
            is Right -> {
                networkStatus.postValue(Status.SUCCESS)
                totals.value
            }
        }
    }

    /**
     * Several loads write networkStatus, so its value reflects whichever of them posted last.
     */
    private suspend fun loadCategories(): List<PayStoreCategory> {
        networkStatus.postValue(Status.RUNNING)

        repository.getCategories(area.church).let {
            return when(it) {
                is Left -> {
                    postError(it.value)
                    emptyList()
                }
                is Right -> {
                    networkStatus.postValue(Status.SUCCESS)
                    it.value
                }
            }
        }
    }

    /**
     * On a Left both the card status and, through postError, networkStatus become FAILED, and an
     * empty list is returned.
     */
    internal fun loadCreditCards(): List<PayStoreCreditCard> {
        networkStatusCreditCards.postValue(Status.RUNNING)

        repository.getCreditCards().let {
            return when(it) {
                is Left -> {
                    networkStatusCreditCards.postValue(Status.FAILED) //should we use networkStatus ?
                    postError(it.value)
                    emptyList()
                }
                is Right -> {
                    networkStatusCreditCards.postValue(Status.SUCCESS)
                    it.value
                }
            }
        }
    }

    /**
     * Same pattern as loadCreditCards, using networkStatusOrders; a failure yields an empty list.
     */
    internal suspend fun loadOrderItems(): List<PayStoreOrderItem> {
        networkStatusOrders.postValue(Status.RUNNING)

        repository.getOrderItems(area.church).let {
            return when(it) {
                is Left -> {
                    networkStatusOrders.postValue(Status.FAILED)
                    postError(it.value)
                    listOf()
                }
                is Right -> {
                    networkStatusOrders.postValue(Status.SUCCESS)
                    it.value
                }
            }
        }
    }
    /**
     * The initial load uses the default false; productsRefresh asks the repository for a remote
     * fetch with true.
     */
    internal suspend fun loadProducts(forceRemote: Boolean = false): List<PayStoreProduct> {
        networkStatusProducts.postValue(Status.RUNNING)

        repository.getProducts(area.church, forceRemote).let {
            return when(it) {
                is Left -> {
                    networkStatusProducts.postValue(Status.FAILED)
                    postError(it.value)
                    listOf()
                }
                is Right -> {
                    networkStatusProducts.postValue(Status.SUCCESS)
                    it.value
                }
            }
        }
    }

    /**
     * Sets networkStatus to FAILED whichever section failed, then posts the ErrorResult as a
     * one-time event.
     */
    private fun postError(errorValue: ErrorResult) {
        networkStatus.postValue(Status.FAILED)
        error.postValue(errorValue)
    }

    // DEBT optimize this, we can store the quanities in the ui
    fun refreshCartTotals() { // TODO: Change this (weird behavior)
        // Runs the repository call on the calling thread and posts no RUNNING state; the cart
        // methods call it from their IO block. A failure replaces the totals with zeros.
        when(val totals = repository.getCartTotals()) {
            is Left -> {
                postError(totals.value)
                cartTotals.postValue(PayStoreCartTotals(0, 0))
            }
            is Right -> {
                cartTotals.postValue(totals.value)
            }
        }
        // TODO: Also notify with products to update so their quantities can be refreshed and live data observers are instructed
    }

    /**
     * Sets the product's quantity, then on success refetches the whole cart and the totals; a
     * failure at either step goes to postError and leaves cartItems as it was.
     */
    fun updateCartItem(product: PayStoreProduct, quantity: Int) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                repository.updateCartItem(area.church, product, quantity).let {
                    when (it) {
                        is Left -> {
                            postError(it.value)
                        }
                        is Right -> {
                            repository.getCartItems(area.church).let { response ->
                                when (response) {
                                    is Right -> {
                                        cartItems.postValue(response.value)
                                        refreshCartTotals()
                                    }
                                    is Left -> {
                                        postError(response.value)
                                    }
                                }
                            }
                            // TODO: Also notify with products to update so their quantities can be refreshed and live data observers are instructed
                        }
                    }
                }
            }
        }
    }

    /**
     * Same flow as updateCartItem, with an extra event for the added product.
     */
    fun addCartItem(product: PayStoreProduct) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                repository.addCartItem(area.church, product).let {
                    when (it) {
                        is Left -> {
                            postError(it.value)
                        }
                        is Right -> {
                            // Posted before the refetch, so it fires even if reloading the cart
                            // fails.
                            cartLastUpdatedItems.postValue(product)
                            repository.getCartItems(area.church).let { response ->
                                when (response) {
                                    is Right -> {
                                        cartItems.postValue(response.value)
                                        refreshCartTotals()
                                    }
                                    is Left -> {
                                        postError(response.value)
                                    }
                                }
                            }
                            // TODO: Also notify with products to update so their quantities can be refreshed and live data observers are instructed
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the product, then refetches the cart and totals as updateCartItem does.
     */
    fun deleteCartItem(product: PayStoreProduct) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                repository.deleteCartItem(area.church, product).let {
                    when (it) {
                        is Left -> {
                            postError(it.value)
                        }
                        is Right -> {
                            repository.getCartItems(area.church).let { response ->
                                when (response) {
                                    is Right -> {
                                        cartItems.postValue(response.value)
                                        refreshCartTotals()
                                    }
                                    is Left -> {
                                        postError(response.value)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only posts the event; opening the panel is left to whatever observes showCheckout.
     */
    fun showCheckoutPanel() {
        showCheckout.postValue(true)
    }

    /**
     * Saves the card, then reloads the card list. The card status becomes SUCCESS as soon as the
     * reload returns and is replaced by FAILED if the reload is a Left.
     */
    fun addCard(card: PayStoreCreditCard) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                repository.addCreditCard(card).let {
                    when (it) {
                        is Left -> {
                            networkStatusCreditCards.postValue(Status.FAILED) //should we use networkStatus ?
                            postError(it.value)
                        }
                        is Right -> {
                            repository.getCreditCards().let { response ->
                                networkStatusCreditCards.postValue(Status.SUCCESS)
                                when (response) {
                                    is Right -> {
                                        creditCards.postValue(response.value)
                                    }
                                    is Left -> {
                                        networkStatusCreditCards.postValue(Status.FAILED)
                                        postError(response.value)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads the cards with no RUNNING state; the status is set to SUCCESS when the call returns,
     * then to FAILED on a Left.
     */
    fun creditCardsRefresh() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                repository.getCreditCards().let { response ->
                    networkStatusCreditCards.postValue(Status.SUCCESS)
                    when (response) {
                        is Right -> {
                            creditCards.postValue(response.value)
                        }
                        is Left -> {
                            networkStatusCreditCards.postValue(Status.FAILED)
                            postError(response.value)
                        }
                    }
                }
            }
        }
    }

    /**
     * Same sequence as creditCardsRefresh, applied to orders and networkStatusOrders.
     */
    fun ordersRefresh() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                repository.getOrderItems(area.church).let { response ->
                    networkStatusOrders.postValue(Status.SUCCESS)
                    when (response) {
                        is Right -> {
                            orders.postValue(response.value)
                        }
                        is Left -> {
                            networkStatusOrders.postValue(Status.FAILED)
                            postError(response.value)
                        }
                    }
                }
            }
        }
    }

    /**
     * Fetches the QR code string for area.church with no RUNNING state; SUCCESS is posted when the
     * call returns and is replaced by FAILED on a Left.
     */
    fun loadQRCode() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                repository.getQRCode(area.church).let { response ->
                    networkStatusQRCode.postValue(Status.SUCCESS)
                    when (response) {
                        is Right -> {
                            qrCode.postValue(response.value)
                        }
                        is Left -> {
                            networkStatusQRCode.postValue(Status.FAILED)
                            postError(response.value)
                        }
                    }
                }
            }
        }
    }

    /**
     * Forces a remote fetch. Posting into allProducts triggers the products mediator, which
     * re-applies the current filters and updates productsCount.
     */
    fun productsRefresh() {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                repository.getProducts(area.church, forceRemote = true).let { response ->
                    networkStatusProducts.postValue(Status.SUCCESS)
                    when (response) {
                        is Right -> {
                            allProducts.postValue(response.value)
                        }
                        is Left -> {
                            networkStatusProducts.postValue(Status.FAILED)
                            postError(response.value)
                        }
                    }
                }
            }
        }
    }
//endregion

}
