/*
 * Handles the server reply to a third-party login sent by ThirdLoginRetryTask, reaching the view,
 * the caller's listener and the login info through the task's retryListener. On success it shows a
 * toast, clears dialogs and passes the session user to the listener. A timeout code opens a dialog
 * offering another try or a guest login, whose answer ThirdLoginTimeoutCallback handles. Any other
 * code shows an error toast, records analytics and passes the code with null data.
 */
package com.nd.overseas.login;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.dialog.DialogLauncher;
import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.widget.NdToast;

import org.json.JSONObject;

class ThirdLoginResultCallback extends NdCallbackListener<Void> {
    final ThirdLoginRetryTask retryTask;

    ThirdLoginResultCallback(ThirdLoginRetryTask retryTask) {
        super();
        this.retryTask = retryTask;
    }

    @Override
    public void callback(int code, Void data) {
        // The result text reaches the listener before branching, even on timeout, when the
        // listener is not called here.
        this.retryTask.retryListener.listener.setResult(getResult());
        retryTask.retryListener.view.hideLoading();
        if (code == 0) {
            AnalyticsHelper.customEvent(retryTask.retryListener.view.getActivityContext(),
                    "ndsdk_thirdlogin_success",
                    "第三方登录成功",
                    "{\"source\":\"" + retryTask.retryListener.info.getPlatform().getName().toLowerCase() + "\"}",
                    "第三方登录");

            NdToast.showToast(retryTask.retryListener.view.getActivityContext(), Res.string.nd_success_login);

            // Dialogs are cleared before the listener is called, so the caller sees no leftover
            // login dialogs.
            DialogManager.clearDialogs();
            retryTask.retryListener.listener.callback(0, SdkManager.getInstance().getUserInfo());
        } else if (code == NdErrorCode.ND_CUSTOMER_REQUEST_TIME_OUT) { // third-party login timed out: offer guest login
            AnalyticsHelper.customEvent(retryTask.retryListener.view.getActivityContext(),
                    "ndsdk_third_login_timeout_to_guide",
                    "三方登录超时弹出提示引导",
                    "{}",
                    "游客登录");

            // The cancel-position button carries the try-again text and the confirm-position
            // button carries guest login, matching onCancel and onConfirm in
            // ThirdLoginTimeoutCallback.
            DialogLauncher.showConfirm(retryTask.retryListener.view.getActivityContext(), 0, Res.string.nd_third_login_timeout_guide,
                    Res.string.nd_third_login_timeout_try_again,
                    Res.string.nd_third_login_timeout_guest_login,
                    new ThirdLoginTimeoutCallback(this));
        } else {
            NdToast.httpToast(retryTask.retryListener.view.getActivityContext(), this, Res.string.nd_error_login_failed);

            JSONObject object = new JSONObject();
            try {
                object.put("source", retryTask.retryListener.info.getPlatform().getName().toLowerCase());
                object.put("errorCode", code);
                object.put("errorMsg", getResult());
            } catch (Exception e) {
                e.printStackTrace();
            }
            AnalyticsHelper.customEvent(retryTask.retryListener.view.getActivityContext(),
                    "ndsdk_thirdlogin_fail",
                    "第三方登录失败",
                    object.toString(),
                    "第三方登录");

            // The message joins the app key, code and result text with "#", after a newline.
            AnalyticsHelper.exceptionEvent(retryTask.retryListener.view.getActivityContext(),
                    new Exception("三方登录失败\n"
                            + retryTask.retryListener.info.getAppKey() + "#"
                            + code + "#" + getResult()),
                    AnalyticsHelper.getExceptionLogLevel(code), "第三方登录");

            this.retryTask.retryListener.listener.callback(code, null);
        }
    }
}
