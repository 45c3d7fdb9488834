package com.nd.overseas.login;

import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.util.PrefsStore;

class ThirdLoginRetryTask implements Runnable {
    final ThirdLoginRetryListener retryListener;
    final int code;
    final String message;

    ThirdLoginRetryTask(ThirdLoginRetryListener retryListener, int code, String message) {
        this.retryListener = retryListener;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        // Read when the task runs, not when it was queued, and sent with the platform code and
        // message.
        boolean isFirstLogin = PrefsStore.isFirstLogin(retryListener.view.getActivityContext());
        RequestFacade.thirdPlatformLogin(retryListener.view.getActivityContext(),
                new ThirdLoginResultCallback(this),
                code, message, isFirstLogin);
    }
}
