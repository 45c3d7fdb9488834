/*
 * Handles the single-button bind alert that checkBindPolicy shows under the FORCE policy. Confirm
 * reopens login with a GuestBindResultCallback, which then answers the caller.
 */
package com.nd.overseas.core;

import android.app.Activity;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.ui.widget.listener.AlertCancelListener;
import com.nd.overseas.sdk.NdCallbackListener;

class GuestBindAlertListener implements AlertCancelListener {

    SdkManager sdkManager;
    Activity activity;
    NdCallbackListener listener;

    GuestBindAlertListener(SdkManager sdkManager, Activity activity, NdCallbackListener listener) {
        this.sdkManager = sdkManager;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public boolean isCancelable() {
        // The alert is not cancelable, so unlike GuestBindAlertCallback there is no cancel path
        // that reports success without going through login.
        return false;
    }

    @Override
    public void onConfirm() {
        sdkManager.login(activity, new GuestBindResultCallback(this));
        //邮箱弹窗点击事件上报
        if (sdkManager.isGuestWithoutEmail()) {
            AnalyticsHelper.customEvent(activity, "ndsdk_guest_bind_ok", "绑定第三方，点击立即绑定", "", "游客登录");
        }
    }
}
