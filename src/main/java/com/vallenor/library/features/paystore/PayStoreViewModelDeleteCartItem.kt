package com.vallenor.library.features.paystore

import arrow.core.Either
import com.vallenor.library.features.paystore.models.PayStoreProduct

/**
 * Run the deleteCartItem operation on the view model.
 *
 * @param product The product to be deleted from the cart.
 */
internal suspend fun PayStoreViewModel.runDeleteCartItem(product: PayStoreProduct) {
    when (val response = repository.deleteCartItem(church, product)) {
        is Either.Right -> {
            cartItems.postValue(response.value)
            // This is cleared to null on delete, whereas add and update post the affected product.
            cartLastUpdatedItems.postValue(null)
            // Totals refresh only on success; a failed delete leaves items and totals unchanged.
            refreshCartTotals()
        }
        is Either.Left -> {
            // The cart stays as it was on failure
        }
    }
}
