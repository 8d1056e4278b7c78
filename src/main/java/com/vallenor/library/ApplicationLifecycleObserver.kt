/*
 * Counts started activities across the app and publishes a foreground flag through LiveData. The
 * flag changes only on the 0→1 and 1→0 transitions, and it holds no value until the first activity
 * starts.
 */
package com.vallenor.library

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * The app is in the foreground while at least one of its activities is started.
 */
class ApplicationLifecycleObserver : Application.ActivityLifecycleCallbacks {
    private var startedActivities = 0
    private val _foreground = MutableLiveData<Boolean>()
    val foreground: LiveData<Boolean> get() = _foreground

    override fun onActivityStarted(activity: Activity) {
        // Post-increment compares the old count: the first start sets true, and later starts, such
        // as one activity opening over another, change nothing.
        if (startedActivities++ == 0) _foreground.value = true
    }

    override fun onActivityStopped(activity: Activity) {
        // Pre-decrement compares the new count, so only the last stop sets false; setting value
        // needs the main thread, where these callbacks arrive.
        if (--startedActivities == 0) _foreground.value = false
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
