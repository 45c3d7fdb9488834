/*
 * Lists the register dialog's requests to its presenter: setup, registering, password visibility,
 * the agreement page and going back.
 */
package com.nd.overseas.login.presenter.contract;

import android.widget.EditText;

/**
 * Actions of the register dialog.
 */
public interface RegisterPresenterContract {

    void init();

    void register();

    void togglePasswordVisibility(EditText passwordEt);

    void showAgreement();

    void handleBack();
}
