/*
 * Connects the UnionGameSDK facade to the one SDKImpl it creates, whose config the constructor
 * loads from AppSettings. init has to come first. It sets initCalled, starts the components once,
 * then runs the platform and SDK init. Until then, login, switchAccount, charge and extraAction
 * answer -2 through notInit, and logout and the lifecycle calls are skipped. trackEvent,
 * sendMessage, onRestart and onNewIntent go through without that check.
 */
package com.nd.union.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.common.config.AppSettings;
import com.nd.union.UnionCallback;
import com.nd.union.component.ComponentManager;
import com.nd.union.impl.internal.SDKImpl;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The generic union logic between UnionGameSDK and the platform implementation: the config from
 * the app's settings, the components, and the calls that need init first (they answer -2 before
 * it; the lifecycle calls are held back until then).
 */
public class GameSDKImpl {

    /**
     * The message a callback gets together with code -2 when a call comes before init.
     */
    private static final String NOT_INIT = "UnionGameSDK is not initialised";

    private final BaseOverseasSDKImpl implementation = new SDKImpl();
    /**
     * Turns true as soon as init is called, before the platform answers, and is never reset. Later
     * calls therefore pass the check even if that init then fails.
     */
    private boolean initCalled;
    /**
     * Makes sure the components get "init" and "setFcmParam" only once, even if init is called
     * again.
     */
    private boolean componentsReady;

    public GameSDKImpl() {
        implementation.config = loadConfig();
    }

    /** The union config from the settings; a key without a value stays out. */
    private static JSONObject loadConfig() {
        JSONObject config = new JSONObject();
        // Each pair maps a config key to its settings key, e.g. newApiHost is read from
        // union.apiHost.
        String[][] keys = {{"ndAppId", "union.ndAppId"}, {"ndAppKey", "union.ndAppKey"},
                {"appId", "union.appId"}, {"platformId", "union.platformId"}, {"newApiHost", "union.apiHost"}};
        for (String[] key : keys) {
            String value = AppSettings.get(key[1]);
            // A null or blank setting is skipped, so that key stays absent from the config; other
            // values are stored trimmed.
            if (value != null && !value.trim().isEmpty()) {
                try {
                    config.put(key[0], value.trim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return config;
    }

    public void setDebug(boolean debug) {
        implementation.debug = debug;
    }

    /**
     * Starts the components once with the Application context and gives the push component the app
     * and platform id, then initialises the platform and the SDK.
     */
    public void init(Activity activity, UnionCallback<Void> callback) {
        initCalled = true;
        if (!componentsReady) {
            componentsReady = true;
            // The Application context, so the components hold no reference to this Activity.
            Context app = activity.getApplication();
            ComponentManager.getInstance().sendComponentMessage(app, "init", new Bundle());
            Bundle fcmParam = new Bundle();
            // Both values come from the config the constructor loaded; a missing platformId gives
            // 0 through optInt.
            fcmParam.putString("appId", implementation.getAppId());
            fcmParam.putInt("platformId", implementation.getChargePlatform());
            ComponentManager.getInstance().sendComponentMessage(app, "setFcmParam", fcmParam);
        }
        // onCreate runs with a null bundle on every init call, before the platform init starts.
        implementation.onCreate(activity, null);
        implementation.init(activity, callback);
    }

    public void login(Activity activity, UnionCallback<UnionUserInfo> callback) {
        if (notInit(callback)) {
            return;
        }
        implementation.platformLogin(activity, callback);
    }

    public void switchAccount(Activity activity, UnionCallback<UnionUserInfo> callback) {
        if (notInit(callback)) {
            return;
        }
        implementation.switchAccount(activity, callback);
    }

    public void logout(Context context) {
        // Before init the logout is dropped without any notice to the caller.
        if (initCalled) {
            implementation.logout(context);
        }
    }

    public void charge(Context context, UnionPayInfo payInfo, UnionCallback<String> callback) {
        if (notInit(callback)) {
            return;
        }
        implementation.charge(context, payInfo, callback);
    }

    public boolean extraAction(Context context, Intent intent, UnionCallback<String> callback) {
        if (notInit(callback)) {
            // Returns false, the same result as an unhandled intent, even though the callback has
            // already been given -2.
            return false;
        }
        return implementation.extraAction(context, intent, callback);
    }

    public String getAppId() {
        return implementation.getAppId();
    }

    /** Sends "trackEvent" {eventType, eventParams} to the components. */
    public void trackEvent(Context context, String eventType, Bundle values) {
        Bundle bundle = new Bundle();
        bundle.putString("eventType", eventType);
        bundle.putBundle("eventParams", values);
        // Goes through the implementation, which handles only "post_async" itself, so this command
        // reaches every component with no callback.
        implementation.sendMessage(context, "trackEvent", bundle, null);
    }

    public <T> void sendMessage(Context context, String action, Bundle bundle, UnionCallback<T> callback) {
        implementation.sendMessage(context, action, bundle, callback);
    }

    public void exitGame(Activity activity, UnionCallback<Boolean> callback) {
        // Answers 0 with true at once, without asking the platform.
        callback.callback(0, true);
    }

    public void onResume(Activity activity) {
        if (initCalled) {
            implementation.onResume(activity);
        }
    }

    public void onStart(Activity activity) {
        if (initCalled) {
            implementation.onStart(activity);
        }
    }

    public void onStop(Activity activity) {
        if (initCalled) {
            implementation.onStop(activity);
        }
    }

    public void onPause(Activity activity) {
        if (initCalled) {
            implementation.onPause(activity);
        }
    }

    public void onDestroy(Activity activity) {
        if (initCalled) {
            implementation.onDestroy(activity);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (initCalled) {
            implementation.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /** onRestart and onNewIntent have no SDK counterpart: they go to the components. */
    public void onRestart(Activity activity) {
        // No init check here, so the components see this even before init.
        ComponentManager.getInstance().sendComponentMessage(activity, "onRestart", new Bundle());
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent", intent);
        ComponentManager.getInstance().sendComponentMessage(activity, "onNewIntent", bundle);
    }

    /**
     * Returns true after the callback has been given -2 and NOT_INIT; the caller must then return.
     * The callback must not be null.
     */
    private boolean notInit(UnionCallback<?> callback) {
        if (initCalled) {
            return false;
        }
        callback.setMessage(NOT_INIT);
        callback.callback(-2, null);
        return true;
    }
}
