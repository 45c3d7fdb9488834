/*
 * Lists the saved-account dialog's requests to its presenter: start a login (automatic or not),
 * read, pick or delete records, and log in.
 */
package com.nd.overseas.login.presenter.contract;

import com.nd.overseas.account.Account;

import java.util.List;

/**
 * Actions of the saved-account (fast login) dialog.
 */
public interface FastLoginActions {

    void initLogin(boolean autoLogin);

    List<Account> getLoginRecords();

    void selectRecord(int position);

    void onItemDeleteClick(Account account);

    void quickLogin();

    void loginWithOtherAccount(String name);
}
