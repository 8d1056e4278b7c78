/*
 * Immutable product belonging to one location, priced as an integer; description, unit, image, tax
 * fields and categories may each be null.
 */
package com.vallenor.library.features.paystore.models

data class PayStoreProduct(
    val id: String,
    val name: String,
    val description: String?,
    val price: Int,
    val unitOfMeasurement: String?,
    val image: String?,
    val locationId: String,
    val taxPercent: Float?,
    val taxIncluded: Boolean?,
    val categories: List<String>?
) {
    companion object {
        private val TAG = PayStoreProduct::class.java.simpleName
        private const val DEBUG = false
    }
}
