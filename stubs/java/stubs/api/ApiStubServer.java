/*
 * Stand-in for the Rick and Morty REST API (not reachable here): serves its routes under /api/
 * from the data files in stubs/data/api, on a free loopback port, and points the app at itself
 * through the rickAndMorty.baseUrl system property. Lists come in pages of 20 with the API's info
 * object, filtered by name (case-insensitive substring); one id gives an object, several ids
 * separated by commas give an array; an unknown page, id or name answers 404 as the API does.
 */
package stubs.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every route is answered from lists read once from classpath resources in the constructor, so
 * unlike the live API the data never changes between calls. start() must run before the app reads
 * its base URL, and stop() removes that property again.
 */
public class ApiStubServer {
    public static final String BASE_URL_PROPERTY = "rickAndMorty.baseUrl";
    private static final String API = "https://rickandmortyapi.com/api/";
    private static final int PAGE_SIZE = 20;

    private final HttpServer server;
    private final Map<String, List<JsonObject>> data = new HashMap<>();

    private ApiStubServer() throws IOException {
        for (String kind : new String[]{"character", "location", "episode"}) {
            List<JsonObject> items = new ArrayList<>();
            JsonArray array = JsonParser.parseReader(new InputStreamReader(
                    ApiStubServer.class.getClassLoader().getResourceAsStream("stubs/api/" + kind + ".json"),
                    StandardCharsets.UTF_8)).getAsJsonArray();
            for (JsonElement item : array) {
                items.add(item.getAsJsonObject());
            }
            data.put(kind, items);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    /** Starts a server on a free loopback port and points the app's base URL at it. */
    public static ApiStubServer start() throws IOException {
        ApiStubServer stub = new ApiStubServer();
        System.setProperty(BASE_URL_PROPERTY, stub.baseUrl());
        return stub;
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":"
                + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        System.clearProperty(BASE_URL_PROPERTY);
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/api/".length()).split("/", 2);
        List<JsonObject> items = data.get(path[0]);
        String rest = path.length > 1 ? path[1] : "";
        if (items == null) {
            send(exchange, 404, error("There is nothing here"));
        } else if (rest.isEmpty()) {
            sendPage(exchange, path[0], items, query(exchange.getRequestURI().getRawQuery()));
        } else if (rest.contains(",")) {
            JsonArray found = new JsonArray();
            for (String id : rest.split(",")) {
                JsonObject item = find(items, id.trim());
                if (item != null) {
                    found.add(item);
                }
            }
            send(exchange, 200, found);
        } else {
            JsonObject item = find(items, rest);
            send(exchange, item != null ? 200 : 404, item != null ? item
                    : error(Character.toUpperCase(path[0].charAt(0)) + path[0].substring(1) + " not found"));
        }
    }

    private void sendPage(HttpExchange exchange, String kind, List<JsonObject> items, Map<String, String> query)
            throws IOException {
        // Name is the only filter applied here. Any other query key the live API accepts, such as
        // status, species or type, is parsed but ignored, so those requests get unfiltered pages.
        String name = query.get("name");
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject item : items) {
            if (name == null || item.get("name").getAsString().toLowerCase(Locale.ROOT)
                    .contains(name.toLowerCase(Locale.ROOT))) {
                matching.add(item);
            }
        }
        int pages = (matching.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        int page;
        try {
            page = query.containsKey("page") ? Integer.parseInt(query.get("page")) : 1;
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (page < 1 || page > pages) {
            send(exchange, 404, error("There is nothing here"));
            return;
        }
        String filter = name != null ? "&name=" + name : "";
        JsonObject info = new JsonObject();
        info.addProperty("count", matching.size());
        info.addProperty("pages", pages);
        info.addProperty("next", page < pages ? API + kind + "/?page=" + (page + 1) + filter : null);
        info.addProperty("prev", page > 1 ? API + kind + "/?page=" + (page - 1) + filter : null);
        JsonArray results = new JsonArray();
        matching.subList((page - 1) * PAGE_SIZE, Math.min(page * PAGE_SIZE, matching.size())).forEach(results::add);
        JsonObject body = new JsonObject();
        body.add("info", info);
        body.add("results", results);
        send(exchange, 200, body);
    }

    private static JsonObject find(List<JsonObject> items, String id) {
        for (JsonObject item : items) {
            if (item.get("id").getAsString().equals(id)) {
                return item;
            }
        }
        return null;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                        parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
