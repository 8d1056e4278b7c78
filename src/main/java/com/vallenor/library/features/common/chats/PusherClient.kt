/*
 * Keeps one lazily created Pusher connection and passes the events of four chat event names to
 * every registered SubscriptionEventListener. client() creates and connects the connection on
 * first use. subscribeChannel and unsubscribeChannel work by channel name, skipping a channel that
 * is already subscribed or not present. Every subscribed channel delivers to the same set, so
 * listeners filter by channel themselves.
 */
package com.vallenor.library.features.common.chats

import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.pusher.client.channel.ChannelEventListener
import com.pusher.client.channel.PusherEvent
import com.pusher.client.channel.SubscriptionEventListener
import com.vallenor.library.LibApplication
import com.vallenor.library.R
import com.vallenor.library.model.Chat
import com.vallenor.library.model.Church
import com.vallenor.library.model.User
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The realtime connection: chat channels are subscribed here and their events reach the listeners.
 */
object PusherClient {
    /**
     * Only these event names are bound when a channel is subscribed.
     */
    private val EVENTS = arrayOf("message", "message-updated", "message-deleted", "typing")

    private var pusher: Pusher? = null

    /**
     * A copy-on-write set, so listeners can be added or removed while events are being delivered.
     */
    internal val listeners = CopyOnWriteArraySet<SubscriptionEventListener>()

    private val onEvent = object : ChannelEventListener {
        override fun onSubscriptionSucceeded(channelName: String) {}

        override fun onEvent(event: PusherEvent) {
            listeners.forEach { it.onEvent(event) }
        }
    }

    fun connectWithUser(user: User, church: Church?) {
        // Drops any existing connection so that client() builds a new one.
        disconnect()
        client()
    }

    fun disconnect() {
        pusher?.disconnect()
        pusher = null
    }

    fun subscribeChannel(chat: Chat) {
        val client = client()
        if (client.getChannel(chat.channelName) == null) {
            client.subscribe(chat.channelName, onEvent, *EVENTS)
        }
    }

    /**
     * Uses only an existing connection; without one, nothing happens.
     */
    fun unsubscribeChannel(chat: Chat) {
        pusher?.let {
            if (it.getChannel(chat.channelName) != null) {
                it.unsubscribe(chat.channelName)
            }
        }
    }

    /**
     * Synchronized, so two callers cannot both find pusher null and create separate connections.
     */
    @Synchronized
    private fun client(): Pusher = pusher ?: LibApplication.getInstance().let { app ->
        Pusher(
            app.getString(R.string.pusher_key),
            PusherOptions()
                .setHost(app.getString(R.string.pusher_host))
                .setWsPort(app.resources.getInteger(R.integer.pusher_port))
                .setUseTLS(false)
        ).also {
            it.connect()
            pusher = it
        }
    }
}
