/*
 * Stand-in for Google Sign-In (Play services auth, through GoogleApiClient): a plain replacement, not
 * the real service, that lets the project's code run. See GoogleSignInStandIn for how it answers.
 */
package com.google.android.gms.common.api;

/** A service a GoogleApiClient connects to, with its options type. */
public final class Api<O> {

    public Api(String name) {
    }
}
