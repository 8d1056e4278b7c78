/*
 * Shows a scheduled live stream as a time-driven state machine, switching between a loading
 * message, a countdown, the video player with chat and notes tabs, a chat-only period after the
 * end, and a no-stream message. Once a church is set, a view model is fetched, and its network
 * status and live stream LiveData feed the two observers; these rebuild the tab adapter and
 * compute the state from the stream's start and end times. setState runs the matching on* handler
 * only when the state differs from the last one applied. Each handler stops the single shared
 * Timer, sets panel visibility and may start a new timer; that timer's task posts to the UI
 * thread, recomputes currentState and feeds it back to setState. onStop cancels the timer and
 * resets the state to INITIAL, so the setState call in onStart runs the handler again.
 */
package com.vallenor.library.features.livestream

import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.LiveStreamVideoArea
import com.vallenor.library.databinding.FragmentLivestreamVideoChatPlayerBinding
import com.vallenor.library.features.common.AbstractFragment
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.media.ExoPlayerFragment
import com.vallenor.library.media.HTML5VideoFragment
import com.vallenor.library.media.Media
import com.vallenor.library.media.YoutubeFragment
import com.vallenor.library.model.Church
import com.vallenor.library.model.LiveStream
import com.vallenor.library.util.DateUtils
import com.vallenor.library.util.NetworkState
import com.vallenor.library.viewmodel.UserGroupViewModelFactory
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class LiveStreamDetailFragment : AbstractFragment<LiveStreamVideoArea?, ChurchActivity?>()  {
    companion object {
        private val TAG = LiveStreamDetailFragment::class.java.simpleName
        private const val DEBUG = false
        /**
         * The arguments must hold the area id string, because onChurchChanged reads it with
         * requireArguments and !!, and both throw if it is missing.
         */
        fun newInstance(args: Bundle?): LiveStreamDetailFragment {
            val fragment = LiveStreamDetailFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * setState has no branch for INITIAL, so it only serves as a value different from every
     * computed state, which forces the next setState call to run a handler.
     */
    private enum class LIVESTREAM_STATE{
        INITIAL, LOADING, NO_LIVESTREAM, COUNTDOWN_DATE, COUNTDOWN_SECONDS, COUNTDOWN_CHAT, LIVE, ENDED_CHAT, ENDED
    }

    private var _binding: FragmentLivestreamVideoChatPlayerBinding? = null
    // This property is only valid between onCreateView and
    // onDestroyView.
    private val binding get() = _binding!!

    /**
     * The last state applied by setState, compared on every call so a handler does not run again
     * for the same state.
     */
    private var state: LIVESTREAM_STATE = LIVESTREAM_STATE.INITIAL
    private var liveStreamViewModel: LiveStreamViewModel? = null
    private var liveStream: LiveStream? = null
    /**
     * The child fragment shown in R.id.videoPanel; hideVideoPanel removes it and sets this to
     * null.
     */
    private var player: Fragment? = null

    override fun getTitle(): String? {
        return if (liveStream != null) liveStream!!.title else super.getTitle()
    }

    /**
     * At most one timer exists, because each start* method returns early while this is non-null;
     * handlers call stopTimer first so they can replace it.
     */
    private var timer: Timer? = null
    private var tabsAdapter: LiveStreamChatNotesTabsAdapter? = null
    private var tabsMediator: TabLayoutMediator? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentLivestreamVideoChatPlayerBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // After recreation the child fragment manager has already restored the player, so it is
        // looked up here and hideVideoPanel can still remove it.
        player =
            if (savedInstanceState != null) childFragmentManager.findFragmentById(R.id.videoPanel) else null

        binding.videoPanel.visibility = View.GONE
        binding.videoMessagesPanel.visibility = View.GONE
        refreshChurch()
        // state is still INITIAL here, so this always shows the loading text until the view model
        // delivers a stream.
        setState(LIVESTREAM_STATE.LOADING)
        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        // The mediator belongs to the destroyed tab layout and pager; tabsAdapter is kept and is
        // rebuilt on the next emitted stream.
        tabsMediator = null
    }

    override fun onStart() {
        super.onStart()
        // After a stop the state is driven again, which restarts its timer and player.
        if (liveStream != null) setState(currentState)
    }

    override fun onStop() {
        stopTimer()
        // Resetting to INITIAL makes onStart's setState(currentState) differ from state, so the
        // handler runs and restarts the timer stopped here.
        state = LIVESTREAM_STATE.INITIAL
        super.onStop()
    }

    /**
     * Shows the formatted start date, then schedules one run at the moment
     * DateUtils.getDatePartInMillis returns for the start time; that run recomputes the state and
     * hands it to setState.
     */
    private fun startCountDownDayTimer() {
        if (timer != null) return

        val liveStreamTime = liveStream!!.finalStartTime!!.time
        val endTime = liveStream!!.finalEndTime!!.time

        val currentDay = DateUtils.getDatePartInMillis(liveStream!!.finalStartTime)
        val secondDayUpdate = Date(currentDay)

        updateVideoCountDown()

        // Timer Tasks
        // Instantiate a Timer object
        timer = Timer()
        // The task runs on the timer's thread, so all view work is posted to the owner activity's
        // UI thread; owner must be a ChurchActivity.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                (owner as ChurchActivity).runOnUiThread {
                    val now = System.currentTimeMillis()
                    val newState = currentState
                    // While the date countdown still applies, the text is refreshed; otherwise the
                    // timer is cancelled before setState runs the new state's handler.
                    when (newState) {
                        LIVESTREAM_STATE.COUNTDOWN_DATE -> updateVideoCountDown()
                        else -> stopTimer()
                    }
                    setState(newState)
                }
            }
        },  secondDayUpdate)
    }

    /**
     * Repeats every 1000 ms starting at once, so the hh:mm:ss text is redrawn each second while
     * the state stays COUNTDOWN_SECONDS or COUNTDOWN_CHAT.
     */
    private fun startCountDownSecondsTimer() {
        if (timer != null) return

        val liveStreamTime = liveStream!!.finalStartTime!!.time
        val endTime = liveStream!!.finalEndTime!!.time

        // Timer Tasks
        // Instantiate a Timer object
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                (owner as ChurchActivity).runOnUiThread {
                    val now = System.currentTimeMillis()
                    val newState = currentState
                    when (newState) {
                        LIVESTREAM_STATE.COUNTDOWN_SECONDS,
                        LIVESTREAM_STATE.COUNTDOWN_CHAT -> updateVideoCountDown()
                        else -> stopTimer()
                    }
                    setState(newState)
                }
            }
        }, 0, 1000)
    }

    private fun startEndChatExtraTimeTimer() {
        if (timer != null) return

        // 60 * 30 * 1000 = 1,800,000 ms, the same 30-minute window currentState uses for
        // ENDED_CHAT, so the single run lands where that window closes.
        val endChatMaxTime = liveStream!!.finalEndTime!!.time + (60 * 30 * 1000) //30 more minutes to keep the chat open

        val secondUpdate = Date(endChatMaxTime)

        // Timer Tasks
        // Instantiate a Timer object
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                (owner as ChurchActivity).runOnUiThread { setState(currentState) }
            }
        }, secondUpdate)
    }

    private fun startLiveTimer() {
        if (timer != null) return

        val endTime = liveStream!!.finalEndTime

        // Timer Tasks
        // Instantiate a Timer object
        timer = Timer()
        // Fires once at the stream's end time; the state it then computes depends on the stream's
        // isLive and hasChat values at that moment.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                (owner as ChurchActivity).runOnUiThread { setState(currentState) }
            }
        }, endTime)
    }

    /**
     * cancel stops future runs, purge drops cancelled tasks, and clearing the field lets the guard
     * in each start* method pass again.
     */
    private fun stopTimer() {
        if (timer != null) {
            timer!!.cancel()
            timer!!.purge()
            timer = null
        }
    }

    /**
     * Returns true and shows the formatted date at 24sp when the start falls on a later day, or
     * when there is no stream; returns false after showing the time left as hh:mm:ss at 36sp.
     */
    private fun updateVideoCountDown(): Boolean {
        if (liveStream != null) {
            val dayTime = DateUtils.getDatePartInMillis(liveStream!!.finalStartTime)
            val nowDateTime = DateUtils.getDatePartInMillis(Date())

            if (nowDateTime - dayTime < 0) {
                val sFormat = DateUtils.formatShortDateTime(owner, liveStream!!.finalStartTime)
                showVideoMessage(sFormat!!, 24f)
                return true
            } else {
                // Example: diff 5,405,000 ms gives 1 hour, leaving 1,805,000; that gives 30
                // minutes, leaving 5,000, which gives 5 seconds, so the text is "01:30:05". Hours
                // are not limited to 24.
                val diff = liveStream!!.finalStartTime!!.time - System.currentTimeMillis()
                val diffHours = diff / (60 * 60 * 1000) // Dividing the total time to get Hours

                val diff2 = diff - 1000 * 60 * 60 * diffHours
                val diffMinutes = diff2 / (60 * 1000) //Dividing the hours to get Minutes

                val diff3 = diff2 - 1000 * 60 * diffMinutes
                val diffSeconds = diff3 / 1000 //Dividing Minutes to get Seconds

                /*
                 * String should be (10:2:5 => Hours:Minutes:Seconds) every time The Output will be
                 * like (01:10:01 , 11:51:52)
                 */
                val sFormat = String.format("%02d:%02d:%02d", diffHours, diffMinutes, diffSeconds)

                showVideoMessage(sFormat, 36f)
                return false
            }
        }
        return true
    }

    /**
     * The checks run in order, so the first match wins. A start on a later day gives
     * COUNTDOWN_DATE. A start two hours away today gives COUNTDOWN_SECONDS, and ten minutes away
     * gives COUNTDOWN_CHAT. Once started, isLive gives LIVE. If not live, being no more than 30
     * minutes past the end with chat gives ENDED_CHAT, and anything else gives ENDED.
     */
    private val currentState: LIVESTREAM_STATE
        get() {
            if (liveStream == null) {
                return LIVESTREAM_STATE.LOADING
            }

            // A missing start or end time becomes -1, which sends the stream to NO_LIVESTREAM.
            val liveStreamTime = if (liveStream!!.finalStartTime == null) -1L else liveStream!!.finalStartTime!!.time
            val endStreamTime = if (liveStream!!.finalEndTime == null) -1L else liveStream!!.finalEndTime!!.time

            if (liveStreamTime == -1L || endStreamTime == -1L) {
                return LIVESTREAM_STATE.NO_LIVESTREAM
            } else {
                val now = System.currentTimeMillis()

                val diffToStart = liveStreamTime - now
                val diffToEnd = now - endStreamTime
                val startDay = DateUtils.getDatePartInMillis(liveStream!!.finalStartTime)
                val nowDateTime = DateUtils.getDatePartInMillis(Date())

                if (nowDateTime - startDay < 0) {  //If date is a future date
                    return LIVESTREAM_STATE.COUNTDOWN_DATE
                } else if (diffToStart > 1000 * 60 * 30) { //If exists more than 30 minutes to start the live stream
                    return LIVESTREAM_STATE.COUNTDOWN_SECONDS
                } else if (diffToStart > 0 && diffToStart < 1000 * 60 * 30) { //If exists less than 30 minutes to start the live stream
                    return LIVESTREAM_STATE.COUNTDOWN_CHAT
                } else if (liveStream!!.isLive) {
                    return LIVESTREAM_STATE.LIVE
                } else if (diffToEnd < 1000 * 60 * 30 && liveStream!!.hasChat) { //If exists a chat and the live stream has ended less than 30 minutes
                    return LIVESTREAM_STATE.ENDED_CHAT
                } else {
                    return LIVESTREAM_STATE.ENDED
                }
            }
        }

    /**
     * Ticks that compute the same state do nothing here; the repeating timer refreshes the
     * countdown text itself before calling this.
     */
    private fun setState(newState: LIVESTREAM_STATE) {
        if (state != newState) {
            state = newState

            when (newState) {
                LIVESTREAM_STATE.ENDED -> {
                    onEnded()
                }

                LIVESTREAM_STATE.ENDED_CHAT -> {
                    onEndedChat()
                }

                LIVESTREAM_STATE.LIVE -> {
                    onLive()
                }

                LIVESTREAM_STATE.COUNTDOWN_CHAT -> {
                    onCountDownChat()
                }

                LIVESTREAM_STATE.COUNTDOWN_SECONDS -> {
                    onCountDownSeconds()
                }

                LIVESTREAM_STATE.COUNTDOWN_DATE -> {
                    onCountDownDate()
                }

                LIVESTREAM_STATE.NO_LIVESTREAM -> {
                    onNoLivestream()
                }

                // Loading only sets the message text and size; it does not change panel or timer
                // state.
                LIVESTREAM_STATE.LOADING -> {
                    val loading = getString(R.string.loading)
                    showVideoMessage(loading, 24f)
                }

                else -> {
                }
            }
        }
    }

    /**
     * Also used for ENDED, so an ended stream looks the same as having no scheduled stream.
     */
    private fun onNoLivestream() {
        stopTimer()
        hideVideoPanel()
        binding.tabLayout.visibility = View.GONE
        binding.pager.visibility = View.GONE
        binding.messagesPanel.visibility = View.VISIBLE
        binding.message.text = null
        val text = getString(R.string.activity_videochat_message_no_scheduled_livestream)
        showVideoMessage(text, 24f)
        binding.videoCountDownMessage.visibility = View.VISIBLE
    }

    /**
     * stopTimer must come before startCountDownDayTimer, since that method returns early while a
     * timer exists.
     */
    private fun onCountDownDate() {
        stopTimer()
        hideVideoPanel()
        startCountDownDayTimer()
        hideChatPanel()
        binding.messagesPanel.visibility = View.VISIBLE

        // With chat, a too-early notice replaces the pager; without chat, the pager is shown and
        // the notice is cleared.
        if (liveStream!!.hasChat) {
            binding.message.setText(R.string.activity_videochat_message_too_early)
            binding.pager.visibility = View.GONE
        } else {
            binding.message.text = null
            binding.pager.visibility = View.VISIBLE
        }
    }

    private fun onCountDownSeconds() {
        stopTimer()
        hideVideoPanel()
        startCountDownSecondsTimer()
        hideChatPanel()

        // The messages panel is shown only when THubManager.isIdentified() returns true; otherwise
        // it stays hidden whatever the chat setting is.
        if (THubManager.isIdentified()) {
            binding.messagesPanel.visibility = View.VISIBLE

            if (liveStream!!.hasChat) {
                // Unlike onCountDownDate, this notice goes into the video message area, the same
                // text view the countdown uses.
                val text = getString(R.string.activity_videochat_message_too_early)
                showVideoMessage(text, 24f)
                binding.pager.visibility = View.GONE
            } else {
                binding.message.text = null
                binding.pager.visibility = View.VISIBLE
            }
        } else {
            binding.messagesPanel.visibility = View.GONE
        }
    }

    /**
     * Reuses onCountDownSeconds for the timer and messages, then showChatPanel overrides its
     * visibility, so in the last 30 minutes the pager shows and the messages panel is hidden.
     */
    private fun onCountDownChat() {
        stopTimer()
        hideVideoPanel()
        onCountDownSeconds()
        showChatPanel()
    }

    /**
     * refreshSermonNotes is needed because the notes tab is counted only while the stream is live;
     * the end timer starts last, after the earlier timer was stopped.
     */
    private fun onLive() {
        stopTimer()
        showVideoPanel()
        showChatPanel()
        refreshSermonNotes()
        startLiveTimer()
    }

    /**
     * currentState yields ENDED_CHAT only when hasChat is true, so the branch below runs whenever
     * the state was computed.
     */
    private fun onEndedChat() {
        stopTimer()
        hideVideoPanel()

        if (liveStream!!.hasChat) {
            // 30 is passed as the format argument, matching the 30 extra minutes that
            // startEndChatExtraTimeTimer waits.
            val text = getString(R.string.activity_videochat_message_chat_kept_few_minutes, 30)
            showVideoMessage(text, 24f)
            binding.videoCountDownMessage.visibility = View.GONE
            refreshSermonNotes()
            startEndChatExtraTimeTimer()
        }
    }

    private fun onEnded() {
        stopTimer()
        onNoLivestream()
    }
    /**
     * notifyDataSetChanged makes the pager ask getItemCount again, so the tabs follow the stream's
     * current live and notes fields.
     */
    private fun refreshSermonNotes() {
        if (liveStream != null && tabsAdapter != null) {
            tabsAdapter!!.notifyDataSetChanged()
            updateTabsVisibility()
        }
    }

    /**
     * The view model is scoped to the owner activity and keyed by the area id, so fragments with
     * the same id share one instance. owner, libApplication, the arguments and binding must all be
     * present, so this must run while the view exists.
     */
    override fun onChurchChanged(newChurch: Church?) {
        super.onChurchChanged(newChurch)

        if (newChurch != null) {

            // Connect view Model
            liveStreamViewModel = ViewModelProvider(
                owner!!,
                UserGroupViewModelFactory(
                    libApplication!!,
                    newChurch,
                    requireArguments().getString("com.vallenor.XTRA_AREA_ID")!!
                )
            ).get(
                requireArguments().getString("com.vallenor.XTRA_AREA_ID")!!,
                LiveStreamViewModel::class.java
            )

            // handle church logo
            Glide.with(this)
                .load(newChurch.logoURL)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(binding.videoCountDownChurchLogo)

            // Handle church name
            binding.churchName.text = newChurch.name

            //Handle church theme
            binding.videoMessagesPanel.setBackgroundColor(newChurch.themeColor)

            // Handle UI theme
            themeHelper.setTabLayoutChurchTheme(binding.tabLayout)


            // Observe our collections
            try {
                // Tied to the view, so a view rebuilt from the back stack gets the stream again.
                liveStreamViewModel!!.networkStatus.observe(viewLifecycleOwner, onNetworkStateChange)
                liveStreamViewModel!!.liveStream.observe(viewLifecycleOwner, onLiveStreamChange)
            } catch (e: Exception) {
                // A failure here is only printed, so the screen stays on the loading message.
                e.printStackTrace()
            }
        }
    }

    //
    // Event Listeners methods
    //
    private val onNetworkStateChange =
        Observer<NetworkState.Status> { networkState ->
            if (networkState == NetworkState.Status.RUNNING) {
                // While a request is running the screen goes back to loading; onLiveStreamChange
                // also ignores values in this status.
                setState(LIVESTREAM_STATE.LOADING)
            }
        }

    /**
     * Values are used only when the network status is not RUNNING. A null stream moves to
     * NO_LIVESTREAM only from LOADING, so a null arriving in any other state leaves the screen as
     * it was.
     */
    private val onLiveStreamChange =
        Observer<LiveStream?> { newLiveStream ->
            if (liveStreamViewModel?.networkStatus?.value != NetworkState.Status.RUNNING) {
                if (newLiveStream != null) {
                    liveStream = newLiveStream

                    // The activity title follows the stream, as getTitle does.
                    owner!!.title = liveStream!!.title

                    // A new adapter and mediator are built for each emitted stream; the old
                    // mediator is detached first.
                    tabsAdapter = LiveStreamChatNotesTabsAdapter(
                        this@LiveStreamDetailFragment
                    )
                    binding.pager.adapter = tabsAdapter
                    tabsMediator?.detach()
                    tabsMediator = TabLayoutMediator(
                        binding.tabLayout,
                        binding.pager,
                        TabConfigurationStrategy { tab: TabLayout.Tab, position: Int ->
                        var title: String? = ""
                        // Tab 0 is titled as chat when the stream's enableChat is set; every other
                        // position is titled as sermon notes.
                        if (position == 0 && newLiveStream.enableChat) {
                            title = getString(R.string.activity_videochat_tab_chat)
                        } else {
                            title = getString(R.string.activity_videochat_tab_sermon_notes)
                        }

                        tab.text = title
                    }).apply { attach() }
                    // Applies the time-based state. If the stream is sent again while the state
                    // has not changed, setState skips the handler.
                    setState(currentState)
                } else {
                    liveStream = null

                    if (state == LIVESTREAM_STATE.LOADING) {
                        setState(LIVESTREAM_STATE.NO_LIVESTREAM)
                    }
                }
            } else {
                setState(LIVESTREAM_STATE.LOADING)
            }
        }

    /**
     * Declared inner so it reads the outer fragment's current liveStream each time it is asked.
     */
    inner class LiveStreamChatNotesTabsAdapter(private val fragment: LiveStreamDetailFragment) :
        FragmentStateAdapter(fragment) {
        /**
         * This yields 0, 1 or 2 tabs, and none without a stream. The notes tab exists only while
         * the stream is live and has a sermon notes URL.
         */
        override fun getItemCount(): Int {
            val chatTabCount = if (liveStream?.hasChat == true) 1 else 0
            val notesTabCount =
                if (hasSermonNotes() && liveStream?.isLive == true) 1 else 0

            return chatTabCount + notesTabCount
        }

        /**
         * Example: a live stream without chat but with notes has one tab, and position 0 then
         * creates the notes fragment.
         */
        override fun createFragment(position: Int): Fragment {
            // First tab is the chat
            return if (position == 0 && liveStream!!.hasChat) {
                // Use the apps chat room when the stream has one, TalkJS otherwise
                val hasAppsChat = liveStream!!.appsChatId != null
                if (hasAppsChat) {
                    // The arguments are copied into a new Bundle, so adding the entry id does not
                    // change this fragment's own arguments.
                    val args = Bundle(fragment.arguments)
                    args.putString(
                        "com.vallenor.XTRA_ENTRY_ID",
                        liveStream!!.appsChatId
                    )
                    AppsChatRoomFragment.newInstance(args)
                } else {
                    // Passes this fragment's arguments unchanged and throws if they are missing.
                    val args = fragment.requireArguments()
                    TalkJSChatFragment.newInstance(args)
                }
            } else { // any other tabs (including tab position == 1) is the sermon notes
                LiveStreamNoteDetailFragment.newInstance(fragment.arguments)
            }
        }
    }

    private fun hasSermonNotes(): Boolean {
        return liveStream?.sermonNotesUrl != null
    }

    // Handle UI visibility
    //
    private fun showVideoMessage(txt: String, textSize: Float) {
        binding.videoMessagesPanel.visibility = View.VISIBLE
        binding.videoCountDown.text = txt
        // The size is applied in sp: 24 for messages and dates, 36 for the hh:mm:ss countdown.
        binding.videoCountDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize)
    }

    private fun hideVideoPanel() {
        binding.videoPanel.visibility = View.GONE
        if (player != null) {
            // The removal is committed without waiting, and player is cleared so a second call
            // does nothing.
            childFragmentManager.beginTransaction().remove(player!!).commit()
            player = null
        }
    }

    /**
     * Hides the messages panel and shows the pager; the tab strip is shown only when there are two
     * tabs.
     */
    private fun showChatPanel() {
        binding.messagesPanel.visibility = View.GONE
        binding.pager.visibility = View.VISIBLE
        updateTabsVisibility()
    }

    private fun hideChatPanel() {
        binding.tabLayout.visibility = View.GONE
        binding.pager.visibility = View.GONE
    }

    /**
     * Example: a simulated stream that started 90,000 ms ago gets timecode 90, so playback starts
     * 90 seconds in; other streams start at 0.
     */
    private fun showVideoPanel() {
        binding.videoMessagesPanel.visibility = View.GONE
        binding.videoPanel.visibility = View.VISIBLE
        if (liveStream!!.hasVideoURL()) {
            var timecode = 0

            if (liveStream!!.isSimulated) {
                val now = System.currentTimeMillis()
                timecode = (now - liveStream!!.finalStartTime!!.time).toInt() / 1000
            }

            if (Media.isYoutubeVideo(liveStream!!.videoURL)) {
                player = YoutubeFragment.newInstance(
                    Media.getYoutubeId(
                        liveStream!!.videoURL
                    ), timecode
                )
            } else if (Media.isHTML5Video(liveStream!!.videoURL)) {
                val playerUrl = Media.getHTML5PlayerUrl(
                    liveStream!!.videoURL
                )
                // If no HTML5 player URL can be built, the panel is hidden and no player is added.
                if (playerUrl == null) {
                    hideVideoPanel()
                    return
                } else {
                    player = HTML5VideoFragment.newInstance(playerUrl, timecode)
                }
            } else {
                // This branch gets the URL and false, and no timecode.
                player = ExoPlayerFragment.newInstance(liveStream!!.videoURL, false)
            }

            // replace swaps out any player already shown in the panel.
            childFragmentManager
                .beginTransaction()
                .replace(R.id.videoPanel, player!!)
                .commit()
        }
    }

    /**
     * The strip is shown only when both the chat and notes conditions hold, which is when there
     * are two tabs; a single tab is shown without it.
     */
    private fun updateTabsVisibility() {
        binding.tabLayout.visibility =
            if (liveStream!!.hasChat && hasSermonNotes()) View.VISIBLE else View.GONE
    }
}
