package com.nd.overseas.login;

import com.nd.overseas.mvp.view.contract.BaseView;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

/**
 * One bind of a third-party platform to the logged-in account: once the platform authorised,
 * the OAuth data is sent to the server and the reply goes to a BindResultListener.
 */
class BindTask {
    final LoginFlow loginFlow;
    final BaseView view;
    final ThirdLoginInfo info;
    final LoginFlow.BindCallback callback;

    BindTask(LoginFlow loginFlow, BaseView view, ThirdLoginInfo info, LoginFlow.BindCallback callback) {
        this.loginFlow = loginFlow;
        this.view = view;
        this.info = info;
        this.callback = callback;
    }

    /**
     * platformType and oAuthParams come from the platform's authorisation. The server reply goes
     * to a BindResultListener that holds this task.
     */
    void onAuthorized(int platformType, String oAuthParams) {
        RequestFacade.thirdPartyLogin(view.getActivityContext(), new BindResultListener(this),
                platformType, oAuthParams);
    }
}
