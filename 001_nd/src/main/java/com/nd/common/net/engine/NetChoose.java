package com.nd.common.net.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens the connection for a request, or gives null when the device has no network.
 */
public class NetChoose {
    public static HttpURLConnection getAvailableNetwork(Context context, URL url) throws IOException {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Gives null rather than throwing when there is no network, so callers must check before
        // using the connection.
        if (info == null || !info.isConnected()) {
            return null;
        }
        // Only opens the connection; nothing is sent until the caller connects.
        return (HttpURLConnection) url.openConnection();
    }
}
