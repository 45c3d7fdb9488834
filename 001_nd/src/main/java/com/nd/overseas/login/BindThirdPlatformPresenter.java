/*
 * Binds another login platform to the logged-in account in two steps. loadThirdPlatforms asks the
 * server for the account's unbound platforms and rebuilds platforms from ThirdManager's login
 * platforms and the user's unbound list. The view's list positions index that field.
 * bindThirdPlatform authorises the chosen entry through LoginBase and sends the OAuth data with
 * the bind request. On success the user records the new binding, the dialog closes and the
 * listener gets the bind code with a JSON receipt.
 */
package com.nd.overseas.login;

import android.app.Activity;

import com.nd.overseas.core.SdkManager;
import com.nd.overseas.login.presenter.contract.BindThirdPlatformActions;
import com.nd.overseas.mvp.view.contract.BindThirdPlatformView;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.third.manager.ThirdManager;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.widget.NdToast;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the platforms not yet bound to the account (act 83) and binds the chosen one (act 66),
 * reporting 105 with {"thirdType", "activityReceipt"}.
 */
public class BindThirdPlatformPresenter extends LoginBase implements BindThirdPlatformActions {

    private final BindThirdPlatformView view;
    private final NdCallbackListener<String> listener;
    /**
     * Starts empty and is replaced only after a successful list request. On failure the previous
     * list is shown again, so view positions still match this field.
     */
    private List<ThirdLoginInfo> platforms = new ArrayList<>();

    public BindThirdPlatformPresenter(BindThirdPlatformView view, NdCallbackListener<String> listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void loadThirdPlatforms() {
        NdUserInfo user = SdkManager.getInstance().getUserInfo();
        // Without a logged-in user no request is sent and the current list, empty at first, is
        // shown.
        if (user == null) {
            view.showThirdLoginList(platforms);
            return;
        }
        view.showLoading();
        RequestFacade.bindList(view.getActivityContext(), new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void result) {
                view.hideLoading();
                // The user is read again after the reply rather than reused from before the
                // request, and the list is rebuilt from that user's unbound platforms.
                NdUserInfo current = SdkManager.getInstance().getUserInfo();
                if (code != 0) {
                    NdToast.httpToast(view.getActivityContext(), this, Res.string.nd_error_common);
                } else if (current != null) {
                    platforms = SdkUtil.toPlatformList(ThirdManager.getLoginPlatforms(), current.getUnBinPlatformList());
                }
                view.showThirdLoginList(platforms);
            }
        }, user.getUserName());
    }

    @Override
    public void bindThirdPlatform(String url, String gameParam, int position, final String activityExtra) {
        // An out-of-range position is ignored, and so is any position while the list is empty.
        if (position < 0 || position >= platforms.size()) {
            return;
        }
        // Passing true for isBind makes LoginBase show the bind failure text when the platform
        // reports an error without a message.
        authorizeThirdParty(view, true, platforms.get(position), new RetryCallback() {
            @Override
            public void onResult(int platformType, String oAuthParams) {
                bind(platformType, oAuthParams, activityExtra);
            }
        });
    }

    private void bind(final int platformType, String oAuthParams, String activityExtra) {
        final Activity activity = view.getActivityContext();
        RequestFacade.bindPlatform(activity, new NdCallbackListener<PlatformBindInfo>() {
            @Override
            public void callback(int code, PlatformBindInfo bindInfo) {
                // This also ends the loading indicator that LoginBase showed before authorisation,
                // because the success path of authorisation never hides it.
                view.hideLoading();
                if (code != 0 || bindInfo == null) {
                    NdToast.httpToast(activity, this, Res.string.nd_error_bind_third_platform);
                    return;
                }
                NdUserInfo user = SdkManager.getInstance().getUserInfo();
                if (user != null) {
                    user.addHasBindPlatform(bindInfo);
                    user.setBindThirdPlatformType(platformType);
                }
                NdToast.showToast(activity, Res.string.nd_success_bind_third_platform);
                view.closeDialog();
                // The listener receives the bind code, not 0, with the receipt JSON as its result
                // text.
                listener.callback(NdErrorCode.ND_COM_PLATFORM_THIRD_PLATFORM_BIND,
                        receiptJson(platformType, bindInfo.getActivityReceipt()));
            }
        }, platformType, oAuthParams, activityExtra);
    }

    /**
     * For platform code 1 and a null receipt this builds {"thirdType":1,"activityReceipt":""}. A
     * null receipt is written as an empty string, so both keys are always present.
     */
    static String receiptJson(int platformType, String activityReceipt) {
        JSONObject json = new JSONObject();
        try {
            json.put("thirdType", platformType);
            json.put("activityReceipt", activityReceipt == null ? "" : activityReceipt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
