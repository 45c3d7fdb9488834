/*
 * Backs the user center dialog. init builds the platform list from config and shows it, then asks
 * the server for the user's bindings and redraws on success. The getters read the SDK's current
 * user on each call, not a copy held here. A platform is bound through LoginFlow.confirmAndBind,
 * an email through BindEmailDialog, and switching account closes this dialog and opens the account
 * login. The reported flag lets onClose send the cancel code only when nothing was reported
 * before.
 */
package com.nd.overseas.login;

import android.app.Activity;
import android.text.TextUtils;

import com.nd.overseas.control.login.api.UserCenterPresenterApi;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.dialog.DialogLauncher;
import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.mvp.view.BindEmailDialog;
import com.nd.overseas.mvp.view.contract.UserCenterView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.third.manager.ThirdManager;
import com.nd.overseas.ui.widget.listener.AlertListener;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The user center: the logged-in user, the platforms bound to the account (act 83), binding a
 * platform or an email, and switching account. Results: 100 bound, 101 switched, 102 info
 * changed; closing without any of them reports a cancel.
 */
public class UserCenterPresenter implements UserCenterPresenterApi {

    private final UserCenterView view;
    private final NdCallbackListener<NdUserInfo> listener;
    /**
     * One LoginFlow per screen runs the confirm-and-bind steps for platform taps.
     */
    private final LoginFlow loginFlow = new LoginFlow();
    private List<ThirdLoginInfo> platforms = new ArrayList<>();
    /**
     * Set by report, startSwitch and onClose and never cleared, so once any result has gone out,
     * closing sends nothing more.
     */
    private boolean reported;

    public UserCenterPresenter(UserCenterView view, NdCallbackListener<NdUserInfo> listener) {
        this.view = view;
        this.listener = listener;
    }

    private NdUserInfo user() {
        return SdkManager.getInstance().getUserInfo();
    }

