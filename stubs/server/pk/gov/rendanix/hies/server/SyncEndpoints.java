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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the survey web API stand-in ({@link SurveyServer}): the data endpoints. It keeps the
 * blocks, their households and boundaries in stubs/server/assignments.json and serves them to the
 * enumerator whose token SurveyServer issued; it stores uploaded households and answers with the
 * server id it gave each table row.
 * GET /Home/GetAssigments?Token=..: Assignment3[] of the token's user (401 for a token it did not issue);
 * GET /Home/GetGeoJsonByBlockCodes?Token=..&blockCodes=a,b: BlockBoundary[] of those of the user's blocks;
 * POST /sync_entries_multi.php/ (households as {table: [rows]}): SyncResponse[];
 * POST /sync_entries.php/ (one household): SyncResponse, with the server's notice
 * ("expiry|#colour|html") as its message when it has one.
 * A household is stored only when it is assigned to the enumerator named in its rows (oid).
 */
class SyncEndpoints {
    private static final Gson gson = new Gson();

    private final Map<String, String> tokens;
    private final JsonObject data;
    private final Map<String, JsonObject> stored = new HashMap<>(); // "oid/table/aid" -> stored row with its sid
    private long lastSid;

    private SyncEndpoints(Map<String, String> tokens, JsonObject data) {
        this.tokens = tokens;
        this.data = data;
        long id = 0;
        for (JsonElement block : data.getAsJsonArray("blocks")) {
            for (JsonElement household : block.getAsJsonObject().getAsJsonArray("households")) {
                household.getAsJsonObject().addProperty("id", ++id); // the assignment's server id
            }
        }
    }

    static void register(HttpServer http, Map<String, String> tokens, Path dataFile) throws IOException {
        SyncEndpoints endpoints = new SyncEndpoints(tokens, gson.fromJson(Files.readString(dataFile), JsonObject.class));
        http.createContext("/Home/GetAssigments", endpoints::assignments);
        http.createContext("/Home/GetGeoJsonByBlockCodes", endpoints::boundaries);
        http.createContext("/sync_entries_multi.php", endpoints::uploadHouseholds);
        http.createContext("/sync_entries.php", endpoints::uploadHousehold);
    }

    /** The user the request's token was issued to; answers 401 and gives null for any other token. */
    private String user(HttpExchange exchange) throws IOException {
        String user = tokens.get(String.valueOf(SurveyServer.query(exchange).get("Token")));
        if (user == null) {
            SurveyServer.respond(exchange, 401, "{\"status\":0,\"message\":\"Invalid token\"}");
        }
        return user;
    }

    private static boolean assignedTo(JsonObject block, String user) {
        return user.equals(block.get("maleEnumeratorNic").getAsString()) || user.equals(block.get("femaleEnumeratorNic").getAsString());
    }

    private void assignments(HttpExchange exchange) throws IOException {
        String user = user(exchange);
        if (user == null) return;
        JsonArray assignments = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("blocks")) {
            JsonObject block = element.getAsJsonObject();
            if (!assignedTo(block, user)) continue;
            for (JsonElement household : block.getAsJsonArray("households")) {
                JsonObject assignment = household.getAsJsonObject().deepCopy();
                for (Map.Entry<String, JsonElement> field : block.entrySet()) {
                    if (!field.getKey().equals("households") && !field.getKey().equals("geoJson")) {
                        assignment.add(field.getKey(), field.getValue());
                    }
                }
                assignments.add(assignment);
            }
        }
        SurveyServer.respond(exchange, 200, gson.toJson(assignments));
    }

    private void boundaries(HttpExchange exchange) throws IOException {
        String user = user(exchange);
        if (user == null) return;
        List<String> codes = Arrays.asList(SurveyServer.query(exchange).getOrDefault("blockCodes", "").split(","));
        JsonArray boundaries = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("blocks")) {
            JsonObject block = element.getAsJsonObject();
            if (assignedTo(block, user) && codes.contains(block.get("blockcode").getAsString())) {
                JsonObject boundary = new JsonObject();
                boundary.addProperty("blockCode", block.get("blockcode").getAsString());
                boundary.addProperty("geoJson", gson.toJson(block.get("geoJson")));
                boundaries.add(boundary);
            }
        }
        SurveyServer.respond(exchange, 200, gson.toJson(boundaries));
    }

    private void uploadHouseholds(HttpExchange exchange) throws IOException {
        JsonArray responses = new JsonArray();
        for (JsonElement household : SurveyServer.readJson(exchange).getAsJsonArray()) {
            responses.add(store(household.getAsJsonObject()));
        }
        SurveyServer.respond(exchange, 200, gson.toJson(responses));
    }

    private void uploadHousehold(HttpExchange exchange) throws IOException {
        JsonObject response = store(SurveyServer.readJson(exchange).getAsJsonObject());
        JsonObject notice = data.getAsJsonObject("notice");
        if (response.get("status").getAsInt() == 1 && notice != null) {
            long expiry = System.currentTimeMillis() / 1000 + notice.get("hours").getAsLong() * 3600;
            response.addProperty("message", expiry + "|" + notice.get("color").getAsString() + "|" + notice.get("html").getAsString());
        }
        SurveyServer.respond(exchange, 200, gson.toJson(response));
    }

    /** Stores the household's rows if it is assigned to the enumerator of its rows: SyncResponse as JSON. */
    private JsonObject store(JsonObject household) {
        JsonObject row = household.getAsJsonArray("S0Model").get(0).getAsJsonObject();
        String pcode = row.get("PCode").getAsString(), oid = row.get("oid").getAsString();
        int hhno = row.get("HHNo").getAsInt();
        JsonObject response = new JsonObject();
        response.addProperty("message", hhno + "@" + pcode);
        boolean assigned = false;
        for (JsonElement element : data.getAsJsonArray("blocks")) {
            JsonObject block = element.getAsJsonObject();
            if (block.get("prcode").getAsString().equals(pcode) && assignedTo(block, oid)) {
                for (JsonElement hh : block.getAsJsonArray("households")) {
                    assigned |= hh.getAsJsonObject().get("hhCid").getAsInt() == hhno;
                }
            }
        }
        if (!assigned) {
            response.addProperty("status", 0);
            response.addProperty("backtrace", "household " + hhno + "@" + pcode + " is not assigned to " + oid);
            return response;
        }
        JsonObject ids = new JsonObject();
        for (Map.Entry<String, JsonElement> table : household.entrySet()) {
            JsonArray pairs = new JsonArray();
            for (JsonElement element : table.getValue().getAsJsonArray()) {
                long aid = element.getAsJsonObject().get("aid").getAsLong();
                // a row uploaded again keeps the id it was given
                JsonObject kept = stored.computeIfAbsent(oid + "/" + table.getKey() + "/" + aid, key -> {
                    JsonObject copy = element.getAsJsonObject().deepCopy();
                    copy.addProperty("sid", ++lastSid);
                    return copy;
                });
                JsonArray pair = new JsonArray();
                pair.add(aid);
                pair.add(kept.get("sid"));
                pairs.add(pair);
            }
            ids.add(table.getKey(), pairs);
        }
        response.addProperty("status", 1);
        response.add("ids", ids);
        return response;
    }
}
