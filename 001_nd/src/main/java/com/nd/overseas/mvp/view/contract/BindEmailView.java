package com.nd.overseas.mvp.view.contract;

/**
 * The bind email screen: email and verify code inputs, the send-code button with its countdown
 * text and the bind button.
 */
public interface BindEmailView extends BaseView {

    void emailInputHighLight();

    void verifyInputHighLight();

    void clearVerifyInput();

    /**
     * Enables or disables the send-code button; its countdown text is set through
     * setSendVerifyButtonText.
     */
    void switchSendVerifyButtonState(boolean enable);

    void setSendVerifyButtonText(String text);

    void switchBindEmailButtonState(boolean enable);

    boolean isAgreementChecked();
}
