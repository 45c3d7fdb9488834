package com.nd.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Log of the analytics stores. Debug and warning lines are written only when the app is
 * debuggable; errors always. A null message is logged as "null".
 */
public class AnaLogUtil {

    private static boolean isDebuggable(Context context) {
        // A null context counts as not debuggable, so d and w write nothing.
        return context != null
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void d(Context context, String tag, String msg) {
        if (isDebuggable(context)) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void w(Context context, String tag, String msg) {
        if (isDebuggable(context)) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(Context context, String tag, String msg) {
        // Errors ignore the context, which may be null.
        Log.e(tag, String.valueOf(msg));
    }
}
