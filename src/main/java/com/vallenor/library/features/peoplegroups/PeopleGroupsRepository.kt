/*
 * Calls the church server's groups endpoints with the THub bearer headers through one shared
 * OkHttp client, and parses the replies into PeopleGroup objects and join states. Both calls go
 * through call, which blocks and throws IOException on failure, so they must run off the main
 * thread.
 */
package com.vallenor.library.features.peoplegroups

import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleGroup
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

/**
 * The church server's people groups: the list with the user's join states, and join requests.
 */
object PeopleGroupsRepository {
    private val client = OkHttpClient()

    /**
     * For church id 7 and path "/3/join", this gives the server URL followed by "groups/7/3/join".
     */
    private fun url(church: Church, path: String) =
        LibApplication.getInstance().getString(R.string.church_server_url) + "groups/" + church.id + path

    @Throws(IOException::class)
    fun loadGroups(church: Church): List<PeopleGroup> {
        val array = JSONArray(call(Request.Builder().url(url(church, ""))))
        return (0 until array.length()).map { PeopleGroup(church, array.getJSONObject(it)) }
    }

    @Throws(IOException::class)
    fun join(group: PeopleGroup): PeopleGroup.JOIN_STATE {
        // An empty body is needed because OkHttp's post requires one.
        val request = Request.Builder().url(url(group.church, "/" + group.id + "/join")).post(ByteArray(0).toRequestBody())
        return PeopleGroup.JOIN_STATE.valueOf(JSONObject(call(request)).getString("joinState"))
    }

    private fun call(request: Request.Builder): String {
        THubManager.bearerHeaders.forEach { (name, value) -> request.header(name, value) }
        client.newCall(request.build()).execute().use { response ->
            val body = response.body!!.string()
            // The message is the reply's "error" field, or the HTTP status message when that field
            // is missing.
            if (!response.isSuccessful) throw IOException(JSONObject(body).optString("error", response.message))
            return body
        }
    }
}
