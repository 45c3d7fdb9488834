/*
 * Keeps the push token, app settings and player settings, and posts them with device identifiers
 * to a backend push endpoint. Each command that changes state calls sendTokenToServer, which does
 * nothing until the token, appId and a nonzero platformId are all set, so the commands may arrive
 * in any order and the first complete set triggers an upload. The upload first fetches the OAID
 * asynchronously, then encrypts a JSON map with RSAHelper and hands it to UnionGameSDK as a
 * "post_async" request.
 */
package com.nd.union.component.fcm;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.component.IComponent;
import com.nd.union.util.DeviceUtils;
import com.nd.union.util.OAIDProxyInvoke;
import com.nd.union.util.RSAHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FcmComponent implements IComponent {

    /**
     * Sent as the request "path", with "isNewApi" set to true.
     */
    private static final String PUSH_NOTIFY_TOKEN = "/jsdk/notifypush/pushNotifyToken";

    private int platformId;

    private String appId;

    private String refreshedToken;

    /**
     * serverId, language and extInfo keep these defaults until "uploadFcmParam" overrides them.
     */
    private String serverId = "0";

    private String language = "0";

    private String extInfo = "";


    @Override
    public <T> boolean sendMessage(Context context, String command, Bundle bundle, UnionCallback<T> callback) {
        if (TextUtils.isEmpty(command)) {
            return false;
        }

        switch (command) {
            case "init": {
                init(context, bundle);
                break;
            }
            case "setFcmParam": {
                setFcmParam(context, bundle);
                break;
            }
            case "setFcmToken": {
                setFcmToken(context, bundle);
                break;
            }
            case "getFcmToken": {
                getFcmToken(context, bundle, callback);
                break;
            }
            case "uploadFcmParam": {
                uploadFcmParam(context, bundle);
                break;
            }
            case "updateFcmTokenAgain": {
                // Reads the token again from FirebaseInstanceId, replacing any value pushed by
                // "setFcmToken", then retries the upload.
                refreshedToken = FirebaseInstanceId.getInstance().getToken();
                sendTokenToServer(context);
                break;
            }
        }
        // Always false, whatever the command.
        return false;
    }

    private void setFcmToken(Context context, Bundle bundle) {
        if (bundle != null) {
            refreshedToken = bundle.getString("token");
            sendTokenToServer(context);
        }
    }

    private void setFcmParam(Context context, Bundle bundle) {
        if (bundle != null) {
            appId = bundle.getString("appId");
            // getInt returns 0 when the key is missing, which keeps sendTokenToServer from
            // uploading.
            platformId = bundle.getInt("platformId");
            sendTokenToServer(context);
        }
    }

    private void uploadFcmParam(Context context, Bundle bundle) {
        if (bundle != null) {
            // Missing keys set these fields to null, replacing the defaults.
            serverId = bundle.getString("serverId");
            language = bundle.getString("language");
            extInfo = bundle.getString("extInfo");
            sendTokenToServer(context);
        }
    }

    private void init(final Context context, Bundle bundle) {
        // Get updated InstanceID token.
        refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("FcmComponent", "refreshedToken=" + refreshedToken);
        sendTokenToServer(context);
    }

    private <T> void getFcmToken(Context context, Bundle bundle, UnionCallback<T> callback) {
        if (callback != null) {
            // Returns the cached token through an unchecked cast to T, or null if none is known
            // yet; no token fetch happens here.
            callback.callback(0, (T) refreshedToken);
        }
    }

    /**
     * The lock covers only the guard and the OAID request; doSendTokenToServer runs in the
     * callback and reads the fields as they are then.
     */
    private synchronized void sendTokenToServer(final Context context) {
        if (TextUtils.isEmpty(refreshedToken) || TextUtils.isEmpty(appId) || platformId == 0) {
            return;
        }
        DeviceUtils.getDeviceOAID(context, new OAIDProxyInvoke.InvokeCallback() {
            @Override
            public void onSuccess(String oaid) {
                doSendTokenToServer(context, oaid);
            }
            @Override
            public void onFailed(String msg) {
                // An OAID failure still uploads, with an empty oaid.
                doSendTokenToServer(context, "");
            }
        });
    }

    private  void doSendTokenToServer(Context context,String oaid){
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("deviceToken", refreshedToken);
        paramMap.put("imei", DeviceUtils.getImei(context));
        paramMap.put("imsi", DeviceUtils.getImsi());
        paramMap.put("platformId", String.valueOf(platformId));
        paramMap.put("appId", appId);
        paramMap.put("packageName", DeviceUtils.getPackageName(context));
        paramMap.put("androidid", DeviceUtils.getAndroidId(context));
        paramMap.put("idfa", DeviceUtils.getIdfa());
        paramMap.put("oaid", oaid);
        paramMap.put("serail", DeviceUtils.getSerail(context));
        paramMap.put("mac", DeviceUtils.getMac(context));
        paramMap.put("idfv", "");
        paramMap.put("uin", "");
        paramMap.put("osType", "android");
        paramMap.put("serverId", serverId);
        paramMap.put("language", language);
        paramMap.put("extInfo", extInfo);

        Bundle bundle = new Bundle();
        try {
            // If encryption throws, "Info" is left out but the request is still posted.
            bundle.putString("Info", RSAHelper.encipher(new JSONObject(paramMap).toString()));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        Bundle requestBundle = new Bundle();
        requestBundle.putString("path", PUSH_NOTIFY_TOKEN);
        requestBundle.putBoolean("isNewApi", true);
        requestBundle.putBundle("param", bundle);
        // The call is fire-and-forget: no result or failure comes back to this component.
        UnionGameSDK.sendMessage(context, "post_async", requestBundle);
    }
}
