package com.nd.overseas.login;

import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.util.PrefsStore;

class ThirdLoginRetryTask implements Runnable {
    final ThirdLoginRetryListener retryListener;
    final int platformType;
    final String oAuthParams;

    ThirdLoginRetryTask(ThirdLoginRetryListener retryListener, int platformType, String oAuthParams) {
        this.retryListener = retryListener;
        this.platformType = platformType;
        this.oAuthParams = oAuthParams;
    }

    @Override
    public void run() {
        // Read when the task runs, not when it was queued, and sent with the platform type and
        // OAuth data.
        boolean isFirstLogin = PrefsStore.isFirstLogin(retryListener.view.getActivityContext());
        RequestFacade.thirdPlatformLogin(retryListener.view.getActivityContext(),
                new ThirdLoginResultCallback(this),
                platformType, oAuthParams, isFirstLogin);
    }
}
