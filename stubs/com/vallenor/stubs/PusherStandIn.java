package com.vallenor.stubs;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stands in for the Pusher realtime service, which is not rebuilt: a WebSocket server on this machine that speaks
 * enough of the Pusher channels protocol for Pusher's Java client (connection, subscribe, unsubscribe, ping) and
 * passes on to a channel's subscribers the events that the chat stand-in triggers.
 */
public final class PusherStandIn extends WebSocketServer {
    private static PusherStandIn instance;

    private final Map<WebSocket, Set<String>> subscriptions = new ConcurrentHashMap<>();
    private final AtomicInteger sockets = new AtomicInteger();
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception failure;

    private PusherStandIn(int port) {
        super(new InetSocketAddress("127.0.0.1", port));
        setReuseAddr(true);
    }

    public static synchronized void start(int port) throws Exception {
        if (instance == null) {
            PusherStandIn server = new PusherStandIn(port);
            server.start();
            server.started.await(5, TimeUnit.SECONDS);
            if (server.failure != null) {
                throw server.failure;
            }
            instance = server;
        }
    }

    /** Sends an event to every connection subscribed to the channel. */
    public static void trigger(String channel, String event, String data) {
        if (instance == null) {
            return;
        }
        String message = event(event, channel, data);
        instance.subscriptions.forEach((connection, channels) -> {
            if (channels.contains(channel)) {
                connection.send(message);
            }
        });
    }

    /** How many connections are subscribed to the channel. */
    public static int subscribers(String channel) {
        return instance == null ? 0 : (int) instance.subscriptions.values().stream().filter(c -> c.contains(channel)).count();
    }

    private static String event(String event, String channel, String data) {
        try {
            return new JSONObject().put("event", event).putOpt("channel", channel).put("data", data).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void onOpen(WebSocket connection, ClientHandshake handshake) {
        subscriptions.put(connection, ConcurrentHashMap.newKeySet());
        int id = sockets.incrementAndGet();
        connection.send(event("pusher:connection_established", null,
                "{\"socket_id\":\"" + id + "." + id + "\",\"activity_timeout\":120}"));
    }

    @Override
    public void onMessage(WebSocket connection, String text) {
        try {
            JSONObject message = new JSONObject(text);
            Set<String> channels = subscriptions.get(connection);
            switch (message.getString("event")) {
                case "pusher:subscribe": {
                    String channel = message.getJSONObject("data").getString("channel");
                    // Any channel name is subscribed at once with no auth check, unlike Pusher,
                    // which requires a signed auth token for private- and presence- channels, and
                    // the success event carries "{}", where Pusher would send member data for a
                    // presence channel.
                    channels.add(channel);
                    connection.send(event("pusher_internal:subscription_succeeded", channel, "{}"));
                    break;
                }
                case "pusher:unsubscribe":
                    channels.remove(message.getJSONObject("data").getString("channel"));
                    break;
                case "pusher:ping":
                    connection.send(event("pusher:pong", null, "{}"));
                    break;
                // Client events (client-*) and any other event are dropped here, unlike Pusher,
                // which relays client events on private and presence channels when the app enables
                // them.
                default:
            }
        } catch (JSONException ignored) {
            // not a Pusher protocol message
        }
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
        subscriptions.remove(connection);
    }

    @Override
    public void onError(WebSocket connection, Exception e) {
        if (connection == null) {
            failure = e;
            started.countDown();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
