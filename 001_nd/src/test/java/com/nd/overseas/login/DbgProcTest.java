package com.nd.overseas.login;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DbgProcTest {
    @Test
    public void t() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        System.out.println("DBG proc=" + a.getApplicationInfo().processName + " pid=" + android.os.Process.myPid());
        ActivityManager am = (ActivityManager) a.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
            System.out.println("DBG run=" + p.processName + " pid=" + p.pid);
        }
    }
}
