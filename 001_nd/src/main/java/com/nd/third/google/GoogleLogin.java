/*
 * Passes every IThirdLogin call unchanged to a single GoogleSignInImpl, so the client, callback
 * and activity it keeps carry over from init through login, activity results and logout.
 */
package com.nd.third.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nd.overseas.third.login.IThirdLogin;
import com.nd.overseas.third.login.ThirdLoginCallback;
import com.nd.third.google.impl.GoogleSignInImpl;

/**
 * google PLus接入类
 * 这个类用结理代理真正的实现类
 */

public class GoogleLogin implements IThirdLogin {

    /**
     * Created along with this object and never replaced, so its Google client and stored state
     * last as long as this instance.
     */
    private GoogleSignInImpl mInternalLogin = new GoogleSignInImpl();

    @Override
    public void init(Context context) {
        mInternalLogin.init(context);
    }

    @Override
    public void login(Activity act, ThirdLoginCallback loginCallback) {
        mInternalLogin.login(act, loginCallback);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mInternalLogin.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void logout() {
        mInternalLogin.logout();
    }

    @Override
    public void onStart(Activity act) {
        // Lifecycle calls are forwarded too, though the impl's lifecycle hooks do nothing.
        mInternalLogin.onStart(act);
    }

    @Override
    public void onResume(Activity act) {
        mInternalLogin.onResume(act);
    }

    @Override
    public void onPause(Activity act) {
        mInternalLogin.onPause(act);
    }

    @Override
    public void onStop(Activity act) {
        mInternalLogin.onStop(act);
    }
}
