/*
 * Stand-in for the Facebook SDK (facebook-login / facebook-share): a plain replacement, not the
 * real SDK, that lets the project's code run. No network and no Facebook app: see FacebookStandIn.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Only the "me" request: answered on the main thread from the signed-in profile, for the token of
 * the current session.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * In this stub, executeAsync makes no network call and only posts execute to the main thread,
     * unlike the real SDK, which sends the request to the Graph API.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private void execute() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        Profile profile = Profile.getCurrentProfile();
        // The stub checks the token locally against the current session and profile, where the
        // real SDK leaves token validation to the server's answer.
        if (token == null || current == null || !token.getToken().equals(current.getToken())
                || profile == null || !profile.getId().equals(token.getUserId())) {
            callback.onCompleted(null, new GraphResponse(connection(400),
                    new FacebookRequestError("Invalid OAuth access token.")));
            return;
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            me.put("id", profile.getId());
            if (fields.contains("name")) {
                me.put("name", profile.getName());
            }
            if (fields.contains("picture")) {
                JSONObject data = new JSONObject().put("url", profile.getProfilePictureUri(200, 200).toString());
                me.put("picture", new JSONObject().put("data", data));
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        callback.onCompleted(me, new GraphResponse(connection(200), null));
    }

    /** A connection that was never opened, holding the status of the answer. */
    private static HttpURLConnection connection(final int status) {
        try {
            return new HttpURLConnection(new URL("https://graph.facebook.example/me")) {
                @Override
                public int getResponseCode() {
                    return status;
                }

                @Override
                public void disconnect() {
                }

                @Override
                public boolean usingProxy() {
                    return false;
                }

                @Override
                public void connect() throws IOException {
                }
            };
        } catch (IOException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}
