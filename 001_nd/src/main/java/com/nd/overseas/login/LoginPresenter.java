/*
 * Drives the account login screen. initLoginAccount fills the name field from its argument or the
 * first saved account, wires the history dropdown and sizes it; the other actions hand off to
 * requests or to other dialogs. historyNames is shared by the adapter, the item-click handler and
 * removeHistory, so deletions go through removeHistory to keep the list, the adapter and the list
 * height in step. The static backOrCancel is also used by RegisterPresenter and
 * ThirdLoginPresenter. The result of a login request reaches the listener given at construction.
 */
package com.nd.overseas.login;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.nd.overseas.account.AccountManager;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.dialog.DialogLauncher;
import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.login.adapter.HistoryAccountAdapter;
import com.nd.overseas.login.presenter.contract.LoginPresenterContract;
import com.nd.overseas.mvp.view.RegisterDialog;
import com.nd.overseas.mvp.view.WebAgreementDialog;
import com.nd.overseas.mvp.view.contract.GuestLoginView;
import com.nd.overseas.mvp.view.contract.LoginView;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.third.manager.ThirdManager;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

import java.util.List;

/**
 * Account login: user name and password (act 65), the login history, and the ways out to
 * register, guest and third-party login.
 */
public class LoginPresenter extends GuestThirdLoginFlow implements LoginPresenterContract {

    private final LoginView view;
    private final NdCallbackListener<NdUserInfo> listener;
    /**
     * Saved account names read in initLoginAccount and handed to the adapter; the item-click
     * handler indexes this same list by position. It stays null until initLoginAccount has run.
     */
    private List<String> historyNames;
    private HistoryAccountAdapter historyAdapter;

