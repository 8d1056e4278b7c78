package com.vallenor.library.viewmodel

import android.app.Application
import androidx.lifecycle.Observer
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.area.AbstractBasicFeedArea
import com.vallenor.library.util.NetworkState

/**
 * Loads the feed of the selected area when it is not loaded yet, and posts the area again once
 * its entries arrive.
 */
open class FeedAreaViewModel<A : AbstractArea>(application: Application) : AreaViewModel<A>(application) {

    private val onAreaChange = Observer<A> { area ->
        if (area is AbstractBasicFeedArea && !area.isLoaded) area.loadEntriesAsync()
    }

    private val onStatusChange = Observer<NetworkState.Status> { status ->
        if (status == NetworkState.Status.SUCCESS) area.value = area.value
    }

    init {
        area.observeForever(onAreaChange)
        networkStatus.observeForever(onStatusChange)
    }

    override fun onCleared() {
        area.removeObserver(onAreaChange)
        networkStatus.removeObserver(onStatusChange)
    }
}
