/*
 * Sends usage events to Flurry and tags Crashlytics reports with the current church, area and
 * item. A Stats instance gets activity lifecycle callbacks and opens or closes a Flurry session
 * per started or stopped activity while reporting is enabled. Its init block also attaches a
 * UserSessionTracker to the application's foreground LiveData. The static log functions share
 * companion state: the enabled flag and current key set by initAPIKey, and the area ids already
 * reported under that key. Crashlytics keys are updated on each log call whether or not Flurry is
 * enabled.
 */
package com.vallenor.library.analytics

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Bundle
import com.vallenor.library.LibApplication
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.Church
import com.vallenor.library.model.Entry
import com.flurry.android.FlurryAgent
import com.flurry.android.FlurryPerformance
import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * Encapsulation of Statistics gathering methods.  Implements use of Flurry for gathering unique visitors.
 * If API key is null, then nothing is reported!
 */
class Stats(private var mApplication: LibApplication) : Application.ActivityLifecycleCallbacks {

    fun initAPIKey(apiKey: String?) {
        // Only a non-null, non-blank key enables reporting; a null or blank key turns it off.
        enabled = apiKey != null && !apiKey.isBlank()
        // Clearing the set when reporting is off or the key changes lets every area be reported
        // again under the new key.
        if (!enabled || apiKey != API_KEY) {
            reportedAreas.clear()
        }

        // Flurry is built only when a key differs from the stored one; calling again with the same
        // key just re-enables reporting.
        if (enabled && apiKey != API_KEY) {
            val builder = FlurryAgent.Builder()
                .withDataSaleOptOut(false)
                .withCaptureUncaughtExceptions(false) // We use Crashlytics
                .withContinueSessionMillis(10000L)
                .withIncludeBackgroundSessionsInMetrics(true) // to gather session counts for all active states of the app
                .withPerformanceMetrics(FlurryPerformance.NONE)
            // Stored before building, so later calls with this key skip the builder.
            API_KEY = apiKey
            builder.build(mApplication, apiKey!!)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (enabled) {
            FlurryAgent.onStartSession(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (enabled) {
            FlurryAgent.onEndSession(activity)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    companion object {
        private val TAG = Stats::class.java.simpleName
        private const val DEBUG = false

        private const val ALLOWED_URI_CHARS = "@#&=*+-_.,:!?()/~'%"
        /**
         * Uri.encode keeps letters, digits and the listed characters and percent-encodes the rest.
         * ':' survives, but '|' is not listed, so a '|' inside a value is encoded and cannot be
         * mistaken for the joinId separator.
         */
        private fun encode(parm: String): String {
            return Uri.encode(parm, ALLOWED_URI_CHARS)
        }

        private fun encodeParams(parts: Map<String, String>?): String {
            val list = ArrayList<String>()
            // The map must not be null. Pairs with blank values are dropped, and output order
            // follows the map's iteration order.
            for ((key, value) in parts!!) {
                if (!value.isBlank()) {
                    list.add(encode("$key:$value"))
                }
            }
            // For example, {"id":"7","name":"A B"} iterated in that order gives "id:7|name:A%20B".
            return joinId(*list.toTypedArray())
        }

        private fun joinId(vararg parts: String): String {
            return parts.joinToString("|")
        }

        private var enabled = false

        private var API_KEY: String? = null
        /**
         * Keyed by area id only, so areas of different types that share an id count as one for
         * deduplication.
         */
        private val reportedAreas: MutableSet<String> = HashSet()

        @JvmStatic
        fun logHomeChurch(church: Church) {
            // Sets Crashlytics keys only; nothing is sent to Flurry.
            setCrashalyticsParameters(church, null, null)
        }

        /*************************
         * Flurry stats logging functions.
         */
        @JvmStatic
        fun logArea(church: Church?, area: AbstractArea?) {
            if (area == null) {
                return
            }
            setCrashalyticsParameters(church, area, null)
            if (enabled) {
                val areaId = area.id
                // Each area id is logged once per key. For example, type "news" and id "12" sends
                // "area:news|12" on the first call and nothing after.
                if (!reportedAreas.contains(areaId)) {
                    val uniqueKey = "area:" + joinId(area.type, areaId)
                    FlurryAgent.logEvent(uniqueKey)
                    reportedAreas.add(areaId)
                }
            }
        }

        @JvmStatic
        fun logAction(churchId: String?, areaId: String?, id: String?) {
        }

        @JvmStatic
        fun logItem(church: Church?, area: AbstractArea?, entry: Entry?) {
            if (church == null || area == null || entry == null) {
                return
            }
            setCrashalyticsParameters(church, area, entry)
            if (enabled) {
                // Unlike logArea, item events are not deduplicated, so every call sends one.
                val uniqueKey = "areapost:" + joinId(area.type, area.id)
                val params = HashMap<String, String>()
                params["areapost"] = encodeParams(entry.statLogParamters)
                FlurryAgent.logEvent(uniqueKey, params)
            }
        }


        /*************************
         * Crashlytics logging functions.
         */
        private fun setCrashalyticsParameters(church: Church?, area: AbstractArea?, entry: Entry?) {
            // The application id and login state are always set. When a level is missing, its keys
            // and all deeper ones are set to 0, so values from an earlier call do not stay
            // attached to later crashes.
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCustomKey("applicationId", LibApplication.getInstance().packageName)
            crashlytics.setCustomKey("isLogedIn", THubManager.isLoggedIn())

            if (church == null) {
                crashlytics.setCustomKey("churchId", 0)
                crashlytics.setCustomKey("areaId", 0)
                crashlytics.setCustomKey("areaType", 0)
                crashlytics.setCustomKey("areaClass", 0)
                crashlytics.setCustomKey("itemId", 0)
                crashlytics.setCustomKey("itemClass", 0)
                return
            }

            crashlytics.setCustomKey("churchId", church.id)

            if (area == null) {
                crashlytics.setCustomKey("areaId", 0)
                crashlytics.setCustomKey("areaType", 0)
                crashlytics.setCustomKey("areaClass", 0)
                crashlytics.setCustomKey("itemId", 0)
                crashlytics.setCustomKey("itemClass", 0)
                return
            }

            crashlytics.setCustomKey("areaId", area.id)
            crashlytics.setCustomKey("areaType", area.type)
            crashlytics.setCustomKey("areaClass", area.javaClass.simpleName)

            if (entry == null) {
                crashlytics.setCustomKey("itemId", 0)
                crashlytics.setCustomKey("itemClass", 0)
                return
            }

            crashlytics.setCustomKey("itemId", entry.id)
            crashlytics.setCustomKey("itemClass", entry.javaClass.simpleName)
        }

        @JvmStatic
        fun logError(event: String, message: String, ex: Exception?) {
            val crashlytics = FirebaseCrashlytics.getInstance()
            // Only the exception is recorded, and only when one is given.
            if (ex != null) crashlytics.recordException(ex)
        }
    }

    init {
        // observeForever has no owner, so the tracker stays attached for the life of the
        // application.
        mApplication.applicationLifecycleObserver.foreground.observeForever(
            UserSessionTracker(
                mApplication
            )
        )
    }
}
