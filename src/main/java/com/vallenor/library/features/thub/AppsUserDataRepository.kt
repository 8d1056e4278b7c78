/*
 * Copies the app's settings to and from the user's THub app data as one JSON object of keys and
 * values. saveAppDataAsync snapshots the settings, leaving out keys under the THub prefix, and
 * uploads them in the background. loadAppData fetches the stored JSON, and restoreAppData writes
 * its values back into the settings.
 */
package com.vallenor.library.features.thub

import arrow.core.Either
import com.cyvaro.kmm.thub.TCMTHubManager
import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.repository.ErrorResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

/**
 * Backs up the app's settings to the user's THub app data and restores them on login. The THub
 * keys themselves are never part of the backup.
 */
object AppsUserDataRepository {
    private const val THUB_KEYS = "com.vallenor.library.thub."

    private val settings = LibApplication.getInstance().settings
    private val ioScope = CoroutineScope(Job() + Dispatchers.IO)

    suspend fun loadAppData(): Either<ErrorResult, JSONObject> {
        // Missing data and unparseable JSON both end as Left, and unparseable JSON is reported as
        // a connection error.
        return try {
            TCMTHubManager.getAppData()?.let { Either.Right(JSONObject(it)) }
                ?: Either.Left(ErrorResult("No data", "No app data stored"))
        } catch (e: Exception) {
            e.printStackTrace()
            Either.Left(ErrorResult("Connection Error", e.localizedMessage))
        }
    }

    /**
     * True when the backup changed any setting.
     */
    @Throws(JSONException::class)
    fun restoreAppData(activity: ChurchActivity, data: JSONObject): Boolean {
        val current = settings.all
        val editor = settings.edit()
        var changed = false
        for (key in data.keys()) {
            val value = data.get(key)
            // Equal values are skipped, but a stored Long compared with an Int from the JSON is
            // not equal, so it is still rewritten and counts as a change.
            if (key.startsWith(THUB_KEYS) || current[key] == value) continue
            changed = true
            // For example, a setting held as Long 5 that arrives as Int 5 is written with putLong,
            // keeping the stored type. Other non-integer numbers become floats.
            when (value) {
                is Boolean -> editor.putBoolean(key, value)
                is Int -> if (current[key] is Long) editor.putLong(key, value.toLong()) else editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                is Number -> editor.putFloat(key, value.toFloat())
                else -> editor.putString(key, value.toString())
            }
        }
        editor.apply()
        return changed
    }

    fun saveAppDataAsync() {
        if (!THubManager.isIdentified()) return
        // The snapshot is taken on the calling thread before the upload starts.
        val data = JSONObject(settings.all.filterKeys { !it.startsWith(THUB_KEYS) })
        ioScope.launch {
            try {
                TCMTHubManager.saveAppData(data.toString())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
