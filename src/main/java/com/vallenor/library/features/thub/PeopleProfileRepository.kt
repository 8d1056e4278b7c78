/*
 * Saves a User's peopleUserId and avatarImageUrl as a small JSON string in the app settings, keyed
 * by a prefix plus the user's tHubUserId. restoreUserProfileFromLocal reads that string back onto
 * the same User object and falls back to defaults when nothing was saved.
 */
package com.vallenor.library.features.thub

import com.vallenor.library.LibApplication
import com.vallenor.library.model.User
import org.json.JSONObject

/**
 * The user's people profile (chat id and avatar), kept on the device per THub user.
 */
object PeopleProfileRepository {
    private const val PEOPLE_PROFILE = "com.vallenor.library.thub.PeopleProfileRepository.PROFILE_"

    private val settings = LibApplication.getInstance().settings

    fun restoreUserProfileFromLocal(user: User?) {
        user ?: return
        // A missing entry parses as the empty object "{}", so peopleUserId falls back to
        // tHubUserId and the avatar ends up null.
        val profile = JSONObject(settings.getString(PEOPLE_PROFILE + user.tHubUserId, "{}")!!)
        user.peopleUserId = profile.optString("peopleUserId", user.tHubUserId)
        // optString gives "" for a missing key, and ifBlank turns that, or whitespace, into null.
        user.avatarImageUrl = profile.optString("avatarImageUrl").ifBlank { null }
    }

    fun saveUserProfileToLocal(user: User) {
        val profile = JSONObject()
            .put("peopleUserId", user.peopleUserId)
            .put("avatarImageUrl", user.avatarImageUrl)
        // apply writes asynchronously, so the call returns before the value reaches disk.
        settings.edit().putString(PEOPLE_PROFILE + user.tHubUserId, profile.toString()).apply()
    }
}
