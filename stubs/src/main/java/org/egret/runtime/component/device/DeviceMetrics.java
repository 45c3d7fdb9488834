/*
 * Stand-in for the Egret engine's device metrics (org.egret.runtime.component.device.DeviceMetrics):
 * the screen figures handed to the renderer with each resize.
 */
package org.egret.runtime.component.device;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceMetrics {
    public final int widthPixels;
    public final int heightPixels;
    public final int densityDpi;
    public final float density;

    private DeviceMetrics(DisplayMetrics dm) {
        widthPixels = dm.widthPixels;
        heightPixels = dm.heightPixels;
        densityDpi = dm.densityDpi;
        density = dm.density;
    }

    /** The screen figures of the context's display. */
    public static DeviceMetrics forRenderer(Context context) {
        return new DeviceMetrics(context.getResources().getDisplayMetrics());
    }
}
