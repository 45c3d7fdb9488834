package com.nd.overseas.login.presenter.contract;

/**
 * Actions of the guest's "log in with an account" dialog.
 */
public interface GuestLoginActions {

    void loginWithAccount();
}
