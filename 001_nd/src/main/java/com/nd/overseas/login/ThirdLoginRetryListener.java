package com.nd.overseas.login;

import android.os.Handler;

import com.nd.overseas.mvp.view.contract.BaseView;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

class ThirdLoginRetryListener implements LoginBase.RetryCallback {
    final LoginFlow2 flow;
    final BaseView view;
    final NdCallbackListener listener;
    final ThirdLoginInfo info;

    ThirdLoginRetryListener(LoginFlow2 loginFlow2, BaseView baseView, NdCallbackListener listener, ThirdLoginInfo info) {
        this.flow = loginFlow2;
        this.view = baseView;
        this.listener = listener;
        this.info = info;
    }

    @Override
    public void onResult(int code, String result) {
        // The server login starts 500 ms after the platform result arrives, on a Handler created
        // for the current thread's looper.
        new Handler().postDelayed(new ThirdLoginRetryTask(this, code, result), 500);
    }
}
