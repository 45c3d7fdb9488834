/*
 * Stores a few login-related values in one private SharedPreferences file named "nd_overseas": a
 * public-key model string, an auto token, a user name, a guest flag, a store-permission prompt
 * flag and a first-login flag. Each getter opens the file and reads one key with a fixed default.
 * Each saver opens a fresh editor, writes one key and commits it. A saver returns true once commit
 * has been called and false only when an exception is thrown.
 */
package com.nd.overseas.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PrefsStore {

    public PrefsStore() {
    }

    /**
     * Every accessor goes through this one name and MODE_PRIVATE, so all keys below share a single
     * file.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("nd_overseas", Context.MODE_PRIVATE);
    }

    private static Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    public static boolean savePubKeyModel(Context context, String model) {
        try {
            Editor editor = getEditor(context);
            editor.putString("pubKeyModel", model);
            // commit writes to disk synchronously on the calling thread before the method returns.
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getPubKeyModel(Context context) {
        // Returns null when no model has ever been saved.
        return getPrefs(context).getString("pubKeyModel", null);
    }

    public static String getAutoToken(Context context) {
        // Returns null until saveAutoToken has stored a value.
        return getPrefs(context).getString("autoToken", null);
    }

    public static boolean saveAutoToken(Context context, String autoToken) {
        try {
            Editor editor = getEditor(context);
            editor.putString("autoToken", autoToken);
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static String getUserName(Context context) {
        return getPrefs(context).getString("userName", null);
    }

    public static boolean saveUserName(Context context, String userName) {
        try {
            Editor editor = getEditor(context);
            editor.putString("userName", userName);
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //是否是游客登录
    public static boolean isGuest(Context context) {
        // Defaults to false, so a fresh install reads as not being a guest.
        return getPrefs(context).getBoolean("isGuest", false);
    }

    public static boolean saveGuestFlag(Context context, boolean isGuest) {
        try {
            Editor editor = getEditor(context);
            editor.putBoolean("isGuest", isGuest);
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    public static boolean getShowGuestStorePermission(Context context) {
        // Defaults to true, so the prompt counts as due until false is saved.
        return getPrefs(context).getBoolean("showGuestStorePermission", true);
    }
    
    public static boolean saveShowGuestStorePermission(Context context, boolean isShowGuestStorePermission) {
        try {
            Editor editor = getEditor(context);
            editor.putBoolean("showGuestStorePermission", isShowGuestStorePermission);
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    
    public static boolean isFirstLogin(Context context) {
        // Defaults to true until saveFirstLoginFlag stores false.
        return getPrefs(context).getBoolean("isFirstLogin", true);
    }

    public static boolean saveFirstLoginFlag(Context context, boolean isFirst) {
        try {
            Editor editor = getEditor(context);
            editor.putBoolean("isFirstLogin", isFirst);
            editor.commit();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
