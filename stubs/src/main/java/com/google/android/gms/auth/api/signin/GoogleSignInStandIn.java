/*
 * Stand-in for Google Sign-In (Play services auth, through GoogleApiClient): a plain replacement, not
 * the real service, that lets the project's code run. See GoogleSignInStandIn for how it answers.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

/**
 * What the stand-in's sign-in screen answers: the account set here, or the user cancelling when none
 * is set (the default). The screen is the Intent from getSignInIntent, started by the caller for a
 * result; it answers through the Activity's onActivityResult with that Intent as the result data
 * (under Robolectric: ShadowActivity.receiveResult).
 */
public class GoogleSignInStandIn {

    static final String EXTRA_STATUS = "standin.google.status";
    static final String EXTRA_ID = "standin.google.id";
    static final String EXTRA_ID_TOKEN = "standin.google.id_token";

    /** Status code of a sign-in the user cancelled. */
    static final int SIGN_IN_CANCELLED = 12501;

    private static String id;
    private static String idToken;

    /** The account the sign-in screen signs in with; a null id means the user cancels. */
    public static void setAccount(String id, String idToken) {
        GoogleSignInStandIn.id = id;
        GoogleSignInStandIn.idToken = idToken;
    }

    static Intent signInScreen() {
        Intent intent = new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        if (id != null) {
            intent.putExtra(EXTRA_STATUS, 0).putExtra(EXTRA_ID, id).putExtra(EXTRA_ID_TOKEN, idToken);
        } else {
            intent.putExtra(EXTRA_STATUS, SIGN_IN_CANCELLED);
        }
        return intent;
    }
}
