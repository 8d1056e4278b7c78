/*
 * Exercises the chat room against local servers set up by ChatsTestSupport: chatServer sends HTTP
 * requests as a given user id, and PusherStandIn reports subscribers on the socket channels. Most
 * tests open a chat through openChat, which returns the activity controller and the room fragment,
 * then act through the room's views and compare chatViewModel's message list with what
 * serverMessages reads from the server. Room is a minimal AbstractChatMessageListFragment that
 * only supplies its binding; openRoom puts one in the content frame for the media and mention
 * tests. ChatsTestSupport.close runs after each test.
 */
package com.vallenor.library.features.livestream

import android.app.Activity
import android.os.Bundle
import android.os.Environment
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.ChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.sun.net.httpserver.HttpServer
import com.vallenor.library.ChurchActivity
import com.vallenor.library.R
import com.vallenor.library.area.LiveStreamVideoArea
import com.vallenor.library.databinding.FragmentBaseChatRoomBinding
import com.vallenor.library.features.common.chats.AbstractChatMessageListFragment
import com.vallenor.library.features.common.chats.ChatRoomMessagesAdapter
import com.vallenor.library.features.common.mediapicker.MediaItem
import com.vallenor.library.features.livestream.ChatsTestSupport.CHAT
import com.vallenor.library.features.livestream.ChatsTestSupport.chatServer
import com.vallenor.library.features.livestream.ChatsTestSupport.launchChurch
import com.vallenor.library.features.livestream.ChatsTestSupport.login
import com.vallenor.library.features.livestream.ChatsTestSupport.openChat
import com.vallenor.library.features.livestream.ChatsTestSupport.openLive
import com.vallenor.library.features.livestream.ChatsTestSupport.startServers
import com.vallenor.library.features.livestream.ChatsTestSupport.waitFor
import com.vallenor.library.features.thub.THubManager
import com.vallenor.library.navigation.NavigationManager
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.time.ZonedDateTime
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1200dp")
class ChatRoomTest {

    /** A chat room with mentions and media, as a group's room would be. */
    class Room : AbstractChatMessageListFragment<LiveStreamVideoArea, ChurchActivity>() {
        /**
         * Returned by getChatMessagesListBinding; it is null until onCreateView runs, and the !!
         * throws if it is asked for sooner.
         */
        private var roomBinding: FragmentBaseChatRoomBinding? = null

