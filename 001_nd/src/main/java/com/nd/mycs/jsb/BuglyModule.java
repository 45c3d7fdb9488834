/*
 * Lets the game's JavaScript send error reports and set the reporting user id through BuglyHelper,
 * under the module name bugly.
 */
package com.nd.mycs.jsb;

import android.app.Activity;

import com.apkfuns.jsbridge.module.JSBridgeMethod;
import com.apkfuns.jsbridge.module.JsModule;
import com.nd.mycs.helper.BuglyHelper;
import com.orhanobut.logger.Logger;

// Bugly相关的JsModule
public class BuglyModule extends JsModule {

    @Override
    public String getModuleName() {
        return "bugly";
    }

    /**
     * 上报错误信息
     */
    @JSBridgeMethod
    public void buglyReport(String message) {
        BuglyHelper.sendReport(message, (Activity) getContext());
    }

    @JSBridgeMethod
    public void setBuglyUserAccountId(String accountId) {
        // The helper is initialized on every call, before the user id is set, with the application
        // context and a fixed version string.
        BuglyHelper.init(getContext().getApplicationContext(), getNativeLauncher(), "1.0.0");
        Logger.d(String.format("setBuglyUserAccountId: %s", accountId));
        BuglyHelper.setUserAccountId(accountId);
    }

}
