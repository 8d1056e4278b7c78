/*
 * Posts JSON to the push server. registerDevice serializes the DTO with a Moshi adapter, while
 * sessionEnds builds its body by hand. Both go through post, which blocks until the response
 * arrives.
 */
package com.vallenor.library.notifications

import com.squareup.moshi.Moshi
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.IOException

/**
 * The push server's calls: device registration and session end. Both throw on failure.
 */
object NotificationsRepository {
    /**
     * One client, shared by both calls.
     */
    private val client = OkHttpClient()
    private val jsonType = "application/json; charset=utf-8".toMediaType()
    private val registerBodyAdapter = Moshi.Builder().build().adapter(NotificationsDevicesRegisterBodyDTO::class.java)

    fun registerDevice(serverUrl: String, body: NotificationsDevicesRegisterBodyDTO) {
        // The path is appended as is, so serverUrl needs its trailing slash.
        post(serverUrl + "notifications/devices", registerBodyAdapter.toJson(body))
    }

    fun sessionEnds(serverUrl: String, applicationId: String, token: String, startMillis: Long, endMillis: Long) {
        val body = JSONObject()
            .put("application_uid", applicationId)
            .put("device_token", token)
            .put("session_start", startMillis)
            .put("session_end", endMillis)
        // Both times are sent as JSON numbers of milliseconds.
        post(serverUrl + "notifications/sessions", body.toString())
    }

    private fun post(url: String, json: String) {
        val request = Request.Builder().url(url).post(json.toRequestBody(jsonType)).build()
        // execute blocks the calling thread and throws IOException on network errors. use closes
        // the response on every path. A status outside 2xx, e.g. 500, becomes IOException "HTTP
        // 500 for" plus the URL.
        client.newCall(request).execute().use {
            if (!it.isSuccessful) throw IOException("HTTP ${it.code} for $url")
        }
    }
}
