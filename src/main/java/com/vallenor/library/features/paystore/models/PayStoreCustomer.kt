/*
 * Customer record with first and last name and email, plus three string ids: its own, a people id
 * and a user id.
 */
package com.vallenor.library.features.paystore.models

data class PayStoreCustomer(
    val id: String,
    val firstName: String,
    val lastName: String,
    val email: String,
    val peopleId: String,
    val userId: String
) {
    companion object {
        private val TAG = PayStoreCustomer::class.java.simpleName
        private const val DEBUG = false
    }
}
