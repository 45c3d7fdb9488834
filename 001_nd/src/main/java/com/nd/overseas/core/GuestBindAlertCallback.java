/*
 * Handles the optional two-button bind prompt that checkBindPolicy shows under the ALERT policy.
 * Confirm reopens login through SdkManager.login with a GuestBindResultCallback, which answers the
 * caller. Cancel answers the caller at once.
 */
package com.nd.overseas.core;

import android.app.Activity;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.ui.widget.listener.AlertListener;
import com.nd.overseas.sdk.NdCallbackListener;

class GuestBindAlertCallback extends AlertListener {

    SdkManager sdkManager;
    Activity activity;
    NdCallbackListener listener;

    GuestBindAlertCallback(SdkManager sdkManager, Activity activity, NdCallbackListener listener) {
        super();

        this.sdkManager = sdkManager;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onConfirm() {
        sdkManager.login(activity, new GuestBindResultCallback(this));
        //邮箱弹窗点击事件上报
        if (sdkManager.isGuestWithoutEmail()) {
            AnalyticsHelper.customEvent(activity, "ndsdk_guest_bind_ok", "绑定第三方，点击立即绑定", "", "游客登录");
        }
    }

    @Override
    public void onCancel() {
        if (null != listener) {
            // Cancelling still finishes the login as a success, with code 0 and the stored user.
            // Both buttons send an analytics event only for guests without email.
            listener.callback(0, sdkManager.userInfo);
        }
        //邮箱弹窗点击事件上报
        if (sdkManager.isGuestWithoutEmail()) {
            AnalyticsHelper.customEvent(activity, "ndsdk_guest_bind_cancel", "绑定第三方，点击以后绑定", "", "游客登录");
        }
    }
}
