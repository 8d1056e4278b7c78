/*
 * Holds card holder, number, expiration and code strings beside a nullable token; last four digits
 * and brand are optional and default to null.
 */
package com.vallenor.library.features.paystore.models

data class PayStoreCreditCard(
    val token: String?,
    val cardHolderName: String,
    val cardNumber: String,
    val cardExpiration: String,
    val cardCCV: String,
    val cardLast4: String? = null,
    val cardBrand: String? = null
) {

    companion object {
        private val TAG = PayStoreCreditCard::class.java.simpleName
        private const val DEBUG = false
    }
}
