package com.vallenor.library.features.common.chats

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.RelativeLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.area.AbstractArea
import com.vallenor.library.databinding.FragmentBaseChatRoomBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.common.mediapicker.MediaItem
import com.vallenor.library.features.common.mediapicker.MediaPickerActivity
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.model.CHATMESSAGE_TYPE
import com.vallenor.library.model.Chat
import com.vallenor.library.model.ChatMessage
import com.vallenor.library.model.ChatMessageMedia
import com.vallenor.library.model.Church
import com.vallenor.library.model.PeopleGroupMember
import com.vallenor.library.model.User
import com.vallenor.library.util.DeviceUtil
import com.vallenor.library.util.FileUtils
import com.vallenor.library.util.NetworkState
import com.vallenor.library.util.ThemeHelper
import com.vallenor.library.util.Utils
import java.time.ZonedDateTime

abstract class AbstractChatMessageListFragment<A, AC>: AbstractFragment<A, AC>() where A: AbstractArea, A: ChatAwareArea, AC: LibAbstractActivity<out LibApplication> {
    var chat: Chat? = null
    private var _binding: FragmentBaseChatRoomBinding? = null
    private var _recyclerView: RecyclerView? = null
    private var _reactionsPopupView: View? = null
    private var _reactionsPopupBar: View? = null

    private val binding: FragmentBaseChatRoomBinding
        get() {
            return _binding!!
        }

    internal val adapter: ChatRoomMessagesAdapter
        get() {
            return _adapter!!
        }
    private var _adapter: ChatRoomMessagesAdapter? = null
    internal val recyclerView: RecyclerView
        get() {
            return _recyclerView!!
        }
    private val reactionsPopupView: View
        get() {
            return _reactionsPopupView!!
        }
    private val reactionsPopupBar: View
        get() {
            return _reactionsPopupBar!!
        }
    var _chatViewModel: AbstractChatRoomViewModel? = null
    val chatViewModel: AbstractChatRoomViewModel
        get() {
            return _chatViewModel!!
        }

    open var membersList: List<PeopleGroupMember>? = null
        set(value) {
            // The value is always stored, but it reaches the adapter only when mentions are on and
            // the adapter exists.
            if (supportsMentions() && _adapter != null) {
                adapter.setMembersList(value ?: emptyList())
            }
            field = value
        }
    private var reactionsPopupAnchor: View? = null
    private var reactionsMessage: ChatMessage? = null

    private var uiAlreadyInitialized = false

    private val typingMessageHeight = ThemeHelper.dipToPixels(30.0f).toInt()

    /**
     * Animates the typing label's height from 0 to 30dp over 250 ms. start expands it and reverse
     * collapses it.
     */
    private val typingAnimator: ValueAnimator by lazy {
        ValueAnimator.ofInt(0, typingMessageHeight).apply {
            addUpdateListener { valueAnimator ->
                setTypingMessageHeight(valueAnimator.animatedValue as Int)
            }
        }.apply {
            duration = 250L
        }
    }

    /**
     * Maps popup view ids to emoji. The keys also decide which views get the click listener, so a
     * new emoji button needs an entry here.
     */
    private val reactionEmojis = mapOf(
        R.id.emoji1 to "🎉",
        R.id.emoji2 to "🙌",
        R.id.emoji3 to "😄",
        R.id.emoji4 to "👍",
        R.id.emoji5 to "😂",
        R.id.emoji6 to "❤",
        R.id.emoji7 to "🔥",
        R.id.emoji8 to "🙏"
    )

    internal enum class AUTOSCROLL_MODE {
        ON_ENTRY,

        IDLE,

        TO_MY_SENT_MESSAGE,
    }

    internal var autoScrollMode = AUTOSCROLL_MODE.ON_ENTRY

    var user: User? = null
        private set

    private val supportsMediaAttachments = true

    private val supportedMentions = true

    open protected fun supportsMentions() = supportedMentions

    open protected fun supportsMediaAttachments() = supportsMediaAttachments

    val mediaPicked: MutableLiveData<MediaItem?> = MutableLiveData()

    private val mediaPickerOptions =
        MediaPickerActivity.MediaPickerOptions().apply {
            setTitleResId(R.string.chat_media_title)
        }

    // Register the launcher and result handler
    private val mediaPickerLauncher = registerForActivityResult(
        MediaPickerActivity.PickMedia()
    ) { mediaItem ->
        if (DEBUG) Log.d(TAG, "mediaPickerLauncher.result media: $mediaItem")
        // postValue hands the result to the main thread, where the media observer runs.
        mediaPicked.postValue(mediaItem)
    }

