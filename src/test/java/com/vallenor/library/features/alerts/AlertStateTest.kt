/*
 * Checks how the read and archived flags of church "grace"'s alerts are stored and counted. load
 * pulls the church's AlertsArea from ChurchRepository once per test instance and rebuilds its
 * entries on each call; alertsNotificationUtils changes the flags, and
 * unreadAlertsViewModel.unreadAlerts is polled for the count. The asserts rely on three alerts, a1
 * to a3, and on an alert counting as unread only when it is neither read nor archived. Queries on
 * the stored records go through offMain to stay off the main thread.
 */
package com.vallenor.library.features.alerts

import com.vallenor.library.area.AlertsArea
import com.vallenor.library.features.alerts.AlertsTestSupport.app
import com.vallenor.library.features.alerts.AlertsTestSupport.offMain
import com.vallenor.library.features.alerts.AlertsTestSupport.waitFor
import com.vallenor.library.model.Alert
import com.vallenor.library.repository.ChurchRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AlertStateTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = AlertsTestSupport.startChurchServer()
    }

    private lateinit var area: AlertsArea
    /**
     * Each entry is cast, so a non-Alert entry would throw ClassCastException here.
     */
    private val alerts get() = area.entries.map { it as Alert }
    private val utils get() = app.alertsNotificationUtils

    private fun load(): List<Alert> {
        // JUnit builds a new instance for each test, so the area is loaded once per test and
        // reused by later load calls within it.
        if (!::area.isInitialized) area = offMain { ChurchRepository.loadChurch("grace") }.alertsArea!!
        // Clearing first makes the next load rebuild the entries, so their isRead reflects what is
        // stored now.
        area.clearEntries()
        area.loadEntriesAsync()
        waitFor("alerts loaded") { area.isLoaded }
        return alerts
    }

    private fun record(id: String) = offMain { utils.getAlertReadStatus(id, area.church) }

    private fun assertUnread(count: Int) =
        waitFor("$count unread") { app.unreadAlertsViewModel.unreadAlerts.value == count }

    @Test
    fun readUnreadArchiveAndReadAllAreStoredAndCounted() {
        // Takes the first two alerts; the count starts at 3, so none is read or archived yet.
        val (a1, a2) = load()
        assertUnread(3)
        utils.setAlertRead(a1, true)
        assertUnread(2)
        utils.setAlertArchived(a2, true)
        assertUnread(1)
        utils.setAlertArchived(a2, false)
        assertUnread(2)
        utils.setAlertRead(a1, false)
        assertUnread(3)
        utils.setAlertsRead(alerts, "grace")
        assertUnread(0)
        assertTrue(load().all { it.isRead })
        // All three ids are now stored as read, and none as archived, because a2 was unarchived
        // earlier.
        assertEquals(listOf("a1", "a2", "a3"), offMain { utils.getReadAlerts("grace") }.sorted())
        assertTrue(offMain { utils.getArchivedAlerts("grace") }.isEmpty())
    }

    @Test
    fun recordsAreKeptUnderTheAlertsChurchEvenWithoutACurrentChurch() {
        // Loading an id that does not exist leaves no current church; the record must still carry
        // the alert's own church id.
        ChurchRepository.getChurchViewModel().loadChurch("no-such-church")
        waitFor("no current church") { ChurchRepository.getCurrentChurch() == null }
        val a1 = load()[0]
        utils.setAlertRead(a1, true)
        assertUnread(2)
        assertEquals("grace", record("a1")!!.churchId)
    }

    @Test
    fun unreadKeepsArchivedRecordAndNewArchiveHonoursTheFlag() {
        val (a1, a2) = load()
        // Archiving with false on an alert that has no record still creates one, not archived, and
        // leaves the count at 3.
        utils.setAlertArchived(a1, false)
        waitFor("a1 stored") { record("a1") != null }
        assertFalse(record("a1")!!.isArchived)
        assertUnread(3)

        utils.setAlertArchived(a2, true)
        assertUnread(2)
        utils.setAlertRead(a2, true)
        waitFor("a2 read") { record("a2")!!.isRead }
        // Marking a2 unread keeps its archived flag, so it still does not count and the total
        // stays 2.
        utils.setAlertRead(a2, false)
        waitFor("a2 unread") { !a2.isRead }
        assertUnread(2)
        assertTrue(record("a2")!!.isArchived)
    }

    @Test
    fun queriesRestoreAndDeleteAll() {
        load()
        // Replaces the stored sets: a1 and a2 read, a2 and a3 archived. After loading, a3 is not
        // read but is archived, so no alert counts as unread.
        offMain { utils.restoreAlertsRead("grace", mutableSetOf("a1", "a2"), mutableSetOf("a2", "a3")) }
        assertEquals(listOf("a1", "a2"), offMain { utils.getReadAlerts("grace") }.sorted())
        assertEquals(listOf("a2", "a3"), offMain { utils.getArchivedAlerts("grace") }.sorted())
        assertEquals(listOf(true, true, false), load().map { it.isRead })
        assertUnread(0)

        // After every read record is deleted, a2 has no record at all, though it was also
        // archived.
        offMain { utils.deleteAllReadAlerts() }
        assertTrue(offMain { utils.getReadAlerts("grace") }.isEmpty())
        assertNull(record("a2"))
    }

    @Test
    fun oldPreferenceMovesIntoTheTableOnCreation() {
        // The old preference holds ids separated by newlines; the first query moves them into the
        // table and removes the key. commit() writes synchronously, so the value is in place
        // before the query runs.
        app.settings.edit().putString("PREFS_READ_ALERTS", "a1\na3").commit()
        assertEquals(listOf("a1", "a3"), offMain { utils.getReadAlerts("grace") }.sorted())
        assertFalse(app.settings.contains("PREFS_READ_ALERTS"))
        assertEquals(listOf(true, false, true), load().map { it.isRead })
    }
}
