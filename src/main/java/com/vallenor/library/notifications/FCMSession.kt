/*
 * Caches the Firebase Cloud Messaging registration token in a private SharedPreferences file,
 * together with a flag that marks it as passed to the app's server utilities. getRegistrationToken
 * serves the cached token when the flag is set. Otherwise it blocks on FirebaseMessaging for a
 * token and stores any non-blank result through onRegisterComplete. onRegisterError clears both
 * entries, so the next lookup fetches again.
 */
package com.vallenor.library.notifications

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.vallenor.library.LibApplication
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging

object FCMSession {
    private const val FIREBASE_TOKEN = "FIREBASE_TOKEN"
    private const val FIREBASE_PREFS_NAME = "GCMSession"
    private const val SENT_TOKEN_TO_SERVER = "GCM_SENT_TOKEN_TO_SERVER"

    private val TAG = FCMSession::class.java.simpleName
    private const val DEBUG = false


    @JvmStatic
    fun onRegisterComplete(context: Context, token: String?) {
        val app = LibApplication.getInstance()
        val gcmServerUtilities = app.gcmServerUtilities
        // Registration comes before the preferences write, so if register throws, nothing is
        // saved; a null token also throws here.
        gcmServerUtilities!!.register(token!!)
        prefs(context)
                .edit()
                .putBoolean(SENT_TOKEN_TO_SERVER, true)
                .putString(FIREBASE_TOKEN, token)
                .apply()
    }

    private fun prefs(context: Context): SharedPreferences {
        return context.getSharedPreferences(FIREBASE_PREFS_NAME, Context.MODE_PRIVATE)
    }

    fun onRegisterError(context: Context) {
        prefs(context)
                .edit()
                .putBoolean(SENT_TOKEN_TO_SERVER, false)
                .remove(FIREBASE_TOKEN)
                .apply()
    }

    @JvmStatic
    fun getRegistrationToken(context: LibApplication): String {
        // Get token from shared preferences
        val prefs = prefs(context)
        // A stored token is only used while the sent flag is true; otherwise the lookup starts
        // from an empty string.
        var token: String = if (prefs.getBoolean(SENT_TOKEN_TO_SERVER, false)) prefs.getString(FIREBASE_TOKEN, "")!! else ""
        if (token.isEmpty()) {
            val task = FirebaseMessaging.getInstance().token
            try {
                // Tasks.await blocks the calling thread and throws on the main thread; on any
                // failure token stays empty.
                token = Tasks.await(task)
                if (!token.isBlank()) {
                    onRegisterComplete(context, token)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.w(TAG, "getRegistrationToken() Exception " + e.localizedMessage)
            }
        }
        // May be empty when nothing is cached and fetching failed.
        return token
    }
}
