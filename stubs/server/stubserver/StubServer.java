/*
 * Stand-in for the app's own server, which can't be had here: a small HTTP server on this machine,
 * at http://localhost:8765/solvelin/ where the app's server_url points. It keeps accounts, records
 * view statistics and favourite teams, tells which app versions are blocked, and serves the league
 * data, ads, RSS feeds and images of its data folder (stubs/server/data).
 * Tests start it in-process; alone: see README.md.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {

    public static final int PORT = 8765;
    private static final String PREFIX = "/solvelin/";
    private static final int MIN_PASSWORD_LENGTH = 6;

    private final Path dataDir;
    private final JsonObject data;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Map<String, String> passwords = new ConcurrentHashMap<>();
    private final List<JsonObject> viewStatistics = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Long> favoriteTeams = new ConcurrentHashMap<>();
    private volatile int minVersion;

    private StubServer(Path dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.data = JsonParser.parseString(Files.readString(dataDir.resolve("data.json"))).getAsJsonObject();
        this.minVersion = data.get("min_version").getAsInt();
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            passwords.put(account.getAsJsonObject().get("email").getAsString(), account.getAsJsonObject().get("password").getAsString());
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(PREFIX, this::handle);
        http.setExecutor(executor);
    }

    /**
     * Starts a server with the data of stubs/server/data, as the project's folder is the working one.
     */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer(Paths.get("stubs", "server", "data"), PORT);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Listening on http://localhost:" + PORT + PREFIX);
    }

    /**
     * App versions below this one are blocked.
     */
    public void setMinVersion(int minVersion) {
        this.minVersion = minVersion;
    }

    /**
     * The view statistics received so far, as the app sent them.
     */
    public List<JsonObject> getViewStatistics() {
        synchronized (viewStatistics) {
            return new ArrayList<>(viewStatistics);
        }
    }

    /**
     * Each installation's (uuid's) favourite team as last sent.
     */
    public Map<String, Long> getFavoriteTeams() {
        return favoriteTeams;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(PREFIX.length());
            String[] parts = path.split("/");
            JsonObject body = null;
            if ("POST".equals(exchange.getRequestMethod())) {
                body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
            long since = 0;
            String query = exchange.getRequestURI().getQuery();
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("since=")) {
                    since = Long.parseLong(pair.substring("since=".length()));
                }
            }
            if (parts.length == 2 && parts[0].equals("files")) {
                sendFile(exchange, parts[1]);
            } else if (path.equals("client")) {
                sendJson(exchange, 200, client(Integer.parseInt(query.substring("version=".length()))));
            } else if (path.equals("users") && body != null) {
                register(exchange, body);
            } else if (path.equals("login") && body != null) {
                sendJson(exchange, 200, login(body));
            } else if (path.equals("password_reset") && body != null) {
                JsonObject answer = new JsonObject();
                answer.addProperty("success", passwords.containsKey(text(body, "email")));
                sendJson(exchange, 200, answer);
            } else if (path.equals("view_statistics") && body != null) {
                viewStatistics.add(body);
                sendJson(exchange, 200, new JsonObject());
            } else if (path.equals("favorite_team") && body != null) {
                favoriteTeams.put(text(body, "uuid"), body.get("team_id").getAsLong());
                sendJson(exchange, 200, new JsonObject());
            } else if (path.equals("ads")) {
                sendJson(exchange, 200, data.get("ads"));
            } else if (path.equals("leagues")) {
                sendJson(exchange, 200, rows("leagues", null, 0, since));
            } else if (path.equals("teams")) {
                sendJson(exchange, 200, rows("teams", null, 0, since));
            } else if (parts.length == 3 && parts[0].equals("leagues") && parts[2].equals("seasons")) {
                sendJson(exchange, 200, rows("seasons", "league_id", Long.parseLong(parts[1]), since));
            } else if (parts.length == 3 && parts[0].equals("league_seasons") && parts[2].equals("team_seasons")) {
                sendJson(exchange, 200, rows("team_seasons", "league_season_id", Long.parseLong(parts[1]), since));
            } else if (parts.length == 3 && parts[0].equals("teams") && parts[2].equals("players")) {
                sendJson(exchange, 200, rows("players", "team_id", Long.parseLong(parts[1]), since));
            } else if (parts.length == 3 && parts[0].equals("team_seasons") && parts[2].equals("player_seasons")) {
                sendJson(exchange, 200, rows("player_seasons", "team_season_id", Long.parseLong(parts[1]), since));
            } else {
                sendJson(exchange, 404, error("not found"));
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 400, error(String.valueOf(e.getMessage())));
        }
    }

    private JsonObject client(int version) {
        JsonObject client = new JsonObject();
        boolean blocked = version < minVersion;
        client.addProperty("blocked", blocked);
        if (blocked) {
            client.addProperty("message", text(data, "blocked_message"));
        }
        return client;
    }

    /**
     * A new account answers its token; refused ones answer 422 with the errors of each field.
     */
    private void register(HttpExchange exchange, JsonObject body) throws IOException {
        String email = text(body, "email");
        String password = text(body, "password");
        Map<String, String> errors = new HashMap<>();
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.put("email", "is invalid");
        } else if (passwords.containsKey(email)) {
            errors.put("email", "has already been taken");
        }
        if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
            errors.put("password", "is too short (minimum is " + MIN_PASSWORD_LENGTH + " characters)");
        }
        if (!errors.isEmpty()) {
            JsonObject answer = new JsonObject();
            for (Map.Entry<String, String> error : errors.entrySet()) {
                JsonArray messages = new JsonArray();
                messages.add(error.getValue());
                answer.add(error.getKey(), messages);
            }
            sendJson(exchange, 422, answer);
            return;
        }
        passwords.put(email, password);
        sendJson(exchange, 201, token());
    }

    private JsonObject login(JsonObject body) {
        String password = text(body, "password");
        if (password != null && password.equals(passwords.get(text(body, "email")))) {
            return token();
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        return answer;
    }

    private static JsonObject token() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        answer.addProperty("auth_token", UUID.randomUUID().toString());
        return answer;
    }

    /**
     * The rows of the data's array whose key column equals id (all when key is null) and that have
     * changed after since.
     */
    private JsonArray rows(String array, String key, long id, long since) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : data.getAsJsonArray(array)) {
            JsonObject object = row.getAsJsonObject();
            if ((key == null || object.get(key).getAsLong() == id) && object.get("updated_at").getAsLong() > since) {
                rows.add(object);
            }
        }
        return rows;
    }

    private static String text(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        Path file = dataDir.resolve(name);
        if (!Files.isRegularFile(file)) {
            sendJson(exchange, 404, error("no such file"));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".rss") ? "application/rss+xml" : "text/html; charset=utf-8";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private static void sendJson(HttpExchange exchange, int status, JsonElement json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
