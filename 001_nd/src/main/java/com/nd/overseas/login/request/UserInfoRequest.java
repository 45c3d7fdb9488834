/*
 * Shared parsing for requests whose reply logs a user in. The reply fills the NdUserInfo held by
 * SdkManager, the user name, auto-login sign and guest flag are persisted, and the login is
 * recorded as an Account. parseResponse is final, so subclasses supply only the command, request
 * type and parameters. requiresLogin is true, so send first runs an app init whenever no session
 * id exists.
 */
package com.nd.overseas.login.request;

import android.content.Context;
import android.text.TextUtils;

import com.nd.overseas.account.Account;
import com.nd.overseas.account.AccountManager;
import com.nd.overseas.api.protocol.ApiResponse;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.util.PrefsStore;

/**
 * 涉及<sessionId, uin, userName, nickName, email, isGuest, pwd> <br/>
 * 及<b>autoLoginSign</b>且执行了登入成功后的操作（入库）的请求
 */
public abstract  class UserInfoRequest<T> extends BaseApiRequest<T> {
    private int loginType;

    UserInfoRequest(Context context, NdCallbackListener<T> listener) {
        super(context, listener);
    }
    
    @Override
    protected final boolean parseResponse(ApiResponse response) {
        // The existing user object is cleared and reused rather than replaced, so code that holds
        // a reference to it sees the new values.
        NdUserInfo user = SdkManager.getInstance().getUserInfo();
        if (user == null) {
            user = new NdUserInfo();
            SdkManager.getInstance().setUserInfo(user);
        } else {
            user.clear();
        }
        user.setSessionId(response.getString("SessionId"));
        user.setUin(response.getString("Uin"));
        user.setNickName(response.getString("NickName"));
        user.setUserName(response.getString("UserName"));
        user.setEmail(response.getString("Email"));
        user.setGuest(response.getInt("IsGuest", 0) == 1);
        user.setPwd(response.getString("Pwd"));

        user.setThirdPlatformType(response.getInt("ThirdPlatformType", -1));
        user.setThirdPlatformOpenId(response.getString("ThirdPlatformOpenId"));

        user.setPasspodStatus(response.getString("PasspodStatus"));
        user.setPayUserName(response.getString("PayUserName"));

        user.setIsNewUser(response.getInt("IsNewUser", 0));
        user.setUserSource(response.getInt("UserSource", 0));
        user.setUserCode(response.getString("UserCode"));

        // These preferences are written before the reply is checked, so they change even when the
        // login is then rejected.
        PrefsStore.saveUserName(context, user.getUserName());
        String autoLoginSign = response.getString("AutoLoginSign");
        PrefsStore.saveAutoToken(context, autoLoginSign);
        PrefsStore.saveGuestFlag(context, user.isGuest());

        // A reply without Uin or SessionId reports -1, which also resets the saved guest flag
        // through the deliverResult override below.
        if (TextUtils.isEmpty(user.getUin()) || TextUtils.isEmpty(user.getSessionId())) {
            deliverResult(response, -1, null);
        } else {
            // Guest status takes priority over platform: a guest reply with ThirdPlatformType 5
            // still gets type 0, and a non-guest reply with -1 gets type 1.
            if (user.isGuest()) {
                loginType = 0;
            } else if (user.getThirdPlatformType() != -1) {
                loginType = 2;
            } else {
                loginType = 1;
            }
            Account account = buildAccount(user, autoLoginSign, loginType);
            if (account != null) AccountManager.addAccount(context, account);
            deliverResult(response, response.getCode(), null);
        }
        // Cleared after every parsed reply, valid or not.
        PrefsStore.saveFirstLoginFlag(context, false);
        return true;
    }
    
    private Account buildAccount(NdUserInfo user, String autoLoginSign, int accountType) {
        Account account = null;
        // A platform login removes every stored account for that platform and starts a fresh one.
        // Other types reuse the stored account with the same user name and only renew its sign.
        if (accountType == 2) {
            AccountManager.removeAccountsByPlatform(context, user.getThirdPlatformType());
            account = new Account(user.getUserName(), autoLoginSign);
        } else {
            account = AccountManager.getAccount(context, user.getUserName());
            if (account == null) {
                account = new Account(user.getUserName(), autoLoginSign);
            } else {
                account.setSign(autoLoginSign);
            }
        }
        
        account.setId(user.getUin());
        account.setPlatform(user.getThirdPlatformType());
        account.setTimestamp(System.currentTimeMillis());
        // The login count grows by one on every successful login.
        account.setCount(account.getCount() + 1);
        account.setNick(user.getNickName());
        account.setAccountType(accountType);
        return account;
    }
    
    @Override
    void deliverResult(ApiResponse response, int code, T newValue) {
        super.deliverResult(response, code, newValue);
        // 当上面请求出错时需要将此标志改为false
        if (code != 0) {
            PrefsStore.saveGuestFlag(context, false);
        }
    }
    
    @Override
    protected boolean requiresLogin() {
        return true;
    }
}
