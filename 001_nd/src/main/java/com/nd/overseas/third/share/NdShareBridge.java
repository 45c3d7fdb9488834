/*
 * Forwards share initialization and activity lifecycle callbacks to static methods of the class
 * named "com.nd.tool.share.NdShare", which ReflectUtils locates at run time. This module therefore
 * compiles without that class on its classpath. Each method passes a Class array naming the
 * target's parameter types and a matching argument array.
 */
package com.nd.overseas.third.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nd.overseas.util.ReflectUtils;

public class NdShareBridge {

    public static void init(Context context) {
        ReflectUtils.invokeStaticMethod("com.nd.tool.share.NdShare", "init", new Class[]{Context.class},
                new Object[]{context});
    }


    public static void onResume(Activity activity) {
        ReflectUtils.invokeStaticMethod("com.nd.tool.share.NdShare", "onResume", new Class[]{Activity.class},
                new Object[]{activity});
    }


    public static void onStart(Activity activity) {
        ReflectUtils.invokeStaticMethod("com.nd.tool.share.NdShare", "onStart", new Class[]{Activity.class},
                new Object[]{activity});
    }


    public static void onStop(Activity activity) {
        ReflectUtils.invokeStaticMethod("com.nd.tool.share.NdShare", "onStop", new Class[]{Activity.class},
                new Object[]{activity});
    }


    /**
     * The signature lists int.class while the int arguments are autoboxed into the Object array,
     * so the lookup targets a method declared with primitive int parameters.
     */
    public static void onActivityResult(Activity activity, int requestCode, int responseCode, Intent data) {
        ReflectUtils.invokeStaticMethod("com.nd.tool.share.NdShare", "onActivityResult",
                new Class[]{Activity.class, int.class, int.class, Intent.class},
                new Object[]{activity, requestCode, responseCode, data});
    }

    public static void onPause(Activity activity) {
        ReflectUtils.invokeStaticMethod("com.nd.tool.share.NdShare", "onPause", new Class[]{Activity.class},
                new Object[]{activity});
    }
}
