/*
 * sendRequest stores the handler under a new id in the requests map, queues post on a cached
 * thread pool and returns the id at once. post writes the body, reads the status and body, and
 * calls report for each event. report sends a Message only while the map still links that id to
 * that handler. After the last report, finally removes the id, so either removeRequest or
 * completion ends delivery.
 */
package com.nd.overseas.api.http;

import android.content.Context;

import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.util.LogDebug;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends each request body as an HTTP POST on a worker thread and reports through the request's
 * ResponseHandler: onStatus with the HTTP status; for a status of 200-399 the body goes into the
 * ResponseBuffer, then onData and onResult(0); a failed connection gives onException with -2
 * (network error). Events of a removed request are dropped.
 */
public class HttpManager {
    private static final int TIMEOUT_MS = 15000;
    private static HttpManager instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Ids start at 1 and grow by one per request.
     */
    private final AtomicInteger nextId = new AtomicInteger();
    private final Map<Integer, ResponseHandler> requests = new ConcurrentHashMap<>();

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * Returns the request id that the handler's events carry.
     */
    public int sendRequest(final String url, final byte[] body, final ResponseBuffer buffer, Object tag,
                           final ResponseHandler handler, final Context context) {
        final int id = nextId.incrementAndGet();
        // Registered before the task is queued so that the worker's first report already finds the
        // handler.
        requests.put(id, handler);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                post(id, url, body, buffer, handler, context);
            }
        });
        return id;
    }

    public void removeRequest(int id, ResponseHandler handler) {
        // The two-argument remove deletes the entry only if it still maps to this handler, and
        // later report calls for that id then send nothing.
        requests.remove(id, handler);
    }

    private void post(int id, String url, byte[] body, ResponseBuffer buffer, ResponseHandler handler, Context context) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            report(id, handler, ResponseHandler.MSG_STATUS, status, null);
            // A status of 400 or more gets only the status event: no body is read and no data,
            // result or exception follows.
            if (status >= 200 && status < 400) {
                try (InputStream in = connection.getInputStream()) {
                    // The body is stored before MSG_DATA is sent, so a listener that reads the
                    // buffer in onData finds it filled.
                    buffer.setData(readAll(in));
                }
                report(id, handler, ResponseHandler.MSG_DATA, 0, null);
                report(id, handler, ResponseHandler.MSG_RESULT, 0, null);
            }
        } catch (Exception e) {
            LogDebug.e("HttpManager", "request " + id + " failed: " + e, context);
            // Any failure, including a 15-second connect or read timeout or an error while reading
            // the body, becomes MSG_EXCEPTION with the network-failure code. A status event may
            // already have been sent.
            report(id, handler, ResponseHandler.MSG_EXCEPTION, NdErrorCode.ND_COM_PLATFORM_ERROR_NETWORK_FAIL, e);
        } finally {
            // Runs after all reports of this request, so those reports were still delivered.
            requests.remove(id);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void report(int id, ResponseHandler handler, int what, int arg, Exception e) {
        if (requests.get(id) == handler) {
            // The Message carries the request id in arg1, the status or code in arg2 and the
            // exception in obj, and ResponseHandler unpacks them in that order.
            handler.obtainMessage(what, id, arg, e).sendToTarget();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
