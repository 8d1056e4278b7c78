/*
 * One cart line: a product with an id and a quantity that can change.
 */
package com.vallenor.library.features.paystore.models

data class PayStoreCartItem(val id: String, val product: PayStoreProduct, var quantity: Int) {

    fun calculatedPrice() : Int {
        // Computed on each call, so quantity changes show up; price 250 with quantity 3 gives 750.
        return product.price * quantity
    }

    companion object {
        private val TAG = PayStoreCartItem::class.java.simpleName
        private const val DEBUG = false
    }
}
