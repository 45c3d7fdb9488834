/*
 * Configuration object handed to NdOverseasSdk.init. Most members are plain flags and values with
 * defaults set in the field declarations. Three parts carry logic. setAppId also rewrites the
 * forget-password URL. The default third-party login list is built by set, add or setAll calls.
 * Bind policies live in a map keyed by platform, where the null key holds the email bind alert and
 * getPlatformBindPolicy falls back to NONE. invalid() reports whether the two required fields, app
 * id and app key, are missing.
 */
package com.nd.overseas.sdk;

import android.text.TextUtils;

import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.third.manager.ThirdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 初始化对象
 */
public class NdAppInfo {
    /**
     * 0 is both the default and the value invalid() treats as unset.
     */
    private int appId;
    private String appKey;
    /**
     * 使用默认值添加的第三方列表(添加顺序即为显示顺序)
     */
    private List<Platform> defThirdLoginList;

    private boolean debug = false;
    private boolean showNotch = false;
    private boolean showLoginCloseIcon = true;
    private boolean showFastLogin = true;
    private boolean showThirdLogin = true;
    private boolean showGuestLogin = true;
    private boolean defaultGuestLogin = false;
    private boolean vtcLoginBehind = true;
    private boolean isGuestPay = true;
    /**
     * HashMap allows a null key, which this class uses for the email bind alert next to entries
     * for real platforms.
     */
    private Map<Platform, BindPolicy> policyMap = new HashMap<>();
    /**
     * 主登陆界面类型(默认三方登陆)
     */
    private MainLoginType mMainLoginType = MainLoginType.THIRD_LOGIN;

    // 显示快速登录账号列表.
    private boolean showFastLoginList = false;
    /**
     *  不同渠道样式
     */
    private String theme;
    private boolean isLite;

    private boolean showConfirmBeforeBind = true;
    /**
     * 游客绑定第三方登录时,其它账号已经绑定过,是否显示账号进行切换
     */
    private boolean showNonGuestBindDialog = true;
    private boolean showGuestScreenshot = true;

    private boolean showOfficialLogo = false;
    private boolean isShowPrivacyAgree = true;
    private int bindPlatformGiftRes = 0;

    /**
     * 自定义的文本内容
     */
    private Map<String, String[][]> customerTextMap;
    // 忘记密码url
    private String forgetPwdUrl;
    /**
     * 游客支付时是否需要显示警告弹窗
     */
    private boolean showGuestPayConfirmDialog = true;
    /**
     * 登录后台,默认超时时长
     */
    private double loginTimeOut = 0;

