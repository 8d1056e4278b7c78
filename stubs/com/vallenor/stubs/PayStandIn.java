package com.vallenor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.vallenor.stubs.ChurchStandIn.send;

/**
 * Stand-in for the pay service (billing is not rebuilt). It serves an organization's catalogue
 * from the data folder, pay/{org}/products.json and pay/{org}/categories.json (a product lists
 * its category ids, answered as the category objects), and keeps the orders placed with it per
 * customer, in memory. Orders are recorded unpaid unless the body says otherwise.
 *   GET  /organizations/{org}/products[?filter=part of the name]
 *   GET  /organizations/{org}/categories
 *   GET  /organizations/{org}/customers/{user}/orders
 *   POST /organizations/{org}/customers/{user}/orders  {"product_id": "...", "quantity": 1, "status": "..."}
 */
public final class PayStandIn {

    private static HttpServer server;
    private static final Map<String, JSONArray> orders = new ConcurrentHashMap<>();

    private PayStandIn() {}

    public static synchronized void start(File dataDir, int port) throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/organizations/", exchange -> {
            try {
                handle(exchange, dataDir);
            } catch (JSONException e) {
                send(exchange, 400, e.getMessage());
            }
        });
        server.start();
    }

    private static void handle(HttpExchange exchange, File dataDir) throws IOException, JSONException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        File orgDir = new File(dataDir, "pay/" + (path.length > 2 ? path[2] : ""));
        if (path.length < 4 || !orgDir.isDirectory()) {
            send(exchange, 404, "unknown organization");
        } else if (path.length == 4 && path[3].equals("categories")) {
            send(exchange, 200, read(orgDir, "categories.json").toString());
        } else if (path.length == 4 && path[3].equals("products")) {
            send(exchange, 200, products(orgDir, query(exchange, "filter")).toString());
        } else if (path.length == 6 && path[3].equals("customers") && path[5].equals("orders")) {
            JSONArray held = orders.computeIfAbsent(path[2] + "/" + path[4], k -> new JSONArray());
            if (exchange.getRequestMethod().equals("POST")) {
                JSONObject order = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONObject item = null;
                JSONArray all = products(orgDir, null);
                for (int i = 0; i < all.length(); i++) {
                    if (all.getJSONObject(i).getString("id").equals(order.getString("product_id"))) item = all.getJSONObject(i);
                }
                if (item == null) {
                    send(exchange, 404, "unknown product");
                    return;
                }
                JSONObject ordered = new JSONObject().put("item", item)
                        .put("quantity", order.optInt("quantity", 1))
                        .put("status", order.optString("status", "unpaid"));
                synchronized (held) {
                    held.put(ordered);
                }
                send(exchange, 201, ordered.toString());
            } else {
                synchronized (held) {
                    send(exchange, 200, held.toString());
                }
            }
        } else {
            send(exchange, 404, "not found");
        }
    }

    private static JSONArray products(File orgDir, String filter) throws IOException, JSONException {
        JSONArray categories = read(orgDir, "categories.json");
        JSONArray products = read(orgDir, "products.json");
        JSONArray result = new JSONArray();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            if (filter != null && !product.getString("name").toLowerCase().contains(filter.toLowerCase())) continue;
            JSONArray ids = product.optJSONArray("categories");
            JSONArray expanded = new JSONArray();
            for (int j = 0; ids != null && j < ids.length(); j++) {
                for (int k = 0; k < categories.length(); k++) {
                    if (categories.getJSONObject(k).getString("id").equals(ids.getString(j))) expanded.put(categories.getJSONObject(k));
                }
            }
            result.put(new JSONObject(product.toString()).put("categories", expanded));
        }
        return result;
    }

    private static JSONArray read(File orgDir, String name) throws IOException, JSONException {
        File file = new File(orgDir, name);
        return file.isFile() ? new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : new JSONArray();
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name) && kv.length == 2) return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
        }
        return null;
    }
}
