/*
 * Stand-in for Google Sign-In (Play services auth, through GoogleApiClient): a plain replacement, not
 * the real service, that lets the project's code run. See GoogleSignInStandIn for how it answers.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id;
    private final String idToken;

    GoogleSignInAccount(String id, String idToken) {
        this.id = id;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }
}
