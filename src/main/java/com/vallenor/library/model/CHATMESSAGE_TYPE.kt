/*
 * Kinds of chat message; ChatMessage.fromJson picks one from the upper-cased "type" field.
 */
package com.vallenor.library.model

enum class CHATMESSAGE_TYPE {
    TEXT,
    EVENT,
}
