/*
 * Areas implementing this supply the view model for a chat id.
 */
package com.vallenor.library.features.common.chats

interface ChatAwareArea {
    fun getChatRoomViewModelViewModel(chatId: String): AbstractChatRoomViewModel
}
