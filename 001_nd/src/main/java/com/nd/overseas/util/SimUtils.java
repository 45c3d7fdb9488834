/*
 * Reads the SIM operator code from TelephonyManager and tests whether it starts with one fixed
 * three-digit prefix.
 */
package com.nd.overseas.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class SimUtils {
    public static String getSimOperator(Context context) {
        // A device without the telephony service leaves the operator null.
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        String simOperator = null;
        if(telephonyManager != null) {
            simOperator = telephonyManager.getSimOperator();
        }

        return simOperator;
    }

    public static boolean isTargetSimOperator(Context context) {
        String simOperator = getSimOperator(context);
        // A null operator, when the telephony service is missing, and an empty one, when no SIM is
        // ready, both return false.
        if (TextUtils.isEmpty(simOperator)) {
            return false;
        }
        // The operator string is the mobile country code followed by the network code, so only the
        // country code is compared. For example, "45201" matches.
        if (simOperator.startsWith("452")) {
            return true;
        }
        return false;
    }
}
