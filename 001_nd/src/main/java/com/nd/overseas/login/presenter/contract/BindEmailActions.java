package com.nd.overseas.login.presenter.contract;

/**
 * Actions of the bind-email dialog.
 */
public interface BindEmailActions {

    /**
     * bindEmail expects the code sent to this address.
     */
    void sendVerifyCode(String email);

    void bindEmail(String email, String verifyCode);

    void showAgreement();

    void release();
}
