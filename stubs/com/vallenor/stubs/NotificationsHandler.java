package com.vallenor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.vallenor.stubs.ChurchStandIn.error;
import static com.vallenor.stubs.ChurchStandIn.send;

/**
 * Part of the church server's stand-in: the push server's device registrations and session ends,
 * recorded in memory. A session is taken only from a registered device and must end after it starts.
 *   POST /notifications/devices    {"application_uid","device_token","platform","version"}
 *   POST /notifications/sessions   {"application_uid","device_token","session_start","session_end"}
 *   GET  /notifications/devices    the registered devices, GET /notifications/sessions the sessions
 */
public final class NotificationsHandler implements HttpHandler {

    private final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    private final JSONArray sessions = new JSONArray();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = exchange.getRequestMethod().equals("POST");
        try {
            if (path.equals("/notifications/devices") && post) {
                JSONObject device = read(exchange);
                if (device.optString("application_uid").isEmpty() || device.optString("device_token").isEmpty()
                        || device.optString("platform").isEmpty()) {
                    send(exchange, 400, error("application_uid, device_token and platform are required"));
                    return;
                }
                devices.put(device.getString("device_token"), device);
                send(exchange, 200, device.toString());
            } else if (path.equals("/notifications/sessions") && post) {
                JSONObject session = read(exchange);
                if (!devices.containsKey(session.optString("device_token"))) {
                    send(exchange, 404, error("unknown device"));
                } else if (session.optLong("session_end") <= session.optLong("session_start")) {
                    send(exchange, 400, error("the session must end after it starts"));
                } else {
                    synchronized (sessions) {
                        sessions.put(session);
                    }
                    send(exchange, 200, session.toString());
                }
            } else if (path.equals("/notifications/devices")) {
                send(exchange, 200, new JSONArray(devices.values()).toString());
            } else if (path.equals("/notifications/sessions")) {
                synchronized (sessions) {
                    send(exchange, 200, sessions.toString());
                }
            } else {
                send(exchange, 404, error("not found"));
            }
        } catch (JSONException e) {
            send(exchange, 400, error(e.getMessage()));
        }
    }

    private static JSONObject read(HttpExchange exchange) throws IOException, JSONException {
        return new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }
}
