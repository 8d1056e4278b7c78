package com.vallenor.library.features.paystore

/**
 * Reloads all products and posts them.
 */
internal suspend fun PayStoreViewModel.runProductsRefresh() {
    // Posts whatever loadProducts returns, once the suspended load completes.
    allProducts.postValue(loadProducts(true))
}
