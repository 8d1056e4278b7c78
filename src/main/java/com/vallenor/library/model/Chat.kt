/*
 * A chat read from JSON: id, channel name, leader ids, members, last message and last-read time.
 * Only the id is required. amILeader checks the signed-in THub user's peopleUserId against the
 * leader ids.
 */
package com.vallenor.library.model

import com.vallenor.library.features.thub.THubManager
import org.json.JSONObject
import java.time.ZonedDateTime

open class Chat(json: JSONObject) {
    val id: String = json.getString("id")
    /**
     * A missing channel falls back to "chat-" plus the id; id 42 gives "chat-42".
     */
    val channelName: String = json.optString("channel", "chat-$id")
    val leaders: List<String> = ChatMessage.strings(json.optJSONArray("leaders")) ?: listOf()
    val members: List<PeopleGroupMember> = json.optJSONArray("members")?.let { a ->
        (0 until a.length()).map { PeopleGroupMember(a.getJSONObject(it)) }
    } ?: listOf()
    /**
     * The last message is parsed with this chat as its parent, during construction.
     */
    var lastMessage: ChatMessage? = json.optJSONObject("lastMessage")?.let { ChatMessage.fromJson(it, this) }
    var lastReadMessageReadAt: ZonedDateTime? =
        json.optString("lastReadMessageReadAt").ifBlank { null }?.let { ZonedDateTime.parse(it) }

    /**
     * With no signed-in user the left side is null, which no List<String> of ids contains, so the
     * result is false.
     */
    fun amILeader(): Boolean = THubManager.user?.peopleUserId in leaders
}
