/*
 * Sends a GET or POST over HttpURLConnection and blocks until the whole answer is read, returning
 * it as UTF-8 text. Both public calls go through one request method, which applies the shared
 * timeouts from the common ConstantParam and writes a body only when one is given. It turns any
 * status outside 200 to 299 into an IOException, and always closes the streams and disconnects.
 */
package com.nd.common;

import com.nd.common.constant.ConstantParam;
import com.nd.common.utils.io.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls; run them off the main thread.
 */
public class HttpUtil {
    /** GETs the URL and gives the body as UTF-8 text; a status other than 2xx is an IOException. */
    public static String get(String url) throws IOException {
        return request(url, "GET", null, null);
    }

    /** POSTs the body as the given content type; the answer as for get. */
    public static String post(String url, String contentType, byte[] body) throws IOException {
        return request(url, "POST", contentType, body);
    }

    private static String request(String url, String method, String contentType, byte[] body)
            throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        try {
            conn.setConnectTimeout(ConstantParam.connectTimeout);
            conn.setReadTimeout(ConstantParam.readTimeout);
            conn.setRequestMethod(method);
            // A GET passes a null body, so it never opens the output stream; with a body, doOutput
            // must be set before getOutputStream.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream requestBody = conn.getOutputStream();
                try {
                    requestBody.write(body);
                } finally {
                    StreamUtils.close(requestBody);
                }
            }
            int status = conn.getResponseCode();
            // For example, 204 passes, while 304 or 404 throws, so a caller that catches the
            // exception, as the analytics report does, counts anything but 2xx as a failed send.
            if (status < 200 || status >= 300) {
                throw new IOException("HTTP " + status + " for " + url);
            }
            in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            StreamUtils.close(in);
            conn.disconnect();
        }
    }
}