    @Override
    public void init() {
        // This list is what positions in onPlatformItemClick index; the final argument is true
        // here, where the login screens pass false.
        platforms = SdkUtil.parsePlatformList(ThirdManager.getLoginPlatforms(),
                SdkManager.getInstance().getConfig().thirdPlatformList, true);
        view.showThirdPlatformInfo(platforms);
        NdUserInfo user = user();
        // Without a logged-in user, the bind list is not requested and the list built from config
        // stays as shown.
        if (user == null) {
            return;
        }
        RequestFacade.bindList(view.getActivityContext(), new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void result) {
                if (code == 0) {
                    // The list object is not rebuilt; only the display is redrawn.
                    view.showThirdPlatformInfo(platforms);
                    view.refreshDisplay();
                }
            }
        }, user.getUserName());
    }

    @Override
    public boolean isGuest() {
        NdUserInfo user = user();
        return user != null && user.isGuest();
    }

    @Override
    public Platform getLoginPlatform() {
        NdUserInfo user = user();
        return user == null ? Platform.NONE : user.getPlatform();
    }

    @Override
    public int getPlatformIcon(Platform platform) {
        return platformIcon(platform);
    }

    /**
     * The user-center icon of a platform; the official logo for an account of the SDK itself.
     */
    static int platformIcon(Platform platform) {
        if (platform == null) {
            return Res.drawable.nd_icon_nd_official_logo;
        }
        switch (platform) {
            case VTC:
                return Res.drawable.nd_icon_uc_vtc;
            case FACEBOOK:
                return Res.drawable.nd_icon_uc_facebook;
            case GOOGLE:
                return Res.drawable.nd_icon_uc_googleplay;
            case WE_CHAT:
                return Res.drawable.nd_icon_uc_wechat;
            case LINE:
                return Res.drawable.nd_icon_uc_line;
            case INSTAGRAM:
                return Res.drawable.nd_icon_uc_instagram;
            case VK:
                return Res.drawable.nd_icon_uc_vk;
            case GOOGLE_GAME:
                return Res.drawable.nd_icon_uc_google_game;
            default:
                return Res.drawable.nd_icon_nd_official_logo;
        }
    }

    @Override
    public String getNickName(Platform platform) {
        NdUserInfo user = user();
        if (user == null) {
            return "";
        }
        // Uses the nickname of the given platform's bound account, falling back to the user's
        // nickname and then the user name. For example, with no Facebook entry and an empty
        // nickname, the user name is returned.
        String nick = platform == null ? null : user.getThirdAccountList().get(platform);
        if (TextUtils.isEmpty(nick)) {
            nick = TextUtils.isEmpty(user.getNickName()) ? user.getUserName() : user.getNickName();
        }
        return nick;
    }

    @Override
    public String getEmail() {
        NdUserInfo user = user();
        return user == null ? null : user.getEmail();
    }

    @Override
    public void onPlatformItemClick(int position) {
        NdUserInfo user = user();
        // Taps outside the list, or with no logged-in user, do nothing.
        if (user == null || position < 0 || position >= platforms.size()) {
            return;
        }
        ThirdLoginInfo info = platforms.get(position);
        // A platform already bound is not bound again.
        if (user.getThirdAccountList().containsKey(info.getPlatform())) {
            return;
        }
        loginFlow.confirmAndBind(view, info, true, new LoginFlow.BindCallback() {
            @Override
            public void onBound(ThirdLoginInfo bound) {
                NdUserInfo current = user();
                view.showThirdPlatformInfo(platforms);
                view.refreshDisplay();
                // The user is fetched again and reported only if its bound list now has the
                // platform; the bound type is stored on the user before the success code goes out.
                if (current != null && current.getThirdAccountList().containsKey(bound.getPlatform())) {
                    current.setBindThirdPlatformType(bound.getPlatform().getCode());
                    report(NdErrorCode.ND_COM_BIND_PLATFORM_SUCCESS, current);
                }
            }
        });
    }

    @Override
    public void bindEmail() {
        DialogManager.showExclusiveDialog(BindEmailDialog.class, view.getActivityContext(), true,
                new Class[]{NdCallbackListener.class}, new Object[]{new NdCallbackListener<NdUserInfo>() {
                    @Override
                    public void callback(int code, NdUserInfo result) {
                        // Only a successful email bind is reported, as info changed, with the
                        // current user; other codes are dropped.
                        if (code == 0) {
                            view.refreshDisplay();
                            report(NdErrorCode.ND_COM_PLATFORM_INFO_CHANGED, user());
                        }
                    }
                }});
    }

    @Override
    public void switchAccount() {
        // A guest without an email cannot come back to this account, so that is confirmed first.
        if (SdkManager.getInstance().isGuestWithoutEmail()) {
            DialogLauncher.showConfirm(view.getActivityContext(), 0, Res.string.nd_alert_guest_logout_content,
                    Res.string.nd_alert_guest_logout_cancel, Res.string.nd_alert_guest_logout_confirm,
                    new AlertListener() {
                        @Override
                        public void onConfirm() {
                            startSwitch();
                        }
                    });
        } else {
            startSwitch();
        }
    }

    private void startSwitch() {
        final Activity activity = view.getActivityContext();
        // Marked as reported before closing, so a later onClose adds no cancel; the outcome comes
        // from the login dialog instead.
        reported = true;
        view.closeDialog();
        SdkManager.getInstance().showAccountLoginDialog(activity, new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int code, NdUserInfo result) {
                listener.setResult(getResult());
                // A successful login is reported as the switch code rather than 0; failures pass
                // through with their own code.
                if (code == 0) {
                    listener.callback(NdErrorCode.ND_COM_PLATFORM_SWITCH_ACCOUNT, result);
                } else {
                    listener.callback(code, result);
                }
            }
        });
    }

    private void report(int code, NdUserInfo user) {
        reported = true;
        listener.callback(code, user);
    }

    @Override
    public void onClose() {
        // Sends the cancel code with the current user at most once.
        if (!reported) {
            reported = true;
            listener.callback(NdErrorCode.ND_COM_PLATFORM_ERROR_CANCEL, user());
        }
    }
}
