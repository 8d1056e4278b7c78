package com.vallenor.stubs;

import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Stands in for the church content server. It serves what a data folder holds:
 *   GET /churches/{id}   the church definition churches/{id}.json, with "updated" set to the time
 *                        the file last changed
 *   GET /{path}          any other file under the folder
 */
public final class ChurchStandIn {

    private static HttpServer server;
    private static File dataDir;
    /** The handlers of the folder served, which a new folder replaces. */
    private static final List<HttpContext> contexts = new ArrayList<>();

    private ChurchStandIn() {
    }

    /**
     * Starts once per port; a call with another folder serves that folder from then on, with fresh
     * handlers, on the same server (so the clients' open connections stay good).
     */
    public static synchronized void start(File dir, int port) throws IOException {
        File folder = dir.getCanonicalFile();
        if (server != null && folder.equals(dataDir) && server.getAddress().getPort() == port) return;
        if (server != null && server.getAddress().getPort() != port) {
            server.stop(0);
            server = null;
        }
        dataDir = folder;
        boolean running = server != null;
        if (running) {
            contexts.forEach(server::removeContext);
        } else {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        }
        contexts.clear();
        contexts.add(server.createContext("/churches/", ChurchStandIn::church));
        contexts.add(server.createContext("/", ChurchStandIn::file));
        contexts.add(server.createContext("/notifications/", new NotificationsHandler()));
        contexts.addAll(ChatsHandler.register(server, folder));
        contexts.add(server.createContext("/groups/", new GroupsHandler(folder)));
        if (!running) {
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
    }

    private static void church(HttpExchange exchange) throws IOException {
        File file = new File(dataDir, "churches/" + exchange.getRequestURI().getPath().substring("/churches/".length()) + ".json");
        if (!inFolder(file)) {
            send(exchange, 404, "application/json", "{\"error\":\"unknown church\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            JSONObject church = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            church.put("updated", file.lastModified());
            send(exchange, 200, "application/json", church.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            send(exchange, 500, "application/json", ("{\"error\":" + JSONObject.quote(e.toString()) + "}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void file(HttpExchange exchange) throws IOException {
        File file = new File(dataDir, exchange.getRequestURI().getPath());
        if (!inFolder(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = file.getName().endsWith(".json") ? "application/json" : Files.probeContentType(file.toPath());
        send(exchange, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static boolean inFolder(File file) throws IOException {
        return file.isFile() && file.getCanonicalPath().startsWith(dataDir.getPath() + File.separator);
    }

    static String error(String message) {
        return "{\"error\":" + JSONObject.quote(message) + "}";
    }

    static void send(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
