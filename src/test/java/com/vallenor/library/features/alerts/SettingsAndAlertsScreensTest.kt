/*
 * Drives the settings and alerts areas through ChurchActivity's toolbar menu, as a user would, and
 * checks the intents they start and the stored state behind the alert rows. openFromDrawer waits
 * until the content frame holds a fragment tagged with the area id that also has a view, so later
 * findViewById calls reach the new screen. Row holders are taken from the RecyclerView by adapter
 * position and stay null until bound, so each step waits before it clicks or reads.
 */
package com.vallenor.library.features.alerts

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.features.alerts.AlertsTestSupport.app
import com.vallenor.library.features.alerts.AlertsTestSupport.launchChurch
import com.vallenor.library.features.alerts.AlertsTestSupport.offMain
import com.vallenor.library.features.alerts.AlertsTestSupport.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsAndAlertsScreensTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = AlertsTestSupport.startChurchServer()
    }

    /** Selects a toolbar item as the user does and waits for the area's screen in the content frame. */
    private fun openFromDrawer(activity: ChurchActivity, itemId: Int, areaId: String): View {
        // performIdentifierAction returns false when the item is not handled, and the assert turns
        // that into a failure.
        assertTrue(activity.toolbar.menu.performIdentifierAction(itemId, 0))
        val content = { activity.supportFragmentManager.findFragmentById(R.id.content_frame) }
        // Both checks are needed: the tag can match before the fragment's view exists.
        waitFor("$areaId screen") { content()?.tag == areaId && content()?.view != null }
        return content()!!.requireView()
    }

    @Test
    fun settingsButtonsMailSupportAndOpenTheStore() {
        val activity = launchChurch().get()
        val settings = openFromDrawer(activity, R.id.menu_church_drawer_settings, "settings")

        settings.findViewById<View>(R.id.contactSupportButton).performClick()
        // nextStartedActivity hands out started intents in order and removes each one, so the
        // later call returns the store intent rather than the mail one.
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("support@grace.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        settings.findViewById<View>(R.id.rateAppButton).performClick()
        assertEquals("market://details?id=${activity.packageName}", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun alertRowsArchiveShowAndMarkAllReadWithStoreAndCountFollowing() {
        val activity = launchChurch().get()
        // The church stays cached across tests: its alerts load afresh for this one's store.
        activity.church.alertsArea!!.clearEntries()
        val list = openFromDrawer(activity, R.id.menu_church_drawer_inbox, "alerts").findViewById<RecyclerView>(R.id.itemsRecyclerView)
        // Null while the row at that position is not bound.
        fun row(position: Int) = (list.findViewHolderForAdapterPosition(position) as AlertItemHolder?)?.binding
        fun record(id: String) = offMain { app.alertsNotificationUtils.getAlertReadStatus(id, activity.church) }
        fun assertUnread(count: Int) = waitFor("$count unread") { app.unreadAlertsViewModel.unreadAlerts.value == count }
        assertUnread(3)
        waitFor("rows") { row(2) != null }
        assertEquals("Christmas Eve service", row(0)!!.itemTitle.text.toString())

        // Archiving the second row drops the count by one, and its button then reads as unarchive;
        // a second click undoes both the flag and the count.
        row(1)!!.archiveButton.performClick()
        assertUnread(2)
        assertTrue(record("a2")!!.isArchived)
        waitFor("unarchive button") { row(1)?.archiveButton?.text == activity.getString(R.string.alerts_unarchive) }
        row(1)!!.archiveButton.performClick()
        assertUnread(3)
        assertFalse(record("a2")!!.isArchived)

        // Tapping the first row opens its dialog and marks it read, so the count falls to 2.
        row(0)!!.root.performClick()
        waitFor("alert dialog") {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text
                ?.startsWith("Christmas Eve service") == true
        }
        assertUnread(2)
        assertTrue(record("a1")!!.isRead)

        // The read-all item is in the toolbar menu while the alerts screen is open; it stores all
        // three ids as read.
        assertTrue(activity.toolbar.menu.performIdentifierAction(R.id.menu_alerts_read_all, 0))
        assertUnread(0)
        assertEquals(listOf("a1", "a2", "a3"), offMain { app.alertsNotificationUtils.getReadAlerts("grace") }.sorted())
        // The rows may rebind after the change, so their marks are polled rather than read once.
        waitFor("no unread marks") { (0..2).all { row(it)?.unreadMark?.visibility == View.INVISIBLE } }
    }
}
