/*
 * Pushes app lifecycle, low-memory, network and native-update notifications from Java into the
 * game's JavaScript under the module name appStatus. Each public on* method turns its own name
 * into a call path with getCallPath and passes that path, with its arguments, to callJsEgret.
 * callJsEgret builds an array string and posts it to the main thread as a callExternalInterface
 * call on the Egret launcher. A single shared instance is held statically so native code can reach
 * it.
 */
package com.nd.mycs.jsb;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.apkfuns.jsbridge.JBUtils;
import com.apkfuns.jsbridge.JsBridgeConfig;
import com.apkfuns.jsbridge.module.JsListenerModule;
import com.nd.mycs.MainActivity;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class AppStatusListenerModule extends JsListenerModule{
    /**
     * instance stays null until setInstance is called; getInstance returns whatever was last set.
     */
    public static void setInstance(AppStatusListenerModule instance){
        AppStatusListenerModule.instance = instance;
    }
    public static AppStatusListenerModule instance;
    public static AppStatusListenerModule getInstance(){
        return instance;
    }

    @Override
    public String getModuleName() {
        return "appStatus";
    }

    public void onResume(Object... args) {
        callJsEgret(getCallPath("onResume"), args);
    }

    public void onStop(Object... args) {
        callJsEgret(getCallPath("onStop"), args);
    }

    public void onLowMemory(Object... args) {
        callJsEgret(getCallPath("onLowMemory"), args);
    }

    public void onNetConnected(Object... args) {
        callJsEgret(getCallPath("onNetConnected"), args);
    }

    public void onNetDisconnected(Object... args) {
        callJsEgret(getCallPath("onNetDisconnected"), args);
    }

    public void onProcessNativeAppUpdateRet(Object... args) {
        callJsEgret(getCallPath("onProcessNativeAppUpdateRet"), args);
    }

    //将发送消息加入到主线程队列中执行
    private void callJsEgret(@NonNull String cmd, @Nullable Object... args)
    {
        // Notifications are dropped, not queued, until the main activity reports the game JS as
        // initialized.
        if (!MainActivity.getMainActivity().gameJsInitialized) {
            return;
        }

        if (TextUtils.isEmpty(cmd)) {
            return;
        }

        // >> jsCode
        StringBuilder jsCode = new StringBuilder();
        // The text takes the form ["path",arg1,arg2]: the path is quoted and each argument is
        // converted by JBUtils.toJsObject and separated by commas.
        jsCode.append("[\"");
        jsCode.append(cmd);
        jsCode.append("\",");

        if (args != null && args.length > 0) {
            for (int i = 0; i < args.length; ++i) {
                jsCode.append(JBUtils.toJsObject(args[i]));
                if (i != args.length - 1) {
                    jsCode.append(",");
                }
            }
        }
        final StringBuilder fullFunc = jsCode.append("]");
        // << jsCode

        final String apiPrefix = getProtocol();
        final EgretNativeAndroid nativeAndroid = getNativeLauncher();

        // Only the string is built on the calling thread. The external interface call itself runs
        // on the main looper, and nothing is sent when no launcher is attached.
        if (nativeAndroid != null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    nativeAndroid.callExternalInterface(apiPrefix + ".callJS", fullFunc.toString());
                }
            });
        }
    }

    private String getProtocol() {
        return JsBridgeConfig.getSetting().getProtocol();
    }

    /**
     * For example, with protocol P, getCallPath("onResume") gives P.appStatus.onResume.
     */
    private String getCallPath(String methodName) {
        return  getProtocol() + "." + getModuleName() + "." + methodName;
    }

}
