/*
 * Static helpers that read the device's network state. getNetworkInfo scans the network interfaces
 * for an IPv4 address and returns it in a one-entry map; getNetworkType maps the active connection
 * to one of the TYPE constants. Both catch exceptions, returning an empty address or TYPE_NONE.
 */
package com.nd.overseas.login.network;

import android.content.Context;
import android.net.ConnectivityManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Network facts sent with app init: the device's IP address and the kind of connection.
 */
public class NetworkInfo {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;
    public static final int TYPE_OTHER = 3;

    /**
     * "Ip": the first non-loopback IPv4 address of an interface that is up, "" when none.
     */
    public static Map<String, String> getNetworkInfo(Context context) {
        Map<String, String> info = new HashMap<>();
        String ip = "";
        try {
            // Interfaces are taken in the order the system lists them, and the first match ends
            // both loops. For example, an up interface holding an IPv6 and an IPv4 address yields
            // the IPv4 one; an interface that is down is skipped even if it has addresses.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!ni.isUp() || ni.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        ip = address.getHostAddress();
                        break;
                    }
                }
                if (ip.length() > 0) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        info.put("Ip", ip);
        return info;
    }

    /**
     * 0 no connection, 1 Wi-Fi, 2 mobile data, 3 any other connected network.
     */
    @SuppressWarnings("deprecation")
    public static int getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo active = cm == null ? null : cm.getActiveNetworkInfo();
            // A missing service and no active network both count as no connection.
            if (active == null || !active.isConnected()) {
                return TYPE_NONE;
            }
            // Only Wi-Fi and mobile get their own codes; Ethernet, VPN and any other type map to
            // 3.
            switch (active.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return TYPE_WIFI;
                case ConnectivityManager.TYPE_MOBILE:
                    return TYPE_MOBILE;
                default:
                    return TYPE_OTHER;
            }
        } catch (Exception e) {
            // Failures, such as a missing network-state permission, are reported as no connection.
            return TYPE_NONE;
        }
    }
}
