package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.core.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the API's command server, which can't be had here: on 127.0.0.1 it serves
 * POST {path of SERVER_LOCATION}setInstallReferrer, keeps each request per device (the header's
 * user) and answers 200 {"params": {"referrals": [the device's requests]}}. Other commands: 404.
 */
public class CommandServer {
    private final String path = new URL(Constants.API.HTTP.SERVER_LOCATION).getPath();
    private final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    private final Map<String, JSONArray> referrals = new ConcurrentHashMap<>();

    public CommandServer() throws IOException {
        server.createContext("/", exchange -> answer(exchange, 404, "{}"));
        server.createContext(path + "setInstallReferrer", exchange -> {
            try {
                JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                JSONArray kept = referrals.computeIfAbsent(body.getJSONObject("header").getString("user"), user -> new JSONArray());
                kept.put(body);
                answer(exchange, 200, new JSONObject().put("params", new JSONObject().put("referrals", kept)).toString());
            } catch (JSONException e) {
                answer(exchange, 400, "{}");
            }
        });
        server.start();
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** @return the server location to set as the API's, ending in '/' */
    public String location() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** @return per device, the setInstallReferrer requests kept */
    public Map<String, JSONArray> referrals() {
        return referrals;
    }

    public void stop() {
        server.stop(0);
    }
}
