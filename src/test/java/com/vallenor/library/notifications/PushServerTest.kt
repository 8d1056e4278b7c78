/*
 * Robolectric tests of push-token registration and session reporting against the church server
 * that startChurchServer starts once for the class. They compare what the app stored in the
 * GCMSession preferences with what the server lists under /notifications/devices and
 * /notifications/sessions; GCM_SENT_TOKEN_TO_SERVER and FIREBASE_TOKEN are expected to be set
 * together after a registration the server received and cleared together after one it did not.
 */
package com.vallenor.library.notifications

import android.content.Context
import com.vallenor.library.analytics.UserSessionTracker
import com.vallenor.library.features.alerts.AlertsTestSupport
import com.vallenor.library.features.alerts.AlertsTestSupport.app
import com.vallenor.library.features.alerts.AlertsTestSupport.launchChurch
import com.vallenor.library.features.alerts.AlertsTestSupport.serverList
import com.vallenor.library.features.alerts.AlertsTestSupport.waitFor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushServerTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = AlertsTestSupport.startChurchServer()
    }

    /**
     * A getter, so each use fetches the preferences anew instead of holding one instance.
     */
    private val prefs get() = app.getSharedPreferences("GCMSession", Context.MODE_PRIVATE)

    /**
     * Returns the server's device entry whose device_token equals the given token, or null when
     * none matches, which includes a null token, since getString never returns null.
     */
    private fun registered(token: String?): JSONObject? =
        serverList("/notifications/devices").let { list -> (0 until list.length()).map { list.getJSONObject(it) } }
            .firstOrNull { it.getString("device_token") == token }

    private fun sessions() = serverList("/notifications/sessions").let { list -> (0 until list.length()).map { list.getJSONObject(it) } }

    @Test
    fun startingTheAppRegistersTheDeviceToken() {
        waitFor("token stored") { prefs.getBoolean("GCM_SENT_TOKEN_TO_SERVER", false) }
        val token = prefs.getString("FIREBASE_TOKEN", null)
        val device = registered(token)!!
        assertEquals(app.packageName, device.getString("application_uid"))
        assertEquals("android", device.getString("platform"))
        assertFalse(device.getString("version").isBlank())
    }

    @Test
    fun failedRegistrationIsRetriedNextTime() {
        waitFor("token stored") { prefs.getBoolean("GCM_SENT_TOKEN_TO_SERVER", false) }
        // The server is restarted with 8409 only while the new token is delivered; the finally
        // block restarts it with its defaults so later steps and tests reach it even if onNewToken
        // throws.
        AlertsTestSupport.startChurchServer(8409)
        try {
            Robolectric.setupService(FCMessagesListenerService::class.java).onNewToken("new-token")
        } finally {
            AlertsTestSupport.startChurchServer()
        }
        assertFalse(prefs.getBoolean("GCM_SENT_TOKEN_TO_SERVER", true))
        assertFalse(prefs.contains("FIREBASE_TOKEN"))

        // Asking for the token again, off the main thread, is expected to register it anew and set
        // both preference entries back.
        val token = AlertsTestSupport.offMain { FCMSession.getRegistrationToken(app) }
        assertTrue(prefs.getBoolean("GCM_SENT_TOKEN_TO_SERVER", false))
        assertEquals(token, prefs.getString("FIREBASE_TOKEN", null))
        assertTrue(registered(token) != null)
    }

    @Test
    fun sessionsLongerThanAMinuteAreReportedWhenTheyEnd() {
        val church = launchChurch()
        assertEquals(true, app.applicationLifecycleObserver.foreground.value)
        church.pause().stop()
        waitFor("background") { app.applicationLifecycleObserver.foreground.value == false }

        val tracker = UserSessionTracker(app)
        // One hour back; sessions of exactly 60 s and of 61 s end, and only the 61 s one may be
        // reported, so a session of exactly a minute is dropped.
        val start = System.currentTimeMillis() - 3_600_000
        tracker.onSessionEnd(start, start + 60_000)
        tracker.onSessionEnd(start, start + 61_000)
        waitFor("session reported") { sessions().any { it.getLong("session_start") == start } }
        val reported = sessions().filter { it.getLong("session_start") == start }
        assertEquals(listOf(start + 61_000), reported.map { it.getLong("session_end") })
        assertEquals(prefs.getString("FIREBASE_TOKEN", null), reported.single().getString("device_token"))
    }
}
