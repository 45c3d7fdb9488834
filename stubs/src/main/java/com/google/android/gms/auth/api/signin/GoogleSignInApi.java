/*
 * Stand-in for Google Sign-In (Play services auth, through GoogleApiClient): a plain replacement, not
 * the real service, that lets the project's code run. See GoogleSignInStandIn for how it answers.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public interface GoogleSignInApi {

    Intent getSignInIntent(GoogleApiClient client);

    GoogleSignInResult getSignInResultFromIntent(Intent data);

    PendingResult<Status> signOut(GoogleApiClient client);

    /** The stand-in's sign-in. */
    class Impl implements GoogleSignInApi {

        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            return GoogleSignInStandIn.signInScreen();
        }

        /** No data (the screen closed without an answer) is a cancelled sign-in. */
        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            int status = data != null
                    ? data.getIntExtra(GoogleSignInStandIn.EXTRA_STATUS, GoogleSignInStandIn.SIGN_IN_CANCELLED)
                    : GoogleSignInStandIn.SIGN_IN_CANCELLED;
            GoogleSignInAccount account = status == 0
                    ? new GoogleSignInAccount(data.getStringExtra(GoogleSignInStandIn.EXTRA_ID),
                    data.getStringExtra(GoogleSignInStandIn.EXTRA_ID_TOKEN))
                    : null;
            return new GoogleSignInResult(account, new Status(status));
        }

        /** Nothing is kept signed in by the stand-in, so signing out always succeeds. */
        @Override
        public PendingResult<Status> signOut(GoogleApiClient client) {
            return new PendingResult<>(new Status(0));
        }
    }
}
