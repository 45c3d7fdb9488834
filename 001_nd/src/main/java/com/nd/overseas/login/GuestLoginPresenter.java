package com.nd.overseas.login;

import android.app.Activity;
import android.text.TextUtils;

import com.nd.overseas.core.SdkManager;
import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.login.presenter.contract.GuestLoginActions;
import com.nd.overseas.mvp.view.contract.GuestLoginView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.widget.NdToast;

/**
 * A guest logs in with an existing account (act 65; the request adds the guest's device ids).
 */
public class GuestLoginPresenter implements GuestLoginActions {

    private final GuestLoginView view;
    private final NdCallbackListener<NdUserInfo> listener;

    public GuestLoginPresenter(GuestLoginView view, NdCallbackListener<NdUserInfo> listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void loginWithAccount() {
        final Activity activity = view.getActivityContext();
        String userName = view.getUserName().trim();
        String password = view.getPassword();
        if (TextUtils.isEmpty(userName)) {
            NdToast.showToast(activity, Res.string.nd_account_check);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            NdToast.showToast(activity, Res.string.nd_password_null);
            return;
        }
        view.setLoginEnable(false);
        view.showLoading();
        RequestFacade.login(activity, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void result) {
                view.setLoginEnable(true);
                listener.setResult(getResult());
                if (code == 0) {
                    DialogManager.clearDialogs();
                    NdToast.showToast(activity, Res.string.nd_success_login);
                    listener.callback(0, SdkManager.getInstance().getUserInfo());
                } else {
                    view.hideLoading();
                    view.clearPassword();
                    NdToast.httpToast(activity, this, Res.string.nd_error_login_failed);
                    listener.callback(code, null);
                }
            }
        }, userName, password, false, false);
    }
}
