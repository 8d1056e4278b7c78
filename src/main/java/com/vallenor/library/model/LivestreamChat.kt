/*
 * A chat whose whole state is read by Chat from the given JSON object.
 */
package com.vallenor.library.model

import org.json.JSONObject

class LivestreamChat(json: JSONObject) : Chat(json)
