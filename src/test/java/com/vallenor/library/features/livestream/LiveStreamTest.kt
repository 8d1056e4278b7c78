package com.vallenor.library.features.livestream

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.features.livestream.ChatsTestSupport.chatRoom
import com.vallenor.library.features.livestream.ChatsTestSupport.liveFragment
import com.vallenor.library.features.livestream.ChatsTestSupport.openLive
import com.vallenor.library.features.livestream.ChatsTestSupport.startServers
import com.vallenor.library.features.livestream.ChatsTestSupport.waitFor
import com.vallenor.library.features.notes.db.SavedNote
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.media.ExoPlayerFragment
import com.vallenor.library.util.DateUtils
import com.vallenor.stubs.PusherStandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenuItem
import java.util.Date
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class LiveStreamTest {

    /**
     * Runs after each test, passed or failed, so its open screens, its session and the time zone
     * startServers set are undone before the next test.
     */
    @After
    fun close() = ChatsTestSupport.close()

    /**
     * The !! fails the test at once if the content frame holds anything other than the live
     * fragment.
     */
    private fun text(activity: ChurchActivity, id: Int) = liveFragment(activity)!!.requireView().findViewById<TextView>(id)

    private fun shown(activity: ChurchActivity, id: Int) = liveFragment(activity)!!.requireView().findViewById<View>(id).visibility == View.VISIBLE

    /** A live stream shows its title, the church and the video panel with the player. */
    @Test
    fun liveStreamShowsTheVideoWhileLive() {
        // With the default end of start plus 60, the stream began 10 minutes ago and ends in 50,
        // so it is live now.
        startServers(start = -10)
        val activity = openLive().get()
        waitFor("video panel") { shown(activity, R.id.videoPanel) }
        assertEquals("Sunday Worship", activity.title)
        assertEquals("Grace Community Church", text(activity, R.id.church_name).text.toString())
        val player = liveFragment(activity)!!.childFragmentManager.findFragmentById(R.id.videoPanel)
        assertTrue(player is ExoPlayerFragment)
        assertEquals("Stream http://127.0.0.1:8401/live/sunday.m3u8", (player!!.requireView() as TextView).text.toString())
    }

    /** The states around the stream's start and end. */
    @Test
    fun statesFollowTheStreamTimes() {
        val noStream = "No live stream is scheduled"
        // Each triple is start and end in minutes from now and the expected start of the countdown
        // text, with "date" standing for the formatted start date. A stream 45 minutes out shows
        // "00:44…" or "00:45…", both matching "00:4"; one that ended 10 minutes ago is still
        // inside the 30 minutes of open chat, while one that ended 40 minutes ago reads as no
        // stream.
        for ((start, end, expected) in listOf(
            Triple(null, 0L, noStream),
            Triple(2 * 24 * 60L, 2 * 24 * 60 + 60L, "date"),
            Triple(45L, 105L, "00:4"),
            Triple(-70L, -10L, "The stream has ended. The chat stays open for 30 minutes."),
            Triple(-120L, -40L, noStream),
        )) {
            // Each round gets a fresh copy of the data and a new now; the screens of earlier
            // rounds stay open until close.
            val now = startServers(start, end)
            val activity = openLive().get()
            val countDown = text(activity, R.id.video_count_down)
            if (expected == "date") {
                // Built with the app's own formatter from the round's now, so the match follows
                // whatever format the screen uses.
                val date = DateUtils.formatShortDateTime(activity, Date.from(now.plusMinutes(start!!).toInstant()))
                waitFor("date countdown") { countDown.text.toString() == date }
                assertEquals(activity.getString(R.string.activity_videochat_message_too_early), text(activity, R.id.message).text.toString())
            } else {
                // A prefix check, since the seconds keep ticking between the data's now and the
                // check.
                waitFor("'$expected'") { countDown.text.startsWith(expected) }
            }
        }
        // Less than 30 minutes before the start the chat tab is open, and a signed-out user sees no countdown panel.
        startServers(start = 10)
        val activity = openLive().get()
        waitFor("chat tab") { chatRoom(activity) != null }
        assertTrue(shown(activity, R.id.pager))
        startServers(start = 45)
        val signedOut = openLive(signIn = false).get()
        waitFor("countdown") { text(signedOut, R.id.video_count_down).text.startsWith("00:4") }
        assertTrue(!shown(signedOut, R.id.messages_panel))
    }

    /** The Chat and Sermon notes tabs; the chat tab holds the stream's channel until it closes. */
    @Test
    fun chatAndNotesTabs() {
        startServers(start = -10)
        val controller = openLive()
        val activity = controller.get()
        waitFor("chat tab") { chatRoom(activity)?._chatViewModel?.chat?.value != null }
        val tabs = liveFragment(activity)!!.requireView().findViewById<TabLayout>(R.id.tab_layout)
        assertEquals(View.VISIBLE, tabs.visibility)
        assertEquals(listOf("Chat", "Sermon notes"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        waitFor("channel subscribed") { PusherStandIn.subscribers("chat-live-grace") == 1 }
        // A stream the view model withdraws leaves the pager with no tabs on its next layout.
        ViewModelProvider(activity)["live", LiveStreamViewModel::class.java].liveStream.value = null
        // Requesting a layout and waiting until none is pending makes the pager apply the
        // withdrawn stream before its item count is read.
        val pager = liveFragment(activity)!!.requireView().findViewById<ViewPager2>(R.id.pager)
        pager.requestLayout()
        waitFor("laid out") { !pager.isLayoutRequested }
        assertEquals(0, pager.adapter!!.itemCount)
        controller.pause().stop().destroy()
        waitFor("channel released") { PusherStandIn.subscribers("chat-live-grace") == 0 }

        // Without an in-app chat the stream's chat is the web chat.
        startServers(start = -10) { remove("appsChatId") }
        // The block runs on the stream JSON before it is written, so the stream has no appsChatId.
        val web = openLive().get()
        waitFor("web chat") { liveFragment(web)!!.childFragmentManager.fragments.any { it is TalkJSChatFragment } }
    }

    @Test
    fun liveScreenBackFromAnotherScreenShowsItsTabsAgain() {
        // goUrl puts a page in place of the live fragment; back restores the live fragment with a
        // new view, whose two tabs must be built again.
        startServers(start = -10)
        val activity = openLive().get()
        waitFor("chat tab") { chatRoom(activity) != null }
        activity.goUrl("http://127.0.0.1:8401/pages/about.html", null, null, "About", false)
        waitFor("page") { activity.supportFragmentManager.findFragmentById(R.id.content_frame) !is LiveStreamDetailFragment }
        activity.onBackPressed()
        waitFor("tabs again") { liveFragment(activity)?.view?.findViewById<TabLayout>(R.id.tab_layout)?.tabCount == 2 }
    }

    /** The sermon notes are built from the stream, filled from the saved copy, and saved. */
    @Test
    fun sermonNotesAreFilledAndSaved() {
        startServers(start = -10)
        val url = "http://127.0.0.1:8401/pages/services.html"
        val dao = ChatsTestSupport.app.database.savedNoteDao()
        // The DAO is used on one background thread; each submit(...).get() blocks the test until
        // that call finishes.
        val io = Executors.newSingleThreadExecutor()
        // The saved note is keyed by the services page URL, the address the notes tab is expected
        // to load its copy under.
        io.submit { dao.insert(SavedNote(url, "Psalm 23")) }.get()
        val activity = openLive().get()
        waitFor("tabs") { liveFragment(activity)!!.requireView().findViewById<TabLayout>(R.id.tab_layout).tabCount == 2 }
        liveFragment(activity)!!.requireView().findViewById<ViewPager2>(R.id.pager).currentItem = 1
        var notes: LiveStreamNoteDetailFragment? = null
        // notes is reassigned on every round, so after the wait it holds the fragment whose text
        // matched.
        waitFor("notes") {
            notes = liveFragment(activity)!!.childFragmentManager.fragments.filterIsInstance<LiveStreamNoteDetailFragment>().firstOrNull()
            notes?.view?.findViewById<TextView>(R.id.note_text)?.text?.toString() == "Psalm 23"
        }
        val view = notes!!.requireView()
        assertEquals("Live", view.findViewById<TextView>(R.id.note_title).text.toString())
        view.findViewById<TextView>(R.id.note_text).text = "Psalm 23: the Lord is my shepherd"
        notes!!.onOptionsItemSelected(RoboMenuItem(R.id.note_save))
        // Polled, since the save may land after onOptionsItemSelected returns; the read goes
        // through the same executor as the insert.
        waitFor("saved") { io.submit<String?> { dao.loadById(url)?.note }.get() == "Psalm 23: the Lord is my shepherd" }
    }
}
