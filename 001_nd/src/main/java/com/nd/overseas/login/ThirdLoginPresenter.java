/*
 * Presents the third-party login choices. init fetches the platform list, keeps it in platforms
 * and shows it; item clicks index that same list to start confirmGuestSwitch. Until init's
 * callback runs, platforms is empty and every click is ignored. The account-login link opens
 * LoginDialog with the same listener.
 */
package com.nd.overseas.login;

import com.nd.overseas.control.login.api.ThirdLoginPresenterApi;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.mvp.view.LoginDialog;
import com.nd.overseas.mvp.view.contract.ThirdLoginView;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.third.manager.ThirdManager;
import com.nd.overseas.util.ClickDebounce;
import com.nd.overseas.util.SdkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The third-party login screen: the platforms the server offers (act 40) and the way to the
 * account login.
 */
public class ThirdLoginPresenter extends GuestThirdLoginFlow implements ThirdLoginPresenterApi {

    private final ThirdLoginView view;
    private final NdCallbackListener<NdUserInfo> listener;
    /**
     * Starts empty rather than null, so the bounds check in onThirdLoginItemClick works before the
     * query returns.
     */
    private List<ThirdLoginInfo> platforms = new ArrayList<>();

    public ThirdLoginPresenter(ThirdLoginView view, NdCallbackListener<NdUserInfo> listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void init() {
        RequestFacade.queryThirdPlatforms(view.getActivityContext(), new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void result) {
                // On failure the app's default platforms are shown.
                platforms = SdkUtil.parsePlatformList(ThirdManager.getLoginPlatforms(),
                        SdkManager.getInstance().getConfig().thirdPlatformList, false);
                view.showThirdLoginList(platforms);
                // Without any platform the account login is the only way in.
                view.showAccountLogin(platforms.isEmpty() || SdkManager.getInstance().getAppInfo().isShowFastLogin());
            }
        });
    }

    @Override
    public void onThirdLoginItemClick(int position) {
        // Out-of-range positions and rapid repeat taps are dropped.
        if (position < 0 || position >= platforms.size() || ClickDebounce.isRapidClick()) {
            return;
        }
        confirmGuestSwitch(view, platforms.get(position), listener);
    }

    @Override
    public void switchToAccountLogin() {
        // The String argument is null, so this screen presets no name.
        DialogManager.showExclusiveDialog(LoginDialog.class, view.getActivityContext(), true,
                new Class[]{NdCallbackListener.class, String.class}, new Object[]{listener, null});
    }

    @Override
    public void onBack() {
        LoginPresenter.backOrCancel(listener);
    }
}
