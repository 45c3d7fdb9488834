package com.nd.union.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.nd.device.Md5Utils;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.union.UnionCallback;
import com.nd.union.component.ComponentManager;
import com.nd.union.component.R;
import com.nd.union.model.UnionOrderInfo;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionRoleInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.request.UnionRequest;
import com.nd.union.util.DeviceUtils;
import com.nd.union.util.RSAHelper;
import com.nd.union.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The union layer over the overseas account SDK (NdOverseasSdk). A platform implementation
 * supplies the platform steps; this class holds the config, the logged-in user and the role, turns
 * the SDK's results into union codes, and creates the union order before a platform pay.
 */
public abstract class BaseOverseasSDKImpl {

    private static final String TAG = "ND_BaseOverseasSDKImpl";
    /** Path of the union order that a charge needs before the platform pay. */
    private static final String UNION_CREATE_ORDER = "/jsdk/order/create";

    /** The overseas SDK app id, taken from the config's "ndAppId" by initPlatformSdk. */
    protected String channelAppId;
    protected UnionUserInfo userInfo;
    /**
     * Final and never replaced. A role filled in through getRoleInfo is what charge reads.
     */
    private final UnionRoleInfo roleInfo = new UnionRoleInfo();
    /** The union config (ndAppId, ndAppKey, appId, platformId, newApiHost); set by GameSDKImpl. */
    JSONObject config = new JSONObject();
    /**
     * Read only when init builds the app info, so set it before init.
     */
    boolean debug;

    protected abstract void initPlatformSdk(Context context, JSONObject config,
                                            UnionCallback<String> initListener);

    public abstract void platformLogin(Context context, UnionCallback<UnionUserInfo> loginListener);

    public abstract void platformPay(Context context, UnionPayInfo payInfo, UnionOrderInfo orderInfo,
                                     UnionCallback<String> payListener);

    public abstract void logout(Context context);

    public abstract void switchAccount(Context context, UnionCallback<UnionUserInfo> switchAccountListener);

    protected abstract boolean checkPayInfo(UnionPayInfo payInfo);

    public abstract void onCreate(Activity activity, Bundle bundle);