    private fun checkScrollModeChange() {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
        var i = layoutManager?.findFirstVisibleItemPosition()
        if (DEBUG) Log.d(TAG, "checkScrollModeChange() findFirstVisibleItemPosition: $i")

        i = layoutManager?.findFirstCompletelyVisibleItemPosition()
        if (DEBUG) Log.d(TAG, "checkScrollModeChange() findFirstCompletelyVisibleItemPosition: $i")

        i = layoutManager?.findLastVisibleItemPosition()
        if (DEBUG) Log.d(TAG, "checkScrollModeChange() findLastVisibleItemPosition: $i")

        i = layoutManager?.findLastCompletelyVisibleItemPosition()
        if (DEBUG) Log.d(TAG, "checkScrollModeChange() findLastCompletelyVisibleItemPosition: $i")

        if (layoutManager != null) {
            // ON_ENTRY also means "position 0 fully visible". New lists then rerun the entry
            // scroll, and the unread button stays hidden. Any other position switches to IDLE,
            // where new lists cause no scroll.
            autoScrollMode = if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                AUTOSCROLL_MODE.ON_ENTRY
            } else {
                AUTOSCROLL_MODE.IDLE
            }
        }
    }

    private fun hideReactionPopup() {
        recyclerView.suppressLayout(false)
        reactionsPopupView.visibility = View.GONE
        reactionsPopupAnchor = null
        reactionsMessage = null
    }

    private val onUserChange = Observer<User?> { newUser ->
        if (DEBUG) Log.d(TAG, "onUserChange() user!=null: ${newUser != null}, isLoggedIn: ${THubManager.isIdentified()}, chat!=null: ${chat != null}, area.id: ${area?.id}")
        setupViewModel()
        updateUser(newUser)
    }

    private val onChatChange = Observer<Chat?> { newChat ->
        if (DEBUG) Log.d(TAG, "onChatChange() newChat!=null: ${newChat!=null}, isLoggedIn: ${THubManager.isIdentified()}, subscribed: $subscribed")

        // Called before chat is reassigned, because updateChat compares against the old value.
        updateChat(newChat)

        if (chat != newChat) {
            if (newChat != null) {
                // Paired with clearCurrentChat in onStop; onStart sets it again.
                ChatsNotificationUtils.setCurrentChat(newChat)

                // The view model's streams are observed only on the first non-null chat. Later
                // chat changes reuse these observers.
                if (!subscribed) {
                    subscribed = true

                    chatViewModel.unreadMessagesCount.observe(viewLifecycleOwner, onUnreadMessagesChange)
                    chatViewModel.messages.observe(viewLifecycleOwner, onMessagesChange)
                    chatViewModel.activityMessage.observe(viewLifecycleOwner, onActivityMessageChange)
                    chatViewModel.draftedMessage.observe(viewLifecycleOwner, DraftedMessageObserver(this))
                    mediaPicked.observe(viewLifecycleOwner, onMediaPickedChange)
                }

                val messageId = arguments?.getString("com.vallenor.ChatsNotificationUtils.XTRA_CHAT_MESSAGE_ID")

                val createdAt = (arguments?.getSerializable("com.vallenor.ChatsNotificationUtils.XTRA_CHAT_MESSAGE_CREATED_AT")) as ZonedDateTime?

                if (DEBUG) Log.d(TAG, "onChatChange() messageId: $messageId, messageCreatedAt: $createdAt")

                // A creation time in the arguments loads messages around that time; otherwise the
                // latest ones load. The message id is only logged.
                if (createdAt != null) {
                    chatViewModel.loadMessagesAt(createdAt)
                } else {
                    chatViewModel.loadLatestMessages()
                }
            }

            chat = newChat
        } else {
            if (DEBUG) Log.d(TAG, "onChatChange() not changed")
        }
    }

    private val onMessagesChange = Observer<List<ChatMessage>?> { messages ->
        if (DEBUG) Log.d(TAG, "onMessagesChange() size: ${messages?.size}, autoScrollMode: $autoScrollMode")

        if (!messages.isNullOrEmpty()) {
            showHideNoMessageView(false)
        }

        // The callback runs after the diff is applied, so the positions used below refer to the
        // new list.
        adapter.submitList(messages) {
            when (autoScrollMode) {
                AUTOSCROLL_MODE.ON_ENTRY -> {
                    var lastRead = chatViewModel.chat.value?.lastReadMessageReadAt
                    val viewModelLastMessageId = chatViewModel.chat.value?.lastMessage?.id
                    val lastMessageId = chat?.lastMessage?.id

                    // The view model's chat has another last message: use the current chat's last message time
                    if (viewModelLastMessageId != lastMessageId) {
                        lastRead = chat?.lastMessage?.createdAt
                    }

                    if (DEBUG) Log.d(TAG, "onMessagesChange() AUTOSCROLL_ON_ENTRY lastRead: $lastRead, lastMessage.createAt: ${chat?.lastMessage?.createdAt}")
                    if (DEBUG) Log.d(TAG, "onMessagesChange() AUTOSCROLL_ON_ENTRY firstMessage: ${if (messages.isNullOrEmpty()) { null } else { messages.first().createdAt }}")
                    // The unread search runs only when lastRead is known and the oldest loaded message
                    // is not newer than it.
                    if (lastRead != null
                        && !messages.isNullOrEmpty()
                        && messages.last().createdAt <= lastRead) {

                        var firstUnread: ChatMessage? = null
                        // unreadPosition stays 0 when no unread message is found, which scrolls to
                        // position 0.
                        var unreadPosition = 0

                        var i = 0

                        val chatRoomAdapter = recyclerView.adapter as ChatRoomMessagesAdapter?
                        if (chatRoomAdapter != null) {
                            // Walk the list until the first read message, keeping the last unread one seen
                            for (message in chatRoomAdapter.currentList) {
                                if (DEBUG) Log.d(TAG, "onMessagesChange() AUTOSCROLL_ON_ENTRY looking for first unread. Msg: ${message.id}, ${message.createdAt}, ${message.text}")

                                if (message.msgType != CHATMESSAGE_TYPE.EVENT && message.msgType != CHATMESSAGE_TYPE.TEXT) {
                                    // Skipped types still advance i, so positions stay aligned
                                    // with the adapter's.
                                    i++
                                    continue
                                }

                                if (message.createdAt <= lastRead) {
                                    break
                                }

                                if (DEBUG) Log.d(TAG, "onMessagesChange() AUTOSCROLL_ON_ENTRY. Found unread Msg: ${message.id}, ${message.createdAt}, ${message.text}")

                                firstUnread = message
                                unreadPosition = i

                                i++
                            }

                            if (DEBUG) Log.d(TAG, "onMessagesChange() AUTOSCROLL_ON_ENTRY First unread. Msg: ${firstUnread?.id}, ${firstUnread?.createdAt}, ${firstUnread?.text}")
                            if (DEBUG) Log.d(TAG, "onMessagesChange() AUTOSCROLL_ON_ENTRY Scroll to position ${unreadPosition}")

                            scrollToMessagePosition(
                                unreadPosition
                            )
                        }
                    } else {
                        if (DEBUG) Log.d(TAG, "onMessagesChange() AUTOSCROLL_ON_ENTRY, scroll to bottom?")

                        // Reached when lastRead is null, the list is empty, or the oldest message
                        // is newer than lastRead. With no lastRead it smooth-scrolls to 0 with the
                        // one-shot listener. Otherwise it jumps without animation to the last
                        // position, e.g. 19 for 20 messages, or to 0 when the list is empty.
                        if (lastRead == null) {
                            scrollToMessagePosition(0)
                        } else {
                            recyclerView.scrollToPosition(
                                if (messages.isNullOrEmpty()) {
                                    0
                                } else {
                                    messages.size - 1
                                }
                            )
                        }
                    }
                }

                AUTOSCROLL_MODE.TO_MY_SENT_MESSAGE -> {
                    // Position 0 is the end the fragment scrolls to for sent and unread messages.
                    // The mode falls back to IDLE after one use.
                    recyclerView.smoothScrollToPosition(0)
                    updateLastReadMessage()
                    autoScrollMode = AUTOSCROLL_MODE.IDLE
                }

                else -> {
                    // Nothing to do when idle
                }
            }

            if (DEBUG) Log.d(TAG, "onMessagesChange() new autoScrollMode: $autoScrollMode")
        }
    }

    private val onOnScrollListener = object: RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (DEBUG) Log.d(TAG, "onOnScrollListener.onScrollStateChanged() newState: $newState")
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            if (DEBUG) Log.d(TAG, "onOnScrollListener.onScrolled() dy: $dy, autoScrollMode: $autoScrollMode")
            super.onScrolled(recyclerView, dx, dy)
            // One-shot. scrollToMessagePosition adds it and it is removed on the first scroll
            // step, so last-read and mode are rechecked once the programmatic scroll moves. The
            // listener from onCreateView handles the scroll settling.
            recyclerView.removeOnScrollListener(this)

            updateLastReadMessage()

            checkScrollModeChange()
        }
    }

    private var subscribed = false

    private fun scrollToMessagePosition(position: Int) {
        if (DEBUG) Log.d(TAG, "scrollToMessagePosition() position: $position, autoScrollMode: $autoScrollMode. Added onOnScrollListener.")

        val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
        var i = layoutManager?.findFirstVisibleItemPosition()
        if (DEBUG) Log.d(TAG, "scrollToMessagePosition() findFirstVisibleItemPosition: $i")

        i = layoutManager?.findFirstCompletelyVisibleItemPosition()
        if (DEBUG) Log.d(TAG, "scrollToMessagePosition() findFirstCompletelyVisibleItemPosition: $i")

        i = layoutManager?.findLastVisibleItemPosition()
        if (DEBUG) Log.d(TAG, "scrollToMessagePosition() findLastVisibleItemPosition: $i")

        i = layoutManager?.findLastCompletelyVisibleItemPosition()
        if (DEBUG) Log.d(TAG, "scrollToMessagePosition() findLastCompletelyVisibleItemPosition: $i")

        // Added before the smooth scroll so the scroll's first step is observed.
        recyclerView.addOnScrollListener(onOnScrollListener)

        recyclerView.smoothScrollToPosition(position)
    }

    private val onDraftedMessageChange = object: Observer<ChatMessage?> {
        override fun onChanged(newDraftedMessage: ChatMessage?) {
            if (DEBUG) Log.d(TAG, "onDraftedMessageChange.onChanged() newDraftedMessage!=null? ${newDraftedMessage!=null})")

            if (newDraftedMessage != null) {
                chatViewModel.sendMessage(newDraftedMessage)

                // Reset after sending so the same draft is not sent again when LiveData redelivers
                // its latest value to an observer. The resulting null is ignored by the check
                // above.
                chatViewModel.draftedMessage.value = null
            }
        }
    }

    private val onActivityMessageChange = Observer<String?>  { activityMessage ->
        if (DEBUG) Log.d(TAG, "activityMessage.onChange() activityMessage: $activityMessage")

        binding.typing.text = activityMessage

        // A null or empty activity message collapses the label.
        if (activityMessage.isNullOrEmpty()) {
            typingAnimator.reverse()
        } else {
            typingAnimator.start()
        }
    }

    private val onMediaPickedChange = Observer<MediaItem?>  { draftedMedia ->
        if (DEBUG) Log.d(TAG, "onMediaPickedChange.onChanged() draftedMedia: $draftedMedia")

        val enabled: Boolean

        if (draftedMedia != null) {
            val mediaList = mutableListOf<MediaItem>()
            val adapter = ChatRoomMediaListAdapter(owner!!, this)

            binding.mediaList.layoutManager = LinearLayoutManager(
                owner!!, LinearLayoutManager.HORIZONTAL,false)
            binding.mediaList.adapter = adapter

            mediaList.add(draftedMedia)

            adapter.setDataList(mediaList)

            binding.mediaList.visibility = View.VISIBLE

            enabled = true
        } else {
            binding.mediaList.visibility = View.GONE

            enabled = false
        }

        // Media alone enables send, even with empty text. Clearing media disables send regardless
        // of typed text until the next text change.
        binding.sendButton.isEnabled = enabled
    }

    abstract fun getChatMessagesListBinding(): FragmentBaseChatRoomBinding

    fun deleteMessage(msg: ChatMessage) {
        chatViewModel.deleteMessage(msg)
    }

    fun fireReactionPopupRender() {
        reactionsPopupView.visibility = View.VISIBLE

        if (DEBUG) Log.d(TAG, "showReactionPopup() anchor width: ${reactionsPopupAnchor?.measuredWidth}, height: ${reactionsPopupAnchor?.measuredHeight}")
        if (DEBUG) Log.d(TAG, "showReactionPopup() popup width: ${reactionsPopupBar.measuredWidth}, height: ${reactionsPopupBar.measuredHeight}")

        val anchorCoordinates = IntArray(2)
        reactionsPopupAnchor?.getLocationInWindow(anchorCoordinates)
        val parentCoordinates = IntArray(2)
        binding.root.getLocationInWindow(parentCoordinates)

        if (DEBUG) Log.d(TAG, "showReactionPopup() anchorCoords: ${anchorCoordinates[0]},  ${anchorCoordinates[1]}")
        if (DEBUG) Log.d(TAG, "showReactionPopup() parentCoords: ${parentCoordinates[0]}, ${parentCoordinates[1]}")

        // The cast throws unless the bar's layout params are RelativeLayout.LayoutParams.
        val lp = reactionsPopupBar.layoutParams as RelativeLayout.LayoutParams

        // Places the bar so its right edge sits 4dp inside the anchor's right edge, in coordinates
        // relative to the root. With anchor x 300, root x 0, bar 400 wide, anchor 100 wide and 4dp
        // as 12px, the margin is 300 − 300 − 12 = −12.
        lp.leftMargin = (anchorCoordinates[0] - parentCoordinates[0]) -
                (reactionsPopupBar.measuredWidth - reactionsPopupAnchor!!.measuredWidth) -
                ThemeHelper.dipToPixels(4.0F).toInt()

        // Centres the bar vertically on the anchor. With anchor y 500, root y 100, bar 60 high and
        // anchor 40 high, the margin is 400 − 10 = 390.
        lp.topMargin = (anchorCoordinates[1] - parentCoordinates[1]) -
                        (reactionsPopupBar.measuredHeight - reactionsPopupAnchor!!.measuredHeight) / 2

        if (DEBUG) Log.d(TAG, "showReactionPopup() lp.leftMargin: ${lp.leftMargin}, lp.topMargin: ${lp.topMargin}")

        reactionsPopupBar.layoutParams = lp
    }

    private val reactionPopupGlobalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // One-shot. It is removed before positioning so later layouts, including the one
            // caused by the margin change, do not run it again.
            reactionsPopupBar.viewTreeObserver.removeOnGlobalLayoutListener(this)

            fireReactionPopupRender()
        }
    }

    fun showReactionPopup(anchor: View, msg: ChatMessage): View {
        // Freezes the list while the popup is open so the anchor stays where the popup was placed.
        // hideReactionPopup is the only place that releases it.
        recyclerView.suppressLayout(true)

        reactionsPopupAnchor = anchor
        reactionsMessage = msg

        // A measured width of 0 means the bar has not been laid out yet, so its size is unknown.
        // It is made visible and positioned from the first global layout instead.
        if (reactionsPopupBar.measuredWidth == 0) {
            reactionsPopupView.visibility = View.VISIBLE
            val observer = reactionsPopupBar.viewTreeObserver

            if (observer.isAlive) {
                observer.addOnGlobalLayoutListener(reactionPopupGlobalLayoutListener)
            }
        } else {
            fireReactionPopupRender()
        }

        return reactionsPopupBar
    }

    fun sendEmoji(msg: ChatMessage, emoji: String) {
        chatViewModel.sendReactionToMessage(msg, emoji)
    }

    private val onNetworkStateChange = Observer<NetworkState.Status?> { state ->
        if (DEBUG) Log.d(TAG, "onNetworkStateChange() state: $state")

        binding.waitSpinnerProgressBar.root.visibility =
            if (state == NetworkState.Status.RUNNING) {
                View.VISIBLE
            } else View.GONE
    }

    private val onUnreadMessagesChange = Observer<Int> { unreadCount ->

        if (DEBUG) Log.d(TAG, "onUnreadMessagesChange() count: $unreadCount, autoScrollMode: $autoScrollMode")

        if (unreadCount > 0) {
            // The count is not shown during ON_ENTRY. A zero count always hides the button.
            if (autoScrollMode != AUTOSCROLL_MODE.ON_ENTRY) {
                binding.unreadButton.visibility = View.VISIBLE

                binding.unreadButton.text = getQuantityString(R.plurals.chat_unread_messages, unreadCount)
            }
        } else {
            binding.unreadButton.visibility = View.GONE
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Utils.dumpBundle(TAG, "onCreateView() args", getArguments())

        _binding = getChatMessagesListBinding()

        _recyclerView = binding.messagesList
        recyclerView.setItemViewCacheSize(1)

        recyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                if (DEBUG) Log.d(TAG, "recyclerView.onScrollStateChanged() newState: $newState")

                // Last-read and scroll mode are recomputed once a scroll settles.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateLastReadMessage()
                    checkScrollModeChange()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (DEBUG) Log.d(TAG, "recyclerView.onScrolled() dy: $dy")
            }
        })

        //region mentions
        // Hide the popup container initially
        binding.mentionsPopupContainer.reactionsCardView.visibility = View.INVISIBLE
        binding.mentionsPopupContainer.mentionsRecyclerView.layoutManager = LinearLayoutManager(requireContext())

        val adapter = MentionsListAdapter(
            requireContext(),
            this
        )

        adapter.setOnSelectMentionUser { user ->
            binding.textInput.setNameForCurrentMention(
                user.firstName.capitalize() + user.lastName.capitalize(),
                user.peopleUserId
            )
            binding.mentionsPopupContainer.reactionsCardView.visibility = View.INVISIBLE
        }

        binding.mentionsPopupContainer.mentionsRecyclerView.adapter = adapter

        binding.textInput.setMentionParsingEnabled(supportsMentions())
        binding.textInput.setInputFieldShouldStartSearching {
            binding.mentionsPopupContainer.reactionsCardView.visibility = View.VISIBLE
            adapter.setDataList(membersList ?: emptyList())
            adapter.notifyDataSetChanged()
        }

        binding.textInput.setInputFieldShouldCancelSearch {
            binding.mentionsPopupContainer.reactionsCardView.visibility = View.INVISIBLE
        }

        binding.textInput.setUpdateSearchQuery {
            val list: List<PeopleGroupMember>? =
                if (it != null) membersList?.filter { member ->
                    (member.firstName + member.lastName).lowercase().contains(it, ignoreCase = true)
                }
                else membersList

            adapter.setDataList(list ?: emptyList())
            adapter.notifyDataSetChanged()

            // An empty match hides the popup. A null members list leaves it visible and empty.
            if (list != null && list.isEmpty()) {
                binding.mentionsPopupContainer.reactionsCardView.visibility = View.INVISIBLE
            } else {
                binding.mentionsPopupContainer.reactionsCardView.visibility = View.VISIBLE
            }
        }

        binding.textInput.setInputFieldShouldCompleteSearch(MentionSelectionHandler(adapter, this))
        //endregion

        binding.textInput.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Send is enabled when there is text or a picked media item.
                val test = s != null && s.isNotEmpty() || mediaPicked.value != null

                if (DEBUG) Log.d(TAG, "textInput.doOnTextChanged() test: $s (${test})")

                binding.sendButton.isEnabled = test
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        _reactionsPopupView = binding.emojiPopupContainer.emojiPopupContainer
        _reactionsPopupBar = reactionsPopupView.findViewById(R.id.emoji_popup)

        hideReactionPopup()

        // Touches that reach the container, and not an emoji view, close the popup.
        reactionsPopupView.setOnTouchListener { _, event ->
            val ret = reactionsPopupView.onTouchEvent(event)

            if (DEBUG) Log.d(TAG, "reactionsPopupView.setOnTouchListener() ret: $ret")

            hideReactionPopup()

            false
        }

        setupReactionPopup()

        refreshChurch()

        // The spinner shows until the view model reports another state.
        onNetworkStateChange.onChanged(NetworkState.Status.RUNNING)

        THubManager.userViewModel.user.observe(viewLifecycleOwner, onUserChange)

        return binding.root
    }

    override fun onDestroyView() {
        // View-bound references are dropped. The view model is dropped too, so setupViewModel
        // builds a new one and observes it with the next view's lifecycle.
        _binding = null
        _reactionsPopupView = null
        _reactionsPopupBar = null
        _recyclerView = null
        _chatViewModel = null
        _adapter = null
        subscribed = false
        chat = null
        uiAlreadyInitialized = false

        super.onDestroyView()
    }

    override fun onPause() {
        // The view model is null when the user is not identified or the view has been destroyed.
        _chatViewModel?.stopTyping()

        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        chat?.let { ChatsNotificationUtils.setCurrentChat(it) }
    }

    override fun onStop() {
        super.onStop()
        ChatsNotificationUtils.clearCurrentChat(chat)
    }

    private fun sendMessage() {
        val body = binding.textInput.text

        if (DEBUG) Log.d(TAG, "sendMessage() text: $body, chat!=null? ${chat!=null}")

        val payload = binding.textInput.payload
        val message = payload.message
        val mentionsIds = payload.currentMentionIds
        // Payload, message and mention ids are captured before the field is cleared. The text is
        // cleared even when chat is null, so it is dropped in that case.
        binding.textInput.setText("")
        binding.textInput.cleanField()

        if (chat != null) {
            binding.textInput.setText("")

            val draftedMedia = mediaPicked.value

            var chatMessageMedias: List<ChatMessageMedia>? = null

            if (draftedMedia != null) {
                // GIPHY items send their URL with type giphy and image/gif. Every other item sends
                // the local file path with type uploaded and image/jpeg.
                val type = "giphy".takeIf { MediaItem.MediaType.GIPHY == draftedMedia.mediaType } ?: "uploaded"

                val url = if (MediaItem.MediaType.GIPHY == draftedMedia.mediaType) {
                    draftedMedia.giphyUrl
                } else {
                    FileUtils.getPath(owner!!, draftedMedia.imageUri!!)
                }

                val mimeType = "image/gif".takeIf { MediaItem.MediaType.GIPHY == draftedMedia.mediaType } ?: "image/jpeg"

                // Throws if the GIPHY URL or the resolved path is null.
                chatMessageMedias = listOf(ChatMessageMedia(type, url!!, mimeType, null))
            }

            chatViewModel.postDraftedMessage(ChatMessage(
                "",
                chat!!,
                CHATMESSAGE_TYPE.TEXT,
                THubManager.user?.peopleUserId,
                null,
                null,
                ZonedDateTime.now(),
                null,
                message,
                null,
                listOf(),
                chatMessageMedias,
                mentionsIds))
        }
    }

    open fun updateChat(newChat: Chat?) {
        if (DEBUG) Log.d(TAG, "updateChat() newChat!=null? ${newChat!=null}, newChat.lastMessage != null: ${newChat?.lastMessage != null}")

        if (chat != newChat && newChat != null) {
            showHideNoMessageView(newChat.lastMessage == null)

            if (recyclerView.adapter == null) {
                // The adapter is created only when the list has none, so once per view. It takes
                // the leader flag of the chat seen at that moment.
                _adapter = ChatRoomMessagesAdapter(this@AbstractChatMessageListFragment, newChat.amILeader())

                // Stable ids must be set before the adapter is attached. RecyclerView rejects the
                // change once the adapter has observers.
                adapter.setHasStableIds(true)
                recyclerView.adapter = adapter
            }
        }
    }

    open fun updateUser(newUser: User?) {
        if (DEBUG) Log.d(TAG, "updateUser() newUser!=null? ${newUser!=null}")

        // The chat container is shown only while the user is identified.
        binding.chatContainer.visibility = if (THubManager.isIdentified()) View.VISIBLE else View.GONE
    }

    override fun onChurchChanged(newChurch: Church?) {
        if (DEBUG) Log.d(TAG, "notifyChurch() area!=null: ${area!=null}  ${newChurch != null} ${_binding!=null} ${uiAlreadyInitialized}")

        // Runs once per fragment instance, and only after the binding exists.
        if (newChurch != null && _binding!=null && !uiAlreadyInitialized) {
            uiAlreadyInitialized = true

            super.onChurchChanged(newChurch)

            themeHelper.setProgressBarTheme(binding.waitSpinnerProgressBar.root)

            // States - When selected.
            val states = arrayOf(
                intArrayOf(
                    android.R.attr.state_selected
                ),
                intArrayOf(
                )
            )
            val colors = intArrayOf(
                newChurch.themeColor,
                Color.WHITE,
            )

            themeHelper.setChurchInputLayoutThemeColor(binding.newText)

            binding.addMediaButton.iconTint = ColorStateList.valueOf(newChurch.themeColor)

            binding.sendButton.backgroundTintList = ColorStateList(states, colors)
            binding.sendButton.iconTint = ColorStateList.valueOf(newChurch.themeComplementaryColor)

            val hexColor = Integer.toHexString(newChurch.themeColor)
            if (DEBUG) Log.d(TAG, "COLOR: $hexColor")

            // The typing label starts collapsed.
            setTypingMessageHeight(0)

            // In a ColorStateList the first matching state wins, so the empty default set must
            // stay last. Disabled uses groups_search_bg; every other state uses the theme colour.
            binding.sendButton.backgroundTintList = ColorStateList(
                arrayOf(
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf()
                ),
                intArrayOf(
                    ResourcesCompat.getColor(resources, R.color.groups_search_bg, null),
                    newChurch.themeColor
                )
            )
            binding.sendButton.setOnClickListener {
                sendMessage()
            }

            if (supportsMediaAttachments()) {
                binding.addMediaButton.setOnClickListener {
                    DeviceUtil.hideSoftKeyboard(owner)
                    mediaPickerLauncher.launch(mediaPickerOptions)
                }
            } else {
                binding.addMediaButton.visibility = View.GONE
            }

            binding.mediaList.visibility = View.GONE

            binding.textInput.setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    chatViewModel.startTyping()
                } else {
                    chatViewModel.stopTyping()
                }
            }

            binding.unreadButton.setOnClickListener {
                recyclerView.smoothScrollToPosition(0)

                updateLastReadMessage()

                binding.unreadButton.visibility = View.GONE
            }

            // onUserChange also calls setupViewModel. The view model is built only once the user
            // is identified and area is non-null, so whichever call comes later does the work.
            setupViewModel()
        }
    }

    private fun setupReactionPopup() {
        val listener = View.OnClickListener { v ->
            val msg = reactionsMessage!!
            val emoji = reactionEmojis[v.id]!!
            sendEmoji(msg, emoji)
            hideReactionPopup()
        }

        for (viewId in reactionEmojis.keys) {
            reactionsPopupView.findViewById<View>(viewId)
                .setOnClickListener(listener)
        }
    }

    open fun getChatId(): String? {
        // requireArguments throws when the fragment has no arguments.
        return requireArguments().getString("com.vallenor.XTRA_ENTRY_ID")
    }


    private fun setupViewModel() {
        val identified = THubManager.isIdentified()

        if (DEBUG) Log.d(TAG, "setupViewModel() _chatViewModel!=null? ${_chatViewModel != null}, isLoggedIn: $identified, area.id: ${area?.id}")

        if (identified) {
            val currentArea = area
            // Created at most once per view. getChatId()!! throws when the arguments hold no chat
            // id.
            if (currentArea != null && _chatViewModel == null) {
                _chatViewModel = currentArea.getChatRoomViewModelViewModel(getChatId()!!)

                chatViewModel.chat.observe(viewLifecycleOwner, onChatChange)
                chatViewModel.networkStatus.observe(viewLifecycleOwner, onNetworkStateChange)
            }
        } else {
            // Logging out detaches every observer of the view model and drops it. The next
            // identification builds a new one, whose chat is then observed as a new chat.
            _chatViewModel?.let { model ->
                listOf(model.chat, model.networkStatus, model.unreadMessagesCount, model.messages,
                    model.activityMessage, model.draftedMessage).forEach { it.removeObservers(viewLifecycleOwner) }
            }

            _chatViewModel = null
            subscribed = false
            ChatsNotificationUtils.clearCurrentChat(chat)
            chat = null
        }
    }

    fun showHideNoMessageView(show: Boolean) {
        if (show) {
            binding.noChatMessages.visibility = View.VISIBLE

            binding.messagesList.visibility = View.GONE
        } else {
            binding.noChatMessages.visibility = View.GONE

            binding.messagesList.visibility = View.VISIBLE
        }
    }

    private fun updateLastReadMessage() {
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager?

        if (DEBUG) Log.d(TAG, "updateLastReadMessage() itemCount: ${recyclerView.adapter?.itemCount ?: 0}")

        var i = layoutManager?.findFirstVisibleItemPosition()
        if (DEBUG) Log.d(TAG, "updateLastReadMessage() findFirstVisibleItemPosition: $i")

        i = layoutManager?.findFirstCompletelyVisibleItemPosition()
        if (DEBUG) Log.d(TAG, "updateLastReadMessage() findFirstCompletelyVisibleItemPosition: $i")

        i = layoutManager?.findLastVisibleItemPosition()
        if (DEBUG) Log.d(TAG, "updateLastReadMessage() findLastVisibleItemPosition: $i")

        i = layoutManager?.findLastCompletelyVisibleItemPosition()
        if (DEBUG) Log.d(TAG, "updateLastReadMessage() findLastCompletelyVisibleItemPosition: $i")

        if (layoutManager != null) {
            var index = layoutManager.findFirstCompletelyVisibleItemPosition()

            if (DEBUG) Log.d(TAG, "updateLastReadMessage() findFirstCompletelyVisibleItemPosition() index: $index")

            // NO_POSITION means no item is fully visible, e.g. an empty list or an item taller
            // than the list. Nothing is updated then.
            if (index != RecyclerView.NO_POSITION) {
                val count = recyclerView.adapter?.itemCount ?: 0

                val lastReadMessageReadAt = chatViewModel.chat.value?.lastReadMessageReadAt

                // Scans from the first fully visible position upward. Positions without a laid-out
                // view are skipped, and only user and event messages count. The first message
                // newer than the stored last-read time is reported and ends the scan. A message at
                // or before that time ends it with nothing reported.
                while (index < count) {
                    if (DEBUG) Log.d(TAG, "updateLastReadMessage() checking i: ${index}, itemCount: ${count}")
                    val view = layoutManager.findViewByPosition(index)
                    if (view == null) {
                        index++

                        continue
                    }

                    val holder = recyclerView.findContainingViewHolder(view)

                    if (DEBUG) Log.d(TAG, "updateLastReadMessage() i: ${index}, holder.class:: ${holder?.javaClass?.simpleName ?: "NULL"}")

                    if (holder is ChatRoomMessagesAdapter.ChatUserMessageViewHolder
                        || holder is ChatRoomMessagesAdapter.ChatEventViewHolder) {
                        val msg = holder.msg

                        val isNewer = lastReadMessageReadAt == null || msg.createdAt.isAfter(lastReadMessageReadAt)

                        if (DEBUG) Log.d(TAG, "updateLastReadMessage() i: ${index}, lastReadAt: ${lastReadMessageReadAt}, currentMessageAt: ${msg.createdAt}, currentMessageAt > lastReadAt: ${isNewer}")

                        if (lastReadMessageReadAt == null || msg.createdAt.isAfter(lastReadMessageReadAt)) {
                            if (DEBUG) Log.d(TAG, "updateLastReadMessage() i: ${index}, updated to ${msg.createdAt}")

                            chatViewModel.updateLastReadMessage(msg)

                            break
                        }

                        if (lastReadMessageReadAt.isEqual(msg.createdAt) || lastReadMessageReadAt.isAfter(msg.createdAt) ) {
                            if (DEBUG) Log.d(TAG, "updateLastReadMessage()i: ${index}, current last read is equal or newer than this message. No need to continue scanning. Keep last read as it is.")

                            break
                        }
                    }

                    index++
                }
            }
        }
    }

    private fun setTypingMessageHeight(value: Int) {
        binding.typing.layoutParams.height = value
        binding.typing.requestLayout()
    }

    companion object {
        /**
         * Turns on every debug log in this class.
         */
        private const val DEBUG = true

        internal val TAG: String = AbstractChatMessageListFragment::class.java.simpleName
    }

}
