/*
 * Lets a window's content extend into the display cutout area. On API 28 and above it sets the
 * platform's short-edges cutout mode. On older releases it tries two reflective paths in turn: a
 * vendor-specific LayoutParamsEx flag call, then Window.addExtraFlags. Each failure is only
 * logged. A null window is ignored.
 */
package com.nd.overseas.util;

import android.os.Build;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class NotchScreenUtils {
    public static void applyNotchScreenFlag(Window window) {
        if(window != null) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                // The attributes object is changed in place, so it only takes effect once it is
                // passed back through setAttributes.
                window.setAttributes(attributes);
            } else {
                try {
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    Class exCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
                    Constructor layoutParamsExCons = exCls.getConstructor(new Class[]{WindowManager.LayoutParams.class});
                    // The wrapper is built around the window's own attributes instance, and that
                    // same instance is reapplied to the window after the flag call.
                    Object object = layoutParamsExCons.newInstance(new Object[]{attributes});
                    Method addHwFlags = exCls.getMethod("addHwFlags", new Class[]{Integer.TYPE});
                    addHwFlags.invoke(object, new Object[]{Integer.valueOf(65536)});
                    window.setAttributes(attributes);
                } catch (Exception hwException) {
                    Log.e("NotchUtil", "hw add notch screen flag api error");

                    try {
                        // 回退方案：通过 addExtraFlags 设置刘海屏标志
                        Method addExtraFlags = Window.class.getMethod("addExtraFlags", new Class[]{Integer.TYPE});
                        addExtraFlags.invoke(window, new Object[]{Integer.valueOf(1792)});
                    } catch (Exception xmException) {
                        Log.e("NotchUtil", "xm add notch screen flag api error");
                    }
                }

            }
        }
    }
}
