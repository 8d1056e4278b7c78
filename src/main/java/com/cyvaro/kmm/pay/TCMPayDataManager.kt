/*
 * Keeps an in-memory cart and a catalogue cache for one organization, and reads products,
 * categories and order history from the pay service. setupEnvironment must run before any fetch.
 * It builds the HTTP client, and every fetch fails on the non-null assertion without it. It also
 * sets the organization id that path() puts into every URL. The cart methods only touch local
 * state, while fetchOrderHistory also needs an open THub session.
 */
package com.cyvaro.kmm.pay

import com.cyvaro.kmm.core.net.TCMCoreBaseClient
import com.cyvaro.kmm.thub.TCMTHubManager
import com.cyvaro.kmm.thub.UserNotAuthenticatedException
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.get
import io.ktor.client.request.parameter

/**
 * Client of the pay service for one organization. The catalogue and the order history come from
 * the service; the cart is kept here, one line per product.
 */
object TCMPayDataManager {

    private var baseUrl = ""
    private var client: HttpClient? = null
    private var organizationId = ""
    private val cart = mutableListOf<TCMPayCartItem>()
    private val itemsCache = mutableMapOf<String, List<TCMPayProduct>>()

    /**
     * Switching to another organization empties the cart and the catalogue cache.
     */
    fun setupEnvironment(env: String, organizationId: String) {
        if (organizationId != this.organizationId) {
            cart.clear()
            itemsCache.clear()
        }
        if (env != baseUrl || client == null) {
            // The derived client has expectSuccess on, so error statuses throw instead of being
            // decoded as a body.
            client = TCMCoreBaseClient(env).client.config { expectSuccess = true }
            baseUrl = env
        }
        this.organizationId = organizationId
    }

    fun fetchLocalCart(): List<TCMPayCartItem> = cart.toList()

    fun getCartTotalCost(): Int = cart.sumOf { it.product.unit_price * it.quantity }

    fun getCartItemCount(): Int = cart.sumOf { it.quantity }

    fun addToCart(product: TCMPayProduct) {
        val index = cart.indexOfFirst { it.product.id == product.id }
        // A product already in the cart gets its quantity raised by one instead of a second line,
        // which keeps one line per product id.
        if (index < 0) {
            cart.add(TCMPayCartItem(product = product, quantity = 1))
        } else {
            cart[index] = cart[index].copy(quantity = cart[index].quantity + 1)
        }
    }

    /**
     * Unknown ids are ignored. A quantity of zero is stored as given and the line stays; only
     * removeFromCart drops it.
     */
    fun updateItemQuantity(productId: String, quantity: Int) {
        val index = cart.indexOfFirst { it.product.id == productId }
        if (index >= 0) {
            cart[index] = cart[index].copy(quantity = quantity)
        }
    }

    fun removeFromCart(item: TCMPayCartItem) {
        // Matching is by product id, so the product's line goes even if its quantity differs from
        // the one in item.
        cart.removeAll { it.product.id == item.product.id }
    }

    suspend fun fetchItems(filter: String?, forceRemote: Boolean, page: Int?): List<TCMPayProduct>? {
        // The key embeds a null as text. For example, filter null and page 2 give "null/2".
        val key = "$filter/$page"
        // Without forceRemote, a cached list is returned with no request. With it, the list is
        // always refetched and the cache entry is overwritten.
        if (!forceRemote) itemsCache[key]?.let { return it }
        val items: List<TCMPayProduct> = client!!.get(path("products")) {
            // Ktor's parameter() skips null values, so a null filter or page is left out of the
            // query.
            parameter("filter", filter)
            parameter("page", page)
        }.body()
        itemsCache[key] = items
        return items
    }

    suspend fun fetchCategoryItems(): List<TCMPayCategory>? = client!!.get(path("categories")).body()

    /**
     * The customer is the user of the open THub session.
     */
    suspend fun fetchOrderHistory(): List<TCMPayOrderedItem> {
        // Fails when me() returns no user. me() itself throws UserNotAuthenticatedException when
        // no THub session is open.
        val userId = TCMTHubManager.me().data?.id ?: throw UserNotAuthenticatedException("No THub user")
        return client!!.get(path("customers/$userId/orders")) {
            // The bearer header is added only if the session currently holds a token.
            TCMTHubManager.getLatestBearerToken()?.let { bearerAuth(it) }
        }.body()
    }

    /**
     * Paths are relative to the client's base URL and scoped to the current organization, e.g.
     * organizations/42/products.
     */
    private fun path(path: String) = "organizations/$organizationId/$path"
}