    /**
     * Runs the platform init with the config, then NdOverseasSdk.init with the NdAppInfo that the
     * config gives (ndAppId, ndAppKey). The listener gets the platform's failure code, -3 when the
     * config gives no valid app info, else the SDK's init code (on the main thread).
     */
    void init(final Activity activity, final UnionCallback<Void> initListener) {
        initPlatformSdk(activity, config, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                if (code != 0) {
                    // The platform's own message wins; the fallback text is used only when the
                    // platform gave none.
                    initListener.setMessage(TextUtils.isEmpty(getMessage()) ? "config without ndAppId" : getMessage());
                    initListener.callback(code, null);
                    return;
                }
                NdAppInfo appInfo = new NdAppInfo();
                try {
                    // A non-numeric id such as "12a" is set as 0, and invalid() is left to judge
                    // it.
                    appInfo.setAppId(Integer.parseInt(channelAppId.trim()));
                } catch (NumberFormatException e) {
                    appInfo.setAppId(0);
                }
                appInfo.setAppKey(config.optString("ndAppKey"));
                appInfo.setDebug(debug);
                if (appInfo.invalid()) {
                    initListener.setMessage("invalid ndAppId or ndAppKey");
                    initListener.callback(-3, null);
                    return;
                }
                // Built before the SDK call, so the result can be posted to the main thread from
                // whatever thread the SDK answers on.
                final Handler main = new Handler(Looper.getMainLooper());
                NdOverseasSdk.init(activity.getApplicationContext(), appInfo, new NdCallbackListener<Void>() {
                    @Override
                    public void callback(final int code, Void result) {
                        // Taken before the post, so the Runnable carries the message of this call.
                        final String message = getResult();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                initListener.setMessage(message);
                                initListener.callback(code, null);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Checks the pay info (-3 when it fails), creates the union order on the union API (-2 with
     * the create-order message when that fails), then runs the platform pay with it. The role's
     * server and role id go with the order.
     */
    void charge(final Context context, final UnionPayInfo payInfo, final UnionCallback<String> payListener) {
        if (!checkPayInfo(payInfo)) {
            payListener.setMessage("invalid pay info");
            payListener.callback(-3, null);
            return;
        }
        // The role's ids override the ones the game put in payInfo. A null role id leaves the
        // game's value.
        if (roleInfo.serverId != null) {
            payInfo.serverId = roleInfo.serverId;
        }
        if (roleInfo.roleId != null) {
            payInfo.roleId = roleInfo.roleId;
        }
        Map<String, String> param = new HashMap<>();
        param.put("appId", getAppId());
        param.put("platformId", String.valueOf(getChargePlatform()));
        // Without a logged-in user an empty account id is sent. A null would have been left out of
        // the form.
        param.put("accountId", userInfo != null ? userInfo.accountId : "");
        // Null values here are dropped from the form body by UnionRequest.
        param.put("serverId", payInfo.serverId);
        param.put("roleId", payInfo.roleId);
        param.put("cpOrderId", payInfo.orderId);
        param.put("productId", payInfo.productId);
        param.put("productName", payInfo.productName);
        // Whole hundredths, e.g. 4.99 is sent as "499".
        param.put("price", String.valueOf(payInfo.price));
        param.put("count", String.valueOf(payInfo.count));
        param.put("amount", String.valueOf(payInfo.amount));
        param.put("currency", payInfo.currency);
        param.put("extra", payInfo.extra);
        param.put("packageName", DeviceUtils.getPackageName(context));
        // Seconds, not milliseconds.
        param.put("timeSpan", String.valueOf(System.currentTimeMillis() / 1000));
        // Random per request, so two otherwise equal orders carry different signs.
        param.put("nonce", UUID.randomUUID().toString());
        // The sign is computed from the map as it stands here, so any parameter put after this
        // line is not covered by it.
        param.put("sign", RSAHelper.encipher(Md5Utils.getMD5(StringUtils.getSignParam(param, true))));
        UnionRequest.postAsync(getNewApiHost() + UNION_CREATE_ORDER, param, new UnionCallback<String>() {
            @Override
            public void callback(int code, String data) {
                // Starts as UnionRequest's message (HTTP status or error text) for the case where
                // the reply is not JSON.
                String msg = getMessage();
                if (code == 0) {
                    try {
                        JSONObject object = new JSONObject(data);
                        msg = object.optString("msg", "");
                        JSONObject order = object.optJSONObject("data");
                        // The union API signals success with code 1 (not 0) and a data object. A
                        // missing code reads as 0 and counts as failure.
                        if (object.optInt("code", 0) == 1 && order != null) {
                            UnionOrderInfo orderInfo = new UnionOrderInfo();
                            orderInfo.orderId = order.optString("orderId");
                            orderInfo.payNotifyUrl = order.optString("payNotifyUrl");
                            // platformPay answers payListener itself. The return keeps -2 from
                            // being sent as well.
                            platformPay(context, payInfo, orderInfo, payListener);
                            return;
                        }
                    } catch (Exception e) {
                        // A reply that is not valid JSON falls through to the -2 answer below.
                        e.printStackTrace();
                    }
                }
                payListener.setMessage(context.getString(R.string.nd_union_error_create_order) + " " + msg);
                // This -2 is a failed order create, not GameSDKImpl's not-initialised -2; only the
                // message tells the two apart.
                payListener.callback(-2, msg);
            }
        });
    }

    /**
     * The base intercepts an Intent without an action (answered with -2); everything else is left
     * to the platform.
     */
    public boolean extraAction(Context context, Intent intent, UnionCallback<String> actionListener) {
        // A null Intent is answered too, and true tells the caller the Intent was handled.
        if (intent == null || intent.getAction() == null) {
            actionListener.callback(-2, "no action");
            return true;
        }
        return false;
    }

    /**
     * NdOverseasSdk.login: a login (the SDK's 0 or 101) or the user center of a logged-in user
     * (100, 102) answers 0 with the user; any other code is passed on with the SDK's message.
     */
    protected void ndLogin(final Context context, final UnionCallback<UnionUserInfo> loginListener) {
        // The context must be an Activity, or the cast throws.
        NdOverseasSdk.login((Activity) context, new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int code, NdUserInfo result) {
                // Set first, so the SDK's message holds for success and failure alike.
                loginListener.setMessage(getResult());
                // A null user counts as failure even with code 0.
                if (result != null && (code == 0 || code == NdErrorCode.ND_COM_BIND_PLATFORM_SUCCESS
                        || code == NdErrorCode.ND_COM_PLATFORM_SWITCH_ACCOUNT
                        || code == NdErrorCode.ND_COM_PLATFORM_INFO_CHANGED)) {
                    parseUserInfo(context, result);
                    loginListener.callback(0, userInfo);
                } else {
                    // 0 without a user becomes -1, so the game never sees success with null data.
                    loginListener.callback(code == 0 ? -1 : code, null);
                }
            }
        });
    }

    protected void ndLogout(Context context) {
        NdOverseasSdk.logout((Activity) context);
        // Cleared, so a later charge sends an empty account id.
        userInfo = null;
    }

    /**
     * NdOverseasSdk.switchAccount: a new account answers 2 (switched) with the user; any other
     * code is passed on with the SDK's message.
     */
    protected void ndSwitchAccount(final Context context, final UnionCallback<UnionUserInfo> switchListener) {
        NdOverseasSdk.switchAccount((Activity) context, new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int code, NdUserInfo result) {
                switchListener.setMessage(getResult());
                if (result != null && (code == 0 || code == NdErrorCode.ND_COM_PLATFORM_SWITCH_ACCOUNT)) {
                    parseUserInfo(context, result);
                    // 2 rather than 0, so the game can tell a switch from a login.
                    switchListener.callback(2, userInfo);
                } else {
                    switchListener.callback(code == 0 ? -1 : code, null);
                }
            }
        });
    }

    protected void parseUserInfo(Context context, NdUserInfo ndUserInfo) {
        UnionUserInfo info = new UnionUserInfo();
        info.accountId = ndUserInfo.getUin();
        info.token = ndUserInfo.getSessionId();
        // A new object each time, so a UnionUserInfo handed out earlier keeps the old account.
        userInfo = info;
    }

    /**
     * The user as JSON text for the game (no password).
     */
    protected String userToGson(NdUserInfo ndUserInfo) {
        // Any failure gives an empty string, never null.
        try {
            JSONObject object = new JSONObject();
            object.put("accountId", ndUserInfo.getUin());
            object.put("token", ndUserInfo.getSessionId());
            object.put("userName", ndUserInfo.getUserName());
            object.put("nickName", ndUserInfo.getNickName());
            object.put("email", ndUserInfo.getEmail());
            object.put("isGuest", ndUserInfo.isGuest());
            object.put("thirdPlatformType", ndUserInfo.getThirdPlatformType());
            object.put("thirdPlatformOpenId", ndUserInfo.getThirdPlatformOpenId());
            return object.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public UnionUserInfo getUserInfo() {
        return userInfo;
    }

    public UnionRoleInfo getRoleInfo() {
        return roleInfo;
    }

    /** The union API base URL (settings "union.apiHost"), without a closing slash. */
    public String getNewApiHost() {
        // Paths are appended as they are, so they start with a slash, e.g. "/jsdk/order/create".
        return config.optString("newApiHost");
    }

    /** The union app id (settings "union.appId"). */
    public String getAppId() {
        return config.optString("appId");
    }

    /** The union platform id (settings "union.platformId"). */
    public int getChargePlatform() {
        // 0 when the key is missing or not a number.
        return config.optInt("platformId");
    }

    public String getPlatformSdkVersion(Context context) {
        return NdOverseasSdk.getSdkVersion();
    }

    /**
     * "post_async" {path, isNewApi, param: Bundle} posts the param to the union API; every other
     * action goes to the components with the callback.
     */
    public <T> void sendMessage(Context context, String action, Bundle bundle, UnionCallback<T> callback) {
        if ("post_async".equals(action)) {
            // Without a bundle the call is dropped, and the callback never fires.
            if (bundle != null) {
                postAsync(bundle.getString("path"), bundle.getBundle("param"), callback);
            }
            return;
        }
        // The handled flag from the components is not passed back.
        ComponentManager.getInstance().sendComponentMessage(context, action, bundle, callback);
    }

    private <T> void postAsync(final String path, Bundle param, final UnionCallback<T> callback) {
        Map<String, String> map = new HashMap<>();
        if (param != null) {
            for (String key : param.keySet()) {
                Object value = param.get(key);
                // Each Bundle value is sent as its String form, e.g. int 3 as "3". A null value is
                // later left out of the form.
                map.put(key, value != null ? String.valueOf(value) : null);
            }
        }
        UnionRequest.postAsync(getNewApiHost() + path, map, new UnionCallback<String>() {
            @Override
            @SuppressWarnings("unchecked")
            public void callback(int code, String data) {
                Log.d(TAG, path + " code=" + code + ";data=" + data);
                if (callback != null) {
                    callback.setMessage(getMessage());
                    // data is always the response String, so T must be String or a supertype, or
                    // the caller's cast fails.
                    callback.callback(code, (T) data);
                }
            }
        });
    }

    public void onResume(Activity activity) {
        NdOverseasSdk.onResume(activity);
    }

    public void onStart(Activity activity) {
        NdOverseasSdk.onStart(activity);
    }

    public void onStop(Activity activity) {
        NdOverseasSdk.onStop(activity);
    }

    public void onPause(Activity activity) {
        NdOverseasSdk.onPause(activity);
    }

    public void onDestroy(Activity activity) {
        NdOverseasSdk.onDestroy(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        NdOverseasSdk.onActivityResult(activity, requestCode, resultCode, data);
    }
}
