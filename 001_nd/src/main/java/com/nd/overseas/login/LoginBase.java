package com.nd.overseas.login;

import android.app.Activity;
import android.text.TextUtils;

import com.nd.overseas.mvp.view.contract.BaseView;
import com.nd.overseas.r.Res;
import com.nd.overseas.third.login.ThirdLoginCallback;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.third.manager.ThirdManager;
import com.nd.overseas.widget.NdToast;

/**
 * Third-party authorisation shared by the login and bind flows: the platform SDK is asked for the
 * user's OAuth data, which is then handed on to the server request of the flow.
 */
public abstract class LoginBase {

    /**
     * Receives the platform type and the platform's OAuth text once authorisation succeeded.
     */
    public interface RetryCallback {
        void onResult(int platformType, String oAuthParams);
    }

    /**
     * Authorises the platform for a login; the result goes to the callback.
     */
    protected void authorizeThirdParty(BaseView view, boolean isBind, ThirdLoginInfo info,
                                       RetryCallback callback) {
        authorize(view, isBind, info, callback);
    }

    /**
     * Authorises the platform for binding it to the current account; the task sends the bind.
     */
    protected void performBind(BaseView view, boolean isBind, ThirdLoginInfo info, final BindTask task) {
        // Adapts the bind task to the shared callback, so login and bind run the same
        // authorisation path.
        authorize(view, isBind, info, new RetryCallback() {
            @Override
            public void onResult(int platformType, String oAuthParams) {
                task.onAuthorized(platformType, oAuthParams);
            }
        });
    }

    /**
     * Opens nothing when info or its platform is null: a toast shows and the callback is never
     * called. The loading indicator is shown only once the platform login actually starts.
     */
    private void authorize(final BaseView view, final boolean isBind, final ThirdLoginInfo info,
                           final RetryCallback callback) {
        final Activity activity = view.getActivityContext();
        if (info == null || info.getPlatform() == null) {
            NdToast.showToast(activity, Res.string.nd_error_platform_no_support);
            return;
        }
        view.showLoading();
        ThirdManager.login(activity, info, new ThirdLoginCallback() {
            @Override
            public void onSuccess(String oAuthParams) {
                // Loading stays visible on success because only the cancel and error paths hide
                // it. The code sent on is the platform's code, not the SDK's own type.
                callback.onResult(info.getPlatform().getCode(), oAuthParams);
            }

            @Override
            public void onCancel() {
                view.hideLoading();
                NdToast.showToast(activity, Res.string.nd_error_cancel);
            }

            @Override
            public void onError(int code, String platformCode, String message) {
                view.hideLoading();
                // An empty platform message falls back to a generic text, which is the bind
                // failure in the bind flow and the authorisation failure otherwise.
                if (TextUtils.isEmpty(message)) {
                    NdToast.showToast(activity, isBind ? Res.string.nd_bind_faild : Res.string.nd_error_author_failed);
                } else {
                    NdToast.showToast(activity, message);
                }
            }
        });
    }
}
