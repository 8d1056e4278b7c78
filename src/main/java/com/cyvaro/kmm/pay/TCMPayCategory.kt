/*
 * A serializable product category holding an id, a name, an image reference and an integer order.
 */
package com.cyvaro.kmm.pay

import kotlinx.serialization.Serializable

@Serializable
data class TCMPayCategory(
    val id: String,
    val name: String,
    val image: String,
    val order: Int
)
