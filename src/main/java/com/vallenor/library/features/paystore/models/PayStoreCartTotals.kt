/*
 * Immutable pair of a cart's item count and total price, both held as Int.
 */
package com.vallenor.library.features.paystore.models

data class PayStoreCartTotals(
    val itemCount : Int,
    val totalPrice : Int
) {
    companion object {
        private val TAG = PayStoreCartTotals::class.java.simpleName
        private const val DEBUG = false
    }
}
