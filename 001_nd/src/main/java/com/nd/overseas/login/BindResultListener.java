/*
 * Receives the result of the third-party bind request made for a BindTask. On success it hands
 * control to LoginFlow.verifyBindPlatform, and it logs an analytics event for either outcome.
 */
package com.nd.overseas.login;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.R2UuidManager;
import com.nd.overseas.widget.NdToast;

import org.json.JSONObject;

/**
 * 绑定结果回调
 */

class BindResultListener extends NdCallbackListener<Void> {

    final BindTask bindTask;

    BindResultListener(BindTask task) {
        this.bindTask = task;
    }

    @Override
    public void callback(int code, Void ignore) {
        // On success the loading indicator is left on; verifyBindPlatform shows it again, and its
        // own callbacks hide it. The stored UUID is reset before verification starts.
        if (code == 0) { //绑定成功
            NdToast.showToast(bindTask.view.getActivityContext(), Res.string.nd_success_bind_third_platform);

            R2UuidManager.resetUuid(bindTask.view.getActivityContext());

            bindTask.loginFlow.verifyBindPlatform(bindTask.view, bindTask.info, bindTask.callback); //统一走校验流程

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("source", bindTask.info.getPlatform().getName().toLowerCase());
            } catch (Exception e) {
                e.printStackTrace();
            }
            AnalyticsHelper.customEvent(
                    bindTask.view.getActivityContext(),
                    "ndsdk_guest_bind_success",
                    "游客绑定成功",
                    jsonObject.toString(),
                    "游客登录");
        } else {
            // On failure the flow ends here: loading is hidden, an error toast is shown, and the
            // BindCallback is never called.
            bindTask.view.hideLoading();
            NdToast.httpToast(bindTask.view.getActivityContext(), this, Res.string.nd_error_bind_third_platform);
            JSONObject jsonObject = new JSONObject();
            try {
                // The event carries the platform name in lower case plus the returned code and the
                // listener's result text, so failures can be told apart by code.
                jsonObject.put("source", bindTask.info.getPlatform().getName().toLowerCase());
                jsonObject.put("errorCode", code);
                jsonObject.put("errorMsg", getResult());
            } catch (Exception e) {
                e.printStackTrace();
            }
            AnalyticsHelper.customEvent(
                    bindTask.view.getActivityContext(),
                    "ndsdk_guest_bind_fail",
                    "游客绑定失败",
                    jsonObject.toString(),
                    "游客登录");
        }
    }
}
