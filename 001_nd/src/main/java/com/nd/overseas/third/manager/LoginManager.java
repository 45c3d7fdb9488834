/*
 * Keeps one instance of each configured third-party login behind a process-wide singleton. init
 * turns each usable ThirdLoginConfig into a ThirdLoginInfo, loads the named class by reflection,
 * calls its init and stores it in loginMap under that info. login then finds the implementation by
 * that same key, and the lifecycle, activity-result and logout calls fan out to every stored
 * login. init must run first: until it succeeds, getPlatforms returns null, login reports -10001
 * and the other calls do nothing.
 */
package com.nd.overseas.third.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.nd.overseas.config.third.ThirdLoginConfig;
import com.nd.overseas.third.login.IThirdLogin;
import com.nd.overseas.third.login.ThirdLoginCallback;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class LoginManager {
    private static LoginManager instance;

    private Map<ThirdLoginInfo, IThirdLogin> loginMap;

    /**
     * The method itself is synchronized, so concurrent first calls still create only one instance.
     */
    protected static synchronized LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    private LoginManager() {
    }

    /**
     * A null or empty list returns early and keeps any earlier map; otherwise a fresh map replaces
     * it. Configs that are null, whose platform type Platform.getPlatform returns null for, or
     * whose class cannot be created are skipped. Each info is a new object, so two configs for the
     * same platform both stay in the map.
     */
    protected void init(Context context, List<ThirdLoginConfig> loginConfigs) {
        if (loginConfigs == null || loginConfigs.isEmpty()) {
            return;
        }
        loginMap = new HashMap<>();
        for (ThirdLoginConfig config : loginConfigs) {
            if (config == null) {
                continue;
            }
            Platform platform = Platform.getPlatform(config.getPlatformType());
            if (platform == null) {
                continue;
            }
            String className = config.getClassName();
            ThirdLoginInfo thirdLoginInfo = new ThirdLoginInfo();
            thirdLoginInfo.setAppKey(config.getAppKey());
            thirdLoginInfo.setPlatform(platform);
            thirdLoginInfo.setClassName(className);
            IThirdLogin login = createLogin(thirdLoginInfo);
            if (login != null) {
                // init runs before the login is stored, so every stored login has been
                // initialized; if init throws, the exception leaves this method and later configs
                // are not processed.
                login.init(context);
                loginMap.put(thirdLoginInfo, login);
            }
        }
    }

    /**
     * info must be one of the keys returned by getPlatforms; any other object, or a call before
     * init, sends -10001 with null extras to the callback if one is given.
     */
    protected void login(Activity activity, ThirdLoginInfo info, ThirdLoginCallback callback) {
        IThirdLogin login = getInstance().getLogin(info);
        if (login == null) {
            if (callback != null) {
                callback.onError(-10001, null, null);
            }
            return;
        }
        login.login(activity, callback);
    }

    /**
     * Returns the map's live key view, so removing an element also removes that login; returns
     * null before a successful init.
     */
    protected Set<ThirdLoginInfo> getPlatforms() {
        if (loginMap != null) {
            return loginMap.keySet();
        }
        return null;
    }

    /**
     * The class needs an accessible no-argument constructor. A missing class, a failed
     * construction or a class that is not an IThirdLogin all throw inside the try; the exception
     * is logged and null is returned.
     */
    private IThirdLogin createLogin(ThirdLoginInfo info) {
        if (info == null || TextUtils.isEmpty(info.getClassName())) {
            return null;
        }
        Class<?> loginClass;
        try {
            loginClass = Class.forName(info.getClassName());
            Object loginObj = loginClass.newInstance();
            return (IThirdLogin) loginObj;
        } catch (Exception e) {
            Log.e("ThirdLoginManager", "exception:" + e.getMessage());
        }
        return null;
    }

    /**
     * Null when no map was built, the map is empty, or this exact info is not a key.
     */
    protected IThirdLogin getLogin(ThirdLoginInfo info) {
        if (loginMap != null && !loginMap.isEmpty() && loginMap.containsKey(info)) {
            return loginMap.get(info);
        }
        return null;
    }

    /**
     * Nothing here filters by requestCode, so every stored login receives every result; iteration
     * follows HashMap order, which is unspecified.
     */
    protected void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (loginMap == null || loginMap.isEmpty()) {
            return;
        }
        for (ThirdLoginInfo info : loginMap.keySet()) {
            IThirdLogin login = loginMap.get(info);
            if (login != null) {
                login.onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Forwards to every stored login in unspecified order; onStop, onResume and onPause below work
     * the same way.
     */
    protected void onStart(Activity activity) {
        if (loginMap == null || loginMap.isEmpty()) {
            return;
        }
        for (ThirdLoginInfo info : loginMap.keySet()) {
            IThirdLogin login = loginMap.get(info);
            if (login != null) {
                login.onStart(activity);
            }
        }
    }

    protected void onStop(Activity activity) {
        if (loginMap == null || loginMap.isEmpty()) {
            return;
        }
        for (ThirdLoginInfo info : loginMap.keySet()) {
            IThirdLogin login = loginMap.get(info);
            if (login != null) {
                login.onStop(activity);
            }
        }
    }

    protected void onResume(Activity activity) {
        if (loginMap == null || loginMap.isEmpty()) {
            return;
        }
        for (ThirdLoginInfo info : loginMap.keySet()) {
            IThirdLogin login = loginMap.get(info);
            if (login != null) {
                login.onResume(activity);
            }
        }
    }

    protected void onPause(Activity activity) {
        if (loginMap == null || loginMap.isEmpty()) {
            return;
        }
        for (ThirdLoginInfo info : loginMap.keySet()) {
            IThirdLogin login = loginMap.get(info);
            if (login != null) {
                login.onPause(activity);
            }
        }
    }

    /**
     * Logs out of every initialized platform, not only the one last used to log in.
     */
    protected void logout() {
        if (loginMap == null || loginMap.isEmpty()) {
            return;
        }
        for (ThirdLoginInfo info : loginMap.keySet()) {
            IThirdLogin login = loginMap.get(info);
            if (login != null) {
                login.logout();
            }
        }
    }
}
