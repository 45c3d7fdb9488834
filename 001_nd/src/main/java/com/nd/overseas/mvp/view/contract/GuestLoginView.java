package com.nd.overseas.mvp.view.contract;

import android.widget.EditText;

/**
 * The screen where a guest logs in with an existing account.
 */
public interface GuestLoginView extends BaseView {

    EditText getUserNameEt();

    EditText getPasswordEt();

    String getUserName();

    String getPassword();

    /**
     * Enables or disables the login button.
     */
    void setLoginEnable(boolean enable);

    void clearPassword();
}
