package com.vallenor.library.features.common.chats

import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.model.ChatMessage

/**
 * Ends the draft once the message with media is sent, or puts it back with its media when sending failed.
 */
class MediaMessageSentCallback<A, AC : LibAbstractActivity<out LibApplication>>(
    private val fragment: AbstractChatMessageListFragment<A, AC>,
    private val draft: ChatMessage,
) : (Boolean) -> Unit where A : AbstractArea, A : ChatAwareArea {
    override fun invoke(success: Boolean) {
        val observer = DraftedMessageObserver(fragment)
        if (success) {
            observer.finishDraft(fragment)
        } else {
            observer.rebuildDraft(fragment, draft)
        }
    }
}
