/*
 * Stand-in for the analytics report server (the address com.nd.analytics.sdk.NdAnalytics posts the stored
 * events to): not the real server. It reads the JSON body NdAnalytics writes ({"app_id", "events": [...]}),
 * keeps the events it received in memory and answers 200 {"code": 0, "count": n}; a body that is not that
 * JSON gets 400, so the sender keeps its rows.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AnalyticsHandler implements HttpHandler {
    public static final String PATH = "/analytics";
    private static final List<JSONObject> RECEIVED = new ArrayList<>();

    /** The events received so far, in the order they came. */
    public static synchronized List<JSONObject> received() {
        return new ArrayList<>(RECEIVED);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        List<JSONObject> events = new ArrayList<>();
        try {
            JSONArray batch = new JSONObject(new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8))
                    .getJSONArray("events");
            for (int i = 0; i < batch.length(); i++) {
                events.add(batch.getJSONObject(i));
            }
        } catch (Exception e) {
            StandInServer.send(exchange, 400, "{\"code\":1,\"msg\":\"bad request\"}");
            return;
        }
        synchronized (AnalyticsHandler.class) {
            RECEIVED.addAll(events);
        }
        StandInServer.send(exchange, 200, "{\"code\":0,\"count\":" + events.size() + "}");
    }
}
