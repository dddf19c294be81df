/*
 * Runs an in-process HTTP server on the JDK's com.sun.net.httpserver, loading its data once from
 * seed.json and keeping every later change in memory only. One synchronized handler takes each
 * request: it first answers 500 if a prefix queued by failNext matches, then reads an access token
 * from the query or a Bearer header and routes by path to media files, the api, the app api, the
 * password token grant or the web pages. Errors travel as Answer exceptions turned into JSON error
 * bodies, and malformed JSON gives 400. Tests read what was posted through events(), which returns
 * a copy.
 */
package com.galvera.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN for the SDK's server and sign-in service (a game's server, not rebuilt here). It listens
 * on 127.0.0.1, keeps users, passwords, tokens, connections, likes, videos, A/B tests and events in
 * memory, seeded from stubs/seed.json, and answers the paths the SDK sends:
 * web pages and sign-in under "/", the API under "/api/", the app API under "/app/", tokens at
 * "/oauth/token" and files of stubs/media under "/media/".
 */
public final class StandInServer {
    private final HttpServer server;
    private final Path mediaDir;
    private final Map<String, JSONObject> clients = new HashMap<>();
    private final Map<Integer, JSONObject> users = new HashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<Integer, List<String>> connections = new HashMap<>();
    private final Map<Integer, Set<Integer>> likes = new HashMap<>();
    private final Map<Integer, JSONObject> games = new HashMap<>();
    private final Map<Integer, JSONObject> videos = new HashMap<>();
    private final Map<String, JSONObject> abtests = new HashMap<>();
    private final List<JSONObject> events = new ArrayList<>();
    private final List<String> failing = new ArrayList<>();
    private int nextUserId = 100;