        override fun getChatMessagesListBinding() = roomBinding!!

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            // Inflated before super.onCreateView is called, so the binding exists if the base
            // class asks for it there.
            roomBinding = FragmentBaseChatRoomBinding.inflate(inflater, container, false)
            return super.onCreateView(inflater, container, savedInstanceState)
        }
    }

    @After
    fun close() = ChatsTestSupport.close()

    /**
     * Throws if nobody is signed in or the user has no peopleUserId.
     */
    private fun me() = THubManager.user!!.peopleUserId!!

    /**
     * The server's list puts the newest message at index 0, which the tests below rely on.
     */
    private fun serverMessages() = JSONArray(chatServer("GET", "/messages", "tom-h"))

    private fun list(room: AbstractChatMessageListFragment<*, *>) = room.requireView().findViewById<RecyclerView>(R.id.messages_list)

    private fun openRoom(): Pair<ChurchActivity, Room> {
        startServers(start = -10)
        val activity = launchChurch().get()
        login(activity)
        // The arguments name the live area and the chat entry that the room opens.
        val room = Room().apply {
            arguments = bundleOf(NavigationManager.XTRA_AREA_ID to "live", "com.vallenor.XTRA_ENTRY_ID" to CHAT)
        }
        activity.supportFragmentManager.beginTransaction().replace(R.id.content_frame, room).commitNow()
        // The chat starts with three messages; _chatViewModel is read with safe calls because it
        // may still be null here.
        waitFor("messages") { room._chatViewModel?.messages?.value?.size == 3 }
        return activity to room
    }

    /** The room loads the latest messages and scrolls to the first unread one; a notification's time loads around it. */
    @Test
    fun openingTheRoomLoadsMessagesAndScrollsToTheFirstUnread() {
        // With 40 messages on the server and 30 requested, the page holds messages 40 down to 11,
        // newest first, so index 20 is message 20.
        startServers(start = -10, messages = 40)
        val (firstScreen, first) = openChat(messages = 30)
        assertEquals("Message 40", first.chatViewModel.messages.value!!.first().text)
        val read = first.chatViewModel.messages.value!![20].createdAt
        // The first screen closes first, so its own read marks can't overtake the one set here.
        firstScreen.pause().stop().destroy()
        // Ten rounds of 20 ms on both the looper clock and the real clock let the closed screen's
        // last work finish.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        // Marks messages up to message 20 as read for the signed-in user, so message 21, at index
        // 19, is the first unread one.
        chatServer("POST", "/read", me(), JSONObject().put("createdAt", read.toOffsetDateTime().toString()))

        val room = openChat(messages = 30).second
        val layout = list(room).layoutManager as LinearLayoutManager
        // Scrolled to the first unread means the top of the list is off screen and index 19 is
        // visible.
        waitFor("scrolled to the first unread") { layout.findFirstVisibleItemPosition() > 0 && layout.findLastVisibleItemPosition() >= 19 }

        // Index 29 is message 11, the oldest on the page; opening with its time as the
        // notification extra loads a page that begins at message 26.
        val at = room.chatViewModel.messages.value!![29].createdAt
        val around = openChat(Bundle().apply { putSerializable("com.vallenor.ChatsNotificationUtils.XTRA_CHAT_MESSAGE_CREATED_AT", at) }, 26).second
        assertEquals("Message 26", around.chatViewModel.messages.value!!.first().text)
    }

    /** The unread button jumps to the newest message and marks it read. */
    @Test
    fun unreadButtonJumpsToTheNewestAndMarksItRead() {
        startServers(start = -10, messages = 40)
        val room = openChat(messages = 30).second
        // Scrolling toward index 25 takes the newest message off screen, so a new one counts as
        // unread.
        list(room).smoothScrollToPosition(25)
        waitFor("scrolled away") { (list(room).layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition() > 0 && list(room).scrollState == RecyclerView.SCROLL_STATE_IDLE }
        // Another user posts through the server, which should raise the unread button.
        chatServer("POST", "/messages", "tom-h", JSONObject().put("type", "text").put("text", "Anyone there?"))
        val button = room.requireView().findViewById<TextView>(R.id.unread_button)
        waitFor("unread button") { button.visibility == View.VISIBLE }
        val unread = room.chatViewModel.unreadMessagesCount.value!!
        // The label is the plural resource for the current unread count, which is used both as the
        // quantity and as the format argument.
        assertEquals(room.resources.getQuantityString(R.plurals.chat_unread_messages, unread, unread), button.text.toString())
        button.performClick()
        waitFor("read") { room.chatViewModel.unreadMessagesCount.value == 0 }
        assertEquals(View.GONE, button.visibility)
        val newest = room.chatViewModel.messages.value!!.first()
        assertEquals("Anyone there?", newest.text)
        // The server's read marker for the signed-in user must reach the newest message; isEqual
        // compares instants, so a different offset in the text does not matter.
        waitFor("read marker") { JSONObject(chatServer("GET", "", me())).optString("lastReadMessageReadAt").let { it.isNotEmpty() && ZonedDateTime.parse(it).isEqual(newest.createdAt) } }
    }

    /** A sent message appears in the room and reaches another subscriber of the channel. */
    @Test
    fun sentMessageAppearsAndReachesOtherSubscribers() {
        startServers(start = -10)
        val room = openChat().second
        val received = LinkedBlockingQueue<PusherEvent>()
        // A second client on local socket port 8404 without TLS, subscribed to the same chat
        // channel for message events.
        val other = Pusher("vallenor-chats", PusherOptions().setHost("127.0.0.1").setWsPort(8404).setUseTLS(false))
        other.subscribe("chat-$CHAT", object : ChannelEventListener {
            override fun onSubscriptionSucceeded(channelName: String) {}
            override fun onEvent(event: PusherEvent) { received.add(event) }
        }, "message")
        other.connect()
        // Two subscribers are the room's own and this one; a send made earlier could be missed by
        // the second client.
        waitFor("other subscriber") { com.vallenor.stubs.PusherStandIn.subscribers("chat-$CHAT") == 2 }
        val input = room.requireView().findViewById<TextView>(R.id.text_input)
        input.text = "Hello from Mary"
        room.requireView().findViewById<View>(R.id.send_button).performClick()
        waitFor("sent") { room.chatViewModel.messages.value!!.first().text == "Hello from Mary" }
        // The input is cleared once the send succeeds.
        assertEquals("", input.text.toString())
        // poll waits up to ten seconds and returns null on timeout, which the !! turns into a
        // failure.
        assertEquals("Hello from Mary", JSONObject(received.poll(10, TimeUnit.SECONDS)!!.data).getString("text"))
        other.disconnect()
    }

    /** A picked GIF or image is sent with the message. */
    @Test
    fun attachedMediaIsSent() {
        val (activity, room) = openRoom()
        val view = room.requireView()
        val adapter = list(room).adapter as ChatRoomMessagesAdapter
        val inserted = mutableListOf<String>()
        // Records the id of the first item in each insertion, so a draft inserted before the
        // server assigns an id appears as an empty string.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { inserted.add(adapter.currentList[positionStart].id) }
        })
        // A GIF from the local server and a local image file, each sent through its own round of
        // the media picker.
        for (item in listOf(MediaItem(MediaItem.MediaType.GIPHY, giphyUrl = "http://127.0.0.1:8401/images/red.png"),
                            MediaItem(MediaItem.MediaType.IMAGE, imageUri = android.net.Uri.fromFile(File("stubs/data/images/blue.png").absoluteFile)))) {
            view.findViewById<View>(R.id.add_media_button).performClick()
            // The click must start the picker for a result; the result is then fed back as if the
            // user had chosen the item.
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals("MediaPickerActivity", picker.intent.component!!.shortClassName.substringAfterLast('.'))
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, item.toIntent())
            waitFor("preview") { view.findViewById<View>(R.id.media_list).visibility == View.VISIBLE }
            view.findViewById<View>(R.id.send_button).performClick()
            // The send is complete when the room matches the server's count, the server has more
            // than the three seeded messages, and the picked media is cleared.
            waitFor("sent") { room.chatViewModel.messages.value!!.size == serverMessages().length() && serverMessages().length() > 3 && room.mediaPicked.value == null }
        }
        // Newest first, so index 1 is the GIF sent first and index 0 the image; the uploaded
        // image's URL points into this chat's media path.
        val medias = listOf(1, 0).map { serverMessages().getJSONObject(it).getJSONArray("medias").getJSONObject(0) }
        assertEquals("giphy", medias[0].getString("type"))
        assertEquals("http://127.0.0.1:8401/images/red.png", medias[0].getString("url"))
        assertEquals("uploaded", medias[1].getString("type"))
        assertTrue(medias[1].getString("url").contains("/chats/$CHAT/media/"))
        // The drafts (no id yet) show before the server has the messages.
        assertTrue(inserted.contains(""))
    }

    /** Mentions: the popup filters by name; one match is inserted by itself. */
    @Test
    fun mentionPopupFiltersAndInsertsASingleMatch() {
        val (_, room) = openRoom()
        // The members are set on the room by hand before mentions can be filtered.
        room.membersList = room.chatViewModel.chat.value!!.members
        val view = room.requireView()
        val input = view.findViewById<TextView>(R.id.text_input)
        val popup = view.findViewById<View>(R.id.reactions_card_view)
        val names = view.findViewById<RecyclerView>(R.id.mentions_recycler_view)
        // "@" opens the popup with all three members and "t" leaves two; a space keeps it open,
        // while a following letter that matches no one hides it. With "ti" only one member
        // matches, so the space inserts that full name and closes the popup.
        input.append("Hi @")
        assertEquals(View.VISIBLE, popup.visibility)
        assertEquals(3, names.adapter!!.itemCount)
        input.append("t")
        assertEquals(2, names.adapter!!.itemCount)
        input.append(" ")
        assertEquals(View.VISIBLE, popup.visibility)
        input.append("x")
        assertEquals(View.INVISIBLE, popup.visibility)
        input.text = ""
        input.append("Hi @")
        input.append("ti")
        input.append(" ")
        assertEquals("Hi @TinaWalker ", input.text.toString())
        assertEquals(View.INVISIBLE, popup.visibility)
        view.findViewById<View>(R.id.send_button).performClick()
        waitFor("sent") { serverMessages().length() == 4 }
        // The mention is sent as the member's user id, not as the displayed name.
        assertEquals("tina-w", serverMessages().getJSONObject(0).getJSONArray("mentions").getString(0))
    }

    /** A reaction with one of the emoji; the sender deletes a message, others cannot. */
    @Test
    fun reactAndDelete() {
        startServers(start = -10)
        val room = openChat().second
        val rows = list(room)
        waitFor("rows") { rows.childCount == 3 }
        // A long press on the newest row opens the emoji popup; the wait for a measured width lets
        // it be placed before the click.
        rows.getChildAt(0).performLongClick()
        val popup = room.requireView().findViewById<View>(R.id.emoji_popup_container)
        assertEquals(View.VISIBLE, popup.visibility)
        waitFor("popup placed") { popup.findViewById<View>(R.id.emoji_popup).measuredWidth > 0 }
        popup.findViewById<View>(R.id.emoji1).performClick()
        assertEquals(View.GONE, popup.visibility)
        waitFor("reaction") { room.chatViewModel.messages.value!!.first().reactions == listOf("🎉") }
        assertEquals("🎉", serverMessages().getJSONObject(0).getJSONArray("reactions").getString(0))
        // That message was sent by another user, so its delete control stays hidden.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById<View>(R.id.chat_message_delete).visibility)

        // Sent through the view model directly; the empty callback ignores the result.
        room.chatViewModel.sendMessage("Oops", null, null) {}
        waitFor("mine") { rows.childCount == 4 && rows.getChildAt(0).findViewById<TextView>(R.id.chat_message_text).text == "Oops" }
        // The own message's delete control works, taking both the room and the server back to
        // three messages.
        rows.getChildAt(0).findViewById<View>(R.id.chat_message_delete).performClick()
        waitFor("deleted") { room.chatViewModel.messages.value!!.size == 3 }
        assertEquals(3, serverMessages().length())
    }

    /** The other side's typing shows while it types. */
    @Test
    fun typingIndicatorShowsWhileTheOtherSideTypes() {
        startServers(start = -10)
        val room = openChat().second
        val typing = room.requireView().findViewById<TextView>(R.id.typing)
        // Typing start and stop are posted as another user's events, and the indicator text
        // follows them.
        chatServer("POST", "/typing", "tom-h", JSONObject().put("typing", true).put("name", "Tom Harris"))
        waitFor("typing") { typing.text.toString() == "Tom Harris is typing…" }
        chatServer("POST", "/typing", "tom-h", JSONObject().put("typing", false).put("name", "Tom Harris"))
        waitFor("stopped") { typing.text.isEmpty() }
    }

    /** Signed out the chat is hidden behind the log-in prompt; signed in it shows. */
    @Test
    fun chatShowsOnlyWhenSignedIn() {
        startServers(start = -10)
        // Opened signed out, the chat tab shows the log-in fragment and hides the chat container.
        val activity = openLive(signIn = false).get()
        waitFor("chat tab") { ChatsTestSupport.chatRoom(activity)?.view != null }
        val view = ChatsTestSupport.chatRoom(activity)!!.requireView()
        assertEquals(View.GONE, view.findViewById<View>(R.id.chat_container).visibility)
        assertTrue(ChatsTestSupport.chatRoom(activity)!!.childFragmentManager.findFragmentById(R.id.no_loged_in) != null)
        // Signing in on the open screen shows the chat and loads its three messages without
        // reopening it.
        login(activity)
        waitFor("chat shown") { view.findViewById<View>(R.id.chat_container).visibility == View.VISIBLE }
        waitFor("messages") { ChatsTestSupport.chatRoom(activity)!!._chatViewModel?.messages?.value?.size == 3 }
    }

    /** Signed out and in again on the open chat, a message is sent with the new session. */
    @Test
    fun chatSendsAfterSigningOutAndInAgain() {
        startServers(start = -10)
        val (controller, room) = openChat()
        // After logging out and in on the open room, the next send must use the new session; the
        // server's count of 4 shows it arrived.
        ChatsTestSupport.logout()
        login(controller.get())
        waitFor("messages") { room._chatViewModel?.messages?.value?.size == 3 }
        room.requireView().findViewById<TextView>(R.id.text_input).text = "Back again"
        room.requireView().findViewById<View>(R.id.send_button).performClick()
        waitFor("sent") { serverMessages().length() == 4 }
    }

    /** An attachment downloads into Downloads, with the bearer token after a 401. */
    @Test
    fun attachmentDownloadsWithTheBearerTokenAfterA401() {
        startServers(start = -10)
        val room = openChat().second
        // The image is first uploaded to the local church server as another user, and the URL that
        // comes back goes into a message.
        val bytes = File("stubs/data/images/green.png").readBytes()
        val upload = java.net.URL("http://127.0.0.1:8401/chats/$CHAT/media?peopleUserId=tom-h").openConnection() as java.net.HttpURLConnection
        upload.requestMethod = "POST"
        upload.doOutput = true
        upload.outputStream.use { it.write(bytes) }
        val url = JSONObject(upload.inputStream.readBytes().decodeToString()).getString("url")
        chatServer("POST", "/messages", "tom-h", JSONObject().put("type", "text").put("text", "The slides")
            .put("medias", JSONArray().put(JSONObject().put("type", "uploaded").put("url", url).put("mimeType", "image/jpeg"))))
        val rows = list(room)
        waitFor("attachment") { rows.childCount == 4 && rows.getChildAt(0).findViewById<View>(R.id.chat_message_image).visibility == View.VISIBLE }
        // Clicking the image starts a download into the public Downloads folder, named after the
        // URL's last path segment, and the saved bytes must equal the uploaded ones.
        rows.getChildAt(0).findViewById<View>(R.id.chat_message_image).performClick()
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), url.substringAfterLast('/'))
        waitFor("downloaded") { ShadowToast.getTextOfLatestToast() == "Download complete" }
        assertTrue(bytes.contentEquals(file.readBytes()))
        assertFalse(THubManager.bearerToken.isEmpty())
    }

    /** An attachment on another server that answers 401 gets no bearer token. */
    @Test
    fun attachmentOnAnotherServerGetsNoBearerToken() {
        startServers(start = -10)
        val room = openChat().second
        val tokens = LinkedBlockingQueue<String>()
        // Port 0 lets the system pick a free port; the handler records any Authorization header
        // and answers every request with 401 and no body.
        val other = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        other.createContext("/") { it.requestHeaders.getFirst("Authorization")?.let(tokens::add); it.sendResponseHeaders(401, -1); it.close() }
        other.start()
        val url = "http://127.0.0.1:${other.address.port}/slides.png"
        chatServer("POST", "/messages", "tom-h", JSONObject().put("type", "text").put("text", "The slides")
            .put("medias", JSONArray().put(JSONObject().put("type", "uploaded").put("url", url).put("mimeType", "image/jpeg"))))
        val rows = list(room)
        waitFor("attachment") { rows.childCount == 4 && rows.getChildAt(0).findViewById<View>(R.id.chat_message_image).visibility == View.VISIBLE }
        rows.getChildAt(0).findViewById<View>(R.id.chat_message_image).performClick()
        // The download from the other host fails, and no Authorization header was ever sent to it.
        waitFor("failed") { ShadowToast.getTextOfLatestToast() == "The download failed" }
        other.stop(0)
        assertTrue(tokens.isEmpty())
    }
}
