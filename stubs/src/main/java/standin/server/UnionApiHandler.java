/*
 * Stand-in for the union API (/jsdk/...): the activity detail, the activity order, the union order
 * of a charge and the push-token registration. Not the real server: it checks each request's sign
 * (RSA with the private half of the settings' "union.rsaPublicKey", over the MD5 of the sorted
 * parameters), keeps claimed activities and pushed tokens in memory and answers from the values.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

public class UnionApiHandler implements HttpHandler {
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAKKoxS4O3jGMhAY43QRAbLdL5B1Z3AWO88K1LiGtwJ0KW7XVM0v94B2sZQAb/odhlWHO2STLyJYFwRfhcULYUMqUC1d44y4nF+C0TpEEYSIfATPPUSutrAqiqbjT+NTaZz4zuwy1UNNW0rVMVnlFwp6po0v3MHVTB8HPxnd/Ss5NAgMBAAECgYAZFH66uE4oQ6tDrlbdxfU9WfVFVUqojL8nIXqIdNsDG8rCQapUKEP7L06vcqGPTEuVNiijFMzL3P1F6lvlW6cxJMqUKOcaT7HAYKIpxXMIJs0uJGiE2vcrKQv6UmkhpxJVaYscYZ6gqF1AjBts/um+2fqeYbRXCmzx1IDwZUDnnQJBAPu7WGdkXj36zEMUM/lllDT6xdzeI3jedg0I60zoSJx8FVVo43SXQMrWbfdWUhX7DYwP1X6nZUpHIfd0bpV0YHcCQQClas0L/cFfwEeU9eaXSYrg2IaVBrJ9NP2Wo1Ovw88+wUUx6Oz2+je//5mBo8hg1S1bdH7ZJBZ5lyVrd1Q5/JxbAkB4S2DFl8sJZ04xR/hGV+ppHuVq1KSy3+wd8oMvL1lznkA7nnIDhzwpMis+pPt5EY25vt9RNQFMa42pyPQHa6OlAkBoesa8VjC3e8k6qv5UfBz924VVx38hWkD5zntjPvg9mPFNjuNtM6nW2Whp27sKfltBspkUKZkQf4khEaPfZFCVAkEA52ReJEcGFj5y3GvTwD65zbmmrv7xskb3GhP8zDAxDS65uUx7GszD2D9/serz9irDX2ruSExIu6tSpyaoj9jN0g==";
    /** Device fields of each push-token registration, by device token. */
    private static final Map<String, Map<String, String>> PUSHED = new ConcurrentHashMap<>();

    private final Set<String> claimed = ConcurrentHashMap.newKeySet();
    private final AtomicInteger orders = new AtomicInteger();

    /** The device fields last registered for the token, or null. */
    public static Map<String, String> pushedDevice(String deviceToken) {
        return PUSHED.get(deviceToken);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = form(new String(StandInServer.readBody(exchange), StandardCharsets.UTF_8));
        String reply;
        try {
            if (path.endsWith("/notifypush/pushNotifyToken")) {
                Map<String, String> info = flatJson(decrypt(p.get("Info")));
                PUSHED.put(info.get("deviceToken"), info);
                reply = "{\"code\":1,\"msg\":\"ok\"}";
            } else if (!signOk(p)) {
                reply = "{\"code\":0,\"msg\":\"sign error\"}";
            } else if (path.endsWith("/act/detial")) {
                reply = detail(p);
            } else if (path.endsWith("/act/createOrder")) {
                reply = activityOrder(p);
            } else if (path.endsWith("/order/create")) {
                reply = unionOrder(p, exchange.getRequestHeaders().getFirst("Host"));
            } else {
                StandInServer.send(exchange, 404, "{}");
                return;
            }
        } catch (Exception e) {
            reply = "{\"code\":0,\"msg\":\"" + e.getClass().getSimpleName() + "\"}";
        }
        StandInServer.send(exchange, 200, reply);
    }

    /** An activity is open for a non-empty actCode; the user qualifies until the account claimed it. */
    private String detail(Map<String, String> p) {
        String act = p.getOrDefault("actCode", "");
        if (act.isEmpty()) {
            return "{\"code\":0,\"msg\":\"no activity\"}";
        }
        long now = System.currentTimeMillis();
        int user = claimed.contains(p.get("accountId") + "|" + act) ? 0 : 1;
        return "{\"code\":1,\"msg\":\"ok\",\"data\":{\"activitystatus\":1,\"startTime\":" + (now - 3600000)
                + ",\"endTime\":" + (now + 3600000) + ",\"userActivityStatus\":" + user
                + ",\"systemCurrentTime\":" + now + "}}";
    }

    private String activityOrder(Map<String, String> p) {
        String credential = p.getOrDefault("activityCredential", "");
        if (credential.isEmpty() || !claimed.add(p.get("accountId") + "|" + p.getOrDefault("actCode", ""))) {
            return "{\"code\":0,\"msg\":\"not qualified\"}";
        }
        return "{\"code\":1,\"msg\":\"ok\"}";
    }

    private String unionOrder(Map<String, String> p, String host) {
        if (p.getOrDefault("accountId", "").isEmpty() || p.getOrDefault("productId", "").isEmpty()
                || Long.parseLong(p.getOrDefault("amount", "0")) <= 0) {
            return "{\"code\":0,\"msg\":\"bad order\"}";
        }
        String orderId = "U" + orders.incrementAndGet() + "-" + p.getOrDefault("cpOrderId", "");
        return "{\"code\":1,\"msg\":\"ok\",\"data\":{\"orderId\":\"" + orderId
                + "\",\"payNotifyUrl\":\"http://" + host + "/jsdk/pay/notify\"}}";
    }

    /** The sign is RSA(MD5 hex of the sorted "key=value" pairs, "&"-joined, the sign left out). */
    private static boolean signOk(Map<String, String> p) throws Exception {
        if (!p.containsKey("sign")) {
            return false;
        }
        List<String> keys = new ArrayList<>(p.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            if (!"sign".equalsIgnoreCase(keys.get(i))) {
                sb.append(i != 0 ? "&" : "").append(keys.get(i)).append('=').append(p.get(keys.get(i)));
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString().equalsIgnoreCase(decrypt(p.get("sign")));
    }

    private static String decrypt(String text) throws Exception {
        PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(
                new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] data = Base64.getDecoder().decode(text);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i += 128) {
            out.write(cipher.doFinal(data, i, Math.min(128, data.length - i)));
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> map = new TreeMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    /** A flat JSON object of string, number and boolean values. */
    private static Map<String, String> flatJson(String json) {
        Map<String, String> map = new LinkedHashMap<>();
        int i = json.indexOf('{') + 1;
        while (true) {
            int ks = json.indexOf('"', i);
            if (ks < 0) {
                return map;
            }
            int ke = json.indexOf('"', ks + 1);
            int vs = json.indexOf(':', ke) + 1;
            while (json.charAt(vs) == ' ') {
                vs++;
            }
            StringBuilder v = new StringBuilder();
            if (json.charAt(vs) == '"') {
                for (i = vs + 1; json.charAt(i) != '"'; i++) {
                    char c = json.charAt(i);
                    if (c == '\\') {
                        c = json.charAt(++i);
                    }
                    v.append(c);
                }
                i++;
            } else {
                for (i = vs; ",} ".indexOf(json.charAt(i)) < 0; i++) {
                    v.append(json.charAt(i));
                }
            }
            map.put(json.substring(ks + 1, ke), v.toString());
        }
    }
}
