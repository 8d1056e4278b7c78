/*
 * Serves sign-in, session, token, account and app-data requests on one local HTTP server, and a
 * Facebook-style OAuth dialog and /me endpoint on another. All accounts, sessions and tokens live
 * in static in-memory maps that last only as long as the process.
 */
package com.vallenor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in for the THub sign-in service and for Facebook's login (OAuth dialog and Graph /me).
 * Neither is rebuilt here: accounts, sessions, tokens and Facebook profiles are kept in memory.
 * THub listens on the port of settings' thub_server_url (8402), Facebook on facebook_server_url's (8405).
 */
public final class THubStandIn {

    static final class Account {
        final String id = UUID.randomUUID().toString();
        String email, password, firstName, lastName, pin, appData;
        byte[] avatar;
        final Map<String, Boolean> organizations = new HashMap<>();
    }

    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** session token → account id */
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** access token → session token */
    private static final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    /** Facebook profiles by e-mail, and Facebook access token → e-mail */
    private static final Map<String, String[]> facebookUsers = new ConcurrentHashMap<>();
    private static final Map<String, String> facebookTokens = new ConcurrentHashMap<>();
    private static final List<String> passwordResets = new ArrayList<>();

    private static HttpServer thub, facebook;
    private static String thubUrl;

    private THubStandIn() {
    }

    public static synchronized void start(int thubPort, int facebookPort) throws IOException {
        if (thub != null) return;
        thubUrl = "http://127.0.0.1:" + thubPort + "/";
        thub = HttpServer.create(new InetSocketAddress("127.0.0.1", thubPort), 0);
        thub.createContext("/", THubStandIn::handleTHub);
        thub.start();
        facebook = HttpServer.create(new InetSocketAddress("127.0.0.1", facebookPort), 0);
        facebook.createContext("/", THubStandIn::handleFacebook);
        facebook.start();
    }

    /** Adds an account as sign-up does; ownerOf names an organization the account owns, or null. */
    public static synchronized String createAccount(String email, String password, String firstName,
                                                    String lastName, String pin, String ownerOf) {
        if (email == null || email.trim().isEmpty() || password == null || password.isEmpty()
                || firstName == null || firstName.trim().isEmpty() || lastName == null || lastName.trim().isEmpty()) {
            return "E-mail, password, first and last name are required";
        }
        if (pin == null || !pin.matches("\\d{4}")) return "The PIN must be 4 digits";
        Account account = accounts.get(email.toLowerCase());
        if (account != null && account.password != null) return "An account with this e-mail already exists";
        if (account == null) account = new Account();
        account.email = email.trim();
        account.password = password;
        account.firstName = firstName.trim();
        account.lastName = lastName.trim();
        account.pin = pin;
        if (ownerOf != null) account.organizations.put(ownerOf, true);
        accounts.put(email.toLowerCase(), account);
        return null;
    }

    public static void addFacebookUser(String email, String firstName, String middleName, String lastName) {
        facebookUsers.put(email.toLowerCase(), new String[]{email, firstName, middleName, lastName});
    }

    /** Makes every access token stale, as when they time out; session tokens stay valid. */
    public static void expireAccessTokens() {
        accessTokens.clear();
    }

    public static boolean hasAccount(String email) {
        return accounts.containsKey(email.toLowerCase());
    }

    public static List<String> passwordResets() {
        return passwordResets;
    }

    // ---- THub ----