    public StandInServer(String stubsDir) throws IOException, JSONException {
        mediaDir = Paths.get(stubsDir, "media");
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(stubsDir, "seed.json")), StandardCharsets.UTF_8));
        for (JSONObject client : objects(seed.getJSONArray("clients"))) {
            clients.put(client.getString("id"), client);
        }
        for (JSONObject user : objects(seed.getJSONArray("users"))) {
            users.put(user.getInt("id"), user);
        }
        JSONObject seedConnections = seed.getJSONObject("connections");
        for (String userId : keys(seedConnections)) {
            List<String> services = new ArrayList<>();
            JSONArray array = seedConnections.getJSONArray(userId);
            for (int i = 0; i < array.length(); i++) {
                services.add(array.getString(i));
            }
            connections.put(Integer.valueOf(userId), services);
        }
        for (JSONObject game : objects(seed.getJSONArray("games"))) {
            games.put(game.getInt("id"), game);
        }
        for (JSONObject video : objects(seed.getJSONArray("videos"))) {
            videos.put(video.getInt("id"), video);
        }
        for (JSONObject test : objects(seed.getJSONArray("abtests"))) {
            abtests.put(test.getString("id"), test);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public StandInServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The events the SDK posted, each {"path", "body"}.
     */
    public synchronized List<JSONObject> events() {
        return new ArrayList<>(events);
    }

    /**
     * The next request whose path starts with the prefix is answered 500 with an error text.
     */
    public synchronized void failNext(String pathPrefix) {
        failing.add(pathPrefix);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            for (String prefix : failing) {
                if (path.startsWith(prefix)) {
                    failing.remove(prefix);
                    throw new Answer(500, "Server is down for " + path);
                }
            }
            String method = exchange.getRequestMethod();
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            String token = params.containsKey("access_token") ? params.get("access_token") : auth != null ? auth.replaceFirst("^Bearer ", "") : null;
            Integer caller = token != null ? tokens.get(token) : null;
            String[] parts = path.substring(1).split("/");
            if (path.startsWith("/media/")) {
                Path file = mediaDir.resolve(parts[parts.length - 1]);
                if (!Files.exists(file)) {
                    throw new Answer(404, "No such file");
                }
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
            } else if (path.startsWith("/api/")) {
                api(exchange, method, parts, params, body, caller);
            } else if (path.startsWith("/app/")) {
                app(exchange, method, path.substring(5), params, body);
            } else if (path.equals("/oauth/token")) {
                JSONObject args = new JSONObject(new String(body, StandardCharsets.UTF_8));
                checkClient(args.optString("client_id"));
                JSONObject client = clients.get(args.optString("client_id"));
                if (!"password".equals(args.optString("grant_type")) || !client.getString("secret").equals(args.optString("client_secret"))) {
                    throw new Answer(401, "invalid_client");
                }
                // Device users sign in with their identifier as the username.
                JSONObject user = userByName(args.optString("username"));
                user = user != null ? user : userByIdentifier(args.optString("username"));
                if (user == null || !args.optString("password").equals(user.optString("password"))) {
                    throw new Answer(401, "invalid_grant");
                }
                json(exchange, 200, new JSONObject().put("access_token", newToken(user)).put("scope", "public,write").put("token_type", "bearer"));
            } else {
                web(exchange, method, path, parts, params, body);
            }
        } catch (Answer answer) {
            try {
                json(exchange, answer.status, new JSONObject().put("error", answer.getMessage()));
            } catch (JSONException e) {
                throw new IOException(e);
            }
        } catch (JSONException e) {
            send(exchange, 400, "application/json", ("{\"error\":\"Bad JSON\"}").getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange exchange, String method, String[] parts, Map<String, String> params, byte[] body, Integer caller) throws IOException, JSONException {
        String resource = parts.length > 1 ? parts[1] : "";
        if (resource.equals("event")) {
            events.add(new JSONObject().put("path", String.join("/", parts)).put("body", new JSONObject(new String(body, StandardCharsets.UTF_8))));
            json(exchange, 201, new JSONObject().put("status", "ok"));
        } else if (resource.equals("users") && parts.length == 2 && method.equals("POST")) {
            checkClient(params.get("client_id"));
            String identifier = new JSONObject(new String(body, StandardCharsets.UTF_8)).getString("identifier");
            if (userByIdentifier(identifier) != null) {
                throw new Answer(409, "User exists");
            }
            int id = nextUserId++;
            JSONObject user = new JSONObject().put("id", id).put("username", "player" + id).put("identifier", identifier)
                    .put("password", UUID.randomUUID().toString()).put("avatar", "avatar.png").put("verified", false);
            users.put(id, user);
            json(exchange, 201, publicUser(user));
        } else if (resource.equals("users") && parts.length == 4 && parts[3].equals("videos")) {
            JSONArray list = new JSONArray();
            for (JSONObject video : videos.values()) {
                if (String.valueOf(video.getInt("user_id")).equals(parts[2])) {
                    list.put(videoJson(video, caller));
                }
            }
            json(exchange, 200, list);
        } else if (resource.equals("videos") && parts.length == 3) {
            JSONObject video = videos.get(Integer.valueOf(parts[2]));
            if (video == null) {
                throw new Answer(404, "No such video");
            }
            json(exchange, 200, videoJson(video, caller));
        } else if (resource.equals("me")) {
            if (caller == null) {
                throw new Answer(401, "Not signed in");
            }
            if (parts.length == 2) {
                json(exchange, 200, publicUser(users.get(caller)));
            } else if (parts[2].equals("connections")) {
                JSONArray list = new JSONArray();
                for (String service : connections.getOrDefault(caller, new ArrayList<>())) {
                    list.put(new JSONObject().put("service", service));
                }
                json(exchange, 200, list);
            } else if (parts[2].equals("likes") && parts.length == 4 && videos.containsKey(Integer.valueOf(parts[3]))) {
                Set<Integer> liked = likes.computeIfAbsent(caller, k -> new HashSet<>());
                if (method.equals("DELETE")) {
                    liked.remove(Integer.valueOf(parts[3]));
                } else {
                    liked.add(Integer.valueOf(parts[3]));
                }
                send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            } else {
                throw new Answer(404, "Not found");
            }
        } else {
            throw new Answer(404, "Not found");
        }
    }

    private void app(HttpExchange exchange, String method, String path, Map<String, String> params, byte[] body) throws IOException, JSONException {
        if (path.equals("verified") || path.equals("connect/verify/reset")) {
            JSONObject user = userByIdentifier(params.get("identifier"));
            if (path.equals("connect/verify/reset")) {
                if (user == null) {
                    throw new Answer(404, "Unknown identifier");
                }
                // A reset makes the device's user sign in with a new device password.
                user.put("verified", false).put("password", UUID.randomUUID().toString());
                json(exchange, 200, new JSONObject().put("reset", true));
                return;
            }
            JSONObject answer = new JSONObject().put("found", user != null).put("verified", user != null && user.getBoolean("verified"));
            if (user != null && !user.getBoolean("verified")) {
                answer.put("token", user.getString("password"));
            }
            json(exchange, 200, answer);
        } else if (path.equals("abtest/tests")) {
            String identity = String.valueOf(params.get("identity"));
            JSONArray list = new JSONArray();
            for (JSONObject test : abtests.values()) {
                JSONArray alternatives = test.getJSONArray("alternatives");
                String selection = alternatives.getString(Math.floorMod(identity.hashCode(), alternatives.length()));
                list.put(new JSONObject().put("id", test.getString("id")).put("selection", selection).put("winner", test.getString("winner")));
            }
            json(exchange, 200, list);
        } else if (path.startsWith("abtest/tests/") && method.equals("POST")) {
            String[] parts = path.split("/");
            if (!abtests.containsKey(parts[2])) {
                throw new Answer(404, "No such test");
            }
            events.add(new JSONObject().put("path", "app/" + path).put("body", new JSONObject(new String(body, StandardCharsets.UTF_8))));
            json(exchange, 201, new JSONObject().put("status", "ok"));
        } else {
            throw new Answer(404, "Not found");
        }
    }

    private void web(HttpExchange exchange, String method, String path, String[] parts, Map<String, String> params, byte[] body) throws IOException, JSONException {
        Map<String, String> form = parse(new String(body, StandardCharsets.UTF_8));
        if (path.equals("/oauth/authorize") && method.equals("POST")) {
            // Sends the browser to the redirect URI with a token, or with an error.
            checkClient(form.get("client_id"));
            JSONObject user = userByName(form.get("username"));
            String redirect = form.get("redirect_uri");
            if (user == null || !user.getString("password").equals(form.get("password"))) {
                redirect(exchange, redirect + "#error=access_denied");
            } else {
                redirect(exchange, redirect + "#access_token=" + newToken(user) + "&scope=public,write&token_type=bearer");
            }
        } else if (path.equals("/oauth/authorize")) {
            checkClient(params.get("client_id"));
            page(exchange, "Sign in", "<form method=\"post\">" + hidden("client_id", params.get("client_id")) + hidden("redirect_uri", params.get("redirect_uri"))
                    + "<input name=\"username\" placeholder=\"Username\"><input name=\"password\" type=\"password\"><button>Sign in</button></form>");
        } else if (parts[0].equals("connect") && parts.length == 2) {
            Map<String, String> args = method.equals("POST") ? form : params;
            Integer caller = tokens.get(String.valueOf(args.get("access_token")));
            if (caller == null) {
                throw new Answer(401, "Not signed in");
            }
            if (method.equals("POST")) {
                connections.computeIfAbsent(caller, k -> new ArrayList<>()).add(parts[1]);
                redirect(exchange, args.get("redirect_uri") + "?service=" + parts[1]);
            } else {
                page(exchange, "Connect " + parts[1], "<form method=\"post\">" + hidden("access_token", args.get("access_token"))
                        + hidden("redirect_uri", args.get("redirect_uri")) + "<button>Connect</button></form>");
            }
        } else {
            page(exchange, "Galvera " + path, "<p>" + path + "</p>");
        }
    }

    private JSONObject videoJson(JSONObject video, Integer caller) throws JSONException {
        JSONObject json = new JSONObject(video.toString());
        int id = video.getInt("id");
        int likesCount = video.getInt("likes_count");
        for (Set<Integer> liked : likes.values()) {
            likesCount += liked.contains(id) ? 1 : 0;
        }
        json.put("likes_count", likesCount);
        json.put("user_liked", caller != null && likes.getOrDefault(caller, new HashSet<>()).contains(id) ? 1 : 0);
        json.put("base_url", url() + "/media/");
        json.put("user", publicUser(users.get(video.getInt("user_id"))));
        json.put("game", games.get(video.getInt("game_id")));
        if (video.has("microphone")) {
            json.put("microphone_url", url() + "/media/" + json.remove("microphone"));
        }
        return json;
    }

    private JSONObject publicUser(JSONObject user) throws JSONException {
        return new JSONObject().put("id", user.getInt("id")).put("username", user.getString("username")).put("avatar_url", url() + "/media/" + user.getString("avatar"));
    }

    private String newToken(JSONObject user) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.getInt("id"));
        return token;
    }

    private void checkClient(String clientId) {
        if (clientId == null || !clients.containsKey(clientId)) {
            throw new Answer(401, "Unknown client");
        }
    }

    private JSONObject userByName(String username) {
        for (JSONObject user : users.values()) {
            if (user.optString("username").equals(username)) {
                return user;
            }
        }
        return null;
    }

    private JSONObject userByIdentifier(String identifier) {
        for (JSONObject user : users.values()) {
            if (identifier != null && identifier.equals(user.optString("identifier", null))) {
                return user;
            }
        }
        return null;
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + String.valueOf(value).replace("\"", "&quot;") + "\">";
    }

    private static void page(HttpExchange exchange, String title, String content) throws IOException {
        send(exchange, 200, "text/html", ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + content + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        send(exchange, 302, "text/plain", new byte[0]);
    }

    private static void json(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static List<JSONObject> objects(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static List<String> keys(JSONObject object) {
        List<String> list = new ArrayList<>();
        object.keys().forEachRemaining(list::add);
        return list;
    }

    /**
     * An error answer: its status and the "error" text.
     */
    private static final class Answer extends RuntimeException {
        final int status;

        Answer(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
