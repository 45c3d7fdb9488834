/*
 * Stand-in for the Egret engine's native side (org.egret.runtime.core.JNIShell): its renderer and its
 * script VM. It draws nothing and runs no script. It records what it is handed (the game page, the
 * surface size, pause/resume/destroy, touches, and the calls native code makes to the script), and
 * callNative lets a run or a test play the game script's part by calling a registered external
 * interface, such as "NdJsBridge.callNative", as the script would.
 */
package org.egret.runtime.core;

import org.egret.runtime.component.device.DeviceMetrics;
import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class JNIShell {
    /** One touch batch as the view handed it over. */
    public static final class Touch {
        public final int action;
        public final int[] ids;
        public final float[] xs;
        public final float[] ys;
        public final double time;

        Touch(int action, int[] ids, float[] xs, float[] ys, double time) {
            this.action = action;
            this.ids = ids;
            this.xs = xs;
            this.ys = ys;
            this.time = time;
        }
    }

    private static String gameUrl;
    private static Map<String, INativePlayer.INativeInterface> interfaces;
    private static int width;
    private static int height;
    private static DeviceMetrics metrics;
    private static float density;
    private static boolean initialized;
    private static boolean paused;
    private static boolean destroyed;
    private static int frames;
    private static final List<Touch> touches = Collections.synchronizedList(new ArrayList<Touch>());
    private static final List<String[]> jsCalls = Collections.synchronizedList(new ArrayList<String[]>());

    private JNIShell() {
    }

    /** The launcher hands over the game page and its table of external interfaces. */
    public static synchronized void gLoadGame(String url, Map<String, INativePlayer.INativeInterface> table) {
        gameUrl = url;
        interfaces = table;
        destroyed = false;
    }

    public static synchronized void gInitOrResize(int w, int h, DeviceMetrics deviceMetrics, float d) {
        width = w;
        height = h;
        metrics = deviceMetrics;
        density = d;
        initialized = true;
        destroyed = false;
    }

    /** Counts a frame; none is produced before a resize (after destroy too) or while paused. */
    public static synchronized boolean gRender() {
        if (!initialized || paused) {
            return false;
        }
        frames++;
        return true;
    }

    public static synchronized void gPause() {
        paused = true;
    }

    public static synchronized void gResume() {
        paused = false;
    }

    public static synchronized void gDestroy() {
        destroyed = true;
        initialized = false;
    }

    public static void onTouch(int action, int[] ids, float[] xs, float[] ys, double time) {
        touches.add(new Touch(action, ids, xs, ys, time));
    }

    /** Native code calls a script function: recorded as the script side would receive it. */
    public static void callJS(String name, String value) {
        jsCalls.add(new String[]{name, value});
    }

    /**
     * Plays the game script calling the named external interface; false when none is registered.
     */
    public static boolean callNative(String name, String message) {
        INativePlayer.INativeInterface target;
        synchronized (JNIShell.class) {
            target = interfaces == null ? null : interfaces.get(name);
        }
        if (target == null) {
            return false;
        }
        target.callback(message);
        return true;
    }

    public static synchronized String getGameUrl() {
        return gameUrl;
    }

    public static synchronized int getWidth() {
        return width;
    }

    public static synchronized int getHeight() {
        return height;
    }

    public static synchronized DeviceMetrics getMetrics() {
        return metrics;
    }

    public static synchronized float getDensity() {
        return density;
    }

    public static synchronized boolean isPaused() {
        return paused;
    }

    public static synchronized boolean isDestroyed() {
        return destroyed;
    }

    public static synchronized int getFrames() {
        return frames;
    }

    /** The touches and script calls received so far, oldest first. */
    public static List<Touch> getTouches() {
        synchronized (touches) {
            return new ArrayList<>(touches);
        }
    }

    public static List<String[]> getJsCalls() {
        synchronized (jsCalls) {
            return new ArrayList<>(jsCalls);
        }
    }

    /** Forgets everything recorded, e.g. between tests. */
    public static synchronized void reset() {
        gameUrl = null;
        interfaces = null;
        width = 0;
        height = 0;
        metrics = null;
        density = 0;
        initialized = false;
        paused = false;
        destroyed = false;
        frames = 0;
        touches.clear();
        jsCalls.clear();
    }
}