    private static void handleTHub(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (path.startsWith("/avatars/")) {
                Account a = byId(path.substring("/avatars/".length()).replace(".jpg", ""));
                if (a == null || a.avatar == null) send(ex, 404, "image/jpeg", new byte[0]);
                else send(ex, 200, "image/jpeg", a.avatar);
                return;
            }
            JSONObject body = "GET".equals(method) || path.equals("/users/me/avatar") ? new JSONObject() : new JSONObject(readText(ex));
            switch (path) {
                case "/auth/login": {
                    String email = body.optString("email"), password = body.optString("password");
                    Account a = accounts.get(email.trim().toLowerCase());
                    if (email.trim().isEmpty() || password.isEmpty()) json(ex, 400, new JSONObject().put("message", "E-mail and password are required"));
                    else if (a == null || !password.equals(a.password)) json(ex, 401, new JSONObject().put("message", "Wrong e-mail or password"));
                    else json(ex, 200, newSession(a));
                    return;
                }
                case "/auth/facebook": {
                    String email = facebookTokens.get(body.optString("accessToken"));
                    if (email == null) {
                        json(ex, 401, new JSONObject().put("message", "Invalid Facebook token"));
                        return;
                    }
                    // A Facebook user without an account gets one from the profile; sign-up completes it.
                    Account a = accounts.computeIfAbsent(email, e -> {
                        String[] profile = facebookUsers.get(e);
                        Account account = new Account();
                        account.email = profile[0];
                        account.firstName = profile[1];
                        account.lastName = profile[3];
                        return account;
                    });
                    json(ex, 200, newSession(a));
                    return;
                }
                case "/auth/token": {
                    String session = body.optString("sessionToken");
                    if (!sessions.containsKey(session)) {
                        json(ex, 401, new JSONObject().put("error", "invalid_grant").put("hint", "Unknown or ended session"));
                    } else {
                        String access = UUID.randomUUID().toString();
                        accessTokens.put(access, session);
                        json(ex, 200, new JSONObject().put("token", access));
                    }
                    return;
                }
                case "/users": {
                    String error = createAccount(body.optString("email"), body.optString("password"), body.optString("firstName"),
                            body.optString("lastName"), body.optString("pin"), null);
                    json(ex, error == null ? 200 : 400, error == null ? new JSONObject() : errorBody(error));
                    return;
                }
                case "/auth/reset-password":
                    synchronized (passwordResets) {
                        passwordResets.add(body.optString("email"));
                    }
                    json(ex, 200, new JSONObject());
                    return;
                default:
            }
            String session = accessTokens.get(bearer(ex));
            Account a = session == null ? null : byId(sessions.get(session));
            if (a == null) {
                ex.getResponseHeaders().add("WWW-Authenticate", "Bearer realm=\"thub\"");
                json(ex, 401, new JSONObject().put("message", "Not authenticated"));
                return;
            }
            switch (method + " " + path) {
                case "GET /auth/session":
                    json(ex, 200, new JSONObject().put("user", user(a)));
                    return;
                case "GET /users/me":
                    json(ex, 200, new JSONObject().put("data", user(a)));
                    return;
                case "POST /auth/logout":
                    endSession(session);
                    json(ex, 200, new JSONObject());
                    return;
                case "POST /users/me/delete":
                    if (a.password == null || !a.password.equals(body.optString("password"))) {
                        json(ex, 403, errorBody("The password is not correct"));
                    } else {
                        accounts.remove(a.email.toLowerCase());
                        sessions.entrySet().removeIf(e -> e.getValue().equals(a.id));
                        accessTokens.values().removeIf(s -> !sessions.containsKey(s));
                        json(ex, 200, new JSONObject());
                    }
                    return;
                case "PUT /users/me/organization":
                    String org = body.optString("organizationId");
                    if (!org.isEmpty()) a.organizations.putIfAbsent(org, false);
                    json(ex, 200, new JSONObject());
                    return;
                case "PUT /users/me/avatar":
                    a.avatar = ex.getRequestBody().readAllBytes();
                    json(ex, 200, new JSONObject().put("data", user(a)));
                    return;
                case "GET /users/me/appdata":
                    if (a.appData == null) json(ex, 404, new JSONObject().put("message", "No app data"));
                    else send(ex, 200, "application/json", a.appData.getBytes(StandardCharsets.UTF_8));
                    return;
                case "PUT /users/me/appdata":
                    a.appData = body.toString();
                    json(ex, 200, new JSONObject());
                    return;
                case "GET /users/me/church-pass":
                    json(ex, 200, new JSONObject().put("image", "data:image/png;base64," + churchPass(a)));
                    return;
                default:
                    json(ex, 404, new JSONObject().put("message", "Not found"));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject newSession(Account a) throws JSONException {
        String session = UUID.randomUUID().toString();
        sessions.put(session, a.id);
        return new JSONObject().put("token", session).put("user", user(a));
    }

    private static void endSession(String session) {
        sessions.remove(session);
        accessTokens.values().removeIf(session::equals);
    }

    private static JSONObject user(Account a) throws JSONException {
        JSONObject user = new JSONObject().put("id", a.id).put("email", a.email)
                .put("firstName", a.firstName).put("lastName", a.lastName);
        JSONArray orgs = new JSONArray();
        for (Map.Entry<String, Boolean> org : a.organizations.entrySet()) {
            orgs.put(new JSONObject().put("id", org.getKey()).put("owner", org.getValue()));
        }
        user.put("organizations", orgs);
        if (a.avatar != null) user.put("avatarImageUrl", thubUrl + "avatars/" + a.id + ".jpg");
        return user;
    }

    private static Account byId(String id) {
        for (Account a : accounts.values()) if (a.id.equals(id)) return a;
        return null;
    }

    private static JSONObject errorBody(String message) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("message", message));
    }

