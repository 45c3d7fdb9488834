/*
 * Stand-in for the Egret engine's device metrics (org.egret.runtime.component.device.DeviceMetrics):
 * the screen figures handed to the renderer with each resize.
 */
package org.egret.runtime.component.device;

import android.content.Context;
import android.util.DisplayMetrics;

public class DeviceMetrics {
    public final int widthPixels;

    private DeviceMetrics(DisplayMetrics dm) {
        widthPixels = dm.widthPixels;
    }

    /** The screen figures of the context's display. */
    public static DeviceMetrics forRenderer(Context context) {
        return new DeviceMetrics(context.getResources().getDisplayMetrics());
    }
}
