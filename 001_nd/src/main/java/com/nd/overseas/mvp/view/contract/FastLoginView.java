package com.nd.overseas.mvp.view.contract;

import com.nd.overseas.account.Account;

/**
 * The list of saved accounts for a quick login. The presenter calls initView once the dialog's
 * content is set.
 */
public interface FastLoginView extends BaseView {

    void initView();

    /**
     * Hides the panel while an automatic login runs.
     */
    void showAutoLoginView();

    void hideAutoLoginView();

    /**
     * Shows this saved account as the one selected for login.
     */
    void showSelectAccount(Account account);

    void showLoginList();
}
