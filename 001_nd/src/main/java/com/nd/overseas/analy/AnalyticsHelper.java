/*
 * Sends analytics calls by reflection to the class named in ANALYTIC_CLASS_NAME, so nothing here
 * refers to that library at compile time. Each public reporting method first checks SdkManager's
 * config flag and does nothing when it is off. init hands the library a config object holding the
 * environment, a fixed version string and the session id. Every event then carries that same
 * session id and an extra JSON string that getLoginExtra fills with the current user. Login,
 * purchase and custom events are also sent as JSON to any listener registered in CallbackRegistry.
 */
package com.nd.overseas.analy;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.overseas.core.CallbackRegistry;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.util.ReflectUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsHelper {
    /**
     * The fully qualified name used for every static reflective call below; if the target class is
     * renamed, this string must change with it.
     */
    private static final String ANALYTIC_CLASS_NAME = "com.nd.analytics.sdk.NdAnalytics";

    public static void init(Context context, boolean sandbox) {
        if (SdkManager.getInstance().isConfigEnabled()) {
            // The config is built by class name with no constructor arguments; when ReflectUtils
            // returns null, init stops without calling the library.
            Object config = ReflectUtils.newInstance("com.nd.analytics.sdk.config.AnalyConfig",
                    null);

            if (config == null)
                return;

            // The parameter types are given explicitly so that the int overload is matched;
            // sandbox true sends RunEnv.SANDBOX (2), false sends RunEnv.PRODUCT (1).
            ReflectUtils.invokeMethod(config, "setEnv", new Class<?>[]{int.class},
                    sandbox ? Event.RunEnv.SANDBOX : Event.RunEnv.PRODUCT);
            ReflectUtils.invokeMethod(config, "setExternalSdkVersion", new Class<?>[]{String.class},
                    "2.3.8.210726");
            ReflectUtils.invokeMethod(config, "setExternalSdkSessionId", new Class<?>[]{String.class},
                    SdkManager.getInstance().getSessionId());
            // The second parameter type comes from the runtime class of config, so the lookup must
            // match init's signature on that exact class.
            ReflectUtils.invokeStaticMethod(ANALYTIC_CLASS_NAME, "init",
                    new Class<?>[]{Context.class, config.getClass()}, context, config);
        }
    }

    public static void loginEvent(Context context, String userId, String category) {
        if (SdkManager.getInstance().isConfigEnabled()) {
            // Passing null means extra holds only the user fields, or stays null when no user is
            // logged in; the library and the listener get the same string.
            String extra = getLoginExtra(null);
            ReflectUtils.invokeStaticMethod(ANALYTIC_CLASS_NAME, "loginEvent",
                    new Class<?>[]{Context.class, String.class, String.class, String.class, String.class}, context,
                    userId, category, SdkManager.getInstance().getSessionId(), extra);
            // The listener is told after the library call; the catch swallows any exception from
            // building the JSON or dispatching, so none reaches the caller.
            if (CallbackRegistry.hasAnalyticsEventListener()) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("userId", userId);
                    json.put("category", category);
                    json.put("extra", extra);
                    CallbackRegistry.dispatchAnalyticsEvent("loginEvent", json.toString());
                } catch (Exception e) {}
            }
        }
    }

    public static void pageViewStart(Context context, String category, String pageName) {
        if (SdkManager.getInstance().isConfigEnabled()) {
            // Page views go only to the library; unlike login, purchase and custom events, nothing
            // is dispatched to CallbackRegistry.
            Log.d("AnalyticsHelp", "pageViewStart");
            ReflectUtils.invokeStaticMethod(ANALYTIC_CLASS_NAME, "pageViewStart",
                    new Class<?>[]{Context.class, String.class, String.class, String.class, String.class},
                    context, category, pageName,
                    SdkManager.getInstance().getSessionId(), getLoginExtra(null));
        }
    }

    public static void pageViewEnd(Context context, String category, String pageName) {
        if (SdkManager.getInstance().isConfigEnabled()) {
            // Uses the same argument layout as pageViewStart, with only the reflected method name
            // changed.
            Log.d("AnalyticsHelp", "pageViewEnd");
            ReflectUtils.invokeStaticMethod(ANALYTIC_CLASS_NAME, "pageViewEnd",
                    new Class<?>[]{Context.class, String.class, String.class, String.class, String.class},
                    context, category, pageName,
                    SdkManager.getInstance().getSessionId(), getLoginExtra(null));
        }
    }

    public static void purchaseEvent(Context context, String orderId, String userId,
                                     String amount, String purchaseType, String category,
                                     String serverId, String roleId) {
        if (SdkManager.getInstance().isConfigEnabled()) {
            String extra = null;
            // serverId and roleId go into their own JSON first; org.json's put removes a key whose
            // value is null, so a null serverId with roleId "r9" gives {"roleId":"r9"}.
            try {
                JSONObject json = new JSONObject();
                json.put("serverId", serverId);
                json.put("roleId", roleId);
                extra = json.toString();
            } catch (Exception e) {}
            // The user fields are merged in next, e.g. {"serverId":"s1","roleId":"r9"} gains
            // userId and isGuest, and userName when it is not empty.
            extra = getLoginExtra(extra);
            ReflectUtils.invokeStaticMethod(ANALYTIC_CLASS_NAME, "purchaseEvent",
                    new Class<?>[]{Context.class, String.class, String.class, String.class, String.class, String.class, String.class, String.class},
                    context, orderId, userId, amount, purchaseType, category,
                    SdkManager.getInstance().getSessionId(), extra);
            if (CallbackRegistry.hasAnalyticsEventListener()) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("orderId", orderId);
                    json.put("userId", userId);
                    json.put("amount", amount);
                    json.put("purchaseType", purchaseType);
                    json.put("category", category);
                    // This is the merged extra, so the listener sees the same server, role and
                    // user fields as the library.
                    json.put("extra", extra);
                    CallbackRegistry.dispatchAnalyticsEvent("purchaseEvent",
                            json.toString());
                } catch (Exception e) {}
            }
        }
    }

    public static void customEvent(Context context, String eventCode, String eventName,
                                   String extra, String category) {
        if (SdkManager.getInstance().isConfigEnabled()) {
            // With a logged-in user, an extra that does not parse as a JSON object is replaced by
            // a new object holding only the user fields, and its original text is lost.
            extra = getLoginExtra(extra);
            // The reflected method is named customiseEvent and takes sessionId before extra, with
            // category last, unlike the other event calls.
            ReflectUtils.invokeStaticMethod(ANALYTIC_CLASS_NAME, "customiseEvent",
                    new Class<?>[]{Context.class, String.class, String.class, String.class, String.class, String.class},
                    context, eventCode, eventName, SdkManager.getInstance().getSessionId(), extra,
                    category);
            if (CallbackRegistry.hasAnalyticsEventListener()) {
                try {
                    JSONObject json = new JSONObject();
                    json.put("eventName", eventName);
                    json.put("category", category);
                    json.put("extra", extra);
                    // The event code itself is the dispatch name, so listeners receive e.g.
                    // ndsdk_login_show rather than a fixed label as with loginEvent.
                    CallbackRegistry.dispatchAnalyticsEvent(eventCode, json.toString());
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Reports with a null extra, so only the user fields, if any, are attached.
     */
    public static void exceptionEvent(Context context, Throwable cause, int code,
                                      String message) {
        exceptionEvent(context, cause, code, message, null);
    }

    public static void exceptionEvent(Context context, Throwable cause, int code,
                                      String message, String extra) {
        // Exception reports are never sent to CallbackRegistry; only the library receives them.
        if (SdkManager.getInstance().isConfigEnabled()) {
            // The type is always Event.ErrorType.EXCEPTION, so every event sent through here is
            // reported as an exception.
            ReflectUtils.invokeStaticMethod(ANALYTIC_CLASS_NAME,
                    "exceptionEvent", new Class<?>[]{Context.class, Throwable.class, int.class, int.class, String.class, String.class}, context, cause, Event.ErrorType.EXCEPTION,
                    code, message, getLoginExtra(extra));
        }
    }

    /**
     * Returns extra as JSON text with userId, isGuest (1 or 0) and, when not empty, userName
     * added, overwriting any keys of those names the caller set. With no logged-in user it returns
     * extra untouched, which may be null.
     */
    private static String getLoginExtra(String extra) {
        NdUserInfo userInfo = SdkManager.getInstance().getUserInfo();
        if (userInfo != null) {
            JSONObject json;
            try {
                // Parsing throws when extra is null or is not a JSON object, and the catch then
                // falls back to an empty object.
                json = new JSONObject(extra);
            } catch (Exception e) {
                json = new JSONObject();
            }
            try {
                json.put("userId", userInfo.getUin());
                String userName = userInfo.getUserName();
                if (!TextUtils.isEmpty(userName)) {
                    json.put("userName", userName);
                }
                json.put("isGuest", userInfo.isGuest() ? 1 : 0);
                extra = json.toString();
            } catch (JSONException e) {
                // keep the caller's extra unchanged
            }
        }
        return extra;
    }

    /**
     * Maps a code to a level: -8, -6, -4 and -2 give 2, and every other code, such as -3, 0 or 5,
     * gives 1.
     */
    public static final int getExceptionLogLevel(int code) {
        switch (code) {
            case -8:
            case -6:
            case -4:
            case -2:
                return 2;
            default:
                return 1;
        }
    }

}
