/*
 * Live stream details read from JSON, with blank strings turned into null and times parsed as
 * offset date-times. isLive compares the current clock with the start and end times on every read,
 * so its value changes over time. The chat is not read from JSON and must be assigned later.
 */
package com.vallenor.library.model

import org.json.JSONObject
import java.time.OffsetDateTime
import java.util.Date

class LiveStream(json: JSONObject) {
    val title: String? = json.optString("title").ifBlank { null }
    val finalStartTime: Date? = date(json, "finalStartTime")
    val finalEndTime: Date? = date(json, "finalEndTime")
    val hasChat: Boolean = json.optBoolean("hasChat")
    /**
     * A missing enableChat takes the value of hasChat.
     */
    val enableChat: Boolean = json.optBoolean("enableChat", hasChat)
    val appsChatId: String? = json.optString("appsChatId").ifBlank { null }
    val sermonNotesUrl: String? = json.optString("sermonNotesUrl").ifBlank { null }
    val isSimulated: Boolean = json.optBoolean("simulated")
    val videoURL: String? = json.optString("videoURL").ifBlank { null }
    /**
     * Stays null until a caller assigns it.
     */
    var chat: LivestreamChat? = null

    val isLive: Boolean
        get() = System.currentTimeMillis().let { now ->
            finalStartTime != null && finalEndTime != null && now >= finalStartTime.time && now < finalEndTime.time
        }

    fun hasVideoURL(): Boolean = videoURL != null

    private fun date(json: JSONObject, name: String): Date? =
        json.optString(name).ifBlank { null }?.let { Date.from(OffsetDateTime.parse(it).toInstant()) }
}
