/*
 * Renders a room's ChatMessage list through ListAdapter, so submitted lists are diffed by id, with
 * text and reactions as the compared content. The view type is the message type's ordinal: EVENT
 * messages get a plain text row, and every other type gets the full message row. Each holder keeps
 * the bound message in msg, so its click listeners, set once in init, act on whichever message the
 * row shows at the time. Sender names fall back to the member list given to setMembersList.
 */
package com.vallenor.library.features.common.chats

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.R
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.CHATMESSAGE_TYPE
import com.vallenor.library.model.ChatMessage
import com.vallenor.library.model.PeopleGroupMember
import com.vallenor.library.util.listOfNotNullOrBlank

/**
 * The messages of a room, newest first. A long press opens the reactions popup; the sender, or a leader, can
 * delete a message; a tap on an attachment downloads it.
 */
class ChatRoomMessagesAdapter(
    private val fragment: AbstractChatMessageListFragment<*, *>,
    private val amILeader: Boolean,
) : ListAdapter<ChatMessage, ChatRoomMessagesAdapter.AbstractChatMessageViewHolder>(DIFF) {
    /**
     * Used only to fill in sender names that the message itself lacks.
     */
    private var members: List<PeopleGroupMember> = listOf()

    fun setMembersList(list: List<PeopleGroupMember>) {
        members = list
        // Rebinds all rows because the names shown for the current list may change.
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long = getItem(position).id.hashCode().toLong()

    /**
     * Example: an EVENT message returns CHATMESSAGE_TYPE.EVENT.ordinal and gets
     * ChatEventViewHolder; TEXT and any other type share ChatUserMessageViewHolder.
     */
    override fun getItemViewType(position: Int): Int = getItem(position).msgType.ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractChatMessageViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == CHATMESSAGE_TYPE.EVENT.ordinal) {
            ChatEventViewHolder(inflater.inflate(R.layout.listitem_chat_event, parent, false))
        } else {
            ChatUserMessageViewHolder(inflater.inflate(R.layout.listitem_chat_message, parent, false))
        }
    }

    override fun onBindViewHolder(holder: AbstractChatMessageViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    abstract class AbstractChatMessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Set by bind, which runs before the row is shown and so before any listener can fire.
         */
        lateinit var msg: ChatMessage

        open fun bind(message: ChatMessage) {
            msg = message
        }
    }

    inner class ChatUserMessageViewHolder(view: View) : AbstractChatMessageViewHolder(view) {
        private val sender: TextView = view.findViewById(R.id.chat_message_sender)
        private val text: TextView = view.findViewById(R.id.chat_message_text)
        private val image: ImageView = view.findViewById(R.id.chat_message_image)
        private val reactions: TextView = view.findViewById(R.id.chat_message_reactions)
        private val delete: View = view.findViewById(R.id.chat_message_delete)

        init {
            // Returning true consumes the long press.
            view.setOnLongClickListener {
                fragment.showReactionPopup(view, msg)
                true
            }
            delete.setOnClickListener { fragment.deleteMessage(msg) }
            image.setOnClickListener {
                // Only the first media is downloaded; the hosting activity must be a
                // LibAbstractActivity, or the cast throws.
                msg.medias?.firstOrNull()?.let { media ->
                    ChatDownloadUtil.downloadFile(fragment.requireActivity() as LibAbstractActivity<*>, media.url)
                }
            }
        }

        override fun bind(message: ChatMessage) {
            super.bind(message)
            val member = members.find { it.peopleUserId == message.senderPeopleUserId }
            // Names stored on the message take precedence over the member record; the remaining
            // parts are joined with a single space.
            sender.text = listOfNotNullOrBlank(message.senderFirstName ?: member?.firstName,
                message.senderLastName ?: member?.lastName).joinToString(" ")
            text.text = message.text
            text.visibility = if (message.text.isNullOrEmpty()) View.GONE else View.VISIBLE
            val media = message.medias?.firstOrNull()
            image.visibility = if (media != null) View.VISIBLE else View.GONE
            if (media != null) {
                Glide.with(fragment).load(media.url).into(image)
            }
            // Counts each distinct emoji; example: reactions a, a, b show "a2 b".
            reactions.text = message.reactions.groupingBy { it }.eachCount()
                .map { (emoji, count) -> if (count > 1) "$emoji$count" else emoji }.joinToString(" ")
            reactions.visibility = if (message.reactions.isEmpty()) View.GONE else View.VISIBLE
            // A null sender never counts as the user's own message, even when no user is signed in
            // and both values are null.
            val mine = message.senderPeopleUserId != null && message.senderPeopleUserId == THubManager.user?.peopleUserId
            // Leaders see the delete control on every message, and other users see it only on
            // their own.
            delete.visibility = if (mine || amILeader) View.VISIBLE else View.GONE
        }
    }

    inner class ChatEventViewHolder(view: View) : AbstractChatMessageViewHolder(view) {
        override fun bind(message: ChatMessage) {
            super.bind(message)
            (itemView as TextView).text = message.text
        }
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<ChatMessage>() {
            override fun areItemsTheSame(oldItem: ChatMessage, newItem: ChatMessage) = oldItem.id == newItem.id

            // Only text and reactions are compared, so a change to any other field alone, such as
            // media, does not rebind the row.
            override fun areContentsTheSame(oldItem: ChatMessage, newItem: ChatMessage) =
                oldItem.text == newItem.text && oldItem.reactions == newItem.reactions
        }
    }
}
