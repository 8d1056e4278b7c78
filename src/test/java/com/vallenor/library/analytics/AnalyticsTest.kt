package com.vallenor.library.analytics

import com.vallenor.library.features.alerts.AlertsTestSupport
import com.vallenor.library.features.alerts.AlertsTestSupport.app
import com.vallenor.library.features.alerts.AlertsTestSupport.launchChurch
import com.vallenor.library.features.alerts.AlertsTestSupport.waitFor
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFlurryAgent::class], instrumentedPackages = ["com.flurry.android"])
class AnalyticsTest {
    companion object {
        @BeforeClass @JvmStatic fun server() = AlertsTestSupport.startChurchServer()
    }

    private val keys get() = FirebaseCrashlytics.getInstance().customKeys

    @Before
    fun clear() {
        ShadowFlurryAgent.events.clear()
        ShadowFlurryAgent.params.clear()
    }

    @Test
    fun areaEventsGoOncePerAreaWithCrashKeys() {
        val activity = launchChurch().get()
        app.stats.initAPIKey("test-key")
        activity.selectArea("welcome")
        activity.selectArea("welcome")
        activity.selectArea("home")
        assertEquals(listOf("area:pageview|welcome", "area:home|home"), ShadowFlurryAgent.events.distinct())
        assertEquals(2, ShadowFlurryAgent.events.size)
        assertEquals(mapOf("applicationId" to app.packageName, "isLogedIn" to false, "churchId" to "grace",
            "areaId" to "home", "areaType" to "home", "areaClass" to "HomeArea", "itemId" to 0, "itemClass" to 0), keys)

        app.stats.initAPIKey(null)
        activity.selectArea("welcome")
        app.stats.initAPIKey("other-key")
        activity.selectArea("welcome")
        assertEquals(listOf("area:pageview|welcome", "area:home|home", "area:pageview|welcome"), ShadowFlurryAgent.events)
    }

    @Test
    fun itemEventsGoEveryTimeWithTheirParameters() {
        val church = launchChurch().get().church
        app.stats.initAPIKey("test-key")
        val area = church.alertsArea!!
        area.loadEntriesAsync()
        waitFor("alerts") { area.isLoaded }
        val alert = area.entries[0]
        Stats.logItem(church, area, alert)
        Stats.logItem(church, area, alert)
        assertEquals(listOf("areapost:alert|alerts", "areapost:alert|alerts"), ShadowFlurryAgent.events)
        assertEquals(setOf("id:a1", "title:Christmas%20Eve%20service"),
            ShadowFlurryAgent.params[0]["areapost"]!!.split("|").toSet())
        assertEquals("a1", keys["itemId"])
        assertEquals("Alert", keys["itemClass"])

        val failure = IllegalStateException("x")
        Stats.logError("event", "message", failure)
        assertEquals(failure, FirebaseCrashlytics.getInstance().recordedExceptions.last())
    }
}
