/*
 * Loads and holds the chat for one live-stream area, keeping the live stream's chat field in step
 * with the load result. getOrCreateChat clears that field and returns null when no user is signed
 * in or the repository load fails. On success it stores the chat on the live stream and subscribes
 * to its Pusher channel. releaseChat hands the current chat to the base class's release job.
 */
package com.vallenor.library.features.livestream

import androidx.lifecycle.viewModelScope

import arrow.core.Either

import com.vallenor.library.LibApplication
import com.vallenor.library.area.LiveStreamVideoArea
import com.vallenor.library.features.common.chats.AbstractChatRoomViewModel
import com.vallenor.library.features.common.chats.ChatAwareArea
import com.vallenor.library.features.common.chats.PusherClient
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.Chat
import com.vallenor.library.model.Church
import com.vallenor.library.model.LivestreamChat

import kotlinx.coroutines.launch

class LiveStreamChatRoomViewModel(
    application: LibApplication,
    church: Church,
    val areaId: String,
    chatId: String
) :
    AbstractChatRoomViewModel(
        application,
        church.getAreaById(areaId) as ChatAwareArea,
        chatId
    ) {

    /**
     * The cast requires the area found by areaId to be a LiveStreamVideoArea; otherwise
     * construction throws ClassCastException.
     */
    private val lsArea = getArea() as LiveStreamVideoArea

    /**
     * Ignores chatId and returns whatever chat the live stream currently holds.
     */
    override fun getChat(chatId: String): Chat? = lsArea.liveStream?.chat

    override suspend fun getOrCreateChat(chatId: String): Chat? {

        if (!THubManager.isLoggedIn()) {
            lsArea.liveStream?.chat = null
            return null
        }

        return when (val result = repository.loadChat(getArea(), chatId)) {
            is Either.Left -> {
                lsArea.liveStream?.chat = null
                null
            }
            is Either.Right -> {
                val createdChat = result.value
                lsArea.liveStream?.let { it.chat = createdChat as LivestreamChat }
                PusherClient.subscribeChannel(createdChat)
                createdChat
            }
        }
    }

    fun releaseChat() {
        val chat = chat.value
        if (chat != null) {
            // Does nothing when no chat is loaded; otherwise the release runs asynchronously in
            // viewModelScope.
            viewModelScope.launch {
                releaseChatJob(chat)
            }
        }
    }

    companion object {

        private val TAG = LiveStreamChatRoomViewModel::class.simpleName
        private const val DEBUG = false
    }
}
