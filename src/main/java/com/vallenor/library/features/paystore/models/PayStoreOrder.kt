/*
 * Order for a location id with a status string, collecting items through append-only add methods.
 */
package com.vallenor.library.features.paystore.models

data class PayStoreOrder(
    val locationId: String,
    val status: String
) {

    /**
     * Declared outside the constructor, so equals, hashCode, toString and copy ignore items, and a
     * copy starts with an empty list.
     */
    private val _items = mutableListOf<PayStoreOrderItem>()
    val items: List<PayStoreOrderItem>
        get() = _items

    fun addItem(item: PayStoreOrderItem) {
        _items.add(item)
    }

    fun addItems(items: List<PayStoreOrderItem>) {
        _items.addAll(items)
    }

    companion object {
        private val TAG = PayStoreOrder::class.java.simpleName
        private const val DEBUG = false
    }
}
