/*
 * Working replacement for the script bridge library com.apkfuns.jsbridge (a fork; not served by a
 * registry): a script function handed to a bridged method. apply answers the script through the
 * module's engine launcher, on the main thread (format in JsBridgeImpl).
 */
package com.apkfuns.jsbridge;

import android.os.Handler;
import android.os.Looper;

import com.apkfuns.jsbridge.module.JBCallback;
import com.apkfuns.jsbridge.module.JsModule;

import org.egret.egretnativeandroid.EgretNativeAndroid;

class ScriptCallback implements JBCallback {
    private final JsModule module;
    private final String id;

    ScriptCallback(JsModule module, String id) {
        this.module = module;
        this.id = id;
    }

    @Override
    public void apply(Object... args) {
        String protocol = JsBridgeConfig.getSetting().getProtocol();
        StringBuilder call = new StringBuilder("[");
        call.append(JBUtils.toJsObject(toString()));
        if (args != null) {
            for (Object arg : args) {
                call.append(',').append(JBUtils.toJsObject(arg));
            }
        }
        call.append(']');
        final String name = protocol + ".callJS";
        final String value = call.toString();
        final EgretNativeAndroid launcher = module.getNativeLauncher();
        if (launcher == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            launcher.callExternalInterface(name, value);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    launcher.callExternalInterface(name, value);
                }
            });
        }
    }

    /** The script path of the function: "<protocol>.callback.<id>". */
    @Override
    public String toString() {
        return JsBridgeConfig.getSetting().getProtocol() + ".callback." + id;
    }
}
