/*
 * A serializable cart line that pairs one product with the number of units held.
 */
package com.cyvaro.kmm.pay

import kotlinx.serialization.Serializable

@Serializable
data class TCMPayCartItem(
    val product: TCMPayProduct,
    val quantity: Int
)
