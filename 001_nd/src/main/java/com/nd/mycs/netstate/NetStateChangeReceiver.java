/*
 * One shared receiver instance is registered for CONNECTIVITY_ACTION with the application context.
 * On each broadcast it computes the network type once through NetworkUtils and calls
 * onNetDisconnected or onNetConnected on every observer in the static list.
 */
package com.nd.mycs.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches connectivity changes, registered at run time, and tells every registered observer that
 * the network was connected (with its kind) or lost.
 */
public class NetStateChangeReceiver extends BroadcastReceiver {
    private static final NetStateChangeReceiver instance = new NetStateChangeReceiver();
    /**
     * Copy-on-write lets observers add or remove themselves during a notification without
     * disturbing the loop in onReceive.
     */
    private static final List<NetStateChangeObserver> observers = new CopyOnWriteArrayList<>();
    /**
     * The application context the receiver was registered with. It is compared by reference, so
     * repeated calls with any context of the same app register only once.
     */
    private static Context registeredWith = null;

    /** Registers the receiver once with the application. */
    public static synchronized void registerReceiver(Context context) {
        Context app = context.getApplicationContext();
        if (registeredWith == app) {
            return;
        }
        app.registerReceiver(instance, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registeredWith = app;
    }

    public static void registerObserver(NetStateChangeObserver observer) {
        // Null and already-present observers are ignored.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void unregisterObserver(NetStateChangeObserver observer) {
        observers.remove(observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        NetworkType type = NetworkUtils.getNetworkType(context);
        for (NetStateChangeObserver observer : observers) {
            if (type == NetworkType.NETWORK_NO) {
                observer.onNetDisconnected();
            } else {
                observer.onNetConnected(type);
            }
        }
    }
}
