/*
 * Backs the dialog for an account already bound to a third-party platform. getBindInfo and
 * getPlatformIcon read the current user's bound list and the icon table for the view. confirmLogin
 * runs the platform's authorization; check then sends the OAuth parameters to the server and, on
 * success, closes the dialog and reports the check code with a receipt JSON. cancel closes the
 * dialog, may open a web page, and reports the unbind code with an empty receipt. A failed check
 * only shows a toast and leaves the dialog open without calling the listener.
 */
package com.nd.overseas.login;

import android.app.Activity;

import com.nd.overseas.core.SdkManager;
import com.nd.overseas.login.presenter.contract.ThirdBindPresenterContract;
import com.nd.overseas.mvp.view.contract.ThirdBindView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.manager.ThirdManager;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

import java.util.List;

/**
 * The bound third-party account of a platform: confirming checks it with the platform and the
 * server (act 66, with the activity's extra while the activity is open) and reports 103 with the
 * receipt; cancelling opens the activity page and reports 104.
 */
public class ThirdBindPresenter extends LoginBase implements ThirdBindPresenterContract {

    private final ThirdBindView view;
    private final NdCallbackListener<String> listener;

    public ThirdBindPresenter(ThirdBindView view, NdCallbackListener<String> listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public PlatformBindInfo getBindInfo(int thirdPlatformType) {
        NdUserInfo user = SdkManager.getInstance().getUserInfo();
        // A missing user and a missing bound list both give null, the same result as no match.
        List<PlatformBindInfo> bound = user == null ? null : user.getHasBindPlatformList();
        if (bound != null) {
            for (PlatformBindInfo info : bound) {
                // The first entry with the requested type wins; null entries are skipped.
                if (info != null && info.getThirdType() == thirdPlatformType) {
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    public int getPlatformIcon(int thirdPlatformType) {
        return UserCenterPresenter.platformIcon(Platform.getPlatform(thirdPlatformType));
    }

    /**
     * True while the activity is open for this user: both states 1 and the server's time (the
     * device's when the server sent none) between start and end.
     */
    @Override
    public boolean shouldSwitchAccount(int activityStatus, int userActivityStatus, long systemCurrentTime,
                                       long startTime, long endTime) {
        // A server time of 0 or less counts as missing. For example, with start 1000, end 2000 and
        // both states 1, a time of 1500 gives true and 2000 gives false, because both bounds are
        // exclusive.
        long now = systemCurrentTime > 0 ? systemCurrentTime : System.currentTimeMillis();
        return activityStatus == 1 && userActivityStatus == 1 && startTime < now && now < endTime;
    }

    @Override
    public void confirmLogin(final int thirdPlatformType, final String activityExtra) {
        Platform platform = Platform.getPlatform(thirdPlatformType);
        // findPlatform picks this platform's login entry. The callback's platform type and OAuth
        // parameters go to check unchanged, along with activityExtra.
        authorizeThirdParty(view, true, SdkUtil.findPlatform(ThirdManager.getLoginPlatforms(), platform, null, false),
                new RetryCallback() {
                    @Override
                    public void onResult(int platformType, String oAuthParams) {
                        check(platformType, oAuthParams, activityExtra);
                    }
                });
    }

    private void check(final int platformType, String oAuthParams, String activityExtra) {
        final Activity activity = view.getActivityContext();
        RequestFacade.bindPlatform(activity, new NdCallbackListener<PlatformBindInfo>() {
            @Override
            public void callback(int code, PlatformBindInfo bindInfo) {
                // Loading is hidden first on both outcomes. Code 0 with a null bindInfo still
                // counts as a failure.
                view.hideLoading();
                if (code != 0 || bindInfo == null) {
                    NdToast.httpToast(activity, this, Res.string.nd_error_bind_third_platform);
                    return;
                }
                view.closeDialog();
                // The receipt in the report is taken from the server's answer and wrapped by
                // BindThirdPlatformPresenter.receiptJson.
                listener.callback(NdErrorCode.ND_COM_PLATFORM_THIRD_PLATFORM_CHECK,
                        BindThirdPlatformPresenter.receiptJson(platformType, bindInfo.getActivityReceipt()));
            }
        }, platformType, oAuthParams, activityExtra);
    }

    @Override
    public void cancel(String url, String gameParam, int thirdPlatformType) {
        Activity activity = view.getActivityContext();
        // The dialog closes before the page opens. A null or empty URL skips the page but still
        // reports the unbind code.
        view.closeDialog();
        if (url != null && url.length() > 0) {
            SdkManager.getInstance().openWebPage(activity, url, gameParam, null);
        }
        listener.callback(NdErrorCode.ND_COM_PLATFORM_THIRD_PLATFORM_UN_BIND,
                BindThirdPlatformPresenter.receiptJson(thirdPlatformType, ""));
    }
}
