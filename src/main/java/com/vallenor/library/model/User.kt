/*
 * Holds a user's names and ids. The constructor fixes the identity and names, and the ids and
 * flags below are set afterwards.
 */
package com.vallenor.library.model

import com.vallenor.library.util.listOfNotNullOrBlank

class User(
    val tHubUserId: String?,
    var email: String?,
    val firstName: String?,
    val lastName: String?,
) {
    var isAccountOwner: Boolean = false
    var organizationId: String? = null
    var peopleUserId: String? = null
    var avatarImageUrl: String? = null

    /**
     * Null or blank names are skipped, so with neither name the result is an empty string, not
     * null.
     */
    val fullName: String?
        get() = listOfNotNullOrBlank(firstName, lastName).joinToString(" ")
}
