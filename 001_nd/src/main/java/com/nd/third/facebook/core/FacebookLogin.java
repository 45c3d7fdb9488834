/*
 * Signs a user in through the Facebook SDK and hands a JSON string to a ThirdLoginCallback. init
 * reads the app id from manifest meta-data and must run before login, because that id goes into
 * the success payload. login builds a fresh CallbackManager, registers the outcome handlers,
 * clears any old session and starts the permission request. The host activity must pass its
 * results to onActivityResult so the SDK can deliver the outcome. On success a Graph "me" request
 * fetches the name and picture, and the assembled JSON goes to onSuccess; failures go to onError
 * with code -10006.
 */
package com.nd.third.facebook.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.nd.overseas.third.login.IThirdLogin;
import com.nd.overseas.third.login.ThirdLoginCallback;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.SdkUtil;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookLogin implements IThirdLogin {

    /**
     * Replaced on each login and null before the first, which is why onActivityResult checks it
     * before forwarding.
     */
    CallbackManager callbackManager;

    /**
     * Set by init and copied into every success payload built in requestUserProfile.
     */
    private String appId;

    @Override
    public void init(Context context) {
        appId = SdkUtil.getMetaDataFromApp(context, "com.facebook.sdk.ApplicationId");

        // Missing or empty meta-data fails at init with a RuntimeException, not later during a
        // login.
        if (TextUtils.isEmpty(appId)) {
            throw new RuntimeException("Facebook appId is not configured in the AndroidManifest.xml file");
        }
    }

    @Override
    public void login(final Activity activity, final ThirdLoginCallback loginCallback) {
        // onActivityResult forwards only to this latest manager, so results meant for an earlier
        // attempt's manager are no longer delivered.
        callbackManager = CallbackManager.Factory.create();

        // The handlers capture this call's activity and loginCallback, and the outcome comes back
        // only after the activity result is forwarded.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        handleLoginResult(loginResult);
                    }

                    /**
                     * Dispose of the login result
                     * */
                    private void handleLoginResult(LoginResult result) {
                        LogDebug.d("FacebookLogin", "login onSuccess", activity);

                        // Without a token the profile request cannot be built, so a missing result
                        // or token is reported as an error instead.
                        if (result != null && result.getAccessToken() != null) {

                            requestUserProfile(activity, result.getAccessToken(), loginCallback);

                        } else {

                            if (loginCallback != null) {
                                loginCallback.onError(-10006, null, "loginResult is null or loginResult.getAccessToken() is null");
                            }
                        }
                    }

                    @Override
                    public void onCancel() {
                        LogDebug.e("FacebookLogin", "login onCancel", activity);

                        if (loginCallback != null) {
                            loginCallback.onCancel();
                        }
                    }

                    @Override
                    public void onError(FacebookException e) {
                        // A null exception is tolerated: the message falls back to an empty string
                        // in the callback and the log.
                        if (e != null)
                            e.printStackTrace();

                        if (loginCallback != null) {
                            loginCallback.onError(-10006, null, e != null ? e.getMessage() : "");
                        }
                        LogDebug.e("FacebookLogin", "onError e" + (e != null ? e.getMessage() : ""), activity);

                        // Logging out after a failure leaves no partial session behind for the
                        // next attempt.
                        LoginManager.getInstance().logOut();
                    }
                });

        // Clear any previous session before authorizing again
        LoginManager.getInstance().logOut();

        LogDebug.d("FacebookLogin", "facebook login authorization", activity);
        // The requested read permissions are public_profile and email, and the outcome returns
        // through onActivityResult to the handlers registered above.
        LoginManager.getInstance().logInWithReadPermissions(activity,
                Arrays.asList("public_profile", "email"));
    }

    @Override
    public void onActivityResult(Activity act, int requestCode, int resultCode, Intent data) {
        // Before the first login there is no manager, so any activity result is ignored.
        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Fetch user information
     */
    private void requestUserProfile(final Activity activity, final AccessToken token, final ThirdLoginCallback callback) {

        // onCompleted runs once the request finishes, and its outer try turns any unexpected
        // exception into onError with "unknown error".
        final GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                try {
                    if (null == response.getError()) {
                        // The payload is built only when there is no Graph error and the
                        // connection reports status 200.
                        if (response.getConnection().getResponseCode() == 200) {
                            String name = "";
                            if (object.has("name")) {
                                name = object.getString("name");
                            }

                            String userPic = "";
                            try {
                                if (object.has("picture")) {
                                    // The picture arrives nested as picture.data.url, and each
                                    // level is parsed again from its string form; a missing level
                                    // leaves userPic empty.
                                    final JSONObject data = new JSONObject(object.getString("picture"));
                                    if (data.has("data")) {
                                        final JSONObject url = new JSONObject(data.getString("data"));

                                        if (url.has("url")) {
                                            userPic = url.getString("url");
                                        }
                                    }
                                }

                            } catch (Exception e) {
                                // A parse failure here reports an error and ends the method.
                                if (null != callback) {
                                    // A malformed picture block ends the request with an error,
                                    // even though the name was read.
                                    callback.onError(-10006, null, "JSON parse error");
                                }
                                return;
                            }

                            // If Graph gave no picture URL, the SDK's current profile supplies a
                            // 100 by 100 picture URI when one is cached.
                            if (TextUtils.isEmpty(userPic)) {
                                Profile profile = Profile.getCurrentProfile();
                                if (profile != null) {
                                    Uri profileUri = profile.getProfilePictureUri(100, 100);
                                    if (profileUri != null)
                                        userPic = profileUri.toString();
                                }
                            }
                            // The name is quoted as a JSON string, so a quote or backslash in it
                            // keeps the JSON valid.
                            String pattern = "{\"appId\":\"%1$s\",\"accessToken\":\"%2$s\",\"openId\":\"%3$s\",\"name\":%4$s, \"userPic\":\"%5$s\"}";
                            // With appId "1", token "t", user id "9" and name Ann, the result is
                            // {"appId":"1","accessToken":"t","openId":"9","name":"Ann",
                            // "userPic":"..."}.
                            String ret = String.format(pattern, appId, token.getToken(), token.getUserId(), JSONObject.quote(name), userPic);

                            if (null != callback) {
                                callback.onSuccess(ret);
                            }
                        }
                    } else {
                        if (null != callback) {
                            callback.onError(-10006, null, response.getError().getErrorMessage());
                        }
                    }
                } catch (Exception e) {
                    if (null != callback) {
                        callback.onError(-10006, null, "unknown error");
                    }
                }
            }
        });

        Bundle parameters = new Bundle();
        // The fields parameter selects which profile fields the "me" request returns, with
        // picture.type(large) asking for the large picture.
        parameters.putString("fields", "id,email,name,picture.type(large),gender, birthday");
        request.setParameters(parameters);
        // The call does not block, and the callback above receives the response later.
        request.executeAsync();
    }

    @Override
    public void logout() {
        // Only the Facebook session is cleared; the callback manager and stored app id stay as
        // they were.
        LoginManager.getInstance().logOut();
    }

    /**
     * This login flow does not use the lifecycle hooks, so they do no work.
     */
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
}
