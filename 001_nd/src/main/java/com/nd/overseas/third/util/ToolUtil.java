package com.nd.overseas.third.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class ToolUtil {

    /**
     * True when a package of that name is installed on the device.
     */
    public static boolean isPkgInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            // Flags 0 asks for no extra details. An absent package throws NameNotFoundException,
            // which is reported as not installed.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
