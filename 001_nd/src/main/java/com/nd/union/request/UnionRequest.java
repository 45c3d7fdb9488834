/*
 * Sends form-encoded POSTs one at a time on one background thread and posts the outcome back
 * through the main looper. postAsync opens the connection, writes the body that formBody builds
 * and reads the reply with read. Whether the request succeeds, gets an error status or throws, it
 * posts exactly one callback.
 */
package com.nd.union.request;

import android.os.Handler;
import android.os.Looper;

import com.nd.union.UnionCallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form POSTs to the union API. The answer comes on the main thread: code 0 with the body on an HTTP
 * 2xx reply, else -1 with the HTTP status or the error text as the message and the body (or null)
 * as the data.
 */
public class UnionRequest {

    /**
     * A single thread, so requests run in the order they were submitted and a slow one delays
     * those behind it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void postAsync(final String url, final Map<String, String> params,
                                 final UnionCallback<String> callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Stays -1 unless a 2xx status is read; a 3xx or 4xx reply still gives -1, though
                // its body is passed on.
                int code = -1;
                String body = null;
                String message;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(formBody(params).getBytes(StandardCharsets.UTF_8));
                    }
                    int status = conn.getResponseCode();
                    // A status of 400 or more is read through getErrorStream, which can be null,
                    // and body then stays null; any lower status is read through getInputStream.
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    body = in != null ? read(in) : null;
                    conn.disconnect();
                    message = "HTTP " + status;
                    if (status >= 200 && status < 300) {
                        code = 0;
                    }
                } catch (Exception e) {
                    // On a thrown error, such as a timeout after 15 seconds, the message becomes
                    // the exception text and the code stays -1.
                    message = e.toString();
                }
                // Copied into final locals so the main-thread Runnable can capture them.
                final int resultCode = code;
                final String resultBody = body;
                final String resultMessage = message;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.setMessage(resultMessage);
                        callback.callback(resultCode, resultBody);
                    }
                });
            }
        });
    }

    private static String formBody(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // A null value leaves its key out entirely rather than sending an empty field. For
            // example, {a=1, b=null, c=x y} gives "a=1&c=x+y", in the map's iteration order.
            if (e.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Reads until read reports the end of the stream; try-with-resources then closes the
            // stream.
            for (int n; (n = input.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            // Decodes the body as UTF-8, whatever charset the server declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
