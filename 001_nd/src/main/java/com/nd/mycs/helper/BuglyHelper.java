package com.nd.mycs.helper;

import android.app.Activity;
import android.content.Context;

import com.nd.common.config.AppSettings;
import com.tencent.bugly.crashreport.CrashReport;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * Crash reporting through Tencent Bugly: set up once with the app id and report address from the
 * app's settings; the script's error reports are posted as caught exceptions.
 */
public class BuglyHelper {
    private static boolean initialized = false;

    /** An error the game script reported. */
    static class ScriptError extends Exception {
        ScriptError(String message) {
            super(message);
        }
    }

    public static synchronized void init(Context context, EgretNativeAndroid nativeAndroid, String appVersion) {
        if (initialized) {
            return;
        }
        String serverUrl = AppSettings.get("bugly.server.url");
        // The report address is set before initCrashReport, and only when the settings give a
        // non-empty one.
        if (serverUrl != null && !serverUrl.isEmpty()) {
            CrashReport.setServerUrl(serverUrl);
        }
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        strategy.setAppVersion(appVersion);
        CrashReport.initCrashReport(context, AppSettings.get("bugly.app.id"), false, strategy);
        // This is set last, so an exception above leaves init free to run again.
        initialized = true;
    }

    public static void sendReport(String message, Activity activity) {
        // A report before init initializes with the version "1.0.0". This check runs outside the
        // lock, and init checks again under it.
        if (!initialized) {
            init(activity.getApplicationContext(), null, "1.0.0");
        }
        CrashReport.postCatchedException(new ScriptError(message));
    }

    public static void setUserAccountId(String accountId) {
        CrashReport.setUserId(accountId);
    }
}
