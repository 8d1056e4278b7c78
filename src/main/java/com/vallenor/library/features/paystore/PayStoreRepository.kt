/*
 * Gates every pay store operation on a logged-in THubManager user and wraps each result in an
 * Either, with an ErrorResult on the left for "Authentication Error" or "Connection Error". Cart,
 * product, category and order calls go to TCMPayDataManager, and the private build functions
 * convert its DTOs to the app's PayStore models; the QR call goes to TCMTHubManager. Cart
 * mutations call the data manager first and then re-read the local cart, so each returns the whole
 * cart as it stands after the change. Credit cards never reach the data manager: they live in an
 * in-memory list held by this singleton object, so additions last only as long as the process and
 * every caller sees them. The suspend functions turn exceptions into a Left but let coroutine
 * cancellation through.
 */
package com.vallenor.library.features.paystore

import android.util.Log
import arrow.core.Either
import com.vallenor.library.LibApplication
import com.vallenor.library.features.paystore.models.PayStoreCartItem
import com.vallenor.library.features.paystore.models.PayStoreCartTotals
import com.vallenor.library.features.paystore.models.PayStoreCategory
import com.vallenor.library.features.paystore.models.PayStoreCreditCard
import com.vallenor.library.features.paystore.models.PayStoreOrderItem
import com.vallenor.library.features.paystore.models.PayStoreProduct
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.Church
import com.vallenor.library.repository.ErrorResult
import com.cyvaro.kmm.pay.TCMPayCartItem
import com.cyvaro.kmm.pay.TCMPayCategory
import com.cyvaro.kmm.pay.TCMPayDataManager
import com.cyvaro.kmm.pay.TCMPayOrderedItem
import com.cyvaro.kmm.pay.TCMPayProduct
import com.cyvaro.kmm.thub.TCMTHubManager
import kotlin.coroutines.cancellation.CancellationException

/**
 * Repository to manage access to the pay store service.
 */
object PayStoreRepository {

    /**
     * Log tag, read only by the debug log in getQRCode.
     */
    private val TAG = PayStoreRepository::class.java.simpleName

    private val app = LibApplication.getInstance()
    /**
     * Compile-time switch for the getQRCode debug log; while it is false that log line is skipped.
     */
    private const val DEBUG = false

    /**
     * Reads the cart through fetchLocalCart and converts each entry with
     * buildPayStoreCartItemList. There is no try here, so an exception from the data manager or
     * from buildPayStoreProduct reaches the caller instead of becoming a Left.
     */
    fun getCartItems(church: Church): Either<ErrorResult, List<PayStoreCartItem>> {
        // The login check runs on each call, so a user who logs out between two calls gets the
        // Authentication Error Left on the second one.
        return if (THubManager.user != null) {
            val dtoList = TCMPayDataManager.fetchLocalCart()
            Either.Right(value = buildPayStoreCartItemList(dtoList))
        } else {
            Either.Left(
                value = ErrorResult(
                    userMessage = "Authentication Error",
                    errorMessage = "Not logged in"
                )
            )
        }
    }

    /**
     * Combines two separate data-manager reads, the item count and the total cost, into one
     * PayStoreCartTotals.
     */
    fun getCartTotals(): Either<ErrorResult, PayStoreCartTotals> {
        return if (THubManager.user != null) {
            val cartTotal = TCMPayDataManager.getCartTotalCost()
            val itemCount = TCMPayDataManager.getCartItemCount()
            Either.Right(value = PayStoreCartTotals(itemCount = itemCount, totalPrice = cartTotal))
        } else {
            Either.Left(value = ErrorResult(userMessage = "Authentication Error", errorMessage = "Not logged in"))
        }
    }

    /**
     * Same login gate as getCartTotals, but it reads only the count and not the total cost.
     */
    fun getCartTotalItemCount(): Either<ErrorResult, Int> {
        return if (THubManager.user != null) {
            val itemCount = TCMPayDataManager.getCartItemCount()
            Either.Right(value = itemCount)
        } else {
            Either.Left(value = ErrorResult(userMessage = "Authentication Error", errorMessage = "Not logged in"))
        }
    }

    /**
     * Same login gate as getCartTotals, but it reads only the total cost and not the count.
     */
    fun getCartTotalCost(): Either<ErrorResult, Int> {
        return if (THubManager.user != null) {
            val cartTotal = TCMPayDataManager.getCartTotalCost()
            Either.Right(value = cartTotal)
        } else {
            Either.Left(value = ErrorResult(userMessage = "Authentication Error", errorMessage = "Not logged in"))
        }
    }

