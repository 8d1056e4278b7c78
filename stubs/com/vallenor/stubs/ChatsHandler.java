package com.vallenor.stubs;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import static com.vallenor.stubs.ChurchStandIn.send;

/**
 * Part of the church server's stand-in: the chats and the live streams, from the data folder.
 * A chat starts from chats/{chat}.json (its members, leaders and first messages) and is then held in
 * memory; every change is also sent to the chat's channel "chat-{chat}" through the Pusher stand-in.
 * The caller is named by the peopleUserId query parameter.
 *   GET    /chats/{chat}                              the chat with its last message and the caller's read marker
 *   GET    /chats/{chat}/messages[?around=time]       up to 30 messages, newest first, the latest or around a time
 *   POST   /chats/{chat}/messages                     send; event "message"
 *   POST   /chats/{chat}/messages/{id}/reactions      {"emoji"}; event "message-updated"
 *   DELETE /chats/{chat}/messages/{id}                by the sender or a leader; event "message-deleted"
 *   POST   /chats/{chat}/read                         {"createdAt"} the caller's read marker
 *   POST   /chats/{chat}/typing                       {"typing","name"}; event "typing"
 *   POST   /chats/{chat}/media                        an image upload, answered with its URL
 *   GET    /chats/{chat}/media/{n}                    the upload; needs an Authorization header
 *   GET    /livestreams/{area}                        livestreams/{area}.json; a weekly "weekday" and "time" with
 *                                                     "durationMinutes" give the current or next stream's times
 */
public final class ChatsHandler implements HttpHandler {
    private static final int PAGE = 30;
    private static final long CHAT_KEPT_MINUTES = 30;

    private final File dataDir;
    private final Map<String, JSONObject> chats = new ConcurrentHashMap<>();
    private final Map<String, byte[]> media = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();

    private ChatsHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    public static List<HttpContext> register(HttpServer server, File dataDir) {
        ChatsHandler handler = new ChatsHandler(dataDir);
        return List.of(server.createContext("/chats/", handler), server.createContext("/livestreams/", handler));
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        try {
            if (path[0].equals("livestreams")) {
                liveStream(exchange, path[1]);
                return;
            }
            JSONObject chat = chat(path[1]);
            if (chat == null) {
                send(exchange, 404, "{\"error\":\"unknown chat\"}");
                return;
            }
            String user = query.get("peopleUserId");
            String channel = "chat-" + path[1];
            synchronized (chat) {
                JSONArray messages = chat.getJSONArray("messages");
                if (path.length == 2) {
                    JSONObject answer = new JSONObject(chat.toString());
                    answer.remove("messages");
                    answer.remove("readMarkers");
                    answer.putOpt("lastMessage", messages.length() > 0 ? messages.get(messages.length() - 1) : null);
                    answer.putOpt("lastReadMessageReadAt", chat.getJSONObject("readMarkers").opt(String.valueOf(user)));
                    send(exchange, 200, answer.toString());
                } else if (path[2].equals("messages") && path.length == 3 && method.equals("GET")) {
                    send(exchange, 200, page(messages, query.get("around")).toString());
                } else if (path[2].equals("messages") && path.length == 3) {
                    JSONObject message = body(exchange);
                    message.put("id", path[1] + "-" + ids.incrementAndGet());
                    message.put("senderPeopleUserId", user);
                    message.put("createdAt", OffsetDateTime.now().toString());
                    message.put("reactions", new JSONArray());
                    messages.put(message);
                    PusherStandIn.trigger(channel, "message", message.toString());
                    send(exchange, 200, message.toString());
                } else if (path[2].equals("messages")) {
                    int index = indexOf(messages, path[3]);
                    JSONObject message = index < 0 ? null : messages.getJSONObject(index);
                    if (message == null) {
                        send(exchange, 404, "{\"error\":\"unknown message\"}");
                    } else if (method.equals("DELETE")) {
                        if (!String.valueOf(user).equals(message.optString("senderPeopleUserId"))
                                && !contains(chat.optJSONArray("leaders"), user)) {
                            send(exchange, 403, "{\"error\":\"only the sender or a leader can delete\"}");
                            return;
                        }
                        messages.remove(index);
                        PusherStandIn.trigger(channel, "message-deleted", new JSONObject().put("id", path[3]).toString());
                        send(exchange, 200, "{}");
                    } else {
                        message.getJSONArray("reactions").put(body(exchange).getString("emoji"));
                        message.put("updatedAt", OffsetDateTime.now().toString());
                        PusherStandIn.trigger(channel, "message-updated", message.toString());
                        send(exchange, 200, message.toString());
                    }
                } else if (path[2].equals("read")) {
                    chat.getJSONObject("readMarkers").put(String.valueOf(user), body(exchange).getString("createdAt"));
                    send(exchange, 200, "{}");
                } else if (path[2].equals("typing")) {
                    JSONObject typing = body(exchange).put("peopleUserId", user);
                    PusherStandIn.trigger(channel, "typing", typing.toString());
                    send(exchange, 200, "{}");
                } else if (path[2].equals("media") && method.equals("POST")) {
                    String name = path[1] + "-" + ids.incrementAndGet() + ".jpg";
                    media.put(name, exchange.getRequestBody().readAllBytes());
                    String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/chats/" + path[1] + "/media/" + name;
                    send(exchange, 200, new JSONObject().put("url", url).toString());
                } else if (path[2].equals("media")) {
                    byte[] bytes = media.get(path[3]);
                    String authorization = exchange.getRequestHeaders().getFirst("Authorization");
                    if (bytes == null) {
                        send(exchange, 404, "{\"error\":\"unknown media\"}");
                    } else if (authorization == null || authorization.isEmpty()) {
                        send(exchange, 401, "{\"error\":\"sign in to download\"}");
                    } else {
                        send(exchange, 200, "image/jpeg", bytes);
                    }
                } else {
                    send(exchange, 404, "{\"error\":\"not found\"}");
                }
            }
        } catch (JSONException e) {
            send(exchange, 400, "{\"error\":" + JSONObject.quote(e.getMessage()) + "}");
        }
    }

