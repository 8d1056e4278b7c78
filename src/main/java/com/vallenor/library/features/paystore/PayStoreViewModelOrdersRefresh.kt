package com.vallenor.library.features.paystore

/**
 * Reloads the order items.
 */
internal suspend fun PayStoreViewModel.runOrdersRefresh() {
    // Delegates to loadOrderItems; this function posts no status itself.
    loadOrderItems()
}
