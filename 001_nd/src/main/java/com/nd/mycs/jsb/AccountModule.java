/*
 * Exposes account operations to the game's JavaScript under the module name account: login,
 * logout, role reporting, the overseas user center and the push token. Login is asynchronous:
 * login stores the JS callback in onLoginCallback, then either answers at once from the login
 * result cached in SdkModel or asks the state machine to start SDK login. onLogin later delivers
 * the result and clears the callback. The role methods copy the JS role map into the shared
 * SdkModel.roleInfo, which the tracking calls here and the pay module read.
 */
package com.nd.mycs.jsb;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.apkfuns.jsbridge.module.JBCallback;
import com.apkfuns.jsbridge.module.JBMap;
import com.apkfuns.jsbridge.module.JSBridgeMethod;
import com.apkfuns.jsbridge.module.JsModule;
import com.apkfuns.jsbridge.module.WritableJBMap;
import com.nd.common.CommonUtils;
import com.nd.mycs.SdkModel;
import com.nd.states.StateConst;
import com.nd.states.StateMachineMgr;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.orhanobut.logger.Logger;

// 账号相关的JsModule
public class AccountModule extends JsModule {

    @Override
    public String getModuleName() {
        return "account";
    }

    /**
     * Pending JS login callback. It is non-null only between a login call and the onLogin that
     * answers it, so each login request gets at most one reply.
     */
    private JBCallback onLoginCallback = null;

    @JSBridgeMethod
    public void login(JBCallback callback) {
        CommonUtils.LogTimeStamp("AccountModule.login");

        Logger.d("AccountModule.login");
        this.onLoginCallback = callback;
        // A non-empty cached account id means the SDK already reported a login before JS asked.
        // The cached code, message, id and token are then replayed through onLogin immediately.
        if (!SdkModel.loginAccountId.isEmpty()) {
            onLogin(SdkModel.loginCode, SdkModel.loginMsg, SdkModel.loginAccountId, SdkModel.loginToken);
        } else {
            // SDK login is requested only while the state machine is in STATE_SDK_LOGIN. In any
            // other state the callback just stays stored until onLogin is called.
            if (StateMachineMgr.getInstance().getCurrentState() == StateConst.STATE_SDK_LOGIN) {
                StateMachineMgr.getInstance().fireEvent(StateConst.EVENT_REQ_SDK_LOGIN);
            }
        }
    }

    /**
     * 登出游戏
     */
    @JSBridgeMethod
    public void logout(JBCallback callback) {
        Logger.d("NdlhAPI.Logout");

        // Clearing the cached login first makes a later login call go through the state machine
        // instead of replaying the old account.
        SdkModel.clearLoginRet();
        UnionGameSDK.logout(getContext());
        callback.apply();
    }

    @JSBridgeMethod
    public void share(String shareInfo, JBCallback callback) {
    }

    /**
     * 绑定手机号
     */
    @JSBridgeMethod
    public void bindMobile(String mobile, String captcha, JBCallback callback) {
    }

    /**
     * 发送验证码
     */
    @JSBridgeMethod
    public void sendCaptcha(String mobile, JBCallback callback) {
    }

    @JSBridgeMethod
    public void setGSLogined(String b) {
    }

    /**
     * Copies the JS role map into SdkModel.roleInfo field by field. roleVipLevel is parsed as an
     * integer: "12" gives 12, an empty string gives 0, and non-numeric text throws
     * NumberFormatException out of the calling bridge method.
     */
    private void SetSdkModel(JBMap role)
    {
        SdkModel.roleInfo.roleId = role.getString("roleId");
        SdkModel.roleInfo.roleName = role.getString("roleName");
        SdkModel.roleInfo.roleLevel = role.getString("roleLevel");
        SdkModel.roleInfo.serverId = role.getString("serverId");
        SdkModel.roleInfo.serverName = role.getString("serverName");
        SdkModel.roleInfo.zoneId = role.getString("zoneId");
        SdkModel.roleInfo.zoneName = role.getString("zoneName");
        String vipLevelStr = role.getString("roleVipLevel");
        if(!vipLevelStr.isEmpty())
            SdkModel.roleVipLevel = Integer.parseInt(vipLevelStr);
        else
            SdkModel.roleVipLevel = 0;
    }

