package com.nd.mycs.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nd.common.config.AppSettings;
import com.nd.mycs.MainActivity;
import com.nd.mycs.SdkModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens the customer-service page (address from the app's settings) with the account and role it
 * is about, in the game's web view, or in the browser when there is no game screen.
 */
public class CustomServiceHelper {
    private static final CustomServiceHelper instance = new CustomServiceHelper();

    public static CustomServiceHelper getInstance() {
        return instance;
    }

    /** accountSystem: the page is opened for account matters rather than in-game ones. */
    public void openCustomServicePage(Context context, Boolean accountSystem) {
        // Null account and role values are sent as empty parameters. A null accountSystem counts
        // as false and is sent as "0".
        String url = Uri.parse(AppSettings.get("custom.service.url")).buildUpon()
                .appendQueryParameter("accountSystem", Boolean.TRUE.equals(accountSystem) ? "1" : "0")
                .appendQueryParameter("accountId", text(SdkModel.loginAccountId))
                .appendQueryParameter("roleId", text(SdkModel.roleInfo.roleId))
                .appendQueryParameter("serverId", text(SdkModel.roleInfo.serverId))
                .build().toString();
        // Only the game activity has openWebView. Any other context, or a JSONException while
        // building the parameters, opens the browser instead.
        if (context instanceof MainActivity) {
            try {
                JSONObject params = new JSONObject();
                params.put("x", 0).put("y", 0).put("width", 0).put("height", 0)
                        .put("stageWidth", 0).put("stageHeight", 0).put("url", url);
                ((MainActivity) context).openWebView(params.toString());
                return;
            } catch (JSONException ignored) {
                // falls back to the browser
            }
        }
        // NEW_TASK lets a context that is not an activity start the browser.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
