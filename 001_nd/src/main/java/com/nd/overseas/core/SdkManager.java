/*
 * Central singleton that the game calls for init, login, pay, share, web pages and extension
 * commands; it holds the logged-in user, app settings and display config between calls. init must
 * run first: it stores the NdAppInfo, sets up resources, the third-party and share modules, then
 * after 500 ms starts app init on a background thread. Each login path ends in onLoginSuccess,
 * which runs checkBindPolicy and may show a bind prompt before the caller hears of success. Pay
 * routes guests without email through bind prompts, and the host must forward its Activity
 * lifecycle calls here.
 */
package com.nd.overseas.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.NonNull;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.ui.widget.listener.AlertListener;
import com.nd.overseas.dialog.DialogLauncher;
import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.api.model.TokenResult;
import com.nd.overseas.common.crypto.ByteCipher;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.mvp.view.BindThirdPlatformListDialog;
import com.nd.overseas.mvp.view.FastLoginListDialog;
import com.nd.overseas.mvp.view.ThirdBindInfoDialog;
import com.nd.overseas.mvp.view.WebTokenDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.sdk.ActionValue;
import com.nd.overseas.sdk.BindPolicy;
import com.nd.overseas.sdk.ExtendLoginCallback;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.OnAnalyticsEventListener;
import com.nd.overseas.sdk.OnInitFinishListener;
import com.nd.overseas.sdk.OnRegisterListener;
import com.nd.overseas.sdk.OnSessionInvalidListener;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.third.manager.ThirdManager;
import com.nd.overseas.third.share.NdShareBridge;
import com.nd.overseas.third.share.ShareError;
import com.nd.overseas.third.share.ThirdShareCallback;
import com.nd.overseas.third.share.entity.Share;
import com.nd.overseas.util.PrefsStore;
import com.nd.overseas.util.SdkUtil;
import com.nd.overseas.util.SimUtils;
import com.nd.overseas.widget.NdToast;
import com.nd.paysdk.NdPayCallBack;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class SdkManager {

    private static final String TAG = "b";

    private SdkConfig config;
    private NdAppInfo appInfo;
    // 第一次登录成功设置值，每次打开sdk传入
    private String sessionId;
    /**
     * The logged-in user, or null when logged out; isLoggedIn tests exactly this. It is
     * package-private so the guest bind callbacks in this package can pass it straight to their
     * listeners.
     */
    NdUserInfo userInfo;
    /**
     * Extra login entries added by addExtendPlatform. The list stays null until the first call, so
     * getExtendPlatforms may return null.
     */
    private List<ThirdLoginInfo> extendPlatforms;

    private static SdkManager instance;

    /**
     * Lazily creates the one shared instance with double-checked locking, so concurrent first
     * calls still build only one object.
     */
    public static SdkManager getInstance() {
        if (instance == null) {
            synchronized (SdkManager.class) {
                if (instance == null) {
                    instance = new SdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化SDK
     *
     * @param appContext context
     * @param appInfo    应用信息
     */
    public boolean init(Context appContext, NdAppInfo appInfo, NdCallbackListener<Void> listener) {
        // In any process other than the app's main one, init reports success to the listener and
        // returns without touching appInfo or any module, so side processes do no SDK setup.
        if (!isMainProcess(appContext)) {
            if (null != listener) {
                listener.callback(0, null);
            }
            Log.d(TAG, "非主进程，无需初始化");
            return true;
        }

        // The info is validated before it is stored, so an invalid NdAppInfo throws and leaves any
        // earlier appInfo in place. A null appInfo fails here with NullPointerException.
        if (appInfo.invalid()) {
            throw new RuntimeException("init app info invalid,please check!");
        }
        this.appInfo = appInfo;

        // init subSdk，将以上设置传入第三方框架
        initSdk(appContext, listener);
        // Always returns true. The outcome of the background app init arrives later through the
        // listener.
        return true;
    }

    /**
     * 全面屏
     *
     * @param isNotch true-打开全面屏 false关闭全面屏
     */
    public void setShowNotch(boolean isNotch) {
        // This setter and the other appInfo setters are silently ignored until init has stored an
        // NdAppInfo.
        if (null != appInfo) {
            appInfo.setShowNotch(isNotch);
        }
    }

    /**
     * 绑定邮箱提示框
     *
     * @param showBindEmailAlert true-开启 false-关闭
     */
    public void setShowBindEmailAlert(boolean showBindEmailAlert) {
        if (null != appInfo) {
            appInfo.setShowBindEmailAlert(showBindEmailAlert);
        }
    }

    /**
     * 是否展示关闭按钮
     *
     * @param show true-显示 false-不显示
     */
    public void setShowLoginCloseIcon(boolean show) {
        if (null != appInfo) {
            appInfo.setShowLoginCloseIcon(show);
        }
    }

    /**
     * 是否展示第三方登录
     *
     * @param show true-显示 false-不显示
     */
    public void setShowThirdLogin(boolean show) {
        if (null != appInfo) {
            appInfo.setShowThirdLogin(show);
        }
    }

    /**
     * 游客登录功能是否开启
     *
     * @param show true-显示 false-不显示
     */
    public void setShowGuestLogin(boolean show) {
        if (null != appInfo) {
            appInfo.setShowGuestLogin(show);
        }
    }

    /**
     * 设置默认第三方登录列表
     */
    public void setDefaultThirdLoginList(Context context, List<Platform> platforms) {

        if (null != appInfo) {
            appInfo.setDefaultThirdLoginList(platforms);

            // The stored list goes through SdkUtil.filterVtcLogin after every change, so the set,
            // add and set-all variants all leave it processed the same way.
            SdkUtil.filterVtcLogin(context, appInfo.getDefaultThirdLoginList());
        }
    }

    /**
     * 添加到默认第三方登录列表
     */
    public void addDefaultThirdLoginList(Context context, Platform... platforms) {

        if (null != appInfo) {
            appInfo.addDefaultThirdLoginList(platforms);

            SdkUtil.filterVtcLogin(context, appInfo.getDefaultThirdLoginList());
        }
    }

    /**
     * 设置全部默认第三方登录列表
     */
    public void setAllDefaultThirdLoginList(Context context) {

        if (null != appInfo) {
            appInfo.setAllDefaultThirdLoginList();

            SdkUtil.filterVtcLogin(context, appInfo.getDefaultThirdLoginList());
        }
    }

    /**
     * Returns null, not an empty list, when ThirdManager reports no login platforms. Otherwise
     * null entries are skipped, Platform.VTC is kept only when SimUtils.isTargetSimOperator
     * accepts the device, and the result, which may be empty, is sorted.
     */
    public List<Platform> getThirdLoginPlatforms(Context context) {
        Set<ThirdLoginInfo> infos = ThirdManager.getLoginPlatforms();
        if (infos == null || infos.isEmpty()) {
            return null;
        }

        List<Platform> platforms = new ArrayList<>();
        for (ThirdLoginInfo info : infos) {
            if (info == null) {
                continue;
            }
            if (info.getPlatform() == Platform.VTC) {
                // VTC 仅在符合条件的 SIM 运营商下展示
                if (Platform.VTC == info.getPlatform() && SimUtils.isTargetSimOperator(context)) {
                    platforms.add(info.getPlatform());
                }
            } else {
                platforms.add(info.getPlatform());
            }
        }
        // Sorts ascending by getCode(): codes 5, 1, 3 come out as 1, 3, 5.
        Collections.sort(platforms, new Comparator<Platform>() {//根据code进行排序
            public int compare(Platform first, Platform second) {
                return first.getCode() - second.getCode();
            }
        });
        return platforms;
    }

    /**
     * Each call appends a new ThirdLoginInfo without looking for an existing entry with the same
     * appKey or loginType, so repeated calls leave duplicates. A null callback throws before
     * anything is stored.
     */
    public void addExtendPlatform(String appKey, int loginType, boolean enabled, ExtendLoginCallback loginCallback) {
        if (loginCallback == null) {
            throw new RuntimeException("addExtendPlatform loginCallback cannot be null ,please check!");
        }
        ThirdLoginInfo info = new ThirdLoginInfo();
        info.setAppKey(appKey);
        info.setLoginType(loginType);
        info.setEnabled(enabled);
        info.setCallback(loginCallback);
        if (null == extendPlatforms) {
            extendPlatforms = new ArrayList<>();
        }
        extendPlatforms.add(info);
    }

    public void setLogPath(String logPath) {
        NdPayManager.setLogPath(logPath);
    }

    public void setSessionInvalidListener(OnSessionInvalidListener listener) {
        CallbackRegistry.setOnSessionInvalidListener(listener);
    }

    public void setRegisterListener(OnRegisterListener listener) {
        CallbackRegistry.setOnRegisterListener(listener);
    }

    public void setAnalyticsEventListener(OnAnalyticsEventListener listener) {
        CallbackRegistry.setOnAnalyticsEventListener(listener);
    }

    /**
     * Shared success path of the fast and account login dialogs. The caller's listener goes to
     * checkBindPolicy, which either answers it at once with code 0 or shows a bind prompt that
     * answers it later. The remaining steps run regardless and do not wait for that prompt.
     */
    private void onLoginSuccess(final Activity context,
                                final NdCallbackListener<NdUserInfo> listener, NdUserInfo userInfo) {
        checkBindPolicy(context, listener);

        String uin = "";
        String account = "";
        if (userInfo != null) {
            // uin and account come from the stored user, not from the userInfo argument, which is
            // checked only for null and for the new-user flag. If either is null, both values stay
            // empty and the login event is still sent.
            if (getUserInfo() != null) {
                uin = getInstance().getUserInfo().getUin();
                account = getInstance().getUserInfo().getUserName();
            }
            // Register listeners fire only when getIsNewUser() returns exactly 1.
            if (userInfo.getIsNewUser() == 1) {
                CallbackRegistry.notifyRegister();
            }
        }

        //登录上报
        AnalyticsHelper.loginEvent(context, uin, "");
        //补发补单
        NdPayManager.postLocalPayOrder(context);

        // Refreshes the bind lists for the account. On any non-zero code, the user's bound and
        // unbound platform lists are cleared so stale entries do not remain. Success needs no
        // action here.
        RequestFacade.bindList(context, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void result) {
                if (code != 0) {
                    if (getInstance().getUserInfo() != null) {
                        getInstance().getUserInfo().cleanHasBindPlatform();
                        getInstance().getUserInfo().cleanUnBindPlatform();
                    }
                }
            }
        }, account);
    }

    /**
     * Wraps the caller's listener. Success goes through onLoginSuccess (bind policy, analytics,
     * pending orders, bind list), while any failure code is passed straight back.
     */
    public void showFastLoginDialog(final Activity context, final NdCallbackListener<NdUserInfo> listener){
        NdCallbackListener<NdUserInfo> callbackListener = new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int code, NdUserInfo result) {
                // Copies the inner listener's result message to the outer listener before either
                // branch, so the caller can read it inside its callback.
                listener.setResult(getResult());
                if (code == 0) {
                    onLoginSuccess(context, listener, result);
                } else {
                    listener.callback(code, result);
                }
            }
        };
        // The boolean true is the only difference from showAccountLoginDialog, which opens the
        // same dialog class with false.
        DialogManager.showDialog(FastLoginListDialog.class, context,
                new Class[]{boolean.class, NdCallbackListener.class},
                new Object[]{true, callbackListener});
    }

    /**
     * 退出登录，清除登录信息
     */
    public void logout(Activity context, boolean clearSession) {
        // Clears the user's data before dropping the reference, so any other holder of the same
        // NdUserInfo object sees it emptied too.
        if (null != userInfo) {
            userInfo.clear();
        }
        userInfo = null;
        if (clearSession) {
            // With clearSession, the saved auto-login token is overwritten with an empty string.
            // Without it, the saved token is left as it is.
            PrefsStore.saveAutoToken(context, "");
        }
        RequestFacade.callback(context, null);
        ThirdManager.logout();
    }

    /**
     * 帐号密码登录
     *
     * @param context  Activity
     * @param listener 结果回调
     */
    public void showAccountLoginDialog(final Activity context, final NdCallbackListener<NdUserInfo> listener) {
        NdCallbackListener<NdUserInfo> callbackListener = new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int code, NdUserInfo result) {
                listener.setResult(getResult());
                if (code == 0) {
                    onLoginSuccess(context, listener, result);
                } else {
                    listener.callback(code, result);
                }
            }
        };
        DialogManager.showDialog(FastLoginListDialog.class, context, new Class[]{boolean.class, NdCallbackListener.class},
                new Object[]{false, callbackListener});
    }


    /**
     * 执行登录操作
     *
     * @param context  Activity
     * @param listener 登录结果通知
     */
    public void login(final Activity context, final NdCallbackListener<NdUserInfo> listener) {
        // When a user is already logged in, this opens the user centre instead of logging in.
        // Otherwise the fast-login dialog runs.
        if (isLoggedIn()) {
            DialogLauncher.showUserCenter(context, false, listener);
        } else {
            showFastLoginDialog(context, new NdCallbackListener<NdUserInfo>() {
                @Override
                public void callback(int code, NdUserInfo result) {
                    listener.setResult(getResult());
                    if (code == 0) {
                        // A successful login from here reaches the caller as
                        // ND_COM_PLATFORM_SWITCH_ACCOUNT rather than 0, carrying the stored user.
                        // The code 0 mapped here comes from checkBindPolicy or from the bind
                        // prompt callbacks, which all report 0 with the stored user.
                        listener.callback(NdErrorCode.ND_COM_PLATFORM_SWITCH_ACCOUNT, userInfo);
                    } else {
                        listener.callback(code, result);
                    }
                }
            });
        }
    }

    /**
     * 打开用户中心
     */
    public void openUserCenter(Activity context, NdCallbackListener<NdUserInfo> listener) {
        DialogLauncher.showUserCenter(context, false, listener);
    }

    /**
     * 获取 第三方平台的Open ID
     */
    public String getThirdPlatformOpenId() {
        // Returns null whenever no user is logged in.
        if (isLoggedIn()) {
            final NdUserInfo ndUserInfo = getUserInfo();
            if (ndUserInfo != null) {
                return ndUserInfo.getThirdPlatformOpenId();
            }
        }
        return null;
    }

    /**
     * 支付操作
     *
     * @param context  Activity
     * @param payInfo  支付信息
     * @param listener 支付结果
     */
    public void pay(final Activity context, final NdPayInfo payInfo, final NdPayCallBack listener) {
        // Every path below, including the immediate failures, reports through this wrapper. It
        // forwards the result to the caller first; then, for failed or cancelled payments, it
        // sends an exception event with the order details as JSON.
        NdPayCallBack analyCallBack = new NdPayCallBack() {
            @Override
            public void onComplete(final ChargeInfo chargeInfo, final PayState state, final int code, final String desc) {
                if(listener != null) {
                    listener.onComplete(chargeInfo, state, code, desc);
                }
                Map<String, String> map = new HashMap<>();
                map.put("cooOrderId", payInfo.getCooOrderSerial());
                map.put("productId", payInfo.getProductId());
                map.put("productName", payInfo.getProductName());
                // amount is unit price times count, so a price of 2 and a count of 3 record 6,
                // written in whatever number type getProductPrice returns.
                map.put("amount", String.valueOf(payInfo.getProductPrice() * payInfo.getProductCount()));
                if (chargeInfo != null) {
                    // getOrderNo() is added only when a ChargeInfo came back; the early failures
                    // below pass none.
                    map.put("orderId", chargeInfo.getOrderNo());
                }
                // Only Fail and Cancel produce an event, passing 1 or 3 respectively as the third
                // argument. Any other state sends nothing.
                if (state == PayState.Fail) {
                    AnalyticsHelper.exceptionEvent(context,
                            new Exception("支付失败" + "\n" + code + "#" + desc), 1, "支付", new JSONObject(map).toString());
                }else if(state == PayState.Cancel){
                    AnalyticsHelper.exceptionEvent(context,
                            new Exception("支付取消" + "\n" + code + "#" + desc), 3, "支付", new JSONObject(map).toString());
                }
            }
        };
        // A logged-out caller fails. A guest without email fails unless guest pay is enabled; in
        // that case either the bind-or-continue dialog comes first, or payment starts with a bind
        // prompt after success. Every other logged-in user pays directly.
        if (isLoggedIn()) {
            if (isGuestWithoutEmail()) {
                if (getInstance().getAppInfo().isGuestPay()) {
                    if (getInstance().getAppInfo().isShowGuestPayConfirmDialog()) {
                        showGuestPayBindDialog(context, payInfo, analyCallBack);
                    } else {
                        payWithBindPrompt(context, payInfo, analyCallBack);
                    }
                } else {
                    // The failure is delivered synchronously, with a null ChargeInfo, code 0 and a
                    // localized message as desc.
                    analyCallBack.onComplete(null, PayState.Fail, 0, context.getString(Res.string.nd_error_pay_with_guest));
                }
            } else {
                NdPayManager.pay(context, payInfo, analyCallBack);
            }
        } else {
            analyCallBack.onComplete(null, PayState.Fail, 0, context.getString(Res.string.nd_error_pay_without_login));
        }
    }

    /**
     * 生命周期回调
     *
     * @param context Activity
     */
    public void onResume(Activity context) {
        // The third-party login and share modules are resumed on every call, whether or not init
        // has finished.
        ThirdManager.onResume(context);
        NdShareBridge.onResume(context);
        SdkConfig config = getConfig();
        // The pay module is resumed only once app init has succeeded, which initialises it.
        if (null != config && config.initialized) {
            NdPayManager.onResume(context);
        }
    }

    public void onStart(Activity context) {
        ThirdManager.onStart(context);
        NdShareBridge.onStart(context);
    }

    public void onStop(Activity context) {
        ThirdManager.onStop(context);
        NdShareBridge.onStop(context);
    }

    public void onDestroy(Activity context) {
        NdPayManager.onDestroy(context);
    }

    public void onPause(Activity context) {
        // Hides any pay loading indicator before pausing the other modules.
        NdPayManager.hideLoading(context);
        ThirdManager.onPause(context);
        NdShareBridge.onPause(context);
    }

    /**
     * 转发页面返回结果
     *
     * @param context     Activity
     */
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        // The same result goes to every module and then to the currently shown dialog. Nothing
        // stops the forwarding, so each of them sees every result.
        ThirdManager.onActivityResult(context, requestCode, resultCode, data);
        NdPayManager.onActivityResult(requestCode, resultCode, data);
        NdShareBridge.onActivityResult(context, requestCode, resultCode, data);

        BaseDialog dialog = DialogManager.getCurrentDialog();
        if (null != dialog) {
            dialog.onActivityResult(context, requestCode, resultCode, data);
        }
    }

    /**
     * 分享文本
     *
     * @param activity   Activity
     * @param platform   分享平台
     * @param text       分享文本
     * @param ndCallback 分享回调
     */
    public void shareContent(@NonNull final Activity activity, Share platform, String text,
                             @NonNull final NdCallbackListener<String> ndCallback) {
        // Maps the share outcome to the caller's codes: 0 on success, the platform cancel and
        // terminate codes, and -1 on error after a toast. The result value is always null.
        ThirdManager.shareText(activity, platform, text, new ThirdShareCallback() {
            @Override
            public void onSuccess() {
                ndCallback.callback(0, null);
            }

            @Override
            public void onCancel() {
                ndCallback.callback(NdErrorCode.ND_COM_PLATFORM_ERROR_CANCEL, null);
            }

            @Override
            public void onTerminate() {
                ndCallback.callback(NdErrorCode.ND_COM_PLATFORM_ERROR_TERMINATE, null);
            }

            @Override
            public void onError(int code, String platformCode, String message) {
                // Only ShareError's localized description of the code is shown; platformCode and
                // message are not passed on.
                NdToast.showToast(activity, ShareError.getErrorDesc(activity, code));
                ndCallback.callback(-1, null);
            }
        });
    }

    /**
     * 分享图片+文本
     *
     * @param activity   Activity
     * @param platform   分享平台
     * @param title      标题
     * @param text       文本
     * @param ndCallback 分享结果回调
     */
    public void shareWithMedia(@NonNull final Activity activity, Share platform, String title, String text,
                               Uri imgPath, String link, @NonNull final NdCallbackListener<String> ndCallback) {
        // Uses the same outcome mapping as shareContent; imgPath and link are handed to
        // ThirdManager.shareUrl unchanged.
        ThirdManager.shareUrl(activity, platform, title, text, imgPath, link, new ThirdShareCallback() {
            @Override
            public void onSuccess() {
                ndCallback.callback(0, null);
            }

            @Override
            public void onCancel() {
                ndCallback.callback(NdErrorCode.ND_COM_PLATFORM_ERROR_CANCEL, null);
            }

            @Override
            public void onTerminate() {
                ndCallback.callback(NdErrorCode.ND_COM_PLATFORM_ERROR_TERMINATE, null);
            }

            @Override
            public void onError(int code, String platformCode, String message) {
                NdToast.showToast(activity, ShareError.getErrorDesc(activity, code));
                ndCallback.callback(-1, null);
            }
        });
    }

    /**
     * 分享图片
     */
    public void shareImage(@NonNull final Activity activity, Share platform,
                           Uri imgPath, @NonNull final NdCallbackListener<String> ndCallback) {
        // Uses the same outcome mapping again, for an image alone.
        ThirdManager.shareImage(activity, platform, imgPath, new ThirdShareCallback() {
            @Override
            public void onSuccess() {
                ndCallback.callback(0, null);
            }

            @Override
            public void onCancel() {
                ndCallback.callback(NdErrorCode.ND_COM_PLATFORM_ERROR_CANCEL, null);
            }

            @Override
            public void onTerminate() {
                ndCallback.callback(NdErrorCode.ND_COM_PLATFORM_ERROR_TERMINATE, null);
            }

            @Override
            public void onError(int code, String platformCode, String message) {
                NdToast.showToast(activity, ShareError.getErrorDesc(activity, code));
                ndCallback.callback(-1, null);
            }
        });
    }

    public Platform getPlatform() {
        // Returns null when logged out or when no user is stored.
        if (isLoggedIn()) {
            final NdUserInfo ndUserInfo = getUserInfo();
            if (ndUserInfo != null) {
                return ndUserInfo.getPlatform();
            }
        }
        return null;
    }

    /**
     * 加载webview
     *
     * @param activity Activity
     * @param url      地址
     * @param params   请求参数
     * @param listener 请求状态回调
     */

    public void openWebPage(final Activity activity, final String url, String params, NdCallbackListener<String> listener) {
        // When logged in, fetches a web token and opens the page with the token's query appended,
        // along with its access token. When logged out, opens url?params with an empty token and
        // reports 0 with an empty string.
        if (isLoggedIn()) {
            RequestFacade.webToken(activity, params, new NdCallbackListener<TokenResult>() {
                @Override
                public void callback(int code, TokenResult tokenResult) {
                    // A null token result opens no page, but the listener is still called below
                    // with the request's code and message.
                    if(tokenResult!=null){
                        String query =tokenResult.getQuery();
                        DialogManager.showDialog(WebTokenDialog.class, activity,new Class[]{String.class,String.class},
                                new Object[]{url+"?"+query,tokenResult.getAccessToken()});
                    }
                    if(listener != null) {
                        listener.callback(code, getResult());
                    }
                }
            });
        } else {
            // The params string is appended raw after the question mark, so it must already be in
            // query form.
            String realUrl =url +"?"+params;
            DialogManager.showDialog(WebTokenDialog.class,activity,new Class[]{String.class,String.class},new Object[]{realUrl,""});
            if(listener != null) {
                listener.callback(0, "");
            }
        }
    }

    /**
     * 处理扩展命令
     */
    public void handleCommand(final Context context, Intent intent, final NdCallbackListener<String> listener) {
        // Dispatches on the Intent's action. Actions not listed fall to default, and the listener
        // is never called. The Intent must carry an action, since switching on a null String
        // throws NullPointerException.
        switch (intent.getAction()) {
            case ActionValue.ACTION_MORE_USER_INFO: {
                queryUserInfo(listener);
                break;
            }

            case ActionValue.ACTION_GET_HAS_BIND_THIRD_PLATFORM_LIST: {
                queryBindPlatforms(context, listener);
                break;
            }

            case ActionValue.ACTION_OPEN_BIND_THIRD_PLATFORM_DIALOG: {
                openBindThirdPlatformDialog(context, intent, listener);
                break;
            }

            case ActionValue.ACTION_OPEN_THIRD_PLATFORM_INFO: {
                openThirdBindInfoDialog(context, intent, listener);
                break;
            }

            case ActionValue.ACTION_SET_FORGET_PWD_URL: {
                setForgetPwdUrl(intent, listener);
                break;
            }

            case ActionValue.ACTION_SHOW_CONFIRM_DIALOG: {
                showConfirmDialog(context, intent, listener);
                break;
            }
            case ActionValue.ACTION_SET_THIRD_LOGIN_TIME_OUT: {
                setLoginTimeOut(context, intent, listener);
                break;
            }

            case ActionValue.ACTION_SET_DEFAULT_GUEST_LOGIN: {
                setDefaultGuestLogin(context, intent, listener);
                break;
            }


            case ActionValue.ACTION_SET_ANALY_EVENT_LISTENER: {
                // Registers an analytics listener that forwards each event to this command's
                // listener as a JSON string holding eventType and the parsed eventJson object. The
                // command itself does not call the listener when registering.
                setAnalyticsEventListener(new OnAnalyticsEventListener() {
                    @Override
                    public void onAnalyticsEvent(String eventType, String eventJson) {
                        if (null != listener) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                // If eventJson is not valid JSON, the exception is swallowed and
                                // that event is dropped.
                                JSONObject eventData = new JSONObject(eventJson);
                                jsonObject.put("eventType", eventType);
                                jsonObject.put("eventJson", eventData);
                                listener.callback(0, jsonObject.toString());
                            } catch (Exception ignored) {
                                // ignore
                            }
                        }
                    }
                });
                break;
            }

            default:
                break;
        }
    }

    /**
     * Always reports code 0: the user's JSON when a user is stored and toJson returns one,
     * otherwise an empty string. The listener must be non-null.
     */
    private void queryUserInfo(NdCallbackListener<String> listener) {
        final NdUserInfo userInfo = getUserInfo();
        if (null != userInfo) {
            final JSONObject json = userInfo.toJson();
            if (null != json) {
                listener.callback(0, json.toString());
                return;
            }
        }

        listener.callback(0, "");
    }

    /**
     * Answers from the cached bound-platform list when it is non-empty; otherwise it fetches the
     * list first. In both cases, success sends SdkUtil.thirdPlatformListToString(true) with code
     * 0.
     */
    private void queryBindPlatforms(Context context, NdCallbackListener<String> listener) {
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (null != listener) {
                    listener.callback(0, SdkUtil.thirdPlatformListToString(true));
                }
            }
        };

        List<PlatformBindInfo> hasBindList = null;
        String account = "";
        // Without a logged-in user, the account stays empty and the list is always fetched.
        if (null != userInfo) {
            hasBindList = userInfo.getHasBindPlatformList();
            account = userInfo.getUserName();
        }

        if (null == hasBindList || hasBindList.isEmpty()) {
            RequestFacade.bindList(context, new NdCallbackListener<Void>() {
                @Override
                public void callback(int code, Void result) {
                    if (code == 0) {
                        runnable.run();
                    } else {
                        // On failure, the error message is toasted, both cached lists are cleared
                        // as in onLoginSuccess, and the listener gets the failing code and
                        // message.
                        if (!TextUtils.isEmpty(getResult())) {
                            NdToast.showToast(context, getResult());
                        }
                        if (getInstance().getUserInfo() != null) {
                            getInstance().getUserInfo().cleanHasBindPlatform();
                            getInstance().getUserInfo().cleanUnBindPlatform();
                        }
                        if (null != listener) {
                            listener.callback(code, getResult());
                        }
                    }
                }
            }, account);
        } else {
            runnable.run();
        }
    }

    private void openBindThirdPlatformDialog(Context context, Intent intent, NdCallbackListener<String> listener) {
        String url = intent.getStringExtra("url");
        String urlParams = intent.getStringExtra("gameParam");
        String bizCode = intent.getStringExtra("activityExtra");

        // The context is cast to Activity, so handleCommand must be given an Activity for this
        // command, the bind info command and the confirm dialog command.
        DialogManager.showDialog(BindThirdPlatformListDialog.class, (Activity) context,
                new Class[]{String.class, String.class, String.class, NdCallbackListener.class},
                new Object[]{url, urlParams, bizCode, listener});
    }

    private void openThirdBindInfoDialog(Context context, Intent intent, NdCallbackListener<String> listener) {
        String url = intent.getStringExtra("url");
        String urlParams = intent.getStringExtra("gameParam");
        // A missing platform type becomes -1 and a missing message resource id becomes 0; missing
        // string extras are null.
        int platform = intent.getIntExtra("thirdPlatformType", -1);
        String bizCode = intent.getStringExtra("activityExtra");
        String message = intent.getStringExtra("message");
        int messageId = intent.getIntExtra("messageResId", 0);
        String detail = intent.getStringExtra("activityDetail");

        DialogManager.showDialog(ThirdBindInfoDialog.class, (Activity) context,
                new Class[]{String.class, String.class, int.class, String.class, String.class, int.class, String.class, NdCallbackListener.class},
                new Object[]{url, urlParams, platform, bizCode, message, messageId, detail, listener});
    }

    private void setForgetPwdUrl(Intent intent, NdCallbackListener<String> listener) {
        String forgetPwdUrl = intent.getStringExtra("forgetPwdUrl");
        // Before init there is no appInfo to hold the URL, so the call fails with -1 and the text
        // no init. The listener here is called without a null check.
        if (null != getInstance().getAppInfo()) {
            getInstance().getAppInfo().setForgetPwdUrl(forgetPwdUrl);
            listener.callback(0, "");
        } else {
            listener.callback(-1, "no init");
        }
    }

    private void showConfirmDialog(Context context, Intent intent, NdCallbackListener<String> listener) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String cancel = intent.getStringExtra("cancelText");
        String confirm = intent.getStringExtra("confirmText");

        // Confirm reports 0 and cancel reports the platform cancel code, each after the base
        // AlertListener handling. A null listener only suppresses the report.
        DialogLauncher.showConfirm((Activity) context, title, content, cancel, confirm, new AlertListener() {
            @Override
            public void onConfirm() {
                super.onConfirm();
                if (null != listener) {
                    listener.callback(0, null);
                }
            }

            @Override
            public void onCancel() {
                super.onCancel();
                if (null != listener) {
                    listener.callback(NdErrorCode.ND_COM_PLATFORM_ERROR_CANCEL, null);
                }
            }
        });
    }

    private void setLoginTimeOut(Context context, Intent intent, NdCallbackListener<String> listener) {
        // A missing extra sets the timeout to 0.0. Like the other setting commands, this fails
        // with -1 before init.
        double loginTimeOut = intent.getDoubleExtra("loginTimeOut", 0.0);
        if (null != getInstance().getAppInfo()) {
            getInstance().getAppInfo().setLoginTimeOut(loginTimeOut);
            if (null != listener) {
                listener.callback(0, null);
            }
        } else {
            if (null != listener) {
                listener.callback(-1, null);
            }
        }
    }

    private void setDefaultGuestLogin(Context context, Intent intent, NdCallbackListener<String> listener) {
        // A missing extra sets default guest login to false. Before init, the command fails with
        // -1.
        boolean defaultGuestLogin = intent.getBooleanExtra("defaultGuestLogin", false);
        if (null != getInstance().getAppInfo()) {
            getInstance().getAppInfo().setDefaultGuestLogin(defaultGuestLogin);
            if (null != listener) {
                listener.callback(0, null);
            }
        } else {
            if (null != listener) {
                listener.callback(-1, null);
            }
        }
    }

    public NdUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(NdUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public NdAppInfo getAppInfo() {
        return appInfo;
    }

    public boolean isLoggedIn() {
        // Login state is only whether a user object is stored; logout, setUserInfo and initSdk are
        // where that object changes.
        return null != userInfo;
    }

    public String getSessionId() {
        // The logged-in user's session wins; the separately stored sessionId is returned only when
        // no user is stored.
        if (null != userInfo) {
            return userInfo.getSessionId();
        }
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public SdkConfig getConfig() {
        // Created lazily with the same double-checked lock as the singleton; initDisplayConfig
        // relies on this to fill it.
        if (null == config) {
            synchronized (SdkManager.class) {
                if (null == config) {
                    config = new SdkConfig();
                }
            }
        }
        return config;
    }

    public List<ThirdLoginInfo> getExtendPlatforms() {
        return extendPlatforms;
    }


    public String getVersion() {
        return "2.3.8.210726";
    }

    public boolean isVtcOnly(){
        boolean isVtcOnly = false;
        if (userInfo != null) {
            // A user counts only when the third-party account map holds exactly one entry, that
            // entry is Platform.VTC, and the email is empty. The map must be non-null.
            HashMap<Platform, String> map = userInfo.getThirdAccountList();
            // 只绑定vtc，则需要绑定邮箱
            if (map.size() == 1 && map.containsKey(Platform.VTC) && TextUtils.isEmpty(userInfo.getEmail())) {
                isVtcOnly = true;
            }
        }

        return isVtcOnly;
    }

    public boolean isGuestWithoutEmail() {
        // True only for a logged-in guest with an empty or null email. The pay flow, the bind
        // policy and the bind prompt analytics all rely on it.
        return userInfo != null && userInfo.isGuest() && TextUtils.isEmpty(userInfo.getEmail());
    }

    /**
     * 需要进行绑定时，执行绑定动作
     *
     * @param context  Activity
     * @param listener 绑定结果
     */
    public void checkBindPolicy(final Activity context, final NdCallbackListener<NdUserInfo> listener) {
        BindPolicy bindPolicy = BindPolicy.NONE;
        // A guest without email takes precedence over the Platform.VTC-only case, and the guest
        // branch asks appInfo for the policy with a null platform. Either branch needs init to
        // have stored appInfo.
        if (isGuestWithoutEmail()) {
            bindPolicy = appInfo.getPlatformBindPolicy(null);
        } else if (isVtcOnly()){
            bindPolicy = appInfo.getPlatformBindPolicy(Platform.VTC);
        }

        // NONE, and any value not listed, completes the login at once with code 0 and the stored
        // user.
        switch (bindPolicy) {
            case NONE:
            default:
                if (null != listener) {
                    listener.callback(0, userInfo);
                }
                break;

            case FORCE:
                // FORCE shows a single-button alert whose GuestBindAlertListener reopens login on
                // confirm. The caller is answered only after that login returns.
                DialogLauncher.showAlert(context, 0, Res.string.nd_alert_bind_mail_content,
                        Res.string.nd_alert_bind_mail_confirm_tip,
                        new GuestBindAlertListener(this, context, listener));
                break;

            case ALERT:
                // ALERT shows a two-button confirm: confirm reopens login, and cancel answers the
                // caller with 0 at once.
                DialogLauncher.showConfirm(context, 0, Res.string.nd_alert_bind_mail_content,
                        Res.string.nd_alert_bind_mail_cancel_tip,
                        Res.string.nd_alert_bind_mail_confirm_tip,
                        new GuestBindAlertCallback(this, context, listener));
                break;
        }
    }

    public boolean isConfigEnabled() {
        // Returns false when no config exists yet; otherwise returns the config's analyFlag.
        return null != config && config.analyFlag;
    }

    /**
     * 判断是否是主进程，防止多次初始化
     *
     * @param context 应用程序上下文
     * @return 是否是主进程
     */
    private boolean isMainProcess(Context context) {
        // Compares the name of the process whose pid is ours with the application's declared
        // process name. No match, including when our pid is not listed, counts as not main.
        String pkgName = context.getApplicationInfo().processName;
        ActivityManager activityManager = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            if (processInfo.pid == android.os.Process.myPid()) {
                if (TextUtils.equals(pkgName, processInfo.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    private void registerLifecycleCallbacks(Context context) {
        // registerActivityLifecycleCallbacks exists only from API level 14, so older devices get
        // no automatic dialog cleanup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Application app;
            // Takes the Application from whichever context type was passed, falling back to
            // getApplicationContext.
            if (context instanceof Activity) {
                app = (((Activity) context).getApplication());
            } else if (context instanceof Application) {
                app = (Application) context;
            } else {
                app = (Application) context.getApplicationContext();
            }

            // One callbacks object is created and kept, so every init deals with the same
            // instance.
            if (null == lifecycleCallbacks) {
                lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

                    @Override
                    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity activity) {
                    }

                    @Override
                    public void onActivityResumed(Activity activity) {
                    }

                    @Override
                    public void onActivityPaused(Activity activity) {
                    }

                    @Override
                    public void onActivityStopped(Activity activity) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                    }

                    @Override
                    public void onActivityDestroyed(Activity activity) {
                        // DialogManager closes the dialogs tied to that Activity; every other
                        // callback here does nothing.
                        DialogManager.closeDialogsOf(activity);
                    }
                };
            }

            // Unregistering first means repeated init calls never register the same instance
            // twice.
            app.unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            app.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    private void initSdk(Context context, NdCallbackListener<Void> listener) {
        // Runs on the caller's thread up to the point where the app init is queued. Resources and
        // theme are set up before the modules that follow.
        Res.initialize(context);
        ThemeRes.init(context, null != appInfo ? appInfo.getTheme() : null);

        // 应用内所有dialog，都在于启动dialog的Activity销毁时，关闭
        registerLifecycleCallbacks(context);

        ThirdManager.init(context);

        // Re-init discards any previous user and clears its data, so isLoggedIn stays false until
        // a new login.
        if (null != userInfo) {
            userInfo.clear();
        }
        userInfo = null;

        initDisplayConfig(context);

        NdShareBridge.init(context);
        // 延迟 500ms 在后台线程中初始化会话
        if (null == listener) {
            // Without a caller listener, an init failure is shown as a toast of its result
            // message, when there is one; success is silent.
            listener = new NdCallbackListener<Void>() {
                @Override
                public void callback(int code, Void result) {
                    if (code != 0) {
                        if (!TextUtils.isEmpty(getResult())) {
                            NdToast.showToast(context, getResult());
                        }
                    }
                }
            };
        }
        // A dedicated background-priority thread runs the delayed init. It is quit right after
        // RequestFacade.appInit returns, so the thread serves only this one task.
        HandlerThread handlerThread = new HandlerThread("init[SDK]", android.os.Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        final NdCallbackListener<Void> finalListener = listener;
        new Handler(handlerThread.getLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The finish hook is registered before appInit is called, so it is in place
                // whenever init reports finishing. It then starts analytics and the pay module
                // with appInfo's debug flag and resumes the pay module.
                CallbackRegistry.setOnInitFinishListener(new OnInitFinishListener() {
                    @Override
                    public void onInitFinish() {
                        boolean debug = null != appInfo && appInfo.isDebug();
                        AnalyticsHelper.init(context, debug);
                        NdPayManager.init(context, debug);
                        NdPayManager.onResume(context);
                    }
                });
                RequestFacade.appInit(context, finalListener);
                handlerThread.quit();
            }
        }, 500);
    }

    private void initDisplayConfig(Context context) {
        // getConfig is called for its side effect: afterwards the config field is non-null for the
        // direct field writes below.
        getConfig();
        DisplayMetrics displayMetrics = context.getApplicationContext().getResources().getDisplayMetrics();
        // Screen size is read once from the application context's metrics during init and is not
        // refreshed elsewhere in this class.
        config.screenHeight = displayMetrics.heightPixels;
        config.screenWidth = displayMetrics.widthPixels;

        // Each init generates a fresh key with ByteCipher, replacing any key cached earlier.
        config.cachedKey = (new ByteCipher()).generateKey();
    }

    private void showGuestPayBindDialog(Activity activity, NdPayInfo payInfo, NdPayCallBack payCallBack) {
        // The cancel button continues to pay and the confirm button binds; GuestPayBindAlert
        // handles both.
        DialogLauncher.showConfirm(activity, Res.string.nd_link_account,
                Res.string.nd_alert_pay_content,
                Res.string.nd_pay_continue, Res.string.nd_pay_bind,
                new GuestPayBindAlert(this, activity, payInfo, payCallBack));
    }

    /**
     * Pays normally, then shows the bind-later prompt after a successful payment. payCallBack is
     * called without a null check, so callers must pass one, and it learns the result before the
     * prompt appears.
     */
    void payWithBindPrompt(Activity activity, NdPayInfo payInfo, NdPayCallBack payCallBack){
        NdPayManager.pay(activity, payInfo, new NdPayCallBack() {
            @Override
            public void onComplete(ChargeInfo chargeInfo, PayState state, int code, String msg) {
                payCallBack.onComplete(chargeInfo, state, code, msg);
                if (PayState.Success == state) {
                    showPayBindLaterDialog(activity);
                }
            }
        });
    }

    private void showPayBindLaterDialog(final Activity context) {
        DialogLauncher.showConfirm(context, 0, Res.string.nd_alert_pay_content,
                Res.string.nd_pay_later_bind, Res.string.nd_pay_bind,
                new AlertListener() {

                    // Declining does nothing; the game already has its pay result.
                    @Override
                    public void onCancel() {}

                    @Override
                    public void onConfirm() {
                        // Confirm opens the login flow to bind the account. Its outcome is
                        // ignored, so the pay result already delivered stays final.
                        getInstance().login(context, new NdCallbackListener<NdUserInfo>() {
                            @Override
                            public void callback(int code, NdUserInfo result) {}
                        });
                    }
                });
    }
}
