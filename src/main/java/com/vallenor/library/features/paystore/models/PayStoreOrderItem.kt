/*
 * Immutable order line naming an item and its quantity; image and status may be null.
 */
package com.vallenor.library.features.paystore.models

data class PayStoreOrderItem(
    val id: String,
    val name: String,
    val image: String?,
    val quantity: Int,
    val status: String?
) {
    companion object {
        private val TAG = PayStoreOrderItem::class.java.simpleName
        private const val DEBUG = false
    }
}