    /**
     * The product is converted back into a TCMPayProduct before it is added, and
     * buildTCMPayProduct sends an empty categories list. The returned list is re-read after the
     * add, so it shows whatever the data manager did with a product that was already in the cart.
     */
    fun addCartItem(church: Church, product: PayStoreProduct): Either<ErrorResult, List<PayStoreCartItem>> {
        return if (THubManager.user != null) {
            val item = buildTCMPayProduct(product)
            TCMPayDataManager.addToCart(item)
            val dtoList = TCMPayDataManager.fetchLocalCart()
            Either.Right(value = buildPayStoreCartItemList(dtoList))
        } else {
            Either.Left(value = ErrorResult(userMessage = "Authentication Error", errorMessage = "Not logged in"))
        }
    }

    fun updateCartItem(
        church: Church,
        product: PayStoreProduct,
        quantity: Int
    ): Either<ErrorResult, List<PayStoreCartItem>> {
        return if (THubManager.user != null) {
            // Only product.id and the new quantity are passed, so the other product fields are not
            // sent. The quantity is passed as given, with no range check here, so the effect of 0
            // or a negative value depends on updateItemQuantity.
            TCMPayDataManager.updateItemQuantity(productId = product.id, quantity = quantity)
            val dtoList = TCMPayDataManager.fetchLocalCart()
            Either.Right(value = buildPayStoreCartItemList(dtoList))
        } else {
            Either.Left(value = ErrorResult(userMessage = "Authentication Error", errorMessage = "Not logged in"))
        }
    }

    fun deleteCartItem(church: Church, product: PayStoreProduct): Either<ErrorResult, List<PayStoreCartItem>> {
        return if (THubManager.user != null) {
            // Wraps the product in a PayStoreCartItem with quantity 0 only so that it can go
            // through buildTCMCartItem. removeFromCart therefore receives a TCMPayCartItem whose
            // quantity is 0 and whose categories are empty.
            val cartItem = PayStoreCartItem(
                id = product.id,
                product = product,
                quantity = 0
            )
            TCMPayDataManager.removeFromCart(buildTCMCartItem(cartItem))
            val dtoList = TCMPayDataManager.fetchLocalCart()
            Either.Right(value = buildPayStoreCartItemList(dtoList))
        } else {
            Either.Left(value = ErrorResult(userMessage = "Authentication Error", errorMessage = "Not logged in"))
        }
    }

    fun getCreditCards(): Either<ErrorResult, List<PayStoreCreditCard>> {
        return if (THubManager.user != null) {
            try {
                // toList hands back a copy, so a caller cannot change cardsList through the
                // returned list. Later addCreditCard calls do not show up in a list that was
                // already returned.
                Either.Right(value = cardsList.toList())
            } catch (ex: Exception) {
                ex.printStackTrace()
                Either.Left(
                    value = ErrorResult(
                        "Connection Error",
                        errorMessage = ex.localizedMessage
                    )
                )
            }
        } else {
            Either.Left(value = ErrorResult(userMessage = "Authentication Error", errorMessage = "Not logged in"))
        }
    }

    fun addCreditCard(
        card: PayStoreCreditCard
    ): Either<ErrorResult, List<PayStoreCreditCard>> {
        return if (THubManager.user != null) {
            try {
                // Appends without checking for a card with the same id or number, so adding the
                // same card twice leaves two entries. Example: starting from the four initial
                // cards, one add returns a five-card list.
                cardsList.add(card)
                Either.Right(value = cardsList.toList())
            } catch (ex: Exception) {
                ex.printStackTrace()
                Either.Left(
                    value = ErrorResult(
                        "Connection Error",
                        errorMessage = ex.localizedMessage
                    )
                )
            }
        } else {
            Either.Left(value = ErrorResult(userMessage = "Authentication Error", errorMessage = "Not logged in"))
        }
    }

    suspend fun getOrderItems(church: Church): Either<ErrorResult, List<PayStoreOrderItem>> {
        return if (THubManager.user != null) {
            try {
                // The order history is fetched and then filtered by buildPayStoreOrderItemList, so
                // canceled orders never reach the caller.
                val items = TCMPayDataManager.fetchOrderHistory()
                Either.Right(buildPayStoreOrderItemList(items))
            } catch (ex: Exception) {
                // A cancelled caller is no connection error.
                if (ex is CancellationException) throw ex
                ex.printStackTrace()
                Either.Left(
                    value = ErrorResult(
                        userMessage = "Connection Error",
                        errorMessage = ex.localizedMessage
                    )
                )
            }
        } else {
            Either.Left(value = ErrorResult(userMessage = "Authentication Error", errorMessage = "Not logged in"))
        }
    }

