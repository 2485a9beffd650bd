package pk.gov.rendanix.hies.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the survey web API, which can't be had here: a plain HTTP server on 127.0.0.1 and a
 * free port. It keeps its users in stubs/server/users.json, checks logins against them and issues
 * tokens. The app reaches it through settings only: WEB_API_HOST = {@link #url()} for the
 * "{WEB_API_HOST}...php/" calls, and the JVM's http.proxyHost/http.proxyPort = 127.0.0.1/{@link #port()}
 * for the calls to the fixed host http://survey-api.example/ (the server matches on the path).
 * Endpoints: POST /login.php/ (LoginRequest in, LoginResponse out, 401 when refused).
 */
public class SurveyServer {
    private static final Gson gson = new Gson();

    private final HttpServer http;
    private final Map<String, JsonObject> users = new HashMap<>(); // user name (CNIC) -> user record
    final Map<String, String> tokens = new ConcurrentHashMap<>();   // issued token -> user name

    public SurveyServer(Path usersFile) throws IOException {
        for (JsonElement user : gson.fromJson(Files.readString(usersFile), JsonArray.class)) {
            users.put(user.getAsJsonObject().get("userId").getAsString(), user.getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/login.php", this::login);
        SyncEndpoints.register(http, tokens, usersFile.resolveSibling("assignments.json"));
        SupportEndpoints.register(http, usersFile.resolveSibling("fixes.json"));
        http.start();
    }

    /** Starts the stand-in with the users of stubs/server/users.json (paths are taken from the project folder). */
    public static SurveyServer start() throws IOException {
        return new SurveyServer(Paths.get("stubs", "server", "users.json"));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for WEB_API_HOST. */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void login(HttpExchange exchange) throws IOException {
        JsonObject request = readJson(exchange).getAsJsonObject();
        JsonObject user = users.get(request.get("nic").getAsString());
        if (user == null || !user.get("pwd").getAsString().equals(request.get("pwd").getAsString())) {
            respond(exchange, 401, "{\"status\":0,\"message\":\"Invalid user name or password\"}");
            return;
        }
        JsonObject response = user.deepCopy();
        response.remove("pwd");
        response.add("deviceId", request.get("deviceId"));
        response.addProperty("lastLogin", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        String token = UUID.randomUUID().toString();
        tokens.put(token, user.get("userId").getAsString());
        response.addProperty("token", token);
        respond(exchange, 200, gson.toJson(response));
    }

    static JsonElement readJson(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, JsonElement.class);
        }
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    static void respond(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs the stand-in alone until the process is stopped. */
    public static void main(String[] args) throws IOException {
        System.out.println("Survey server stand-in at " + start().url());
    }
}
