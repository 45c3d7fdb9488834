package com.nd.mycs;

import android.os.Bundle;

import com.nd.common.config.AppSettings;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionRoleInfo;

/**
 * Shared state between the SDK and the JS modules: the last SDK login result, the role the script
 * set, the pending pay info and the channel and store values from the app's settings.
 */
public class SdkModel {
    public static int loginCode = 0;
    public static String loginMsg = "";
    public static String loginAccountId = "";
    public static String loginToken = "";
    public static String accountId = "";

    public static UnionRoleInfo roleInfo = new UnionRoleInfo();
    public static int roleVipLevel = 0;
    public static UnionPayInfo payInfo = new UnionPayInfo();

    /**
     * These are read once, when the class is first used. A missing setting becomes an empty
     * string.
     */
    public static String XGChannelId = setting("app.channel.id");
    public static String XGDefaultChannelId = setting("app.channel.default");
    public static String appstoreName = setting("app.store.name");
    public static String region = setting("pay.region");
    public static String currency = setting("pay.currency");

    private static String setting(String key) {
        String value = AppSettings.get(key);
        return value == null ? "" : value;
    }

    /**
     * Null texts are stored as empty strings, so readers need no null checks.
     */
    public static void setLoginRet(int code, String msg, String accountId, String token) {
        loginCode = code;
        loginMsg = msg == null ? "" : msg;
        loginAccountId = accountId == null ? "" : accountId;
        loginToken = token == null ? "" : token;
    }

    public static void clearLoginRet() {
        setLoginRet(0, "", "", "");
    }

    /** The role values sent with the role events. */
    public static Bundle roleInfoToBundle() {
        Bundle values = new Bundle();
        // uid and roleId carry the same value.
        values.putString("uid", roleInfo.roleId);
        values.putString("roleId", roleInfo.roleId);
        values.putString("roleName", roleInfo.roleName);
        values.putString("roleLevel", roleInfo.roleLevel);
        values.putString("serverId", roleInfo.serverId);
        values.putString("serverName", roleInfo.serverName);
        values.putString("zoneId", roleInfo.zoneId);
        values.putString("zoneName", roleInfo.zoneName);
        // The VIP level is the only int value; the rest are strings.
        values.putInt("roleVipLevel", roleVipLevel);
        return values;
    }
}
