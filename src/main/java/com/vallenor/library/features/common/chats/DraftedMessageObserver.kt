package com.vallenor.library.features.common.chats

import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.features.common.mediapicker.MediaItem
import com.vallenor.library.model.ChatMediaMeta
import com.vallenor.library.model.ChatMessage
import com.vallenor.library.model.ChatMessageMedia
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class DraftedMessageObserver<A, AC: LibAbstractActivity<out LibApplication>>
    ( private val fragment: AbstractChatMessageListFragment<A, AC> )
    : Observer<ChatMessage?>
    where A: AbstractArea, A: ChatAwareArea {

    /**
     * A null draft, such as after clearDraftedMessage, does nothing.
     */
    override fun onChanged(draft: ChatMessage?) {
        Log.d(AbstractChatMessageListFragment.TAG, "draftedMessage.onChange() draft!=null? ${draft!=null}")
        if (draft != null) {
            // we display the draft on the list
            showDraftOnMessageList(fragment, draft)
            // we react once the recyclerview has laid out the draft
            val recyclerView = fragment.recyclerView
            val listener = OnNextLayoutListener(fragment)
            recyclerView.addOnLayoutChangeListener(listener)

            // a picked media is sent along with the draft, otherwise only the text is sent
            fragment.mediaPicked.value?.let { media ->
                if (media.mediaType == MediaItem.MediaType.GIPHY) {
                    // GIPHY media must carry a URL; a null one throws here.
                    val giphyUrl = media.giphyUrl!!
                    val meta = ChatMediaMeta(media.giphyWidth, media.giphyHeight)
                    sendMediaMessage(fragment, draft,
                        ChatMessageMedia("giphy", giphyUrl, "image/gif", null, meta))
                } else {
                    // Non-GIPHY media without an image URI is not sent; the draft goes back into
                    // the input instead.
                    media.imageUri?.let { imageUri ->
                        fragment.chatViewModel.uploadMedia(imageUri, MediaUploadCallback(fragment, draft))
                    } ?: rebuildDraft(fragment, draft)
                }
            } ?: sendTextMessage(fragment, draft)
        }
    }

    private fun showDraftOnMessageList(fragment: AbstractChatMessageListFragment<A, AC>,
                                       draft: ChatMessage
    ) {
        Log.d(AbstractChatMessageListFragment.TAG, "showDraftOnMessageList()")
        // Falls back to an empty list when no messages are loaded yet. The list is newest first,
        // so the draft goes on top.
        val messageList = (fragment.chatViewModel.messages.value?: listOf()).toMutableList()
        messageList.add(0, draft)

        fragment.adapter.submitList(messageList.toList())
        // MainScope runs on the main dispatcher, so the views are touched on the UI thread.
        MainScope().launch {
            fragment.getChatMessagesListBinding().mediaList.setVisibility(View.GONE)
            fragment.getChatMessagesListBinding().textInput.apply {
                setText("")
                isFocusableInTouchMode = true
                isFocusable = true
            }
            // Sending stays disabled while the draft is pending; of these paths, only rebuildDraft
            // turns it back on.
            fragment.getChatMessagesListBinding().sendButton.isEnabled = false
        }
    }

    private fun sendTextMessage(fragment: AbstractChatMessageListFragment<A, AC>,
                                message: ChatMessage
    ) {
        Log.d(AbstractChatMessageListFragment.TAG, "sendTextMessage()")
        // we send the text message
        fragment.chatViewModel.sendMessage(message.text ?: "", null, message.mentions) { success ->
            if (success) {
                finishDraft(fragment, withMedia = false)
            } else {
                // Text-only drafts keep the media list hidden when restored.
                rebuildDraft(fragment, message, withMedia = false)
            }
        }
    }

    internal fun sendMediaMessage(fragment: AbstractChatMessageListFragment<A, AC>,
                                 draft: ChatMessage,
                                 data: ChatMessageMedia) {
        Log.d(AbstractChatMessageListFragment.TAG, "sendMediaMessage() media: $data")

        // we send the message
        fragment.chatViewModel.sendMessage(draft.text ?: "",
            data,
            draft.mentions,
            MediaMessageSentCallback(fragment, draft))
    }

    /**
     * The picked media is not cleared, so with withMedia true the media list is shown again and
     * the media can be resent.
     */
    internal fun rebuildDraft(
        fragment: AbstractChatMessageListFragment<A, AC>,
        dataToRecover: ChatMessage,
        withMedia: Boolean = true) {
        Log.d(AbstractChatMessageListFragment.TAG, "rebuildDraft() withMedia: $withMedia")

        // we display the current message list (which should not have the draft?)
        fragment.adapter.submitList(fragment.chatViewModel.messages.value)
        MainScope().launch {
            if (withMedia) {
                fragment.getChatMessagesListBinding().mediaList.visibility = View.VISIBLE
            }
            // we rebuild the message inside the input
            fragment.getChatMessagesListBinding().apply {
                // Only the text is put back into the input.
                textInput.setText(dataToRecover.text)

                sendButton.isEnabled = true
            }
        }
    }

    internal fun finishDraft(fragment: AbstractChatMessageListFragment<A, AC>,
                            withMedia: Boolean = true) {
        Log.d(AbstractChatMessageListFragment.TAG, "finishDraft() withMedia: $withMedia")
        // all went well and the message has been sent, we
        // prepare for future messages jumping to the last one
        fragment.autoScrollMode = AbstractChatMessageListFragment.AUTOSCROLL_MODE.TO_MY_SENT_MESSAGE

        // And we cancel the draft for future uses
        fragment.chatViewModel.clearDraftedMessage()

        // media should also be cleared from anyone watching
        if (withMedia) {
            // postValue may be called from any thread; observers see null on a later main-thread
            // pass.
            fragment.mediaPicked.postValue(null)
        }
    }
}
