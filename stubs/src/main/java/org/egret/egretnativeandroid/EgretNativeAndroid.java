/*
 * Stand-in for the Egret engine's launcher (org.egret.egretnativeandroid.EgretNativeAndroid). The
 * engine is not rebuilt: initialize builds the root FrameLayout holding the project's own
 * GameSurfaceView, the external-interface table is kept here, and calls to the game script go to
 * the JNIShell stand-in, which records them and lets a run play the script's part.
 */
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.util.Log;
import android.widget.FrameLayout;

import org.egret.runtime.component.view.SurfaceSizeListener;
import org.egret.runtime.core.GameSurfaceView;
import org.egret.runtime.core.JNIShell;
import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EgretNativeAndroid {
    private static final String TAG = "EgretNative";

    /** The launcher's options, set by the activity before initialize. */
    public static class Config {
        public boolean showFPS = false;
        public int fpsLogTime = 30;
        public boolean disableNativeRender = false;
        public boolean clearCache = false;
        public long loadingTimeout = 0;
    }

    public final Config config = new Config();

    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> externalInterfaces =
            new ConcurrentHashMap<>();
    private FrameLayout rootLayout;
    private GameSurfaceView surfaceView;

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    /** True when the device reports OpenGL ES 2.0 or later. */
    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
        return info != null && info.reqGlEsVersion >= 0x20000;
    }

    /** Builds the root layout with the game view and hands the game page to the script side. */
    public boolean initialize(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        rootLayout = new FrameLayout(context);
        surfaceView = new GameSurfaceView(new SurfaceSizeListener() {
            @Override
            public void onSurfaceSizeChanged(int width, int height) {
                Log.d(TAG, "surface size " + width + "x" + height);
            }
        }, context, false);
        rootLayout.addView(surfaceView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        JNIShell.gLoadGame(url, externalInterfaces);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface callback) {
        externalInterfaces.put(name, callback);
    }

    /** Hands a call of the named script function to the script side. */
    public void callExternalInterface(String name, String value) {
        JNIShell.callJS(name, value);
    }

    public void resume() {
        if (surfaceView != null) {
            surfaceView.onResume();
        }
    }

    public void pause() {
        if (surfaceView != null) {
            surfaceView.onPause();
        }
    }

    public void exitGame() {
        if (surfaceView != null) {
            surfaceView.requestDestroy();
        }
    }
}
