/*
 * Tells whether a click came within 500 ms of the previous one. It uses one static timestamp that
 * every caller in the process shares.
 */
package com.nd.overseas.util;

import java.util.Date;

public class ClickDebounce {
    private static long lastClickTime;
    private static int intervalMillis = 500;

    public static boolean isRapidClick() {
        long curClickTime = (new Date()).getTime();
        // Both branches store the current time, so the window restarts on every call. Clicks at
        // 1000, 1300 and 1600 ms return false, true, true, because each is compared with the one
        // before it. The very first call compares against 0 and returns false.
        if(curClickTime - lastClickTime < intervalMillis) {
            lastClickTime = curClickTime;
            return true;
        } else {
            lastClickTime = curClickTime;
            return false;
        }
    }
}
