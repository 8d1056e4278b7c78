package com.vallenor.library.features.paystore

import arrow.core.Either
import com.vallenor.library.features.paystore.models.PayStoreProduct

/**
 * Run the updateCartItem operation on the view model.
 *
 * @param product The product to be updated in the cart.
 * @param amount The amount of the product to be updated.
 */
internal suspend fun PayStoreViewModel.runUpdateCartItem(product: PayStoreProduct, amount: Int) {
    // The amount reaches the repository unchecked; zero or negative values are not filtered here.
    when (val response = repository.updateCartItem(church, product, amount)) {
        is Either.Right -> {
            cartItems.postValue(response.value)
            // The product, not the amount, is recorded as the last updated item.
            cartLastUpdatedItems.postValue(product)
            refreshCartTotals()
        }
        is Either.Left -> {
            // The cart stays as it was on failure
        }
    }
}
