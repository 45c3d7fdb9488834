package com.nd.overseas.mvp.view.contract;

import android.widget.EditText;
import android.widget.ImageView;

/**
 * The register screen: user name, password with its show/hide eye, the agreement checkbox and
 * the register button.
 */
public interface RegisterView extends BaseView {

    EditText getUserNameEt();

    EditText getPasswordEt();

    String getUserName();

    String getPassword();

    void setUserName(String userName);

    void setPassword(String password);

    /**
     * The show/hide eye next to the password, for the presenter to toggle.
     */
    ImageView getIconEye();

    boolean isAgreementChecked();

    /**
     * Enables or disables the register button.
     */
    void setRegisterBtn(boolean enable);
}
