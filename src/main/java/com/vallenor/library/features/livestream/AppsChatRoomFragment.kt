/*
 * Shows a live-stream area's chat in the shared chat message list, giving the base class the list
 * binding from the live-stream layout and the chat id from the area's live stream. On view
 * creation the current THubManager user is applied to choose between the login prompt and the
 * chat. On view destruction the binding is dropped and the view model releases the chat.
 */
package com.vallenor.library.features.livestream

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.vallenor.library.R
import com.vallenor.library.area.LiveStreamVideoArea
import com.vallenor.library.databinding.FragmentBaseChatRoomBinding
import com.vallenor.library.databinding.FragmentLivestreamchatRoomBinding
import com.vallenor.library.features.common.chats.AbstractChatMessageListFragment
import com.vallenor.library.features.common.chats.ChatsActivity
import com.vallenor.library.features.thub.NoLogedInFragment
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.User

class AppsChatRoomFragment :
    AbstractChatMessageListFragment<LiveStreamVideoArea, ChatsActivity>() {
    /**
     * Only valid between onCreateView and onDestroyView; outside that window the !! throws.
     */
    private val binding get() = _binding!!
    private var _binding: FragmentLivestreamchatRoomBinding? = null

    override fun getChatMessagesListBinding(): FragmentBaseChatRoomBinding {
        return binding.chatMessagesList
    }

    private var supportedMentions: Boolean = false
    override fun supportsMentions(): Boolean = supportedMentions

    private var supportsMediaAttachments: Boolean = false
    override fun supportsMediaAttachments(): Boolean = supportsMediaAttachments

    override fun getChatId(): String? {
        // Null when the fragment has no area or the area has no live stream.
        return getArea()?.liveStream?.appsChatId
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated before the super call so that getChatMessagesListBinding, which reads binding,
        // already has a value if the base class uses it there.
        _binding = FragmentLivestreamchatRoomBinding.inflate(inflater, container, false)
        super.onCreateView(inflater, container, savedInstanceState)
        updateUser(THubManager.userViewModel.user.value)
        return binding.root
    }

    override fun onDestroyView() {
        _binding = null
        // Nullable cast, so a missing view model skips the release.
        val model = _chatViewModel as LiveStreamChatRoomViewModel?
        model?.releaseChat()
        super.onDestroyView()
    }

    override fun updateUser(newUser: User?) {
        super.updateUser(newUser)
        // An area without an id is passed as an empty string, and the returned flag alone decides
        // whether the chat container below is VISIBLE or GONE.
        val visible =
            NoLogedInFragment.handleUser(
                this,
                binding.noLogedIn,
                area?.id ?: "",
                R.drawable.chat_bg,
                0,
                R.string.activity_videochat_message_log_in
            )
        binding.chatMessagesList.chatContainer.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    companion object {

        private val TAG = AppsChatRoomFragment::class.simpleName
        private const val DEBUG = false

        fun newInstance(args: Bundle) =
            AppsChatRoomFragment().apply { arguments = args }
    }

}
