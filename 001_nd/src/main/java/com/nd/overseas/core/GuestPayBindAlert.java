/*
 * Handles the dialog shown before a guest without email pays. Cancel, whose label is the continue
 * text, pays at once and prompts to bind after a success. Confirm opens login to bind, and
 * GuestPayBindResultCallback then decides how to pay.
 */
package com.nd.overseas.core;

import android.app.Activity;

import com.nd.overseas.ui.widget.listener.AlertListener;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.paysdk.NdPayCallBack;

class GuestPayBindAlert extends AlertListener {

    SdkManager sdkManager;
    Activity activity;
    NdPayInfo payInfo;
    NdPayCallBack payCallBack;

    GuestPayBindAlert(SdkManager sdkManager, Activity activity, NdPayInfo payInfo, NdPayCallBack payCallBack) {
        this.sdkManager = sdkManager;
        this.activity = activity;
        this.payInfo = payInfo;
        this.payCallBack = payCallBack;
    }

    @Override
    public void onCancel() {

        sdkManager.payWithBindPrompt(activity, payInfo, payCallBack);
    }

    @Override
    public void onConfirm() {
        SdkManager.getInstance().login(activity, new GuestPayBindResultCallback(this));
    }
}
