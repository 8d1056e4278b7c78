/*
 * Describes a store category: id, display name, image string and an integer order value.
 */
package com.vallenor.library.features.paystore.models

data class PayStoreCategory(
    val id: String,
    val name: String,
    val image: String,
    val order: Int
) {
    companion object {
        private val TAG = PayStoreCategory::class.java.simpleName
        private const val DEBUG = false
    }
}
