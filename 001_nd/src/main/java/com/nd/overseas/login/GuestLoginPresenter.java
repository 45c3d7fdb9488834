package com.nd.overseas.login;

import com.nd.overseas.login.presenter.contract.GuestLoginActions;
import com.nd.overseas.mvp.view.contract.GuestLoginView;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;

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
        // Delegates to LoginPresenter.login with this view and listener; nothing guest-specific
        // happens here.
        LoginPresenter.login(view, listener);
    }
}