    public LoginPresenter(LoginView view, NdCallbackListener<NdUserInfo> listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void initLoginAccount(String name) {
        final Activity activity = view.getActivityContext();
        historyNames = AccountManager.getLocalAccountNames(activity);
        // An empty argument falls back to the first saved name. For example, null with history [a,
        // b] shows a; with no history the field is set to "".
        if (TextUtils.isEmpty(name) && !historyNames.isEmpty()) {
            name = historyNames.get(0);
        }
        view.setUserName(name == null ? "" : name);
        // A guest's generated password is known to the SDK; it is filled in for its own name.
        NdUserInfo user = SdkManager.getInstance().getUserInfo();
        // The password is filled only when the shown name is the current SDK user's name and that
        // user has a non-empty password; otherwise the field is left as it is.
        if (user != null && !TextUtils.isEmpty(name) && name.equals(user.getUserName())
                && !TextUtils.isEmpty(user.getPwd())) {
            view.setPassword(user.getPwd());
        }

        // The shown name is the adapter's selected row. Each row's delete control carries its
        // account name as the view tag, which the click listener hands to removeHistory.
        historyAdapter = new HistoryAccountAdapter(activity, name, historyNames, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeHistory((String) v.getTag());
            }
        });
        view.setHistoryAdapter(historyAdapter);
        view.setHistoryItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Picking a row puts the name in the field, marks it selected in the adapter and
                // closes the dropdown; the password field is not touched.
                String selected = historyNames.get(position);
                view.setUserName(selected);
                historyAdapter.setSelectedAccount(selected);
                historyAdapter.notifyDataSetChanged();
                view.changeLayoutLoginHistoryVisibility(false);
            }
        });
        // Sizes the list once at start; removeHistory sizes it again after each deletion.
        refreshHistory();
    }

    /**
     * Deletes a saved account from storage and from historyNames, clears the name field if it
     * showed that account, then redraws and resizes the list. An empty name does nothing. A name
     * that is not in the list is still passed to AccountManager.removeAccount.
     */
    private void removeHistory(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        AccountManager.removeAccount(view.getActivityContext(), name);
        historyNames.remove(name);
        if (name.equals(view.getUserName())) {
            view.setUserName("");
        }
        historyAdapter.notifyDataSetChanged();
        refreshHistory();
    }

    /**
     * The history list shows at most nd_account_login_history_count rows; an empty history shows
     * its placeholder in one row's height.
     */
    private void refreshHistory() {
        Activity activity = view.getActivityContext();
        int itemHeight = activity.getResources().getDimensionPixelSize(ThemeRes.dimen.nd_account_login_history_item_height);
        int maxRows = activity.getResources().getInteger(Res.integer.nd_account_login_history_count);
        // The row count is clamped to between 1 and maxRows. With maxRows 3: 0 names give 1 row, 2
        // names give 2 rows and 5 names give 3 rows. The height is that count times the item
        // height.
        int rows = Math.max(1, Math.min(historyNames.size(), maxRows));
        view.setHistoryListHeight(itemHeight * rows);
        view.setNoLoginHistory(historyNames.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void requestThirdLoginList() {
        RequestFacade.queryThirdPlatforms(view.getActivityContext(), new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void result) {
                // On failure the app's default platforms are shown.
                view.showThirdLoginList(SdkUtil.parsePlatformList(ThirdManager.getLoginPlatforms(),
                        SdkManager.getInstance().getConfig().thirdPlatformList, false));
            }
        });
    }

    @Override
    public void login() {
        login(view, listener);
    }

    /**
     * Logs in with the name and password of the screen (act 65); the account login and the guest's
     * login with an existing account share it.
     */
    static void login(final GuestLoginView view, final NdCallbackListener<NdUserInfo> listener) {
        final Activity activity = view.getActivityContext();
        // The name is trimmed, but the password is sent as typed, so spaces in a password count.
        String userName = view.getUserName().trim();
        String password = view.getPassword();
        if (TextUtils.isEmpty(userName)) {
            NdToast.showToast(activity, Res.string.nd_account_check);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            NdToast.showToast(activity, Res.string.nd_password_null);
            return;
        }
        // The button is disabled and loading shown before the request. The callback re-enables the
        // button on both outcomes, but hides loading only on failure, because success clears all
        // dialogs anyway.
        view.setLoginEnable(false);
        view.showLoading();
        RequestFacade.login(activity, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void result) {
                view.setLoginEnable(true);
                // Copies the request listener's result onto the caller's listener before
                // reporting, so it is set on success and on failure alike.
                listener.setResult(getResult());
                if (code == 0) {
                    // Success closes every SDK dialog, then reports code 0 with the user the SDK
                    // now holds.
                    DialogManager.clearDialogs();
                    NdToast.showToast(activity, Res.string.nd_success_login);
                    listener.callback(0, SdkManager.getInstance().getUserInfo());
                } else {
                    view.hideLoading();
                    // Failure keeps the screen open with the name still filled in, empties the
                    // password and passes the server code on unchanged with a null user.
                    view.clearPassword();
                    NdToast.httpToast(activity, this, Res.string.nd_error_login_failed);
                    listener.callback(code, null);
                }
            }
        }, userName, password, false, false);
    }

    @Override
    public void fastRegister() {
        // The register dialog gets the same listener, so a registration reports to whoever opened
        // the login.
        DialogManager.showExclusiveDialog(RegisterDialog.class, view.getActivityContext(), true,
                new Class[]{NdCallbackListener.class}, new Object[]{listener});
    }

    @Override
    public void guestLogin() {
        startGuestLogin(view, listener, false, true);
    }

    @Override
    public void thirdLogin(ThirdLoginInfo info) {
        // A null info only shows the unsupported-platform toast; the listener is not called.
        if (info == null) {
            NdToast.showToast(view.getActivityContext(), Res.string.nd_error_platform_no_support);
            return;
        }
        confirmGuestSwitch(view, info, listener);
    }

    @Override
    public void openThirdLogin() {
        DialogLauncher.showThirdLogin(view.getActivityContext(), true, listener);
    }

    @Override
    public void openForgetPassword() {
        String url = SdkManager.getInstance().getAppInfo().getForgetPwdUrl();
        DialogManager.showExclusiveDialog(WebAgreementDialog.class, view.getActivityContext(), true,
                new Class[]{String.class}, new Object[]{url});
    }

    @Override
    public void handleBack() {
        backOrCancel(listener);
    }

    /**
     * Back closes the screen and shows the one below; closing the last login screen cancels the
     * login.
     */
    static void backOrCancel(NdCallbackListener<NdUserInfo> listener) {
        // showPrevious returning null means no screen was below this one; the cancel code then
        // ends the login with a null user.
        if (DialogManager.showPrevious() == null) {
            listener.callback(NdErrorCode.ND_COM_PLATFORM_ERROR_CANCEL, null);
        }
    }
}
