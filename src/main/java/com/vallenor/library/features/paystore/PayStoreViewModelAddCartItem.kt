package com.vallenor.library.features.paystore

import arrow.core.Either
import com.vallenor.library.features.paystore.models.PayStoreProduct

/**
 * Run the addCartItem operation on the view model.
 *
 * @param product The product to be added to the cart.
 */
internal suspend fun PayStoreViewModel.runAddCartItem(product: PayStoreProduct) {
    when (val response = repository.addCartItem(church, product)) {
        is Either.Right -> {
            cartItems.postValue(response.value)
            cartLastUpdatedItems.postValue(product)
            // Totals are refreshed only after the new cart items have been posted.
            refreshCartTotals()
        }
        is Either.Left -> {
            // The cart stays as it was on failure
        }
    }
}
