package com.vallenor.library.features.paystore

/**
 * Reloads the credit cards.
 */
internal suspend fun PayStoreViewModel.runCreditCardsRefresh() {
    // Delegates to loadCreditCards; this function posts no status itself.
    loadCreditCards()
}
