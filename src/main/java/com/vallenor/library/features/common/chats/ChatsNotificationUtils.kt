package com.vallenor.library.features.common.chats

import com.vallenor.library.model.Chat

/**
 * Knows the chat on screen, so that its notifications can be left out.
 */
object ChatsNotificationUtils {
    var currentChat: Chat? = null
        private set

    fun setCurrentChat(chat: Chat) {
        currentChat = chat
    }

    fun clearCurrentChat(chat: Chat?) {
        if (currentChat == chat) {
            currentChat = null
        }
    }
}
