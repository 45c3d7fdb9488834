/*
 * Offers the public static entry points for third-party login and sharing and hands each call to
 * the package-private LoginManager and ShareManager singletons. init loads the configuration and
 * passes its login and share lists to the two managers. It must run before the other methods:
 * until then the login platform set is null, login and share calls report errors to their
 * callbacks, and the forwarding calls do nothing. Each activity callback goes to the login side
 * first, then to the share side.
 */
package com.nd.overseas.third.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nd.overseas.config.third.ThirdConfig;
import com.nd.overseas.config.third.ThirdConfigLoader;
import com.nd.overseas.config.third.ThirdLoginConfig;
import com.nd.overseas.config.third.ThirdShareConfig;
import com.nd.overseas.third.login.ThirdLoginCallback;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.third.share.ThirdShareCallback;
import com.nd.overseas.third.share.entity.Share;

import java.util.List;
import java.util.Set;

public class ThirdManager {

    /**
     * If the loader returns null, neither manager is initialized. Calling init again replaces a
     * manager's map only when the new config's list for it is non-empty.
     */
    public static void init(Context context) {
        ThirdConfig config = ThirdConfigLoader.load(context);
        if (config != null) {
            List<ThirdLoginConfig> loginConfigs = config.getLoginConfigs();
            LoginManager.getInstance().init(context, loginConfigs);
            List<ThirdShareConfig> shareConfigs = config.getShareConfigs();
            ShareManager.getInstance().init(context, shareConfigs);
        }
    }

    public static void login(Activity activity, ThirdLoginInfo info, ThirdLoginCallback callback) {
        LoginManager.getInstance().login(activity, info, callback);
    }

    /**
     * Returns the live key set used by login; pass one of these exact objects to login.
     */
    public static Set<ThirdLoginInfo> getLoginPlatforms() {
        return LoginManager.getInstance().getPlatforms();
    }

    /**
     * Only the login side has a logout; share implementations are not notified.
     */
    public static void logout() {
        LoginManager.getInstance().logout();
    }

    public static void shareText(Activity activity, Share shareType, String content, ThirdShareCallback callback) {
        ShareManager.getInstance().shareText(activity, shareType, content, callback);
    }

    public static void shareUrl(Activity activity, Share shareType, String title, String comment, Uri thumbImage, String
            url, ThirdShareCallback callback) {
        ShareManager.getInstance().shareUrl(activity, shareType, title, comment, thumbImage, url, callback);
    }

    public static void shareImage(Activity activity, Share shareType, Uri imageUri, ThirdShareCallback callback) {
        ShareManager.getInstance().shareImage(activity, shareType, imageUri, callback);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        ShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onStart(Activity activity) {
        LoginManager.getInstance().onStart(activity);
        ShareManager.getInstance().onStart(activity);
    }

    public static void onStop(Activity activity) {
        LoginManager.getInstance().onStop(activity);
        ShareManager.getInstance().onStop(activity);
    }

    public static void onResume(Activity activity) {
        LoginManager.getInstance().onResume(activity);
        ShareManager.getInstance().onResume(activity);
    }

    public static void onPause(Activity activity) {
        LoginManager.getInstance().onPause(activity);
        ShareManager.getInstance().onPause(activity);
    }
}
