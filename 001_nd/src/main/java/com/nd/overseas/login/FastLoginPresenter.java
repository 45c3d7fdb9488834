/*
 * Runs the saved-accounts login screen. initLogin loads the saved records and selects the
 * remembered default account, or else the first record. With no record it falls back, on a later
 * main-thread turn, to guest login or the app's main login dialog. quickLogin logs the selected
 * record in. Deleting records keeps records and selected in step, and falls back the same way when
 * the list empties. Every outcome goes to the one listener passed in, which is also handed to
 * whichever login dialog takes over.
 */
package com.nd.overseas.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.nd.overseas.account.Account;
import com.nd.overseas.account.AccountManager;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.dialog.DialogLauncher;
import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.login.presenter.contract.FastLoginActions;
import com.nd.overseas.mvp.view.LoginDialog;
import com.nd.overseas.mvp.view.RegisterDialog;
import com.nd.overseas.mvp.view.contract.FastLoginView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.util.PrefsStore;
import com.nd.overseas.widget.NdToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved accounts, newest first: quick login with the selected one (act 65 with its auto-login
 * sign), deleting records, or another way of logging in. Without saved accounts the app's main
 * login screen opens instead (or a guest login when the app asks for it).
 */
public class FastLoginPresenter extends GuestThirdLoginFlow implements FastLoginActions {

    private final FastLoginView view;
    private final NdCallbackListener<NdUserInfo> listener;
    /**
     * getLoginRecords returns this list itself, not a copy, so deletions here change the list the
     * caller holds.
     */
    private final List<Account> records = new ArrayList<>();
    /**
     * quickLogin does nothing while this is null.
     */
    private Account selected;

    public FastLoginPresenter(FastLoginView view, NdCallbackListener<NdUserInfo> listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void initLogin(boolean autoLogin) {
        view.initView();
        Activity activity = view.getActivityContext();
        // Cleared first, so calling initLogin again does not duplicate records.
        records.clear();
        records.addAll(AccountManager.getAccounts(activity));
        selected = AccountManager.getDefaultAccount(activity);
        // remembered is taken before the fallback to the first record, so only a stored default
        // account qualifies for automatic login.
        boolean remembered = selected != null;
        if (selected == null && !records.isEmpty()) {
            selected = records.get(0);
        }
        if (selected == null) {
            // Runs after the dialog finished showing, so that it can be closed.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    startWithoutAccount();
                }
            });
            return;
        }
        view.showSelectAccount(selected);
        // Without the list on screen, a login request logs the remembered account in at once; after a
        // logout (no remembered login) the newest record is only offered.
        if (autoLogin && remembered && !SdkManager.getInstance().getAppInfo().isShowFastLoginList()) {
            view.showAutoLoginView();
            quickLogin();
        }
    }

    private void startWithoutAccount() {
        if (SdkManager.getInstance().getAppInfo().isDefaultGuestLogin()) {
            view.showAutoLoginView();
            startGuestLogin(view, new NdCallbackListener<NdUserInfo>() {
                @Override
                public void callback(int code, NdUserInfo result) {
                    // The guest request's result is passed on first. A failed guest login sends
                    // the user to the main login screen instead of reporting the error to the
                    // listener.
                    listener.setResult(getResult());
                    if (code == 0) {
                        listener.callback(0, result);
                    } else {
                        openMainLogin();
                    }
                }
            }, true, false);
        } else {
            openMainLogin();
        }
    }

    private void openMainLogin() {
        Activity activity = view.getActivityContext();
        // The current dialog closes before the replacement opens.
        view.closeDialog();
        NdAppInfo appInfo = SdkManager.getInstance().getAppInfo();
        // MainLoginType picks the replacement: ACCOUNT opens the account login with no name filled
        // in, REGISTER opens the register dialog, and any other value opens the third-party login
        // screen.
        if (appInfo.getMainLoginType() == MainLoginType.ACCOUNT) {
            DialogManager.showDialog(LoginDialog.class, activity,
                    new Class[]{NdCallbackListener.class, String.class}, new Object[]{listener, null});
        } else if (appInfo.getMainLoginType() == MainLoginType.REGISTER) {
            DialogManager.showDialog(RegisterDialog.class, activity,
                    new Class[]{NdCallbackListener.class}, new Object[]{listener});
        } else {
            DialogLauncher.showThirdLogin(activity, false, listener);
        }
    }

    @Override
    public List<Account> getLoginRecords() {
        return records;
    }

    @Override
    public void selectRecord(int position) {
        if (position >= 0 && position < records.size()) {
            selected = records.get(position);
            view.showSelectAccount(selected);
        }
    }

    @Override
    public void onItemDeleteClick(Account account) {
        Activity activity = view.getActivityContext();
        // Storage is updated before the in-memory list, so the record is gone from storage even
        // when the list then empties.
        AccountManager.removeAccount(activity, account.getName());
        // The remembered login would otherwise bring the record back as the default account.
        if (account.getName().equals(PrefsStore.getUserName(activity))) {
            PrefsStore.saveAutoToken(activity, "");
        }
        records.remove(account);
        // Deleting the last record closes this screen and opens the main login rather than showing
        // an empty list.
        if (records.isEmpty()) {
            selected = null;
            openMainLogin();
            return;
        }
        // A reference comparison: only when the deleted object is the selected one does the
        // selection move to the new first record.
        if (account == selected) {
            selected = records.get(0);
            view.showSelectAccount(selected);
        }
        view.showLoginList();
    }

    @Override
    public void quickLogin() {
        if (selected == null) {
            return;
        }
        final Activity activity = view.getActivityContext();
        view.showLoading();
        RequestFacade.login(activity, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void result) {
                // Unlike the guest path, a failed quick login is reported to the listener with its
                // code and a null user. The screen stays open with the auto-login view hidden, so
                // the user can choose again.
                listener.setResult(getResult());
                if (code == 0) {
                    // Open SDK dialogs are cleared before the listener hears of the successful
                    // login.
                    DialogManager.clearDialogs();
                    NdToast.showToast(activity, Res.string.nd_success_login);
                    listener.callback(0, SdkManager.getInstance().getUserInfo());
                } else {
                    view.hideAutoLoginView();
                    NdToast.httpToast(activity, this, Res.string.nd_error_login_failed);
                    listener.callback(code, null);
                }
            }
        }, selected.getName(), selected.getSign(), selected.getAccountType() == 0, true);
    }

    @Override
    public void loginWithOtherAccount(String name) {
        // The account login dialog receives the given name and the same listener, so its outcome
        // reaches the same caller.
        DialogManager.showExclusiveDialog(LoginDialog.class, view.getActivityContext(), true,
                new Class[]{NdCallbackListener.class, String.class}, new Object[]{listener, name});
    }
}
