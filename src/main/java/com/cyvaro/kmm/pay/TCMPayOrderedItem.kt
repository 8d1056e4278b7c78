/*
 * A serializable order-history entry holding the ordered product, its quantity and an optional
 * status text.
 */
package com.cyvaro.kmm.pay

import kotlinx.serialization.Serializable

@Serializable
data class TCMPayOrderedItem(
    val item: TCMPayProduct,
    val quantity: Int,
    val status: String? = null
)
