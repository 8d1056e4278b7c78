/*
 * Turns search parameters posted to searchParams into a paged list of ChurchSearchResult. Each
 * value that comes out of the DebouncedLiveData wrapper over searchParams builds a new
 * LivePagedListBuilder over a data source factory supplied by the subclass, and switchMap stops
 * observing the previous list. The same networkStatus LiveData is passed to every factory, so each
 * data source reports its state to one place.
 */
package com.vallenor.library.viewmodel

import android.app.Application
import android.location.Location
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.switchMap
import androidx.paging.DataSource
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList
import com.vallenor.library.util.NetworkState

abstract class AbstractChurchSearchViewModel (application: Application): AndroidViewModel(application) {

    companion object {
        private val DEBUG: Boolean = false
        private val TAG: String = AbstractChurchSearchViewModel::class.java.simpleName
    }

    val searchParams = MutableLiveData<ChurchSearchParams>()
    val results : LiveData<PagedList<ChurchSearchResult>>
    val networkStatus = MutableLiveData<NetworkState.Status>()

    init {
        // Pages hold 20 items and placeholders are disabled, so the list grows as pages load
        // instead of showing null slots.
        val pageListConfig = PagedList.Config.Builder()
            .setPageSize(20)
            .setEnablePlaceholders(false)
            .build()

        results = DebouncedLiveData<ChurchSearchParams>(searchParams, 400).switchMap { searchParams ->
                LivePagedListBuilder(
                    createDataSourceFactory(
                        networkStatus,
                        searchParams.query,
                        searchParams.myLocation
                    ), pageListConfig)
                    .build()
            }
    }

    /**
     * This is called again for every emitted set of search parameters. The query and the location
     * may each be null.
     */
    protected abstract fun createDataSourceFactory(
        networkStatus: MutableLiveData<NetworkState.Status>,
        query: String?,
        myLocation: Location?
    ) : DataSource.Factory<Int, ChurchSearchResult>

}
