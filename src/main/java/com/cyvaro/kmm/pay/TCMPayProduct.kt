package com.cyvaro.kmm.pay

import kotlinx.serialization.Serializable

/**
 * unit_price is in cents.
 */
@Serializable
data class TCMPayProduct(
    val id: String,
    val name: String,
    val description: String? = null,
    val unit_price: Int,
    val unit_of_measurement: String? = null,
    val image: String? = null,
    val location_id: String,
    val tax_percent: Float? = null,
    val tax_included: Boolean? = null,
    val categories: List<TCMPayCategory>? = null
)
