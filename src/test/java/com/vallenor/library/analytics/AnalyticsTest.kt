/*
 * Checks how Stats reports to analytics. Area views reach Flurry once per area while the API key
 * stays the same. Item views are sent every time, with encoded parameters. Each call also sets
 * Crashlytics custom keys for the last church, area and item. ShadowFlurryAgent records the
 * events, and its static lists and the Stats key are reset before each test so that earlier
 * logging does not leak in.
 */
package com.vallenor.library.analytics

import com.vallenor.library.features.alerts.AlertsTestSupport.app
import com.vallenor.library.features.alerts.AlertsTestSupport.dataDir
import com.vallenor.library.model.Alert
import com.vallenor.library.model.Church
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/** Runs in its own sandbox (Flurry is instrumented), so it reads the church from the data folder. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowFlurryAgent::class], instrumentedPackages = ["com.flurry.android"])
class AnalyticsTest {
    /**
     * This is a getter, so each read returns the current custom keys rather than a snapshot taken
     * when the test was constructed.
     */
    private val keys get() = FirebaseCrashlytics.getInstance().customKeys
    private val church = Church(JSONObject(File(dataDir, "churches/grace.json").readText()))

    @Before
    fun clear() {
        ShadowFlurryAgent.events.clear()
        ShadowFlurryAgent.params.clear()
        // Switching the key through null to a new key lets areas that were already logged be
        // reported again, as the second half of the first test relies on.
        app.stats.initAPIKey(null)
        app.stats.initAPIKey("test-key")
    }

    @Test
    fun areaEventsGoOncePerAreaWithCrashKeys() {
        Stats.logArea(church, church.getAreaById("welcome"))
        Stats.logArea(church, church.getAreaById("welcome"))
        Stats.logArea(church, church.getAreaById("home"))
        // The repeated welcome is dropped. Events read area:<area type>|<area id>, so here the
        // welcome area has the type pageview.
        assertEquals(listOf("area:pageview|welcome", "area:home|home"), ShadowFlurryAgent.events)
        // The keys describe the last area logged. itemId and itemClass are 0 because no item has
        // been logged.
        assertEquals(mapOf("applicationId" to app.packageName, "isLogedIn" to false, "churchId" to "grace",
            "areaId" to "home", "areaType" to "home", "areaClass" to "HomeArea", "itemId" to 0, "itemClass" to 0), keys)

        app.stats.initAPIKey(null)
        Stats.logArea(church, church.getAreaById("welcome"))
        app.stats.initAPIKey("other-key")
        Stats.logArea(church, church.getAreaById("welcome"))
        assertEquals(listOf("area:pageview|welcome", "area:home|home", "area:pageview|welcome"), ShadowFlurryAgent.events)
    }

    @Test
    fun itemEventsGoEveryTimeWithTheirParameters() {
        val area = church.alertsArea!!
        val alert = Alert(church, area.id, JSONObject().put("id", "a1").put("title", "Christmas Eve service"))
        Stats.logItem(church, area, alert)
        Stats.logItem(church, area, alert)
        assertEquals(listOf("areapost:alert|alerts", "areapost:alert|alerts"), ShadowFlurryAgent.events)
        // Parameters are joined with | in no asserted order, hence the comparison as a set. The
        // space in the title is encoded as %20.
        assertEquals(setOf("id:a1", "title:Christmas%20Eve%20service"),
            ShadowFlurryAgent.params[0]["areapost"]!!.split("|").toSet())
        assertEquals("a1", keys["itemId"])
        assertEquals("Alert", keys["itemClass"])

        val failure = IllegalStateException("x")
        Stats.logError("event", "message", failure)
        assertEquals(failure, FirebaseCrashlytics.getInstance().recordedExceptions.last())
    }
}
