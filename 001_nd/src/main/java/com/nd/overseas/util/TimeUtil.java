package com.nd.overseas.util;

import android.content.Context;

import com.nd.overseas.r.Res;

/**
 * How long ago a login happened, in the SDK's texts.
 */
public class TimeUtil {
    /**
     * A month is a fixed 30 days, so 29 days and 23 hours still shows as 29 days.
     */
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long MONTH = 30 * DAY;

    /**
     * A time of 0 or less, or one in the future, is unknown; under a minute is "just now"; then
     * minutes, hours and days; a month or more is "a month ago".
     */
    public static String formatTime(Context context, long timestamp) {
        long elapsed = System.currentTimeMillis() - timestamp;
        // A negative elapsed time means the stored time is ahead of the device clock.
        if (timestamp <= 0 || elapsed < 0) {
            return context.getString(Res.string.nd_login_timestamp_unknown);
        }
        if (elapsed < MINUTE) {
            return context.getString(Res.string.nd_login_timestamp_just_now);
        }
        if (elapsed < HOUR) {
            // Integer division rounds down: 119 seconds shows 1 minute, and 59 minutes 59 seconds
            // shows 59.
            return context.getString(Res.string.nd_login_timestamp_format_minuter, (int) (elapsed / MINUTE));
        }
        if (elapsed < DAY) {
            return context.getString(Res.string.nd_login_timestamp_format_hour, (int) (elapsed / HOUR));
        }
        if (elapsed < MONTH) {
            return context.getString(Res.string.nd_login_timestamp_format_day, (int) (elapsed / DAY));
        }
        return context.getString(Res.string.nd_login_timestamp_month_ago);
    }
}
