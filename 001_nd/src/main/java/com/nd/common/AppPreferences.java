/*
 * A process-wide singleton over a private SharedPreferences file that stores one boolean: whether
 * the user accepted the agreement. getInstance builds it lazily with double-checked locking on the
 * volatile field. destroy() drops the instance, so the next call rebuilds it from the Context
 * given at that time.
 */
package com.nd.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

@SuppressLint("ApplySharedPref")
public class AppPreferences {

    private static final String UA_AGREE = "myh5_ua_agree";

    private static volatile AppPreferences instance;
    private SharedPreferences sharedPreferences;

    public static AppPreferences getInstance(Context context) {
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    // Only the Context passed on this first call opens the preferences; later
                    // arguments are ignored.
                    instance = new AppPreferences(context);
                }
            }
        }
        return instance;
    }

    public static void destroy() {
        if (instance != null) {
            instance = null;
        }
    }

    private AppPreferences(Context context) {
        sharedPreferences = context.getSharedPreferences("union_demo", Context.MODE_PRIVATE);
    }

    //如果用户协议选择的是同意返回true，否则返回false
    public boolean isAgreeUserAgreement() {
        // Defaults to false when nothing has been saved.
        return sharedPreferences.getBoolean(UA_AGREE, false);
    }

    //保存用户是否同意协议
    public void setAgreeUserAgreement(boolean isAgree) {
        // commit() writes synchronously, so the value is stored before this method returns.
        sharedPreferences.edit().putBoolean(UA_AGREE, isAgree).commit();
    }

}
