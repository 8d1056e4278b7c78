/*
 * Sends this app's package name and push token to the push server, whose base URL comes from a
 * string resource.
 */
package com.vallenor.library.notifications

import android.content.Context
import android.util.Log
import com.vallenor.library.R

/**
 * Registers this device's push token with the push server and reports ended sessions to it.
 */
class GcmServerUtilities(private val context: Context) {

    /**
     * Network and HTTP failures reach the caller, unlike in sessionEnds.
     */
    fun register(token: String) {
        NotificationsRepository.registerDevice(serverUrl(), NotificationsDevicesRegisterBodyDTO(context.packageName, token))
    }

    fun sessionEnds(context: Context, token: String, sessionStartedInMillis: Long, sessionEndedInMillis: Long) {
        // Failures are only logged, so ending a session never throws.
        try {
            NotificationsRepository.sessionEnds(serverUrl(), context.packageName, token, sessionStartedInMillis, sessionEndedInMillis)
        } catch (e: Exception) {
            Log.w(TAG, "sessionEnds() failed", e)
        }
    }

    /**
     * The URL is read from resources on every call.
     */
    private fun serverUrl() = context.getString(R.string.church_server_url)

    companion object {
        private val TAG = GcmServerUtilities::class.java.simpleName
    }
}
