/*
 * Drives binding a third-party account to the logged-in user in steps. First comes an optional
 * confirmation dialog, then a bind step handed to performBind with a BindTask. After that the user
 * info and the bind list are refreshed before the caller's BindCallback is told.
 * BindResultListener calls verifyBindPlatform after a successful bind, and verifyBindPlatform
 * leads on to bindPlatform. verifyBindPlatform shows the loading indicator, which is hidden when
 * the last request of that chain finishes or fails.
 */
package com.nd.overseas.login;

import android.app.Activity;
import android.text.TextUtils;

import com.nd.overseas.core.SdkManager;
import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.ui.widget.listener.AlertListener;
import com.nd.overseas.mvp.view.BindConfirmDialog;
import com.nd.overseas.mvp.view.contract.BaseView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.widget.NdToast;

/**
 * Login相关业务
 */

public class LoginFlow extends LoginBase {

    /**
     * 第三方平台的绑定回调
     */
    public interface BindCallback {

        void onBound(ThirdLoginInfo info);
    }

    /**
     * 提示用户确认并绑定第三方平台
     */
    public void confirmAndBind(final BaseView view,
                               final ThirdLoginInfo info,
                               boolean isShowConfirmBind,
                               final BindCallback callback) {
        // The confirmation appears only when the app is configured for it and the caller asks for
        // it; otherwise binding starts at once.
        if (SdkManager.getInstance().getAppInfo().isShowConfirmBeforeBind() && isShowConfirmBind) {
            NdUserInfo userInfo = SdkManager.getInstance().getUserInfo();
            Activity context = view.getActivityContext();
            String title = context.getString(Res.string.nd_alert_bind_tip_title);
            String cancel = context.getString(Res.string.nd_alert_bind_back);
            String confirm = context.getString(Res.string.nd_alert_bind_now);
            boolean emailMissing = false;
            // No logged-in user is treated the same as an empty email, so the dialog gets true in
            // both cases.
            if (userInfo == null || TextUtils.isEmpty(userInfo.getEmail())) {
                emailMissing = true;
            }
            // Arguments follow BindConfirmDialog's constructor order after Activity: title, cancel
            // text, confirm text, the email flag as a primitive boolean, then the listener. Only
            // onConfirm is overridden here, and it is the only path from this dialog to bind.
            DialogManager.showDialog(BindConfirmDialog.class, context,
                    new Class[]{String.class, String.class, String.class, boolean.class, AlertListener.class},
                    new Object[]{title, cancel, confirm, emailMissing, new AlertListener() {
                        @Override
                        public void onConfirm() {
                            bind(view, info, callback);
                        }
                    }});
        } else {
            bind(view, info, callback);
        }
    }

    /**
     * 进入绑定流程
     */
    private void bind(final BaseView view,
                      ThirdLoginInfo info,
                      BindCallback callback) {
        // Without a logged-in user, binding stops silently and the callback is not called.
        if (SdkManager.getInstance().getUserInfo() == null) {
            return;
        }
        performBind(view, true, info, new BindTask(this, view, info, callback));
    }

    /**
     * 绑定
     */
    private void bindPlatform(final BaseView view,
                              final ThirdLoginInfo info,
                              final BindCallback callback) {
        // The user name is sent as the token, and an empty string is used when no user is logged
        // in.
        String token = SdkManager.getInstance().getUserInfo() != null ? SdkManager.getInstance().getUserInfo().getUserName() : "";
        RequestFacade.bindList(view.getActivityContext(), new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void ignore) {
                view.hideLoading();
                // On failure, both the bound and the unbound platform lists of the current user
                // are cleared. The callback still runs either way, so onBound does not by itself
                // mean the bind list was refreshed.
                if (code != 0) { //绑定失败
                    if (SdkManager.getInstance().getUserInfo() != null) {
                        SdkManager.getInstance().getUserInfo().cleanHasBindPlatform();
                        SdkManager.getInstance().getUserInfo().cleanUnBindPlatform();
                    }
                }

                if (callback != null) {
                    callback.onBound(info);
                }
            }
        }, token);
    }

    /**
     * 绑定成功后再次拉取接口，校验绑定状态
     */
    final void verifyBindPlatform(final BaseView view,
                                  final ThirdLoginInfo info,
                                  final BindCallback callback) {
        view.showLoading();
        RequestFacade.updateUserInfo(view.getActivityContext(), new NdCallbackListener<Void>() {

            // Lives in this one listener instance, which is passed again as this for each retry,
            // so the count survives across attempts.
            private int retryCount = 0;

            @Override
            public void callback(int code, Void ignore) {
                if (code == 0) {
                    bindPlatform(view, info, callback);
                } else {    //请求出错时，最多请求三次
                    // Example: the first failure makes the count 1 and retries, the second makes
                    // it 2 and retries, and the third makes it 3 and gives up, for three requests
                    // in all. Giving up hides loading and shows an error toast without calling the
                    // callback.
                    ++retryCount;
                    if (retryCount < 3) {
                        RequestFacade.updateUserInfo(view.getActivityContext(), this);
                    } else {
                        view.hideLoading();
                        NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_bind_third_platform);
                    }
                }
            }
        });
    }
}
