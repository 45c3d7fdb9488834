package com.nd.overseas.control.login.api;

/**
 * Actions of the third-party login dialog.
 */
public interface ThirdLoginPresenterApi {

    void init();

    /**
     * position is the index of the tapped entry in the dialog's list.
     */
    void onThirdLoginItemClick(int position);

    void switchToAccountLogin();

    void onBack();
}
