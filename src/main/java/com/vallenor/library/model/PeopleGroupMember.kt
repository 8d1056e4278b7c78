/*
 * Reads one group member from JSON. A blank peopleUserId becomes null, and missing names become
 * empty strings.
 */
package com.vallenor.library.model

import org.json.JSONObject

class PeopleGroupMember(json: JSONObject) {
    val peopleUserId: String? = json.optString("peopleUserId").ifBlank { null }
    val firstName: String = json.optString("firstName")
    val lastName: String = json.optString("lastName")
}
