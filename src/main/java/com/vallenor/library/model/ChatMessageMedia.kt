/*
 * A chat attachment with a type, URL, MIME type, optional name and optional size. toJson and
 * fromJson use the same flat keys, with width and height at the top level.
 */
package com.vallenor.library.model

import org.json.JSONObject

class ChatMessageMedia(
    val type: String,
    val url: String,
    val mimeType: String,
    val name: String? = null,
    val meta: ChatMediaMeta? = null,
) {
    fun toJson(): JSONObject = JSONObject()
        .put("type", type)
        .put("url", url)
        .put("mimeType", mimeType)
        .putOpt("name", name)
        .putOpt("width", meta?.width)
        .putOpt("height", meta?.height)

    companion object {
        fun fromJson(json: JSONObject) = ChatMessageMedia(
            json.getString("type"),
            json.getString("url"),
            json.getString("mimeType"),
            json.optString("name").ifBlank { null },
            if (json.has("width")) ChatMediaMeta(json.getInt("width"), json.getInt("height")) else null,
        )
    }
}
