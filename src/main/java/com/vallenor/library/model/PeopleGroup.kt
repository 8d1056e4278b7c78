/*
 * Reads a people group from its JSON once, at construction, and parses each member entry into a
 * PeopleGroupMember. Only joinState can change afterwards. A missing id throws from getString.
 */
package com.vallenor.library.model

import org.json.JSONObject

/**
 * A church's people group, with the signed-in user's join state.
 */
class PeopleGroup(val church: Church, internal val json: JSONObject) {
    enum class JOIN_STATE { NOT_JOINED, JOINING, JOINED, PENDING_APPROVAL }

    val id: String = json.getString("id")
    val title: String = json.optString("title")
    /**
     * A missing or blank value becomes null, so callers test only for null.
     */
    val meeting: String? = json.optString("meeting").ifBlank { null }
    val meetingString: String?
        get() = meeting
    val imageURL: String? = json.optString("image").ifBlank { null }
    val isOpen: Boolean = json.optBoolean("open", true)
    val isPrivate: Boolean = json.optBoolean("private")
    val members: List<PeopleGroupMember> = json.optJSONArray("members")?.let { array ->
        (0 until array.length()).map { PeopleGroupMember(array.getJSONObject(it)) }
    } ?: emptyList()
    /**
     * When the count is absent it falls back to the number of parsed members, e.g. three entries
     * give 3.
     */
    val membersCount: Int = json.optInt("membersCount", members.size)
    /**
     * A joinState text that names no constant makes valueOf throw.
     */
    var joinState: JOIN_STATE = JOIN_STATE.valueOf(json.optString("joinState", JOIN_STATE.NOT_JOINED.name))
}
