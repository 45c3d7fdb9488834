package com.nd.overseas.core;

import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;

/**
 * Reports code 0 with the currently stored user whatever code the bind flow returned.
 */
class GuestBindResultCallback extends NdCallbackListener<NdUserInfo> {

    GuestBindAlertCallback parent;

    GuestBindResultCallback(GuestBindAlertCallback parent) {
        this.parent = parent;
    }

    @Override
    public void callback(int i, NdUserInfo r) {
        if (null != parent.listener) {
            parent.listener.callback(0, parent.sdkManager.userInfo);
        }
    }
}
