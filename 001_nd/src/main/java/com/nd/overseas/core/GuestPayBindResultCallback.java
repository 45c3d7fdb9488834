/*
 * Resumes the payment after the bind-before-pay login. A user still marked as guest pays with the
 * bind-later prompt, and any other user pays directly.
 */
package com.nd.overseas.core;

import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;

class GuestPayBindResultCallback extends NdCallbackListener<NdUserInfo> {

    GuestPayBindAlert parent;

    GuestPayBindResultCallback(GuestPayBindAlert parent) {
        this.parent = parent;
    }

    @Override
    public void callback(int code, NdUserInfo result) {
        // A null result ends the flow without paying and without calling the pay callback.
        if (null != result) {
            if (result.isGuest()) {
                parent.sdkManager.payWithBindPrompt(parent.activity, parent.payInfo, parent.payCallBack);
            } else {
                NdPayManager.pay(parent.activity, parent.payInfo, parent.payCallBack);
            }
        }
    }
}
