/*
 * Working replacement for the script bridge library com.apkfuns.jsbridge (a fork; not served by a
 * registry), written from the project's calls; members called only. The message format is stated
 * in JsBridgeImpl and the README.
 */
package com.apkfuns.jsbridge;

import android.app.Activity;

import com.apkfuns.jsbridge.common.IPromptResult;
import com.apkfuns.jsbridge.module.JsModule;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/** The bridge between the game script and the registered modules. */
public abstract class JsBridge {

    /** Creates one instance of every module class registered in JsBridgeConfig. */
    public static JsBridge loadModule() {
        return new JsBridgeImpl(JsBridgeConfig.getSetting().getDefaultModules());
    }

    /** Hands every module the Activity (its context) and the engine launcher that callbacks answer through. */
    public abstract void injectDeps(Activity activity, EgretNativeAndroid nativeLauncher);

    /** The module of that name, or null. */
    public abstract JsModule getModule(String moduleName);

    /**
     * Runs one message of the script; true when it named a module method that ran. The method's
     * return value goes to the result.
     */
    public abstract boolean callJsPrompt(String message, IPromptResult result);
}
