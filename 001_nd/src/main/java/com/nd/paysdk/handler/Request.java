/*
 * notifyPaySuccess builds the form body, runs post on a worker thread and reads PayState, PayMsg
 * and OrderSerial from the JSON reply. It then hands the three values to the callback on the main
 * thread. post makes one HTTP round trip and returns the reply text.
 */
package com.nd.paysdk.handler;

import android.content.Context;

import com.nd.overseas.util.ThreadUtils;
import com.nd.paysdk.utils.LogUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Reports a paid purchase to the order's check URL: a form POST of CooOrderSerial (the Play order id),
 * OrderSerial (the server's order serial), PurchaseData and PurchaseSign. The reply is a JSON object
 * {"PayState": 1, "PayMsg": "Successfull", "OrderSerial": "..."} when the server credits the order.
 * The callback runs on the main thread; a failed request answers PayState 0 with the error and the
 * order serial that was sent.
 */
public class Request {
    private static final String TAG = "Request";

    /**
     * payState is the reply's PayState, or 0 when it is missing or the request failed; orderSerial
     * is the reply's, else the one sent.
     */
    public interface RequestCallback {
        void onResult(int payState, String payMsg, String orderSerial);
    }

    public static void notifyPaySuccess(Context context, final String checkUrl, final String cooOrderSerial, final String orderSerial,
                                        final String purchaseData, final String purchaseSign, final RequestCallback callback) {
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                // These defaults stand unless a reply is parsed, so a failure still answers 0 with
                // the serial that was sent.
                int payState = 0;
                String payMsg;
                String replySerial = orderSerial;
                try {
                    // Each value is URL-encoded as UTF-8, and a null goes as an empty value, so
                    // all four keys are always present.
                    String body = "CooOrderSerial=" + encode(cooOrderSerial) + "&OrderSerial=" + encode(orderSerial)
                            + "&PurchaseData=" + encode(purchaseData) + "&PurchaseSign=" + encode(purchaseSign);
                    JSONObject reply = new JSONObject(post(checkUrl, body));
                    // optInt gives 0 when PayState is absent or not a number, so such a reply
                    // counts as not credited.
                    payState = reply.optInt("PayState");
                    payMsg = reply.optString("PayMsg");
                    replySerial = reply.optString("OrderSerial", orderSerial);
                } catch (Exception e) {
                    // Every failure ends here: a bad URL, a timeout, a status other than 200, or a
                    // reply that is not JSON. payMsg holds the exception text.
                    payMsg = e.toString();
                }
                LogUtil.d(TAG, "notifyPaySuccess->orderSerial=" + orderSerial + ",payState=" + payState + ",payMsg=" + payMsg);
                // The values are copied into finals because the inner Runnable may capture only
                // effectively final locals.
                final int fPayState = payState;
                final String fPayMsg = payMsg;
                final String fSerial = replySerial;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback is called without a null check, so callers must pass one.
                        callback.onResult(fPayState, fPayMsg, fSerial);
                    }
                });
            }
        });
    }

    private static String encode(String value) throws Exception {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 15000 ms each for connecting and for reading, so a server that never answers fails
            // after about 15 s per phase.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200 throws, and the body of the error reply is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    reply.write(buf, 0, n);
                }
            }
            return reply.toString("UTF-8");
        } finally {
            // The connection is released on every path, including the throw for a bad status.
            connection.disconnect();
        }
    }
}
