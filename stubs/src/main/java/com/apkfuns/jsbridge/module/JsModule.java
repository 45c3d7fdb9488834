/*
 * Working replacement for the script bridge library com.apkfuns.jsbridge (a fork; not served by a
 * registry), written from the project's calls; members called only. The message format is stated
 * in JsBridgeImpl and the README.
 */
package com.apkfuns.jsbridge.module;

import android.content.Context;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * A module of bridged methods, reached by the script under getModuleName(). The bridge hands it the
 * Activity and the engine launcher through which callbacks answer the script.
 */
public abstract class JsModule {
    private Context context;
    private EgretNativeAndroid nativeLauncher;

    public abstract String getModuleName();

    public Context getContext() {
        return context;
    }

    public EgretNativeAndroid getNativeLauncher() {
        return nativeLauncher;
    }

    /** Called by the bridge when its dependencies are injected. */
    public final void attach(Context context, EgretNativeAndroid nativeLauncher) {
        this.context = context;
        this.nativeLauncher = nativeLauncher;
    }
}
