/*
 * Robolectric test of AbstractChurchSearchViewModel's search flow through a subclass that filters
 * a fixed name list in memory and serves it as positional pages. Arch task executor work runs
 * inline on the test thread, while the main looper's clock is moved by hand, so the test decides
 * when a delayed search fires; queries and loadSizes record what the view model asked for.
 */
package com.vallenor.library.viewmodel

import android.app.Application
import android.location.Location
import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource
import androidx.paging.PagedList
import androidx.paging.PositionalDataSource
import com.vallenor.library.util.NetworkState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ChurchSearchViewModelTest {

    /** Searches a fixed list of church names, one page per call, and records what it was asked. */
    class NameSearchViewModel(application: Application, private val names: List<String>) :
        AbstractChurchSearchViewModel(application) {
        /**
         * Gets one entry per data source factory created, so it counts the searches that actually
         * ran.
         */
        val queries = mutableListOf<String?>()
        val loadSizes = mutableListOf<Int>()

        override fun createDataSourceFactory(
            networkStatus: MutableLiveData<NetworkState.Status>, query: String?, myLocation: Location?
        ): DataSource.Factory<Int, ChurchSearchResult> {
            queries += query
            // Matches substrings case-insensitively and keeps list order; a null query matches
            // every name.
            val found = names.filter { it.contains(query ?: "", true) }.map { ChurchSearchResult(it, it) }
            fun page(start: Int, size: Int): List<ChurchSearchResult> {
                loadSizes += size
                // Each page load sets success on the status LiveData the factory was given.
                networkStatus.value = NetworkState.Status.SUCCESS
                return found.subList(start, minOf(found.size, start + size))
            }
            return object : DataSource.Factory<Int, ChurchSearchResult>() {
                override fun create() = object : PositionalDataSource<ChurchSearchResult>() {
                    override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<ChurchSearchResult>) =
                        callback.onResult(page(0, params.requestedLoadSize), 0)

                    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<ChurchSearchResult>) =
                        callback.onResult(page(params.startPosition, params.loadSize))
                }
            }
        }
    }

    @Before
    fun runTasksInPlace() {
        // Runs disk and main-thread tasks at once and reports every thread as main, so LiveData
        // and paging work finish inside the call that starts them; restoreTasks clears the
        // delegate after each test.
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
            override fun postToMainThread(runnable: Runnable) = runnable.run()
            override fun isMainThread() = true
        })
    }

    @After
    fun restoreTasks() = ArchTaskExecutor.getInstance().setDelegate(null)

    @Test
    fun quickEditsMakeOneSearchWithPagesOfTwenty() {
        val names = (1..100).map { "Grace Church $it" } + (1..5).map { "Hope Chapel $it" }
        val model = NameSearchViewModel(RuntimeEnvironment.getApplication(), names)
        var list: PagedList<ChurchSearchResult>? = null
        model.results.observeForever { list = it }

        // Edits come 100 ms apart and none runs a search; by 500 ms after the last edit only
        // "Grace" has run, so a search waits more than 100 ms after an edit and a newer edit
        // replaces the pending one.
        for (query in listOf("G", "Gr", "Grace")) {
            model.searchParams.value = ChurchSearchParams(query, null)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
        assertEquals(emptyList<String>(), model.queries)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))

        assertEquals(listOf("Grace"), model.queries)
        assertEquals(NetworkState.Status.SUCCESS, model.networkStatus.value)
        // The first load asked for 60 of the 100 Grace names; loading around index 59, the last
        // loaded item, fetches 20 more from position 60, giving 80, and index 79 holds the 80th
        // name, Grace Church 80.
        assertEquals(60, list!!.size)
        list!!.loadAround(59)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(60, 20), model.loadSizes)
        assertEquals(80, list!!.size)
        assertEquals("Grace Church 80", list!![79]!!.name)
    }
}
