/*
 * The JSON body for device registration. Platform and OS version have defaults, so callers give
 * only the app id and the token.
 */
package com.vallenor.library.notifications

import android.os.Build
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class NotificationsDevicesRegisterBodyDTO(
    val applicationId: String,
    val deviceId: String,
    val platform: String = "android",
    val version: String = Build.VERSION.RELEASE
)
