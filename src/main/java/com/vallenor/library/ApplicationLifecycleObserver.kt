package com.vallenor.library

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Follows the process lifecycle: foreground is true while an activity of the app is started.
 */
class ApplicationLifecycleObserver : DefaultLifecycleObserver {
    private val _foreground = MutableLiveData<Boolean>()
    val foreground: LiveData<Boolean> get() = _foreground

    override fun onStart(owner: LifecycleOwner) {
        _foreground.value = true
    }

    override fun onStop(owner: LifecycleOwner) {
        _foreground.value = false
    }
}
