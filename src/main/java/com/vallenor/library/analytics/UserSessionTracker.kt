/*
 * Measures how long the app stays in use by watching a foreground Boolean. Going to the foreground
 * cancels any pending timeout and records a start time if no session is open. Going to the
 * background starts a one-shot Timer that ends the session after 30 minutes without a return. The
 * end time is set back to when the app left the foreground. Sessions over a minute are sent
 * through the application's server utilities with the FCM registration token. onChanged and the
 * timer task both lock the tracker, so a return to the foreground cannot interleave with ending
 * the session.
 */
package com.vallenor.library.analytics

import android.util.Log
import androidx.lifecycle.Observer
import com.vallenor.library.LibApplication
import com.vallenor.library.notifications.FCMSession
import com.vallenor.library.util.StringUtils
import java.util.Timer
import java.util.TimerTask

/**
 * Registers as an app Lifecycle observer.
 * If no activity is available for 30 minutes we assume the session is over.
 *
 *
 * Asks the server to calculate the duration and update GCM stats.
 */
class UserSessionTracker(private val libApplication: LibApplication) : Observer<Boolean> {

    private var timer: Timer? = null

    /**
     * 0 means no session is open.
     */
    private var sessionStartedInMillis: Long = 0

    private inner class EndSessionTask() : TimerTask() {
        override fun run() = synchronized(this@UserSessionTracker) {
            // Null when the app came back to the foreground as this task started.
            val timer = timer ?: return@synchronized
            timer.cancel()
            this@UserSessionTracker.timer = null
            val  sessionStartedInMillis = sessionStartedInMillis
            // Subtracting the timeout removes the wait: backgrounded at T, the task runs at about
            // T+30 min, so the end is recorded as T.
            val sessionEndedInMillis = System.currentTimeMillis() - SESSION_INACTIVITY_TIMEOUT_MILIS
            // Reset so the next foreground event opens a new session.
            this@UserSessionTracker.sessionStartedInMillis = 0
            onSessionEnd(
                sessionStartedInMillis,
                sessionEndedInMillis
            )
        }
    }

    private fun clearTimeout() {
        val timer = timer
        if (timer != null) {
            timer.cancel()
            // purge removes the cancelled task from the timer's queue before the timer is dropped.
            timer.purge()
            this@UserSessionTracker.timer = null
        }
    }

    private fun startTimeout() {
        val timer = Timer()
        this@UserSessionTracker.timer = timer
        timer.schedule(EndSessionTask(), SESSION_INACTIVITY_TIMEOUT_MILIS)
    }

    @Synchronized
    override fun onChanged(foreground: Boolean) {
        if (foreground) {
            clearTimeout()
            // Returning within 30 minutes keeps the original start, so brief trips to the
            // background count as one session.
            if (sessionStartedInMillis == 0L) {
                sessionStartedInMillis = System.currentTimeMillis()
            }
        } else {
            startTimeout()
        }
    }

    fun onSessionEnd(sessionStartedInMillis: Long, sessionEndedInMillis: Long) {
        // Sessions must be longer than one minute: a 10:00:00 start and a 10:00:45 end give 45000
        // ms, so nothing is sent.
        if ((sessionEndedInMillis - sessionStartedInMillis) > ONE_MINUTE_IN_MILLIS) {
            try {
                val registrationToken = FCMSession.getRegistrationToken(libApplication)
                // Nothing is sent without a registration token.
                if (!StringUtils.isNotBlank(registrationToken)) return

                // The server call runs on its own thread, so exceptions thrown there are not
                // caught by this try.
                Thread {
                    libApplication.getGcmServerUtilities().sessionEnds(
                        libApplication,
                        registrationToken,
                        sessionStartedInMillis,
                        sessionEndedInMillis
                    )
                }.start()
            } catch (ex: Exception) {
                Log.w(
                    TAG, "Exception ending session!!",
                    ex
                )
            }
        }
    }

    companion object {
        private val TAG = UserSessionTracker::class.java.simpleName
        private const val DEBUG = false

        private const val SESSION_INACTIVITY_TIMEOUT_MILIS: Long = 30 * 60 * 1000
        private const val ONE_SECOND_IN_MILLIS: Long = 1000
        private const val ONE_MINUTE_IN_SECONDS: Long = 1 * 60
        /**
         * 1000 × 60 = 60000 ms.
         */
        private const val ONE_MINUTE_IN_MILLIS = ONE_SECOND_IN_MILLIS * ONE_MINUTE_IN_SECONDS
    }
}
