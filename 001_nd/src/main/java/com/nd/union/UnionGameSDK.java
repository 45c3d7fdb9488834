package com.nd.union;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nd.union.impl.GameSDKImpl;
import com.nd.union.internal.SDKManager;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;

/**
 * The union SDK as the game calls it. Every call goes to the one union implementation that
 * SDKManager holds. Safe to call before init: calls that need it answer -2, lifecycle calls wait.
 */
public class UnionGameSDK {

    /**
     * Always the same GameSDKImpl. SDKManager builds it on the first call of any kind, and
     * building it loads the config.
     */
    private static GameSDKImpl sdk() {
        return SDKManager.getInstance().getGameSDK();
    }

    /**
     * Call this before init, because the flag is read when init builds the app info.
     */
    public static void setDebug(boolean debug) {
        sdk().setDebug(debug);
    }

    /** Code 0 once the platform and the account SDK are initialised. */
    public static void init(Activity activity, UnionCallback<Void> callback) {
        sdk().init(activity, callback);
    }

    /** Code 0 with the user (account id, token); 2 when the account was switched. */
    public static void login(Activity activity, UnionCallback<UnionUserInfo> callback) {
        sdk().login(activity, callback);
    }

    /**
     * Code 2 with the user on a switch; any other code passes through. -2 before init.
     */
    public static void switchAccount(Activity activity, UnionCallback<UnionUserInfo> callback) {
        sdk().switchAccount(activity, callback);
    }

    /**
     * Ignored before init, with no callback.
     */
    public static void logout(Context context) {
        sdk().logout(context);
    }

    /** Code 0 paid, -1 cancelled, -3 bad pay info, any other code failed (see getMessage). */
    public static void charge(Context context, UnionPayInfo payInfo, UnionCallback<String> callback) {
        sdk().charge(context, payInfo, callback);
    }

    /**
     * Returns false before init, and the callback has then already had -2. Returns true when the
     * base took the Intent.
     */
    public static boolean extraAction(Context context, Intent intent, UnionCallback<String> callback) {
        return sdk().extraAction(context, intent, callback);
    }

    /**
     * Read from the settings, so it works before init.
     */
    public static String getAppId() {
        return sdk().getAppId();
    }

    /**
     * No init check: the event goes to the components at any time.
     */
    public static void trackEvent(Context context, String eventType, Bundle values) {
        sdk().trackEvent(context, eventType, values);
    }

    public static <T> void sendMessage(Context context, String action, Bundle bundle, UnionCallback<T> callback) {
        sdk().sendMessage(context, action, bundle, callback);
    }

    /**
     * Without a callback, the result of "post_async" is dropped.
     */
    public static void sendMessage(Context context, String action, Bundle bundle) {
        sdk().sendMessage(context, action, bundle, null);
    }

    /**
     * Answers 0 with true at once; nothing is shut down.
     */
    public static void exitGame(Activity activity, UnionCallback<Boolean> callback) {
        sdk().exitGame(activity, callback);
    }

    public static void onResume(Activity activity) {
        sdk().onResume(activity);
    }

    public static void onStart(Activity activity) {
        sdk().onStart(activity);
    }

    /**
     * onRestart and onNewIntent reach the components even before init.
     */
    public static void onRestart(Activity activity) {
        sdk().onRestart(activity);
    }

    public static void onStop(Activity activity) {
        sdk().onStop(activity);
    }

    public static void onPause(Activity activity) {
        sdk().onPause(activity);
    }

    public static void onDestroy(Activity activity) {
        sdk().onDestroy(activity);
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        sdk().onNewIntent(activity, intent);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        sdk().onActivityResult(activity, requestCode, resultCode, data);
    }
}