    suspend fun getProducts(church: Church, forceRemote: Boolean = false): Either<ErrorResult, List<PayStoreProduct>> {
        return if (THubManager.user != null) {
            try {
                // forceRemote is passed straight through, and no filter or page is sent, so every
                // item the data manager returns for this call is converted.
                val list = TCMPayDataManager.fetchItems(filter = null, forceRemote = forceRemote, page = null)
                // A null list makes !! throw, and the catch below turns that into a Connection
                // Error. An empty list also becomes a Connection Error, with an empty
                // errorMessage, so a caller cannot tell an empty catalog from a failed fetch by
                // the result alone.
                if (list!!.isNotEmpty()) {
                    val payStoreList= buildPayStoreProductList(list)
                    Either.Right(payStoreList)
                } else {
                    Either.Left(value = ErrorResult("Connection Error", errorMessage = ""))
                }

            } catch (ex: Exception) {
                // Rethrown before printing, so cancelling the coroutine is neither printed nor
                // reported as a Left.
                if (ex is CancellationException) throw ex
                ex.printStackTrace()
                Either.Left(
                    value = ErrorResult(
                        userMessage = "Connection Error",
                        errorMessage = ex.localizedMessage
                    )
                )
            }
        } else {
            Either.Left(value = ErrorResult(userMessage = "Authentication Error", errorMessage = "Not logged in"))
        }
    }

    suspend fun getCategories(church: Church): Either<ErrorResult, List<PayStoreCategory>> {
        return if (THubManager.user != null) {
            try {
                val list = TCMPayDataManager.fetchCategoryItems()
                if (list!!.isNotEmpty()) {
                    // Copies each category field by field; the order value is copied as it is, and
                    // the list is not sorted here.
                    val payStoreList= list.map { category: TCMPayCategory ->
                        PayStoreCategory(
                            id = category.id,
                            name = category.name,
                            image = category.image,
                            order = category.order
                        )
                    }
                    Either.Right(payStoreList)
                } else {
                    Either.Left(value = ErrorResult("Connection Error", errorMessage = ""))
                }
            } catch (ex: Exception) {
                if (ex is CancellationException) throw ex
                ex.printStackTrace()
                Either.Left(
                    value = ErrorResult(
                        userMessage = "Connection Error",
                        errorMessage = ex.localizedMessage
                    )
                )
            }
        } else {
            Either.Left(value = ErrorResult(userMessage = "Authentication Error", errorMessage = "Not logged in"))
        }
    }

    suspend fun getQRCode(church: Church): Either<ErrorResult, String> {

        return if (THubManager.user != null) {
            try {
                // The string from getChurchPassQRImage goes unchanged into the Right. A null or
                // empty result is handled like the null or empty product list in getProducts.
                val results = TCMTHubManager.getChurchPassQRImage()
                // Runs only when DEBUG is true, and logs under TAG with a _DEBUG suffix.
                if (DEBUG) Log.d("${TAG}_DEBUG", "getQRCode() Results: $results")
                if (results!!.isNotEmpty()) {
                    Either.Right(value = results)
                } else {
                    Either.Left(value = ErrorResult("Connection Error", errorMessage = ""))
                }
            } catch (ex: Exception) {
                if (ex is CancellationException) throw ex
                ex.printStackTrace()
                Either.Left(
                    value = ErrorResult(
                        userMessage = "Connection Error",
                        errorMessage = ex.localizedMessage
                    )
                )
            }
        } else {
            Either.Left(value = ErrorResult(userMessage = "Authentication Error", errorMessage = "Not logged in"))
        }
    }

    /**
     * The cart item's id is taken from the product's id, so two cart entries for the same product
     * share an id.
     */
    private fun buildPayStoreCartItem(dtoItem: TCMPayCartItem): PayStoreCartItem {
        val product = buildPayStoreProduct(product = dtoItem.product)
        return PayStoreCartItem(
            id = dtoItem.product.id,
            product = product,
            quantity = dtoItem.quantity
        )
    }

    /**
     * Keeps the data manager's order and returns a read-only copy built with toList.
     */
    private fun buildPayStoreCartItemList(list: List<TCMPayCartItem>): List<PayStoreCartItem> {
        val payStoreList = mutableListOf<PayStoreCartItem>()
        list.forEach { item ->
            val payStoreItem = buildPayStoreCartItem(dtoItem = item)
            payStoreList.add(payStoreItem)
        }
        return payStoreList.toList()
    }

