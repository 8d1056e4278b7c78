/*
 * Drives the alert push path end to end under Robolectric: each test hands a data map to
 * FirebaseMessagingService.deliver and then inspects what the app posted, through the shadow
 * NotificationManager, a local broadcast and the per-church badge count. pushAlert builds a
 * complete alert for church "grace" and blocks until at least one notification exists, so callers
 * can read it at once. The church server starts once per class, before any test, since
 * launchChurch waits for the church to load from it.
 */
package com.vallenor.library.features.alerts

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.vallenor.library.LibApplication
import com.vallenor.library.features.alerts.AlertsTestSupport.app
import com.vallenor.library.features.alerts.AlertsTestSupport.launchChurch
import com.vallenor.library.features.alerts.AlertsTestSupport.waitFor
import com.google.firebase.messaging.FirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AlertPushTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = AlertsTestSupport.startChurchServer()
    }

    /**
     * A getter, so it uses whatever app LibApplication.getInstance() returns at the moment of use
     * rather than holding one from earlier.
     */
    private val notificationManager get() = app.getSystemService(NotificationManager::class.java)

    private fun push(vararg data: Pair<String, String>) = FirebaseMessagingService.deliver(app, mapOf(*data))

    private fun pushAlert(vararg extra: Pair<String, String>) {
        // The spread extras come last, so a caller can add keys such as badge, webLink or
        // imageUrl; a key given twice takes the later value in mapOf. The text keeps its angle
        // brackets, and the asserts below check it arrives exactly as sent.
        push("type" to "alert", "orgId" to "grace", "subject" to "Snow day", "alert" to "No service <today>", *extra)
        waitFor("notification") { shadowOf(notificationManager).allNotifications.isNotEmpty() }
    }

    @Test
    fun pushedAlertPostsNotificationAndBadge() {
        launchChurch()
        // Collects the count of every badge broadcast; -1 marks a broadcast without the count
        // extra, so a stray or empty one makes the list differ from [4].
        val badges = mutableListOf<Int>()
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                badges += intent.getIntExtra(LibApplication.XTRA_NEW_BADGET_COUNT, -1)
            }
        }, IntentFilter(LibApplication.BROADCAST_NEW_BADGET_ACTION))

        pushAlert("badge" to "4")

        // single() also fails if the push posted more than one notification.
        val notification = shadowOf(notificationManager).allNotifications.single()
        assertEquals("alerts", notification.channelId)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notificationManager.getNotificationChannel("alerts").importance)
        assertEquals("Snow day", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("No service <today>", notification.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString())
        // The broadcast may land after the notification is posted, so it is awaited instead of
        // asserted at once.
        waitFor("badge broadcast") { badges == listOf(4) }
        assertEquals(4, app.getBadgetCount("grace"))
    }

    @Test
    fun messagesThatAreNotCompleteAlertsPostNothing() {
        // Each push lacks one part of a complete alert: the first has another type, the second no
        // alert text, the third no orgId.
        push("type" to "chat", "orgId" to "grace", "subject" to "s", "alert" to "a")
        push("orgId" to "grace", "subject" to "no text")
        push("subject" to "s", "alert" to "no church")
        // Gives any background handling of the three pushes time to run; waitFor with a condition
        // that is already true then idles the main looper exactly once and returns, flushing work
        // they posted to it.
        Thread.sleep(300)
        waitFor("pending work") { true }
        assertTrue(shadowOf(notificationManager).allNotifications.isEmpty())
    }

    @Test
    fun tappedAlertOpensDialogWhoseLinkOpensTheArea() {
        pushAlert("webLink" to "area%3Awelcome", "imageUrl" to "http://127.0.0.1:8401/images/red.png")
        // Unwraps the notification's PendingIntent to the Intent it would start, so launching the
        // activity with it acts like a tap.
        val tap = shadowOf(shadowOf(notificationManager).allNotifications.single().contentIntent).savedIntent

        val activity = launchChurch(tap).get()
        // Picks the latest shown AlertDialog whose message starts with the alert subject, ignoring
        // any other dialog the activity shows.
        fun alertDialog() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull {
            it.findViewById<TextView>(android.R.id.message)?.text?.startsWith("Snow day") == true
        }
        waitFor("alert dialog") { alertDialog() != null }
        val dialog = alertDialog()!!
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message, message.endsWith("No service <today>"))
        // The icon must be a bitmap, as an image loaded from imageUrl would be.
        assertTrue(dialog.findViewById<ImageView>(android.R.id.icon)!!.drawable is BitmapDrawable)

        // The neutral button carries the webLink, whose %3A is the URL-encoded colon of
        // area:welcome; its label is the area's title and a click switches the activity's current
        // area.
        val link = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        assertEquals("Welcome", link.text.toString())
        link.performClick()
        waitFor("welcome area") { activity.currentArea?.id == "welcome" }

        // The same alert is not shown twice in a row.
        app.alertsNotificationUtils.processAlertNotification(activity, tap)
        Thread.sleep(300)
        waitFor("pending work") { true }
        // An identity check: the last shown dialog is still the earlier one, so processing the
        // same tap intent again opened no new dialog.
        assertTrue(ShadowDialog.getShownDialogs().last() === dialog)
    }
}