    private JSONObject chat(String id) throws IOException, JSONException {
        File file = new File(dataDir, "chats/" + id + ".json");
        if (!chats.containsKey(id) && file.isFile()) {
            JSONObject chat = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            chat.put("id", id);
            chat.put("readMarkers", new JSONObject());
            if (!chat.has("messages")) {
                chat.put("messages", new JSONArray());
            }
            chats.putIfAbsent(id, chat);
        }
        return chats.get(id);
    }

    /** The messages newest first: the latest page, or the page whose middle is the time given. */
    private static JSONArray page(JSONArray messages, String around) throws JSONException {
        int end = messages.length();
        if (around != null) {
            OffsetDateTime at = OffsetDateTime.parse(around);
            int first = 0;
            while (first < messages.length()
                    && !OffsetDateTime.parse(messages.getJSONObject(first).getString("createdAt")).isAfter(at)) {
                first++;
            }
            end = Math.min(messages.length(), first + PAGE / 2);
        }
        JSONArray page = new JSONArray();
        for (int i = end - 1; i >= Math.max(0, end - PAGE); i--) {
            page.put(messages.get(i));
        }
        return page;
    }

    private void liveStream(HttpExchange exchange, String area) throws IOException, JSONException {
        File file = new File(dataDir, "livestreams/" + area + ".json");
        if (!file.isFile()) {
            send(exchange, 404, "{\"error\":\"no live stream\"}");
            return;
        }
        JSONObject stream = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        if (stream.has("weekday")) {
            ZonedDateTime now = ZonedDateTime.now();
            long minutes = stream.getLong("durationMinutes");
            ZonedDateTime start = now.with(TemporalAdjusters.previousOrSame(DayOfWeek.valueOf(stream.getString("weekday"))))
                    .with(LocalTime.parse(stream.getString("time")));
            if (start.plusMinutes(minutes + CHAT_KEPT_MINUTES).isBefore(now)) {
                start = start.plusWeeks(1);
            }
            stream.put("finalStartTime", start.toOffsetDateTime().toString());
            stream.put("finalEndTime", start.plusMinutes(minutes).toOffsetDateTime().toString());
        }
        send(exchange, 200, stream.toString());
    }

    private static int indexOf(JSONArray messages, String id) throws JSONException {
        for (int i = 0; i < messages.length(); i++) {
            if (messages.getJSONObject(i).getString("id").equals(id)) return i;
        }
        return -1;
    }

    private static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optString(i).equals(value)) return true;
        }
        return false;
    }

    private static JSONObject body(HttpExchange exchange) throws IOException, JSONException {
        return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }
}
