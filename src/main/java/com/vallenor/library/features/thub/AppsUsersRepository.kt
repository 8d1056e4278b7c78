package com.vallenor.library.features.thub

import com.vallenor.library.model.User

/**
 * Users already looked up for the signed-in user; dropped when that user changes.
 */
object AppsUsersRepository {
    private val usersCache = HashMap<String, User>()

    fun resetUsersCache() {
        usersCache.clear()
    }
}