    /** A 21×21 pattern drawn from the account and its organizations, 8 pixels a cell, as PNG. */
    private static String churchPass(Account a) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256")
                .digest((a.id + a.organizations.keySet()).getBytes(StandardCharsets.UTF_8));
        BufferedImage image = new BufferedImage(21 * 8, 21 * 8, BufferedImage.TYPE_INT_RGB);
        for (int cell = 0; cell < 21 * 21; cell++) {
            boolean dark = ((hash[(cell / 8) % hash.length] >> (cell % 8)) & 1) == 1;
            for (int y = 0; y < 8; y++)
                for (int x = 0; x < 8; x++)
                    image.setRGB((cell % 21) * 8 + x, (cell / 21) * 8 + y, dark ? 0x000000 : 0xFFFFFF);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    // ---- Facebook ----

    private static void handleFacebook(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String path = ex.getRequestURI().getPath();
            // Facebook's dialog makes the user sign in and approve the app, and it needs
            // client_id. Here, any known e-mail in the query gets a token at once, with no
            // password. client_id, scope and response_type are ignored.
            if (path.endsWith("/dialog/oauth")) {
                String email = q.getOrDefault("email", "");
                if (facebookUsers.containsKey(email.toLowerCase())) {
                    String token = UUID.randomUUID().toString();
                    facebookTokens.put(token, email.toLowerCase());
                    // The token is never expired or revoked here, though expires_in claims 3600
                    // seconds.
                    ex.getResponseHeaders().add("Location", q.get("redirect_uri") + "#access_token=" + token + "&expires_in=3600");
                    send(ex, 302, "text/html", new byte[0]);
                } else {
                    String page = "<html><body><form method='get'>"
                            + (email.isEmpty() ? "" : "<p>Unknown Facebook user</p>")
                            + "<input type='hidden' name='redirect_uri' value='" + q.getOrDefault("redirect_uri", "") + "'>"
                            + "<input name='email' type='email'><button>Log in</button></form></body></html>";
                    send(ex, 200, "text/html", page.getBytes(StandardCharsets.UTF_8));
                }
            } else if (path.equals("/me")) {
                String email = facebookTokens.get(q.getOrDefault("access_token", ""));
                if (email == null) {
                    // Facebook's error object also carries type and code fields; this one gives
                    // only message.
                    json(ex, 400, new JSONObject().put("error", new JSONObject().put("message", "Invalid OAuth access token")));
                } else {
                    String[] p = facebookUsers.get(email);
                    // The Graph API returns only the fields named in the fields parameter, or just
                    // id and name by default. This ignores fields and always sends the e-mail and
                    // name parts. The id is the hex of the e-mail's hash, not a Facebook user id.
                    json(ex, 200, new JSONObject().put("id", Integer.toHexString(email.hashCode())).put("email", p[0])
                            .put("first_name", p[1]).put("middle_name", p[2]).put("last_name", p[3]));
                }
            } else {
                send(ex, 404, "text/plain", new byte[0]);
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- HTTP helpers ----

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7) : "";
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private static String readText(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.isEmpty() ? "{}" : text;
    }

    private static void json(HttpExchange ex, int status, JSONObject body) throws IOException {
        send(ex, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
