/*
 * Collects analytics events in memory as JSON strings in one static array shared by the whole
 * process. Each addLog call appends one entry made of an event id, usually one of the constants
 * here, and a creation time in seconds.
 */
package com.nd.common;

import com.apkfuns.jsbridge.module.WritableJBArray;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsInventory {
    public static final String NATIVE_START="20000";//native 开始
    public static final String NATIVE_CHECK_UPGRADE="20001";//native 检查更新
    public static final String NATIVE_H5_START="20002";//native 打开h5界面
    public static final String NATIVE_SHOW_AGREEMENT="20003";//native 显示协议
    public static final String NATIVE_SHOW_SDKLOGIN="20004";//native 弹出SDK登陆

    /**
     * Only ever appended to here; reading and clearing it is left to the code that consumes it.
     */
    public static WritableJBArray logs = new WritableJBArray.Create();

    //添加事件
    public static void addLog(String eventId) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("EventID", eventId);
            // Stores whole seconds: the millisecond clock divided by 1000 and truncated, then
            // narrowed to int.
            jsonObject.put("CreateTime", (int) (System.currentTimeMillis() / 1000));

            logs.pushString(jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
