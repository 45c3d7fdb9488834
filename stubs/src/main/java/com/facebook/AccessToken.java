/*
 * Stand-in for the Facebook SDK (facebook-login / facebook-share): a plain replacement, not the
 * real SDK, that lets the project's code run. No network and no Facebook app: see FacebookStandIn.
 */
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        // Kept in memory only here; the Facebook SDK also caches it on disk.
        current = token;
    }
}
