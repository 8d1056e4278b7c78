/*
 * An immutable chat message built from JSON by fromJson and tied to its Chat. The id, type and
 * createdAt fields are required. Blank optional strings become null. Missing reactions become an
 * empty list, while missing medias and mentions stay null.
 */
package com.vallenor.library.model

import org.json.JSONArray
import org.json.JSONObject
import java.time.ZonedDateTime

class ChatMessage(
    val id: String,
    val chat: Chat,
    val msgType: CHATMESSAGE_TYPE,
    val senderPeopleUserId: String?,
    val senderFirstName: String?,
    val senderLastName: String?,
    val createdAt: ZonedDateTime,
    val updatedAt: ZonedDateTime?,
    val text: String?,
    val replyToId: String?,
    val reactions: List<String>,
    val medias: List<ChatMessageMedia>?,
    val mentions: List<String>?,
) {
    companion object {
        fun fromJson(json: JSONObject, chat: Chat) = ChatMessage(
            json.getString("id"),
            chat,
            CHATMESSAGE_TYPE.valueOf(json.getString("type").uppercase()),
            json.optString("senderPeopleUserId").ifBlank { null },
            json.optString("senderFirstName").ifBlank { null },
            json.optString("senderLastName").ifBlank { null },
            ZonedDateTime.parse(json.getString("createdAt")),
            json.optString("updatedAt").ifBlank { null }?.let { ZonedDateTime.parse(it) },
            json.optString("text").ifBlank { null },
            json.optString("replyToId").ifBlank { null },
            strings(json.optJSONArray("reactions")) ?: listOf(),
            json.optJSONArray("medias")?.let { a -> (0 until a.length()).map { ChatMessageMedia.fromJson(a.getJSONObject(it)) } },
            strings(json.optJSONArray("mentions")),
        )

        /**
         * Maps each array element to a string in order; a null array gives null, not an empty
         * list, and Chat uses it too.
         */
        internal fun strings(array: JSONArray?) = array?.let { a -> (0 until a.length()).map { a.getString(it) } }
    }
}
