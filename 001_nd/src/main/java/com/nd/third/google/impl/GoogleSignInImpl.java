/*
 * Signs a user in with Google through a GoogleApiClient and reports a JSON payload or an error
 * code to a ThirdLoginCallback. init must run first, reading the app id and server client id from
 * manifest meta-data. login checks for the Play services package, builds the client once and
 * connects. onConnected then signs out any previous account and launches the sign-in intent with
 * RC_SIGN_IN. The host activity must pass its results to onActivityResult, which turns the result
 * into onSuccess, onCancel or onError and then disconnects, so the next login reconnects and
 * repeats the sequence.
 */
package com.nd.third.google.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.nd.overseas.r.Res;
import com.nd.overseas.third.login.IThirdLogin;
import com.nd.overseas.third.login.ThirdLoginCallback;
import com.nd.overseas.third.util.ToolUtil;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.SdkUtil;

/**
 * 【帐号接入】：google PLus接入功能实现
 *
 * 【帐号接入】：onActivityResult回调
 *
 */
public class GoogleSignInImpl implements IThirdLogin, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code for the sign-in intent; onActivityResult ignores any other code.
     */
    private static int RC_SIGN_IN = 10001;


    /**
     * callback
     */
    private ThirdLoginCallback callback;

    /**
     * Stays null until a login finds Play services available in initGoogleClient.
     */
    private GoogleApiClient googleApiClient;

    /**
     * 【帐号接入】：执行帐号接入（执行startActivityForResult，之后在原Activity的onActivityResult回调中对帐号接入操作结果进行处理）
     */
    private void startSignIn(final Activity activity) {

        try {
            // startSignIn is reached from onConnected, and a null client or context is reported as
            // -10005 instead of being launched.
            if (googleApiClient == null) {
                if (null != callback) {
                    LogDebug.d("GoogleLogin", "mGoogleSignInClient is null", activity);
                    callback.onError(-10005, null, " mGoogleSignInClient is null");
                }
                return;
            }

            if (googleApiClient.getContext() == null) {
                if (null != callback) {
                    LogDebug.d("GoogleLogin", "mGoogleSignInClient.getContext is null", activity);
                    callback.onError(-10005, null, "mGoogleSignInClient.getContext is null");
                }
                return;
            }

            // Sign out the previous account before starting a new sign-in
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>(){
                @Override
                public void onResult(Status status) {
                    // Runs after the sign-out completes, whatever status it returns, so sign-in
                    // always proceeds from this point.
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                    activity.startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            });

        } catch (Exception e) {
            // Any exception thrown while requesting the sign-out is reported as -10005 "signIn
            // exception".
            e.printStackTrace();

            if (null != callback) {
                LogDebug.d("GoogleLogin", "signIn exception", activity);
                callback.onError(-10005, null, "signIn exception");
            }
        }
    }

    /**
     * Only a connected client is disconnected, so calling this after each result is harmless and
     * makes the next login's connect fire onConnected again.
     */
    private void disconnectClient() {
        if (googleApiClient != null && googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    private String appId;

    private String serverClientId;

    @Override
    public void init(Context context) {
        appId = SdkUtil.getMetaDataFromApp(context, "com.google.android.gms.ApplicationId");

        if (TextUtils.isEmpty(appId)) {
            // Both meta-data values are required, and either one missing throws at init.
            throw new RuntimeException("Google appId is not configured in the AndroidManifest.xml file");
        }

        /*
        serverClientId
        A string corresponding to the OAuth 2.0 client ID of your backend server to be requested when using
        requestIdToken() or requestServerAuthCode(). This client ID can be created under
        the Google API Console project which hosts your server.
         */
        serverClientId = SdkUtil.getMetaDataFromApp(context, "com.google.android.gms.auth_client_id");

        // This id is passed to both requestServerAuthCode and requestIdToken when the client is
        // built.
        if (TextUtils.isEmpty(serverClientId)) {
            throw new RuntimeException("Google authId is not configured in the AndroidManifest.xml file");
        }
    }

    @Override
    public void login(Activity activity, ThirdLoginCallback loginCallback) {
        // Stored before the package check so that even that failure reaches this caller; the
        // activity is kept for later callbacks and string lookups.
        callback = loginCallback;
        this.activity = activity;

        // A missing Play services package is reported as -10003 and nothing is built or connected.
        if (!ToolUtil.isPkgInstalled(activity, "com.google.android.gms")) {
            LogDebug.d("GoogleLogin", "no install google play server", activity);
            callback.onError(-10003, null, "no install google play server");
            return;
        }

        // Builds the client on the first login that finds Play services available; later logins
        // reuse it.
        initGoogleClient(activity);

        // playServicesStatus comes from the first check and stays SUCCESS once the client has been
        // built.
        if (playServicesStatus == ConnectionResult.SUCCESS) {
            LogDebug.d("GoogleLogin", "connect connect connect...", activity);
            // Connecting is asynchronous: onConnected continues the sign-in, and
            // onConnectionFailed or onConnectionSuspended reports -10005.
            connectClient();
        } else {
            LogDebug.e("GoogleLogin", "connect google play server error...", activity);
            callback.onError(-10005, null, "connect google play server error");
        }
    }

    @Override
    public void logout() {
        // Sign-out needs a connected client; otherwise the call does nothing.
        if (null != googleApiClient && googleApiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(googleApiClient);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only this request code is handled, so every activity result can be passed here.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // handleSignInResult accepts a null result and reports it as error -10005.
            handleSignInResult(result);
            // Disconnecting after every handled result resets the client for the next login.
            disconnectClient();
        }
    }

    @Override
    public void onStart(Activity act) {

    }

    @Override
    public void onResume(Activity act) {

    }

    @Override
    public void onPause(Activity act) {

    }

    @Override
    public void onStop(Activity act) {

    }

    /**
     * Reports the sign-in result to the callback.
     */
    private void handleSignInResult(GoogleSignInResult googleSignInResult) {

        if (null != googleSignInResult) {
            LogDebug.d("GoogleLogin", "google isSuccess=" + googleSignInResult.isSuccess(), activity);
        }

        // Both stay at their defaults when the result or its status is null, which selects the
        // -10005 branch below.
        String statusMsg = null;
        int statusCode = 0;

        if (null != googleSignInResult && googleSignInResult.isSuccess()) {
            GoogleSignInAccount account = googleSignInResult.getSignInAccount();
            if (account != null) {
                // With appId "A", id token "T" and account id "42", the payload is
                // {"appId":"A","idToken":"T","openId":"42"}.
                String pattern = "{\"appId\":\"%1$s\",\"idToken\":\"%2$s\",\"openId\":\"%3$s\"}";
                String ret = String.format(pattern, appId, account.getIdToken(), account.getId());

                if (null != callback) {
                    callback.onSuccess(ret);
                }
            } else {
                // account is null.
                if (null != callback) {
                    LogDebug.d("GoogleLogin", "googleSignInResult is success, but account is null", activity);
                    callback.onError(-10005, null, "googleSignInResult is success, but account is null");
                }
            }
        } else {
            // failed or cancelled
            if (null != googleSignInResult) {
                Status status = googleSignInResult.getStatus();

                if (null != status) {

                    // The statuses isCancelledStatus accepts end in onCancel, with no error
                    // message looked up.
                    if (isCancelledStatus(status.getStatusCode())) {
                        if (null != callback) {
                            callback.onCancel();
                        }
                        return;
                    }

                    statusCode = status.getStatusCode();
                    statusMsg = getErrorMessage(statusCode);

                }
            }

            if (null != callback) {
                LogDebug.d("GoogleLogin", "statusMsg=" + statusMsg, activity);

                // A non-zero status gives onError(-10012, code, message), for example status 7
                // gives -10012, "7" and the network error string; a status of 0 or a null result
                // gives onError(-10005, null, statusMsg).
                if (statusCode != 0) {
                    callback.onError(-10012, String.valueOf(statusCode), statusMsg);
                } else {
                    callback.onError(-10005, null, statusMsg);
                }
            }
        }

    }

    @Override
    public void onConnected(Bundle bundle) {
        LogDebug.d("GoogleLogin", "onConnected onConnected onConnected", activity);
        // Fired by connect in login and continues with the activity stored by that login.
        startSignIn(activity);
    }

    @Override
    public void onConnectionSuspended(int cause) {

        LogDebug.d("GoogleLogin", "onConnectionSuspended fail i=" + cause, activity);

        // A suspended connection is reported to the latest callback as -10005.
        callback.onError(-10005, null, "onConnectionSuspended fail");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // The message stays empty when no ConnectionResult is given.
        String msg = "";
        if (connectionResult != null) {
            msg = "code:" + connectionResult.getErrorCode() + "msg:" + connectionResult.getErrorMessage();
        }

        LogDebug.d("GoogleLogin", "onConnectionFailed fail " + msg, activity);

        callback.onError(-10005, null, msg);
    }

    private Activity activity;

    /**
     * Defaults to 0 and is set only inside initGoogleClient.
     */
    private int playServicesStatus;

    /**
     * Builds the client once; until Play services are available each login checks them again.
     */
    private synchronized void initGoogleClient(Activity act) {
        // Once the client has been built, later logins skip the availability check.
        if (initialized)
            return;

        playServicesStatus = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(act);

        LogDebug.d("GoogleLogin", "GoogleApiAvailability gpResultCode=" + playServicesStatus, act);

        if (playServicesStatus == ConnectionResult.SUCCESS) {

            // The options ask for a server auth code and an id token for serverClientId, plus the
            // email.
            GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions
                    .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestServerAuthCode(serverClientId)
                    .requestIdToken(serverClientId)
                    .requestEmail()
                    .build();

            // The client is built on the application context and registers this object for both
            // connection callbacks and connection failures.
            googleApiClient = new GoogleApiClient.Builder(act.getApplicationContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                    .build();
        }

        // initialized is set only on success, so an unavailable result makes the next login check
        // again.
        initialized = playServicesStatus == ConnectionResult.SUCCESS;
    }

    private boolean initialized;

    private void connectClient() {
        if (googleApiClient != null) {
            googleApiClient.connect();
        }
    }

    /**
     * Maps a sign-in status code to a string resource from the stored activity; codes 4 and 7
     * share one string, and 13 returns the same string as any unlisted code.
     */
    private String getErrorMessage(int status) {
        switch (status) {
            case 13: {
                return activity.getString(Res.string.nd_error_google_author_failed);
            }
            case 4:
            case 7: {
                return activity.getString(Res.string.nd_author_google_network_error);
            }
            case 8: {
                return activity.getString(Res.string.nd_author_google_internal_error);
            }
            case 15: {
                return activity.getString(Res.string.nd_author_google_timeout);
            }
            case 14: {
                return activity.getString(Res.string.nd_author_google_interrupted);
            }
            case 17: {
                return activity.getString(Res.string.nd_author_google_api_not_connected);
            }
            case 3: {
                return activity.getString(Res.string.nd_author_google_service_disabled);
            }
            case 10: {
                return activity.getString(Res.string.nd_author_google_developer_error);
            }
            case 5: {
                return activity.getString(Res.string.nd_author_google_invalid_account);
            }
            case 12500: {
                return activity.getString(Res.string.nd_author_google_sign_in_failed);
            }
            case 12502: {
                return activity.getString(Res.string.nd_author_google_sign_in_currently_in_progress);
            }
            case 2: {
                return activity.getString(Res.string.nd_author_google_update_required);
            }
            default: {
                return activity.getString(Res.string.nd_error_google_author_failed);
            }
        }
    }

    /**
     * Codes 16 and 12501 count as cancellation, and every other code is handled as an error.
     */
    private boolean isCancelledStatus(int status) {
        if (16 == status)
            return true;

        if (12501 == status)
            return true;

        return false;
    }
}
