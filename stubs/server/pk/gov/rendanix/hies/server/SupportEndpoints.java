package pk.gov.rendanix.hies.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Part of the survey web API stand-in ({@link SurveyServer}): the support endpoints.
 * POST /db_backup.php/ stores a database backup (oid, version, main/user db name and json) under a new
 * id; POST /report_issue.php/ stores a reported issue under a new id; GET /get_issue.php?iid= serves a
 * stored issue; GET /get_fixes.php?oid=&version= serves the fixes of stubs/server/fixes.json that are
 * for that enumerator and version, and marks them delivered.
 */
public class SupportEndpoints {
    private static final Gson gson = new Gson();
    private static final Map<Integer, SupportEndpoints> byPort = new ConcurrentHashMap<>();

    public final List<JsonObject> backups = new CopyOnWriteArrayList<>();
    public final List<JsonObject> issues = new CopyOnWriteArrayList<>();
    private final JsonArray fixes;

    private SupportEndpoints(Path fixesFile) throws IOException {
        fixes = gson.fromJson(Files.readString(fixesFile), JsonArray.class);
    }

    /** Adds the support endpoints to the server, with the fixes kept in the given file. */
    public static void register(HttpServer http, Path fixesFile) throws IOException {
        SupportEndpoints endpoints = new SupportEndpoints(fixesFile);
        http.createContext("/db_backup.php", endpoints::backup);
        http.createContext("/report_issue.php", endpoints::reportIssue);
        http.createContext("/get_issue.php", endpoints::getIssue);
        http.createContext("/get_fixes.php", endpoints::getFixes);
        byPort.put(http.getAddress().getPort(), endpoints);
    }

    /** What the given server holds. */
    public static SupportEndpoints of(SurveyServer server) {
        return byPort.get(server.port());
    }

    private void backup(HttpExchange exchange) throws IOException {
        JsonObject backup = SurveyServer.readJson(exchange).getAsJsonObject();
        for (String key : new String[]{"oid", "main_db_json", "user_db_json"}) {
            if (!backup.has(key) || backup.get(key).getAsString().isEmpty()) {
                SurveyServer.respond(exchange, 200, "{\"status\":0,\"message\":\"" + key + " is missing\"}");
                return;
            }
        }
        synchronized (backups) {
            backup.addProperty("id", backups.size() + 1);
            backup.addProperty("ts_created", System.currentTimeMillis() / 1000);
            backups.add(backup);
        }
        JsonObject response = new JsonObject();
        response.addProperty("status", 1);
        response.addProperty("message", "Backup saved");
        response.add("id", backup.get("id"));
        response.add("ts_created", backup.get("ts_created"));
        SurveyServer.respond(exchange, 200, gson.toJson(response));
    }

    private void reportIssue(HttpExchange exchange) throws IOException {
        JsonObject issue = SurveyServer.readJson(exchange).getAsJsonObject();
        if (!issue.has("subject") || issue.get("subject").getAsString().trim().isEmpty()) {
            SurveyServer.respond(exchange, 200, "{\"status\":0,\"message\":\"Subject is missing\"}");
            return;
        }
        synchronized (issues) {
            issue.addProperty("id", String.valueOf(issues.size() + 1));
            issues.add(issue);
        }
        SurveyServer.respond(exchange, 200, "{\"status\":1,\"message\":\"Issue reported\",\"id\":\"" + issue.get("id").getAsString() + "\"}");
    }

    private void getIssue(HttpExchange exchange) throws IOException {
        String iid = SurveyServer.query(exchange).get("iid");
        for (JsonObject issue : issues) {
            if (issue.get("id").getAsString().equals(iid)) {
                JsonObject response = issue.deepCopy();
                response.addProperty("status", 1);
                SurveyServer.respond(exchange, 200, gson.toJson(response));
                return;
            }
        }
        SurveyServer.respond(exchange, 200, "{\"status\":0,\"message\":\"No issue with this id\"}");
    }

    private void getFixes(HttpExchange exchange) throws IOException {
        Map<String, String> query = SurveyServer.query(exchange);
        JsonArray served = new JsonArray();
        synchronized (fixes) {
            for (JsonElement element : fixes) {
                JsonObject fix = element.getAsJsonObject();
                if (matches(fix, "oid", query.get("oid")) && matches(fix, "version", query.get("version"))) {
                    fix.addProperty("delivery_status", 1);
                    served.add(fix);
                }
            }
        }
        SurveyServer.respond(exchange, 200, gson.toJson(served));
    }

    // a fix without the field is for everyone
    private static boolean matches(JsonObject fix, String field, String value) {
        return !fix.has(field) || fix.get(field).isJsonNull() || fix.get(field).getAsString().equals(value);
    }
}
