/*
 * Keeps the flow, view, caller listener and login info for one third-party login. When
 * authorization delivers the platform type and OAuth data, it schedules a ThirdLoginRetryTask to
 * send the server login.
 */
package com.nd.overseas.login;

import android.os.Handler;

import com.nd.overseas.mvp.view.contract.BaseView;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

class ThirdLoginRetryListener implements LoginBase.RetryCallback {
    final GuestThirdLoginFlow flow;
    final BaseView view;
    final NdCallbackListener<NdUserInfo> listener;
    final ThirdLoginInfo info;

    ThirdLoginRetryListener(GuestThirdLoginFlow flow, BaseView view, NdCallbackListener<NdUserInfo> listener, ThirdLoginInfo info) {
        this.flow = flow;
        this.view = view;
        this.listener = listener;
        this.info = info;
    }

    @Override
    public void onResult(int platformType, String oAuthParams) {
        // The Handler binds to the calling thread's Looper, so the task runs on that thread 500 ms
        // later.
        new Handler().postDelayed(new ThirdLoginRetryTask(this, platformType, oAuthParams), 500);
    }
}
