/*
 * Order for one location; addItem appends items in call order.
 */
package com.vallenor.library.features.paystore.models

data class PayStoreOrderSubmission(val locationId: String) {

    /**
     * Not a constructor property, so equals, hashCode and copy ignore the items.
     */
    private val _items = mutableListOf<PayStoreOrderItem>()
    val items: List<PayStoreOrderItem>
        get() = this._items

    fun addItem(item: PayStoreOrderItem) {
        this._items.add(item)
    }

    companion object {
        private val TAG = PayStoreOrderSubmission::class.java.simpleName
        private const val DEBUG = false
    }
}
