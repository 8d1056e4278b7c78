/*
 * Fetches the area's live stream from the church server once, when the view model is built, and
 * publishes it through liveStream while networkStatus moves from RUNNING to SUCCESS.
 */
package com.vallenor.library.features.livestream

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.area.LiveStreamVideoArea
import com.vallenor.library.model.Church
import com.vallenor.library.model.LiveStream
import com.vallenor.library.util.NetworkState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.IOException

/**
 * The live stream of a live stream area, from the church server; none when the server has no stream scheduled.
 */
class LiveStreamViewModel(application: LibApplication, church: Church, areaId: String) : AndroidViewModel(application) {
    val liveStream = MutableLiveData<LiveStream?>()
    val networkStatus = MutableLiveData<NetworkState.Status>()

    init {
        // The cast is to a nullable type, so an unknown area id leaves only the LiveData updated.
        val area = church.getAreaById(areaId) as LiveStreamVideoArea?
        val url = application.getString(R.string.church_server_url) + "livestreams/$areaId"
        viewModelScope.launch {
            networkStatus.value = NetworkState.Status.RUNNING
            val stream = withContext(Dispatchers.IO) {
                try {
                    // use closes the response. A non-success status gives a null stream, and an
                    // IOException caught below gives the same result.
                    OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                        if (response.isSuccessful) LiveStream(JSONObject(response.body!!.string())) else null
                    }
                } catch (e: IOException) {
                    null
                }
            }
            // Also written when null, which clears any stream the area held before.
            area?.liveStream = stream
            // Reached whether or not a stream was found.
            networkStatus.value = NetworkState.Status.SUCCESS
            liveStream.value = stream
        }
    }
}
