/*
 * Stand-in for the pay check server (the CheckUrl of an order's pay parameters; com.nd.paysdk.handler.Request
 * posts to it): not the real server, which would verify the purchase with Google Play. It reads the form
 * that Request sends (CooOrderSerial, OrderSerial, PurchaseData, PurchaseSign) and credits the order when
 * the purchase data is a completed purchase of that Play order id for that order serial, signed, and its
 * token not credited to another order. Reply: {"PayState": 1|0, "PayMsg": "Successfull"|reason, "OrderSerial"}.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayCheckHandler implements HttpHandler {
    public static final String PATH = "/pay/check";
    /** Credited orders: order serial to purchase token. */
    private static final Map<String, String> CREDITED = new ConcurrentHashMap<>();

    /** Whether the order of this serial was credited. */
    public static boolean credited(String orderSerial) {
        return CREDITED.containsKey(orderSerial);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String orderSerial = form.getOrDefault("OrderSerial", "");
        String msg = check(form, orderSerial);
        StandInServer.send(exchange, 200, "{\"PayState\":" + ("Successfull".equals(msg) ? 1 : 0)
                + ",\"PayMsg\":" + JSONObject.quote(msg) + ",\"OrderSerial\":" + JSONObject.quote(orderSerial) + "}");
    }

    private static synchronized String check(Map<String, String> form, String orderSerial) {
        JSONObject purchase;
        try {
            purchase = new JSONObject(form.getOrDefault("PurchaseData", ""));
        } catch (Exception e) {
            return "purchase data is not JSON";
        }
        String token = purchase.optString("purchaseToken");
        if (orderSerial.isEmpty() || !orderSerial.equals(purchase.optString("obfuscatedProfileId"))) {
            return "purchase is not for this order";
        }
        if (!purchase.optString("orderId").equals(form.get("CooOrderSerial")) || purchase.optInt("purchaseState", -1) != 0) {
            return "purchase is not completed";
        }
        if (form.getOrDefault("PurchaseSign", "").isEmpty()) {
            return "purchase is not signed";
        }
        String creditedToken = CREDITED.get(orderSerial);
        if (creditedToken == null ? CREDITED.containsValue(token) : !creditedToken.equals(token)) {
            return "purchase already credited";
        }
        CREDITED.put(orderSerial, token);
        return "Successfull";
    }
}
