package com.nd.overseas.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class SimUtils {
    public static String getSimOperator(Context context) {
        // "phone" is the TELEPHONY_SERVICE name; a device without it leaves the operator null.
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");
        String simOperator = null;
        if(telephonyManager != null) {
            simOperator = telephonyManager.getSimOperator();
        }

        if(simOperator == null) {
            simOperator = null;
        }

        return simOperator;
    }

    /**
     * True only when the operator code starts with "452"; null or empty gives false.
     */
    public static boolean isTargetSimOperator(Context context) {
        String simOperator = getSimOperator(context);
        if (TextUtils.isEmpty(simOperator)) {
            return false;
        }
        if (simOperator.startsWith("452")) {
            return true;
        }
        return false;
    }
}
