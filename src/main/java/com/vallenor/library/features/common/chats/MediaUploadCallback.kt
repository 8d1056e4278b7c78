/*
 * Passes the view model's upload result on to DraftedMessageObserver. A non-null media leads to
 * sending the draft with that media, and a null result restores the draft. A new observer is built
 * from the fragment on each call.
 */
package com.vallenor.library.features.common.chats

import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.model.ChatMessage
import com.vallenor.library.model.ChatMessageMedia

/**
 * Sends the draft with the uploaded media, or puts the draft back when the upload failed.
 */
class MediaUploadCallback<A, AC : LibAbstractActivity<out LibApplication>>(
    private val fragment: AbstractChatMessageListFragment<A, AC>,
    private val draft: ChatMessage,
) : (ChatMessageMedia?) -> Unit where A : AbstractArea, A : ChatAwareArea {
    override fun invoke(media: ChatMessageMedia?) {
        val observer = DraftedMessageObserver(fragment)
        if (media != null) {
            observer.sendMediaMessage(fragment, draft, media)
        } else {
            observer.rebuildDraft(fragment, draft)
        }
    }
}
