package com.nd.mycs.netstate;

/**
 * The kind of the active network; toString is the text sent to the script.
 */
public enum NetworkType {
    NETWORK_WIFI("WiFi"),
    NETWORK_5G("5G"),
    NETWORK_4G("4G"),
    NETWORK_3G("3G"),
    NETWORK_2G("2G"),
    NETWORK_ETHERNET("Ethernet"),
    NETWORK_UNKNOWN("Unknown"),
    /**
     * Means no connected network. Observers get a disconnect, not a connection with this type.
     */
    NETWORK_NO("None");

    private final String desc;

    NetworkType(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return desc;
    }
}
