/*
 * Answers the third-party timeout dialog. The guest-login choice hides the main view and starts a
 * guest login on the same flow with the same listener. The try-again choice only records an
 * analytics event.
 */
package com.nd.overseas.login;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.ui.widget.listener.AlertListener;

class ThirdLoginTimeoutCallback extends AlertListener {
    final ThirdLoginResultCallback resultCallback;

    ThirdLoginTimeoutCallback(ThirdLoginResultCallback resultCallback) {
        super();
        this.resultCallback = resultCallback;
    }

    @Override
    public void onConfirm() {
        resultCallback.retryTask.retryListener.view.hideMainView();
        AnalyticsHelper.customEvent(resultCallback.retryTask.retryListener.view.getActivityContext(),
                "ndsdk_third_login_fail_try_guest",
                "引导登录游客账号-游客登入",
                "{}",
                "游客登录");
        ThirdLoginRetryListener retryListener = resultCallback.retryTask.retryListener;
        // false marks the login as a non-default guest; true lets a failed guest login show its
        // error toast.
        retryListener.flow.startGuestLogin(retryListener.view,
                retryListener.listener, false, true);
    }

    @Override
    public void onCancel() {
        // No new request is sent and the listener is not called here, so trying again is left to
        // the user starting login anew.
        AnalyticsHelper.customEvent(resultCallback.retryTask.retryListener.view.getActivityContext(),
                "ndsdk_third_login_fail_try_again",
                "引导登录游客账号-继续尝试",
                "{}",
                "游客登录");
    }
}
