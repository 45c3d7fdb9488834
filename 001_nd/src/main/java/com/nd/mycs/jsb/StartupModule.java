/*
 * Exposes native startup helpers to JavaScript under the module name "startup". Each annotated
 * method can be called from the page, and results go back through the JBCallback rather than a
 * return value. The module keeps no state of its own; values come from static fields and helper
 * classes.
 */
package com.nd.mycs.jsb;

import com.apkfuns.jsbridge.module.JBCallback;
import com.apkfuns.jsbridge.module.JSBridgeMethod;
import com.apkfuns.jsbridge.module.JsModule;
import com.apkfuns.jsbridge.module.WritableJBMap;
import com.nd.common.CommonUtils;
import com.nd.common.DeviceInfoTool;
import com.nd.common.LoadingSplash;
import com.nd.common.StatisticsInventory;
import com.nd.mycs.MainActivity;
import com.nd.mycs.SdkModel;
import com.nd.overseas.util.SdkUtil;
import com.orhanobut.logger.Logger;

/**
 * 启动
 */
public class StartupModule extends JsModule {
    @Override
    public String getModuleName() {
        // Scripts reach these methods by this name, so renaming it breaks every caller on the
        // page.
        return "startup";
    }

    @JSBridgeMethod
    public void setJsCount(String number) {
    }

    @JSBridgeMethod
    public void getDeviceInfo(JBCallback callback) {
        WritableJBMap map = new WritableJBMap.Create();
        map.putString("info", DeviceInfoTool.getDeviceInfo(getContext()));
        callback.apply(map);
    }

    @JSBridgeMethod
    public void getPlatformName(JBCallback callback) {
        CommonUtils.LogTimeStamp("StartupModule.getPlatformName");
        // Four values go back in one call, positionally, so the page must read them in this order.
        callback.apply("native", 1090, MainActivity.sGameReviewMode, StatisticsInventory.logs);
    }

    @JSBridgeMethod
    public void processAppUpdate(String download) {
        Logger.d("ProcessAppUpdate: " + download);
    }

    @JSBridgeMethod
    public void getNeedUpdate(JBCallback callback) {
        // The null check lets scripts call this without a callback; when one is given, it always
        // receives false.
        if (callback != null)
            callback.apply(false);
    }

    @JSBridgeMethod
    public void hideLoadingView() {
        CommonUtils.LogTimeStamp("StartupModule.hideLoadingView");
        LoadingSplash.getInstance().hide();
    }

    @JSBridgeMethod
    public void getXGChannelInfo(JBCallback callback) {
        if (callback != null) {
            WritableJBMap writableJBMap = new WritableJBMap.Create();
            writableJBMap.putString("chanId", "");
            writableJBMap.putString("chanName", "");
            // Read from a static field at call time.
            writableJBMap.putString("appstoreName", SdkModel.appstoreName);
            writableJBMap.putString("deviceId", SdkUtil.getDeviceId(getContext()));
            callback.apply(writableJBMap);
        }
    }
}
