/*
 * Wraps the chat REST endpoints of the server named by the church_server_url resource. Each public
 * suspend function builds a URL with url, sends it through call on the IO dispatcher and parses
 * the body on success. Results come back as Either: Left holds an ErrorResult for a non-2xx status
 * or an IOException, and Right holds the parsed value. Every request carries the bearer headers
 * and the current user's peopleUserId as a query parameter.
 */
package com.vallenor.library.features.common.chats

import arrow.core.Either
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.Chat
import com.vallenor.library.model.ChatMessage
import com.vallenor.library.model.ChatMessageMedia
import com.vallenor.library.model.LivestreamChat
import com.vallenor.library.repository.ErrorResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Headers.Companion.toHeaders
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.time.ZonedDateTime

/**
 * The church server's chats: the chat, its messages, sending, reactions, deletion, the read marker and typing.
 */
object ChatRepository {
    /**
     * One client is shared by all calls, so connections are pooled across requests.
     */
    private val client = OkHttpClient()
    private val JSON = "application/json".toMediaType()

    /**
     * The path is appended to the base URL string as is, so the base must end with a slash for
     * paths such as "chats/…".
     */
    private fun url(path: String, vararg query: Pair<String, String?>): HttpUrl =
        (LibApplication.getInstance().getString(R.string.church_server_url) + path).toHttpUrl().newBuilder().apply {
            addQueryParameter("peopleUserId", THubManager.user?.peopleUserId)
            // Optional parameters whose value is null are left out; for example, loadMessages
            // without a time sends no around parameter.
            query.forEach { (name, value) -> if (value != null) addQueryParameter(name, value) }
        }.build()

    /**
     * Only IOException is caught; an exception thrown by parse, such as a JSONException,
     * propagates to the calling coroutine.
     */
    private suspend fun <T> call(url: HttpUrl, method: String, body: RequestBody?, parse: (String) -> T): Either<ErrorResult, T> =
        withContext(Dispatchers.IO) {
            val request = Request.Builder().url(url).headers(THubManager.bearerHeaders.toHeaders()).method(method, body).build()
            try {
                client.newCall(request).execute().use { response ->
                    val text = response.body?.string() ?: ""
                    // The body is read before the status check, so an error result carries the
                    // server's reply, as in "HTTP 404: …".
                    if (response.isSuccessful) {
                        Either.Right(parse(text))
                    } else {
                        Either.Left(ErrorResult("Chat Error", "HTTP ${response.code}: $text"))
                    }
                }
            } catch (e: IOException) {
                // e.message can be null, so the error detail can be missing.
                Either.Left(ErrorResult("Connection Error", e.message))
            }
        }

    private fun json(json: JSONObject) = json.toString().toRequestBody(JSON)

    suspend fun loadChat(area: ChatAwareArea, chatId: String): Either<ErrorResult, Chat> =
        call(url("chats/$chatId"), "GET", null) {
            val json = JSONObject(it)
            // A body whose type is "livestream" becomes a LivestreamChat; any other type, or no
            // type, gives a plain Chat.
            if (json.optString("type") == "livestream") LivestreamChat(json) else Chat(json)
        }

    suspend fun loadMessages(chat: Chat, around: ZonedDateTime?): Either<ErrorResult, List<ChatMessage>> =
        call(url("chats/${chat.id}/messages", "around" to around?.toOffsetDateTime()?.toString()), "GET", null) {
            // The reply must be a JSON array; each element is parsed with the chat attached.
            val array = JSONArray(it)
            (0 until array.length()).map { i -> ChatMessage.fromJson(array.getJSONObject(i), chat) }
        }

    suspend fun sendMessage(chat: Chat, text: String, media: ChatMessageMedia?, mentions: List<String>?): Either<ErrorResult, ChatMessage> {
        val user = THubManager.user
        // Sender fields use putOpt, so they are left out when no user is signed in; medias is
        // always an array, empty without media, and mentions defaults to an empty array.
        val body = JSONObject()
            .put("type", "text")
            .put("text", text)
            .putOpt("senderPeopleUserId", user?.peopleUserId)
            .putOpt("senderFirstName", user?.firstName)
            .putOpt("senderLastName", user?.lastName)
            .put("medias", JSONArray().apply { media?.let { put(it.toJson()) } })
            .put("mentions", JSONArray(mentions ?: listOf<String>()))
        return call(url("chats/${chat.id}/messages"), "POST", json(body)) { ChatMessage.fromJson(JSONObject(it), chat) }
    }

    /**
     * The raw bytes form the body under the given MIME type; the reply's url field is the result.
     */
    suspend fun uploadMedia(chat: Chat, bytes: ByteArray, mimeType: String): Either<ErrorResult, String> =
        call(url("chats/${chat.id}/media"), "POST", bytes.toRequestBody(mimeType.toMediaType())) { JSONObject(it).getString("url") }

    /**
     * The empty parser turns any successful body into Unit.
     */
    suspend fun deleteMessage(msg: ChatMessage): Either<ErrorResult, Unit> =
        call(url("chats/${msg.chat.id}/messages/${msg.id}"), "DELETE", null) { }

    suspend fun sendReaction(msg: ChatMessage, emoji: String): Either<ErrorResult, ChatMessage> =
        call(url("chats/${msg.chat.id}/messages/${msg.id}/reactions"), "POST", json(JSONObject().put("emoji", emoji))) {
            ChatMessage.fromJson(JSONObject(it), msg.chat)
        }

    suspend fun updateLastReadMessage(msg: ChatMessage): Either<ErrorResult, Unit> =
        call(url("chats/${msg.chat.id}/read"), "POST", json(JSONObject().put("createdAt", msg.createdAt.toOffsetDateTime().toString()))) { }

    suspend fun sendTyping(chat: Chat, typing: Boolean): Either<ErrorResult, Unit> {
        // name is left out when no user is signed in.
        val body = JSONObject().put("typing", typing).putOpt("name", THubManager.user?.fullName)
        return call(url("chats/${chat.id}/typing"), "POST", json(body)) { }
    }
}
