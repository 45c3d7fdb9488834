package com.nd.overseas.core;

import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;

/**
 * Reports code 0 with the currently stored user whatever code the bind flow returned. Serves both
 * bind prompts: the optional one (GuestBindAlertCallback) and the forced one (GuestBindAlertListener).
 */
class GuestBindResultCallback extends NdCallbackListener<NdUserInfo> {

    private final SdkManager sdkManager;
    private final NdCallbackListener listener;

    GuestBindResultCallback(GuestBindAlertCallback parent) {
        this.sdkManager = parent.sdkManager;
        this.listener = parent.listener;
    }

    GuestBindResultCallback(GuestBindAlertListener parent) {
        this.sdkManager = parent.sdkManager;
        this.listener = parent.listener;
    }

    @Override
    public void callback(int code, NdUserInfo result) {
        if (null != listener) {
            listener.callback(0, sdkManager.userInfo);
        }
    }
}
