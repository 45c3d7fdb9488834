/*
 * Lists the account login dialog's requests to its presenter, from filling a name and loading
 * third-party shortcuts to login, registering, guest login and going back.
 */
package com.nd.overseas.login.presenter.contract;

import com.nd.overseas.third.login.entity.ThirdLoginInfo;

/**
 * Actions of the account login dialog.
 */
public interface LoginPresenterContract {

    void initLoginAccount(String name);

    void requestThirdLoginList();

    void login();

    void fastRegister();

    void guestLogin();

    void thirdLogin(ThirdLoginInfo info);

    void openThirdLogin();

    void openForgetPassword();

    void handleBack();
}