    /**
     * 玩家创建角色
     */
    @JSBridgeMethod
    public void onCreateRole(JBMap role) {
        SetSdkModel(role);

        // Tracks create_role with the role just stored. onRoleLevelUp only updates the model and
        // tracks nothing, while setRoleInfo tracks enter_game.
        UnionGameSDK.trackEvent(getContext(),"create_role", SdkModel.roleInfoToBundle());
    }

    /**
     * 角色升级
     */
    @JSBridgeMethod
    public void onRoleLevelUp(JBMap role) {
        SetSdkModel(role);
    }

    /**
     * 设置角色信息
     */
    @JSBridgeMethod
    public void setRoleInfo(JBMap role) {
        SetSdkModel(role);
        UnionGameSDK.trackEvent(getContext(),"enter_game", SdkModel.roleInfoToBundle());
    }

    /**
     * 海外版打开用户中心
     */
    @JSBridgeMethod
    public void openUserCenterForOversea(final JBCallback callback) {
        // The user center is opened through the SDK's extraAction, using an intent whose action is
        // OPEN_USER_CENTER.
        Intent intent = new Intent();
        intent.setAction("OPEN_USER_CENTER");
        UnionCallback<String> cb = new UnionCallback<String>() {
            @Override
            public void callback(int status, String message) {
                // An empty or null message answers false whatever the status.
                if (!TextUtils.isEmpty(message)) {
                    // 状态2或3时返回true
                    if (status == 2 || status == 3) {
                        callback.apply(true);
                    } else {
                        callback.apply(false);
                    }
                } else {
                    callback.apply(false);
                }
            }
        };
        // Every branch of cb answers the JS callback with a single boolean.
        UnionGameSDK.extraAction(getContext(), intent, cb);
    }

    public void onLogin(int code, String msg, String accountId, String token) {
        // Results that arrive with no pending login request are dropped, and so is a second result
        // for an already answered request.
        if (onLoginCallback == null) {
            return;
        }

        CommonUtils.PrintLogTimeStamp();

        // The account id is stored even when code reports a failure.
        SdkModel.accountId = accountId;
        String loginSuccess;
        WritableJBMap loginJson = new WritableJBMap.Create();
        // Code 0 is success: af_login is tracked with the current role id. Any other code shows
        // msg in a long toast and reports error.
        if (code == 0) {
            trackLoginEvent();
            loginSuccess = "ok";

        } else {
            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            loginSuccess = "error";
        }
        loginJson.putString("loginRet", loginSuccess);
        loginJson.putString("account", accountId);
        loginJson.putString("session", token);
        // uin repeats the account id.
        loginJson.putString("uin", accountId);
        loginJson.putString("sdkAppId", UnionGameSDK.getAppId());

        Logger.d(String.format("==login param: %s", loginJson.toString()));
        onLoginCallback.apply(loginJson);
        // Clearing the callback makes the reply one-shot, so a later login call must store a new
        // one.
        onLoginCallback = null;
    }

    private void trackLoginEvent() {
        Bundle values = new Bundle();
        values.putString("uid", SdkModel.roleInfo.roleId);
        UnionGameSDK.trackEvent(getContext(), "af_login", values);
    }

    /**
     * 请求Fcm token
     */
    @JSBridgeMethod
    public void getFcmToken(JBCallback callback) {
        // Asks the SDK for the push token through sendMessage with no payload. The JS callback
        // then receives two arguments: a fixed app id string and the token the SDK returned.
        String action = "getFcmToken";
        UnionCallback<String> unionCallback = new UnionCallback<String>() {
            @Override
            public void callback(int status, String refreshedToken) {
                Logger.d("getFcmToken appId:%s, refreshedToken:%s", "APP_ID_PLACEHOLDER", refreshedToken);
                callback.apply("APP_ID_PLACEHOLDER", refreshedToken);
            }
        };
        UnionGameSDK.sendMessage(getContext(), action, null, unionCallback);
    }
}
