/*
 * Checks TimeUtil.formatTime against the Res strings. An age just short of a unit boundary is
 * given in the next smaller unit, 30 days or more gives the month-ago text, and a time of zero or
 * one in the future gives the unknown text.
 */
package com.nd.overseas.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.nd.overseas.r.Res;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The "last login" age of the fast login list. */
@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {
    private static final long MINUTE = 60 * 1000L;

    @Test
    public void ageIsGivenInTheLargestWholeUnit() {
        Context context = RuntimeEnvironment.getApplication();
        // Res must be initialised before its string ids are read.
        Res.initialize(context);
        long now = System.currentTimeMillis();
        assertEquals(context.getString(Res.string.nd_login_timestamp_just_now), TimeUtil.formatTime(context, now - 59 * 1000));
        assertEquals(context.getString(Res.string.nd_login_timestamp_format_minuter, 59),
                TimeUtil.formatTime(context, now - 59 * MINUTE - 30 * 1000));
        // 24 hours minus one minute counts as 23 whole hours, not 24.
        assertEquals(context.getString(Res.string.nd_login_timestamp_format_hour, 23),
                TimeUtil.formatTime(context, now - 24 * 60 * MINUTE + MINUTE));
        // 30 days minus one hour counts as 29 whole days, while exactly 30 days, checked next,
        // switches to the month text.
        assertEquals(context.getString(Res.string.nd_login_timestamp_format_day, 29),
                TimeUtil.formatTime(context, now - 30 * 24 * 60 * MINUTE + 60 * MINUTE));
        assertEquals(context.getString(Res.string.nd_login_timestamp_month_ago),
                TimeUtil.formatTime(context, now - 30 * 24 * 60 * MINUTE));
        assertEquals(context.getString(Res.string.nd_login_timestamp_unknown), TimeUtil.formatTime(context, 0));
        assertEquals(context.getString(Res.string.nd_login_timestamp_unknown), TimeUtil.formatTime(context, now + 10 * MINUTE));
    }
}
