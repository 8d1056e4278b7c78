/*
 * Holds the state of one chat room as LiveData for the screen and keeps it current from two
 * sources: repository calls launched in viewModelScope, and realtime events that arrive through
 * the PusherClient listener set. Construction registers the listener first and then resolves the
 * chat through the subclass's getOrCreateChat. Actions that need the chat return early, or report
 * failure, while chat is null. Every change to the message list goes through setMessages, which
 * recomputes the unread count. Sending, reacting and incoming events all use putMessage, so a
 * message whose id is already known is replaced rather than added twice.
 */
package com.vallenor.library.features.common.chats

import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import arrow.core.Either
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.SubscriptionEventListener
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.CHATMESSAGE_TYPE
import com.vallenor.library.model.Chat
import com.vallenor.library.model.ChatMessage
import com.vallenor.library.model.ChatMessageMedia
import com.vallenor.library.util.NetworkState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.time.ZonedDateTime

/**
 * One chat room: the chat, its messages (newest first), the unread count, the other side's typing and the draft.
 * Realtime events of the chat's channel keep the messages current.
 */
abstract class AbstractChatRoomViewModel(
    application: LibApplication,
    private val chatArea: ChatAwareArea,
    chatId: String,
) : AndroidViewModel(application) {
    protected val repository = ChatRepository

    val chat = MutableLiveData<Chat?>()
    val networkStatus = MutableLiveData<NetworkState.Status?>()
    val unreadMessagesCount = MutableLiveData(0)
    val messages = MutableLiveData<List<ChatMessage>?>()
    val activityMessage = MutableLiveData<String?>()
    val draftedMessage = MutableLiveData<ChatMessage?>()

    /**
     * Each event is relaunched on the main dispatcher because onChatEvent writes LiveData through
     * value, which must happen on the main thread.
     */
    private val onEvent = SubscriptionEventListener { event ->
        viewModelScope.launch(Dispatchers.Main) { onChatEvent(event) }
    }

    init {
        // Registered before the chat is known; onChatEvent drops every event until chat is set,
        // and drops any event whose channel name differs.
        PusherClient.listeners.add(onEvent)
        // Dispatched, so that the subclass is constructed before getOrCreateChat runs.
        viewModelScope.launch(Dispatchers.Main) {
            networkStatus.value = NetworkState.Status.RUNNING
            val newChat = getOrCreateChat(chatId)
            networkStatus.value = if (newChat != null) NetworkState.Status.SUCCESS else NetworkState.Status.FAILED
            // A null result from the subclass marks the load FAILED, and chat is still set, so
            // observers receive null.
            chat.value = newChat
        }
    }

    fun getArea(): ChatAwareArea = chatArea

    abstract fun getChat(chatId: String): Chat?

    abstract suspend fun getOrCreateChat(chatId: String): Chat?

    fun loadLatestMessages() = loadMessages(null)

    /**
     * Passes the time to the repository as the around query; the result replaces the whole list
     * rather than merging into it.
     */
    fun loadMessagesAt(at: ZonedDateTime) = loadMessages(at)

    private fun loadMessages(around: ZonedDateTime?) {
        // Without a loaded chat, nothing is requested and networkStatus is left unchanged.
        val current = chat.value ?: return
        viewModelScope.launch {
            networkStatus.value = NetworkState.Status.RUNNING
            when (val result = repository.loadMessages(current, around)) {
                is Either.Left -> networkStatus.value = NetworkState.Status.FAILED
                is Either.Right -> {
                    networkStatus.value = NetworkState.Status.SUCCESS
                    setMessages(result.value)
                }
            }
        }
    }

    fun sendMessage(draft: ChatMessage) {
        // A missing text is sent as an empty string and only the first media is kept; the result
        // callback does nothing, so a failure has no effect here.
        sendMessage(draft.text ?: "", draft.medias?.firstOrNull(), draft.mentions) { }
    }

    fun sendMessage(text: String, media: ChatMessageMedia?, mentions: List<String>?, onResult: (Boolean) -> Unit) {
        // Without a chat, onResult(false) is called at once; otherwise it runs when the request
        // completes.
        val current = chat.value ?: return onResult(false)
        viewModelScope.launch {
            when (val result = repository.sendMessage(current, text, media, mentions)) {
                is Either.Left -> onResult(false)
                is Either.Right -> {
                    // The server's copy goes through putMessage, so if the realtime "message"
                    // event for the same id also arrives, the entry is replaced instead of
                    // duplicated.
                    putMessage(result.value)
                    onResult(true)
                }
            }
        }
    }

    fun postDraftedMessage(draft: ChatMessage) {
        draftedMessage.value = draft
    }

    fun clearDraftedMessage() {
        draftedMessage.value = null
    }

    fun uploadMedia(uri: Uri, onResult: (ChatMessageMedia?) -> Unit) {
        val current = chat.value ?: return onResult(null)
        viewModelScope.launch {
            // The bytes are read on the IO dispatcher; a URI that cannot be opened gives null, and
            // the upload is skipped.
            val bytes = withContext(Dispatchers.IO) {
                getApplication<LibApplication>().contentResolver.openInputStream(uri)?.use { it.readBytes() }
            }
            val result = bytes?.let { repository.uploadMedia(current, it, "image/jpeg") }
            // The returned URL is wrapped as media with the fixed type "image/jpeg"; any failure,
            // including a null read, reports null to the callback.
            onResult(if (result is Either.Right) ChatMessageMedia("uploaded", result.value, "image/jpeg") else null)
        }
    }

    fun deleteMessage(msg: ChatMessage) {
        viewModelScope.launch {
            // The message is removed locally only after the server confirms; a later
            // "message-deleted" event for an id that is already gone only recounts.
            if (repository.deleteMessage(msg) is Either.Right) {
                removeMessage(msg.id)
            }
        }
    }

    fun sendReactionToMessage(msg: ChatMessage, emoji: String) {
        viewModelScope.launch {
            val result = repository.sendReaction(msg, emoji)
            if (result is Either.Right) {
                putMessage(result.value)
            }
        }
    }

    fun startTyping() = sendTyping(true)

    fun stopTyping() = sendTyping(false)

    private fun sendTyping(typing: Boolean) {
        val current = chat.value ?: return
        viewModelScope.launch { repository.sendTyping(current, typing) }
    }

    fun updateLastReadMessage(msg: ChatMessage) {
        val current = chat.value ?: return
        // The read marker moves locally before the server call, so the unread count drops at once
        // and is not restored if the request fails.
        current.lastReadMessageReadAt = msg.createdAt
        updateUnreadCount()
        viewModelScope.launch { repository.updateLastReadMessage(msg) }
    }

    /**
     * Leaves the chat's channel and also stops this model's listening; only subclasses can call
     * it.
     */
    protected suspend fun releaseChatJob(chat: Chat) {
        PusherClient.unsubscribeChannel(chat)
        PusherClient.listeners.remove(onEvent)
    }

    override fun onCleared() {
        // Removes the listener so the singleton's set no longer holds this cleared model.
        PusherClient.listeners.remove(onEvent)
    }

    private fun onChatEvent(event: PusherEvent) {
        val current = chat.value
        // Channels of all chats deliver to the same listener set, so events are filtered by
        // channel name here.
        if (current == null || event.channelName != current.channelName) {
            return
        }
        val data = JSONObject(event.data)
        // A "typing" event from the current user's own id is ignored; otherwise the typing text is
        // set when typing is true and cleared to null when it is false.
        when (event.eventName) {
            "message", "message-updated" -> putMessage(ChatMessage.fromJson(data, current))
            "message-deleted" -> removeMessage(data.getString("id"))
            "typing" -> if (data.optString("peopleUserId") != THubManager.user?.peopleUserId) {
                activityMessage.value = if (data.optBoolean("typing")) {
                    getApplication<LibApplication>().getString(R.string.chat_typing, data.optString("name"))
                } else null
            }
        }
    }

    private fun putMessage(msg: ChatMessage) {
        val list = messages.value ?: listOf()
        val index = list.indexOfFirst { it.id == msg.id }
        // Example: a reaction update for the id at index 3 replaces index 3 and keeps the order; a
        // new id is appended and the list is re-sorted newest first.
        if (index >= 0) {
            setMessages(list.toMutableList().apply { set(index, msg) })
        } else {
            setMessages((list + msg).sortedByDescending { it.createdAt })
            // lastMessage is replaced unless it is strictly newer than msg, so a tie or a missing
            // lastMessage takes the new message.
            if (chat.value?.lastMessage?.createdAt?.isAfter(msg.createdAt) != true) {
                chat.value?.lastMessage = msg
            }
        }
    }

    private fun removeMessage(id: String) {
        setMessages(messages.value?.filter { it.id != id })
    }

    private fun setMessages(list: List<ChatMessage>?) {
        messages.value = list
        updateUnreadCount()
    }

    private fun updateUnreadCount() {
        val lastRead = chat.value?.lastReadMessageReadAt
        val me = THubManager.user?.peopleUserId
        // Counts text and event messages from others that are newer than the read marker, and all
        // of them when there is no marker. Example: with the marker at 10:00, messages from others
        // at 9:59, 10:00 and 10:01 count 1, because isAfter is strict.
        unreadMessagesCount.value = messages.value?.count {
            (it.msgType == CHATMESSAGE_TYPE.TEXT || it.msgType == CHATMESSAGE_TYPE.EVENT)
                && it.senderPeopleUserId != me
                && (lastRead == null || it.createdAt.isAfter(lastRead))
        } ?: 0
    }
}
