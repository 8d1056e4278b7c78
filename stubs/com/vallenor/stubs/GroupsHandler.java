package com.vallenor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.vallenor.stubs.ChurchStandIn.error;
import static com.vallenor.stubs.ChurchStandIn.send;

/**
 * Part of the church server's stand-in: a church's people groups, read from the data folder's
 * groups/{church}.json, and the join requests sent to them, held in memory per caller (the
 * Authorization header). An open group is joined at once, a private one waits for approval, and a
 * group that is not open refuses.
 *   GET  /groups/{church}                   the groups, each with the caller's "joinState"
 *   POST /groups/{church}/{group}/join      {"joinState": "JOINED" | "PENDING_APPROVAL"}
 */
public final class GroupsHandler implements HttpHandler {

    private final File dataDir;
    private final Map<String, String> joinStates = new ConcurrentHashMap<>();

    public GroupsHandler(File dataDir) {
        this.dataDir = dataDir;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String caller = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        File file = new File(dataDir, "groups/" + (path.length > 2 ? path[2] : "") + ".json");
        try {
            if (!file.isFile()) {
                send(exchange, 404, error("unknown church"));
                return;
            }
            JSONArray groups = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            if (path.length == 3 && exchange.getRequestMethod().equals("GET")) {
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject group = groups.getJSONObject(i);
                    group.put("joinState", joinStates.getOrDefault(key(caller, path[2], group), "NOT_JOINED"));
                }
                send(exchange, 200, groups.toString());
            } else if (path.length == 5 && path[4].equals("join") && exchange.getRequestMethod().equals("POST")) {
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject group = groups.getJSONObject(i);
                    if (!group.getString("id").equals(path[3])) continue;
                    if (!group.optBoolean("open", true)) {
                        send(exchange, 403, error("This group does not take new members"));
                        return;
                    }
                    String state = group.optBoolean("private") ? "PENDING_APPROVAL" : "JOINED";
                    joinStates.put(key(caller, path[2], group), state);
                    send(exchange, 200, new JSONObject().put("joinState", state).toString());
                    return;
                }
                send(exchange, 404, error("unknown group"));
            } else {
                send(exchange, 404, error("not found"));
            }
        } catch (JSONException e) {
            send(exchange, 500, error(e.getMessage()));
        }
    }

    private static String key(String caller, String church, JSONObject group) throws JSONException {
        return caller + "/" + church + "/" + group.getString("id");
    }
}
