/*
 * Handles account login, command 65, with optional device ids for automatic or guest sign-in.
 * requestLogin records the credentials, decides the login mode and then sends. getParams builds
 * the map from those fields, and reply handling comes from UserInfoRequest.
 */
package com.nd.overseas.login.request;

import android.content.Context;

import com.nd.overseas.core.SdkManager;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.PrefsStore;
import com.nd.overseas.util.R2UuidManager;
import com.nd.overseas.util.UUIDManager;

import java.util.HashMap;

/**
 * 登录HttpRequest Command ID :65
 *
 */
public class LoginRequest extends UserInfoRequest<Void> {

    private String userName;
    private String password;
    private boolean autoLogin;
    private boolean guestLogin;
    private String uuid;
    private String r2uuid;

    public LoginRequest(Context context, NdCallbackListener<Void> listener) {
        super(context, listener);
    }

    public int requestLogin(String userName, String password, boolean autoLogin,boolean guest) {
        this.userName = userName;
        this.password = password;
        this.autoLogin = autoLogin;
        // The guest flag stored in PrefsStore can force guest mode even when the caller passes
        // false.
        this.guestLogin = guest|| PrefsStore.isGuest(context);
        if (this.autoLogin||guestLogin) { // 自动登录或者是游客登录。
            // The ids are fetched only in these two modes; otherwise uuid and r2uuid keep their
            // earlier values, which are null on a first call.
            uuid = UUIDManager.getUuid(context);
            r2uuid = R2UuidManager.getUuid(context);
        }
        return send();
    }

    @Override
    protected short getCommand() {
        return 65;
    }

    @Override
    protected int getRequestType() {
        return 2;
    }

    @Override
    protected HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("UserName", userName);
        params.put("Password", password);
        params.put("AutoLogin", autoLogin ? "1" : "0");
        params.put("IsDebug", SdkManager.getInstance().getAppInfo().isDebug() ? "1" : "0");
        params.put("VerifyCode", "");
        // Example: requestLogin("u", "p", false, false) on a device not marked as guest sends only
        // the five basic fields. The same call with the guest flag stored as true also sends UUID
        // and R2UUID.
        if (autoLogin||guestLogin) {	// 只有自动登录或游客登录才发这两个参数
            LogDebug.d("LoginAct", "guest autologin,uuid=" + uuid + ",r2uuid=" + r2uuid, context);
            params.put("UUID", uuid);
            params.put("R2UUID", r2uuid);
        }
        return params;
    }

}
