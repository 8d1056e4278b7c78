/*
 * Immutable record of one deposit against a charge: an integer amount plus the payment method,
 * read method and card details.
 */
package com.vallenor.library.features.paystore.models

data class PayStoreOrderDeposit(
    val id: String,
    val chargeId: String,
    val amount: Int,
    val paymentMethod: String,
    val readMethod: String,
    val cardBrand: String,
    val cardLast4: String,
    val cardHolderName: String
) {
    companion object {
        private val TAG = PayStoreOrderDeposit::class.java.simpleName
        private const val DEBUG = false
    }
}