    /**
     * Both seeded entries start as ALERT, so the email alert and VTC report ALERT until changed,
     * while every other platform has no entry and reports NONE.
     */
    public NdAppInfo() {
        policyMap.put(null, BindPolicy.ALERT);
        policyMap.put(Platform.VTC, BindPolicy.ALERT);
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean showNotch() {
        return showNotch;
    }

    public void setShowNotch(boolean showNotch) {
        this.showNotch = showNotch;
    }

    public int getAppId() {
        return appId;
    }

    /**
     * Setting the id always rewrites forgetPwdUrl: one hard-coded id gets a fixed URL and every
     * other id clears it to null, so setForgetPwdUrl must come after setAppId or its value is
     * lost.
     */
    public void setAppId(int appId) {
        this.appId = appId;
        // 特定应用的忘记密码Url
        if (appId == 302007) {
            forgetPwdUrl = "https://account.sdk.example/v3/Handler/?business=Common&action=redirect&pageflag=1";
        } else {
            forgetPwdUrl = null;
        }
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public boolean invalid() {
        // True when appKey is null or empty, or appId is 0; a whitespace-only key or a negative id
        // passes.
        return TextUtils.isEmpty(appKey) || appId == 0;
    }

    public boolean isShowLoginCloseIcon() {
        return showLoginCloseIcon;
    }

    public void setShowLoginCloseIcon(boolean showLoginCloseIcon) {
        this.showLoginCloseIcon = showLoginCloseIcon;
    }

    public boolean isVtcLoginBehind() {
        return vtcLoginBehind;
    }

    public void setVtcLoginBehind(boolean vtcLoginBehind) {
        this.vtcLoginBehind = vtcLoginBehind;
    }

    public boolean isShowThirdLogin() {
        return showThirdLogin;
    }

    public void setShowThirdLogin(boolean showThirdLogin) {
        this.showThirdLogin = showThirdLogin;
    }

    public void setDefaultThirdLoginList(List<Platform> list) {
        // Stores the caller's list object itself, so later addDefaultThirdLoginList calls append
        // to that same list, which must therefore accept additions; null resets to the empty
        // default.
        defThirdLoginList = list;
    }

    public void addDefaultThirdLoginList(Platform... platforms) {
        // Null or empty varargs change nothing. The list is created on first use, and platforms
        // are appended in argument order with no duplicate check.
        if (platforms == null || platforms.length == 0) {
            return;
        }
        if (defThirdLoginList == null) {
            defThirdLoginList = new ArrayList<>();
        }
        for (int i = 0; i < platforms.length; i++) {
            defThirdLoginList.add(platforms[i]);
        }
    }

    /**
     * 设置全部渠道登录
     */
    public void setAllDefaultThirdLoginList() {
        // The list is replaced only when ThirdManager returns a non-empty set; a null or empty set
        // leaves any earlier list in place. Order follows the set's iteration order.
        Set<ThirdLoginInfo> loginPlatformInfoSet = ThirdManager.getLoginPlatforms();
        if(loginPlatformInfoSet != null && !loginPlatformInfoSet.isEmpty()) {
            defThirdLoginList = new ArrayList<>();
            for(ThirdLoginInfo loginInfo : loginPlatformInfoSet) {
                // Null entries in the set are skipped so the loop can call getPlatform safely.
                if(loginInfo == null) {
                    continue;
                }
                defThirdLoginList.add(loginInfo.getPlatform());
            }
        }
    }

    public List<Platform> getDefaultThirdLoginList() {
        return defThirdLoginList;
    }

    /**
     * ThirdLoginList是否为null或者为空
     * @return ThirdLoginList是否为null或者为空
     */
    public boolean isDefaultThirdLoginEmpty() {
        // Both a never-set list and a list emptied by its owner count as empty here.
        return defThirdLoginList == null || defThirdLoginList.isEmpty();
    }

    public boolean isShowGuestLogin() {
        return showGuestLogin;
    }

    public void setShowGuestLogin(boolean showGuestLogin) {
        this.showGuestLogin = showGuestLogin;
    }

    public boolean isGuestPay() {
        return isGuestPay;
    }

    public void setGuestPay(boolean guestPay) {
        isGuestPay = guestPay;
    }

    public BindPolicy getPlatformBindPolicy(Platform platform) {
        BindPolicy policy = policyMap.get(platform);
        // A missing entry and a disabled third-party login both give NONE. For example, after
        // setShowThirdLogin(false) a VTC lookup returns NONE although the map still holds ALERT.
        // setVtcBindPolicy(null) also reads back as NONE.
        if (policy == null || !showThirdLogin) {
            return BindPolicy.NONE;
        }
        return policy;
    }

    /**
     * 绑定Mail提示
     * @param showBindEmailAlert
     */
    public void setShowBindEmailAlert(boolean showBindEmailAlert) {
        // Written under the null key seeded in the constructor; true stores ALERT and false stores
        // NONE.
        policyMap.put(null, showBindEmailAlert ? BindPolicy.ALERT : BindPolicy.NONE);
    }

    /**
     * vtc绑定策略
     * @param policy
     */
    public void setVtcBindPolicy(BindPolicy policy) {
        // Replaces the VTC entry, including with null, which getPlatformBindPolicy then reports as
        // NONE.
        policyMap.put(Platform.VTC, policy);
    }

    public MainLoginType getMainLoginType() {
        return mMainLoginType;
    }

    /**
     * 设置主界面登陆类型{@link MainLoginType}
     * @param type
     */
    public void setMainLoginType(MainLoginType type) {
        // The type is stored unchecked; a null replaces the THIRD_LOGIN default.
        mMainLoginType = type;
    }

    public boolean isDefaultGuestLogin() {
        return defaultGuestLogin;
    }

    public void setDefaultGuestLogin(boolean defaultGuestLogin) {
        this.defaultGuestLogin = defaultGuestLogin;
    }

    public boolean isShowFastLogin() {
        return showFastLogin;
    }

    public void setShowFastLogin(boolean showFastLogin) {
        this.showFastLogin = showFastLogin;
    }

    public boolean isShowFastLoginList() {
        return showFastLoginList;
    }

    public void setShowFastLoginList(boolean showFastLoginList) {
        this.showFastLoginList = showFastLoginList;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getTheme() {
        return theme;
    }

    public boolean isLite() {
        return isLite;
    }

    public void setLite(boolean isLite) {
        this.isLite = isLite;
    }

    public boolean isShowConfirmBeforeBind() {
        return showConfirmBeforeBind;
    }

    public void setShowConfirmBeforeBind(boolean showConfirmBeforeBind) {
        this.showConfirmBeforeBind = showConfirmBeforeBind;
    }

    public boolean isShowNonGuestBindDialog() {
        return showNonGuestBindDialog;
    }

    public void setShowNonGuestBindDialog(boolean showNonGuestBindDialog) {
        this.showNonGuestBindDialog = showNonGuestBindDialog;
    }

    public boolean isShowGuestScreenshot() {
        return showGuestScreenshot;
    }

    public void setShowGuestScreenshot(boolean showGuestScreenshot) {
        this.showGuestScreenshot = showGuestScreenshot;
    }

    public boolean isShowOfficialLogo() {
        return showOfficialLogo;
    }

    public void setShowOfficialLogo(boolean showOfficialLogo) {
        this.showOfficialLogo = showOfficialLogo;
    }

    public boolean isShowPrivacyAgree() {
        return isShowPrivacyAgree;
    }

    public void setShowPrivacyAgree(boolean showPrivacyAgree) {
        isShowPrivacyAgree = showPrivacyAgree;
    }

    public int getBindPlatformGiftRes() {
        return bindPlatformGiftRes;
    }

    public void setBindPlatformGiftRes(int bindPlatformGiftRes) {
        this.bindPlatformGiftRes = bindPlatformGiftRes;
    }

    public Map<String, String[][]> getCustomerTextMap() {
        return customerTextMap;
    }

    public void setCustomerTextMap(Map<String, String[][]> customerTextMap) {
        this.customerTextMap = customerTextMap;
    }

    public String getForgetPwdUrl() {
        return forgetPwdUrl;
    }

    public void setForgetPwdUrl(String forgetPwdUrl) {
        // Overwritten by any later setAppId call.
        this.forgetPwdUrl = forgetPwdUrl;
    }

    public boolean isShowGuestPayConfirmDialog() {
        return showGuestPayConfirmDialog;
    }

    public void setShowGuestPayConfirmDialog(boolean showGuestPayConfirmDialog) {
        this.showGuestPayConfirmDialog = showGuestPayConfirmDialog;
    }

    public double getLoginTimeOut() {
        return loginTimeOut;
    }

    public void setLoginTimeOut(double loginTimeOut) {
        this.loginTimeOut = loginTimeOut;
    }
}
