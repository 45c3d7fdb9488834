/*
 * Holds the settings for one third-party login: its Platform, the class name that LoginManager
 * loads by reflection, an app key, a login type, an enabled flag and a callback. LoginManager.init
 * fills only platform, className and appKey, so loginType, enabled and callback keep their
 * defaults of 0, false and null unless a caller sets them.
 */
package com.nd.overseas.third.login.entity;

import com.nd.overseas.sdk.ExtendLoginCallback;

/**
 * Describes one configured third-party login; LoginManager uses instances as map keys. With no
 * equals/hashCode shown, lookup matches only the same object returned by getPlatforms.
 */
public class ThirdLoginInfo {

    private Platform platform;
    private String className;
    private String appKey;
    private int loginType;
    private boolean enabled;

    /**
     * Neither LoginManager nor ThirdManager reads this; login callbacks are passed separately to
     * ThirdManager.login.
     */
    private ExtendLoginCallback callback;

    public Platform getPlatform() {
        return platform;
    }

    public void setPlatform(Platform platform) {
        this.platform = platform;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public ExtendLoginCallback getCallback() {
        return callback;
    }

    public void setCallback(ExtendLoginCallback callback) {
        this.callback = callback;
    }
}
