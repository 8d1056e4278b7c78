package com.vallenor.library.viewmodel

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * Emits the source's value once it has been quiet for delayMs.
 */
class DebouncedLiveData<T>(source: LiveData<T>, delayMs: Long) : MediatorLiveData<T>() {
    private val handler = Handler(Looper.getMainLooper())
    private val emit = Runnable { value = source.value }

    init {
        addSource(source) {
            handler.removeCallbacks(emit)
            handler.postDelayed(emit, delayMs)
        }
    }
}