    private fun buildPayStoreOrderItem(dtoItem: TCMPayOrderedItem): PayStoreOrderItem {
        return PayStoreOrderItem(
            id = dtoItem.item.id,
            name = dtoItem.item.name,
            image = dtoItem.item.image,
            quantity = dtoItem.quantity,
            status = dtoItem.status
        )
    }

    private fun buildPayStoreOrderItemList(list: List<TCMPayOrderedItem>): List<PayStoreOrderItem> {
        val payStoreList = mutableListOf<PayStoreOrderItem>()
        list.forEach { item ->
            if (item.status != "canceled") {
                val payStoreItem = buildPayStoreOrderItem(dtoItem = item)
                payStoreList.add(payStoreItem)
            }
        }
        return payStoreList.toList()
    }


    private fun buildPayStoreProduct(product: TCMPayProduct): PayStoreProduct {
        val categories = mutableListOf<String>()
        // Flattens the categories to their ids. A null categories list makes !! throw; inside
        // getProducts that becomes a Connection Error, but from the cart functions it reaches the
        // caller.
        product.categories!!.forEach { category ->
            categories.add(category.id)
        }
        return PayStoreProduct(
            id = product.id,
            name = product.name,
            description = product.description,
            price = product.unit_price,
            unitOfMeasurement = product.unit_of_measurement,
            image = product.image,
            locationId = product.location_id,
            taxPercent = product.tax_percent,
            taxIncluded = product.tax_included,
            categories = categories
        )
    }

    /**
     * One product with null categories fails the whole list, because the products are converted in
     * turn with no catch for a single item.
     */
    private fun buildPayStoreProductList(list: List<TCMPayProduct>): List<PayStoreProduct> {
        val payStoreList = mutableListOf<PayStoreProduct>()
        list.forEach { item ->
            val payStoreItem = buildPayStoreProduct(product = item)
            payStoreList.add(payStoreItem)
        }
        return payStoreList.toList()
    }

    /**
     * Keeps the quantity, but through buildTCMPayProduct the product loses its categories.
     */
    private fun buildTCMCartItem(cartItem: PayStoreCartItem): TCMPayCartItem {
        return TCMPayCartItem(
            product = buildTCMPayProduct(product = cartItem.product),
            quantity = cartItem.quantity
        )
    }

    /**
     * Maps the camelCase fields to the DTO's snake_case ones and always sends an empty categories
     * list. Example: a product with categories a and b, converted here and then back through
     * buildPayStoreProduct, comes back with no categories.
     */
    private fun buildTCMPayProduct(product: PayStoreProduct): TCMPayProduct {
        return TCMPayProduct(
            id = product.id,
            name = product.name,
            description = product.description,
            unit_price = product.price,
            unit_of_measurement = product.unitOfMeasurement,
            image = product.image,
            location_id = product.locationId,
            tax_percent = product.taxPercent,
            tax_included = product.taxIncluded,
            categories = listOf()
        )
    }


    /*** !--- Local based functions ---! ***/

    private val cardsList: MutableList<PayStoreCreditCard> = mutableListOf(
        PayStoreCreditCard(
            "f0f54fa7-df9b-4f11-b2a6-be40bd4adc3d",
            cardHolderName = "James Dean",
            cardNumber = "4242424242424242",
            cardExpiration = "12/23",
            cardCCV = "222",
            cardLast4 = "4242",
            cardBrand = "Visa"
        ),
        PayStoreCreditCard(
            "9fae57aa-3736-465c-8836-dfc6ddcb390f",
            cardHolderName = "James Dean",
            cardNumber = "5555555555554444",
            cardExpiration = "01/24",
            cardCCV = "333",
            cardLast4 = "4444",
            cardBrand = "Mastercard"
        ),
        PayStoreCreditCard(
            "923db675-e1d9-4a8c-90cc-b1a8e6cd4d05",
            cardHolderName = "James Dean",
            cardNumber = "6011111111111117",
            cardExpiration = "2/25",
            cardCCV = "888",
            cardLast4 = "1117",
            cardBrand = "Discover"
        ),
        PayStoreCreditCard(
            "8debc30e-5369-44f1-9957-dbc9d774a806",
            cardHolderName = "James Dean",
            cardNumber = "378282246310005",
            cardExpiration = "09/25",
            cardCCV = "777",
            cardLast4 = "0005",
            cardBrand = "American Express"
        )
    )
}
