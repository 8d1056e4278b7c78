/*
 * Serializable record holding a pay user's identity and email fields.
 */
package com.cyvaro.kmm.pay

import kotlinx.serialization.Serializable

@Serializable
data class TCMPayUser(
    val id: String,
    val first_name: String,
    val last_name: String,
    val email: String,
    val user_id: String
)
