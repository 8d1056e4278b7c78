package com.vallenor.library.features.livestream

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import com.vallenor.library.ChurchActivity
import com.vallenor.library.LibAbstractActivity
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.features.thub.THubManager
import com.vallenor.stubs.ChurchStandIn
import com.vallenor.stubs.PusherStandIn
import com.vallenor.stubs.THubStandIn
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.net.BindException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.time.Duration
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.util.TimeZone

/** The stand-ins with a copy of the sample data whose live stream and chat are set relative to now. */
internal object ChatsTestSupport {
    const val CHAT = "live-grace"
    const val EMAIL = "member@grace.example"
    private const val PASSWORD = "secret1"

    val app: LibApplication get() = LibApplication.getInstance()

    /**
     * The stream starts and ends the given minutes from now (no stream when start is null); the chat has
     * [messages] messages from Tom, one a minute up to now. The local day is kept away from midnight.
     */
    fun startServers(start: Long?, end: Long = (start ?: 0) + 60, messages: Int = 3, stream: JSONObject.() -> Unit = {}): OffsetDateTime {
        if (zone == null) zone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(((12 - OffsetDateTime.now(ZoneOffset.UTC).hour + 24) % 24).let { if (it > 12) it - 24 else it })))
        val dir = Files.createTempDirectory("chats").toFile()
        File("stubs/data").copyRecursively(dir)
        val now = OffsetDateTime.now()
        val streamFile = File(dir, "livestreams/live.json")
        if (start == null) {
            streamFile.delete()
        } else {
            streamFile.writeText(JSONObject(streamFile.readText()).apply {
                remove("weekday")
                put("finalStartTime", now.plusMinutes(start).toString())
                put("finalEndTime", now.plusMinutes(end).toString())
                stream()
            }.toString())
        }
        val chatFile = File(dir, "chats/$CHAT.json")
        chatFile.writeText(JSONObject(chatFile.readText()).put("messages", JSONArray((1..messages).map { i ->
            JSONObject().put("id", "m$i").put("type", "text").put("senderPeopleUserId", "tom-h")
                .put("senderFirstName", "Tom").put("senderLastName", "Harris").put("text", "Message $i")
                .put("createdAt", now.minusMinutes((messages - i).toLong()).toString()).put("reactions", JSONArray())
        })).toString())
        whenPortFree { ChurchStandIn.start(dir, 8401) }
        whenPortFree { PusherStandIn.start(8404) }
        whenPortFree { THubStandIn.start(8402, 8405) }
        return now
    }

    /** Other test runs on this machine may hold the stand-ins' ports for a while. */
    private fun whenPortFree(start: () -> Unit) {
        val end = System.currentTimeMillis() + 180_000
        while (true) {
            try {
                return start()
            } catch (e: BindException) {
                if (System.currentTimeMillis() > end) throw e
                Thread.sleep(500)
            }
        }
    }

    fun launchChurch(): ActivityController<ChurchActivity> {
        val intent = Intent(app, ChurchActivity::class.java).putExtra(LibAbstractActivity.XTRA_CHURCH_ID, "grace")
        val controller = Robolectric.buildActivity(ChurchActivity::class.java, intent).setup()
        controllers.add(controller)
        waitFor("church loaded") { controller.get().church != null }
        return controller
    }

    fun login(activity: ChurchActivity) {
        if (!THubStandIn.hasAccount(EMAIL)) {
            THubStandIn.createAccount(EMAIL, PASSWORD, "Mary", "Jones", "1234", null)
        }
        runBlocking { THubManager.loginWithEmailPassword(activity, EMAIL, PASSWORD) }
        waitFor("signed in") { THubManager.isIdentified() }
    }

    private val controllers = mutableListOf<ActivityController<ChurchActivity>>()
    private var zone: TimeZone? = null

    /** Closes the screens opened, then signs out. */
    fun close() {
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        controllers.clear()
        if (THubManager.isLoggedIn()) logout()
        zone?.let { TimeZone.setDefault(it) }
    }

    fun logout() {
        THubManager.logout()
        // The session ends first; the user, with the realtime connection, goes just after it.
        waitFor("signed out") { !THubManager.isLoggedIn() && THubManager.userViewModel.user.value == null }
    }

    /** Opens the live stream area, signed in unless told otherwise. */
    fun openLive(signIn: Boolean = true, extras: Bundle? = null): ActivityController<ChurchActivity> {
        val controller = launchChurch()
        if (signIn) login(controller.get()) else if (THubManager.isLoggedIn()) logout()
        val activity = controller.get()
        activity.selectArea(activity.church.getAreaById("live")!!, extras)
        waitFor("live stream screen") { liveFragment(activity)?.view != null }
        return controller
    }

    fun liveFragment(activity: ChurchActivity) =
        activity.supportFragmentManager.findFragmentById(R.id.content_frame) as LiveStreamDetailFragment?

    fun chatRoom(activity: ChurchActivity): AppsChatRoomFragment? =
        liveFragment(activity)?.childFragmentManager?.fragments?.filterIsInstance<AppsChatRoomFragment>()?.firstOrNull()

    /** Opens the live stream's chat tab and waits for its messages. */
    fun openChat(extras: Bundle? = null, messages: Int = 3): Pair<ActivityController<ChurchActivity>, AppsChatRoomFragment> {
        val controller = openLive(extras = extras)
        waitFor("chat messages") { chatRoom(controller.get())?.let { it._chatViewModel?.messages?.value?.size == messages } == true }
        return controller to chatRoom(controller.get())!!
    }

    /** A call to the chat stand-in as the given member. */
    fun chatServer(method: String, path: String, user: String, body: JSONObject? = null): String {
        val connection = URL("http://127.0.0.1:8401/chats/$CHAT$path?peopleUserId=$user").openConnection() as HttpURLConnection
        connection.requestMethod = method
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        return connection.inputStream.use { it.readBytes().decodeToString() }
    }

    /** Runs the main looper until [done] holds, for at most 500 rounds of 20 ms. */
    fun waitFor(what: String, done: () -> Boolean) {
        // A number of looper rounds, not a clock time, so a busy machine only takes longer.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            Thread.sleep(20)
        }
        assertTrue("timed out waiting for $what", done())
    }
}
