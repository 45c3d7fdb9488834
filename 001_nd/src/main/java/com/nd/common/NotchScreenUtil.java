/*
 * Finds the notch height in pixels on four device brands, each with its own probe. The probes are
 * reflection into a vendor helper class, a system feature flag, a system property read by
 * reflection, and a framework dimension resource. getNotchScreenInfo maps Build.BRAND to a brand
 * code, runs that brand's has-notch check and, if it passes, returns that brand's size. Otherwise
 * it returns 0. Probe failures are logged and count as no notch. fullScreen is separate: it
 * switches cutout layout and fullscreen flags on Android P and later.
 */
package com.nd.common;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import com.orhanobut.logger.Logger;

import java.lang.reflect.Method;

public class NotchScreenUtil {


    /**
     * Brand codes from getDeviceBrand; 0 means no brand matched.
     */
    public static final int DEVICE_BRAND_OPPO = 1;
    public static final int DEVICE_BRAND_HUAWEI = 2;
    public static final int DEVICE_BRAND_VIVO = 3;
    public static final int DEVICE_BRAND_XIAOMI = 4;


    /**
     * Loads the vendor helper class through the context's class loader and invokes its static
     * no-argument method, so the class object passed to invoke is only a placeholder receiver. Any
     * failure leaves the result false.
     */
    public static boolean hasNotchInScreenAtHuawei(Context context) {

        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (boolean) get.invoke(HwNotchSizeUtil);

            Logger.d(String.format("this Huawei device has notch in screen？%s", ret));
        } catch (ClassNotFoundException e) {
            Logger.d(String.format("hasNotchInScreen ClassNotFoundException：%s", e));
        } catch (NoSuchMethodException e) {
            Logger.d(String.format("hasNotchInScreen NoSuchMethodException：%s", e));
        } catch (Exception e) {
            Logger.d(String.format("hasNotchInScreen Exception：%s", e));
        }
        return ret;
    }

    /**
     * Returns element 1 of the vendor array, the notch height. If reflection fails, the array
     * stays {0, 0} and 0 is returned.
     */
    public static int getNotchSizeAtHuawei(Context context) {
        int[] ret = new int[]{0, 0};
        try {
            ClassLoader cl = context.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);

        } catch (ClassNotFoundException e) {
            Logger.d(String.format("getNotchSize ClassNotFoundException"));
        } catch (NoSuchMethodException e) {
            Logger.d(String.format("getNotchSize NoSuchMethodException"));
        } catch (Exception e) {
            Logger.d(String.format("getNotchSize Exception"));
        }
        /*
		 * 0 表示刘海的宽
		 * 1 表示刘海的高
		 * */
        return ret[1];
    }

    /**
     * Does nothing below API 28. When enable is true, it sets short-edge cutout mode, adds the
     * fullscreen and no-limits flags; when false, it restores the default mode and removes both
     * flags. Changes to lp take effect only when setAttributes runs at the end.
     */
    public static void fullScreen(Activity activity, boolean enable) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            if (enable) {
                //Android P沉浸的兼容代码
                lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                // OR sets the fullscreen bit and keeps every other flag.
                lp.flags = lp.flags | WindowManager.LayoutParams.FLAG_FULLSCREEN;
                //Android 系统下Android P沉浸的兼容代码
                window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            } else {
                //Android P沉浸的兼容代码
                lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                // AND with the complement clears only the fullscreen bit.
                lp.flags = lp.flags & (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                //Android 系统下Android P沉浸的兼容代码
                window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
            window.setAttributes(lp);
        }
    }


    //======================================== Oppo的判断逻辑 开始 ========================================//



    /**
     * OPPO 检测是否有刘海屏幕
     *
     * @return true 有刘海屏幕 false 无刘海屏幕
     */
    public static boolean hasNotchInScreenAtOppo(Context context) {

        // Only the presence of this system feature decides the result; no size is read from the
        // device.
        boolean ret = context.getPackageManager().hasSystemFeature(
                "com.oppo.feature.screen.heteromorphism");

        Logger.d(String.format("this OPPO device has notch in screen？%s", ret));

        return ret;
    }


    /**
     * OPPO 检测刘海屏幕的尺寸
     * @return 刘海的高
     *
     */
    public static int getNotchSizeAtOppo() {
        /*
		 * 0 表示刘海的宽
		 * 1 表示刘海的高
		 * */
        int [] displayinfo = { 80, 80};
        // Fixed value: always 80, whatever the device, with no density conversion.
        return displayinfo[1];

    }

    //======================================== Oppo的判断逻辑 结束 ========================================//


    //======================================== Vivo的判断逻辑 开始 ========================================//

    /*
	 * 用于FtFeature.isFeatureSupport方法判断是否是刘海屏
	 * */
    public static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    /*
	 * 启用特性：是否刘海屏
	 * */
    public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;

    /*
	 * 启用特性：是否是圆角屏
	 * */
    public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;

    /**
     * 检测是否是刘海屏
     *
     * @return true 刘海屏 false 非刘海屏
     */
    public static boolean hasNotchInScreenAtVivo(Context context) {

        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class FtFeature = cl.loadClass("com.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            // The static feature check is called with NOTCH_IN_SCREEN_VOIO (0x20) as the feature
            // id; the class object stands in for the receiver.
            ret = (boolean) get.invoke(FtFeature, NOTCH_IN_SCREEN_VOIO);

            Logger.d(String.format("this VIVO device has notch in screen？:%s", ret));


        } catch (ClassNotFoundException e) {
            Logger.d(String.format("hasNotchInScreen ClassNotFoundException:%s", e));
        } catch (NoSuchMethodException e) {
            Logger.d(String.format("hasNotchInScreen NoSuchMethodException:%s", ret));
        } catch (Exception e) {
            Logger.d(String.format("hasNotchInScreen Exception:%s", ret));
        }
        return ret;
    }

    /**
     * VIVO 检测刘海屏幕的尺寸
     * @return 刘海的高
     *
     */
    public static int getNotchSizeAtVivo(Context context) {
        /*
		 * 0 表示刘海的宽
		 * 1 表示刘海的高
		 * */
        int [] info = new int[] { 100, dp2px(context, 32)};
        // Width 100 is not used; the height is 32 dp in pixels, for example 96 px at density 3.0.
        return info[1];
    }

    //======================================== Vivo的判断逻辑 结束 ========================================//




    //======================================== 小米的判断逻辑 开始 ========================================//

    /**
     * 小米 检测是否有刘海屏幕
     *
     * @return true 有刘海屏幕 false 无刘海屏幕
     */
    public static boolean hasNotchInScreenAtXiaomi(Context context) {
        // Reads the "ro.miui.notch" property through the hidden SystemProperties.getInt with
        // default 0, so a missing property means no notch.
        boolean ret = false;
        try {
            ClassLoader cl = context.getClassLoader();
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            Class[] paramTypes= new Class[2];
            paramTypes[0]= String.class;
            paramTypes[1]= int.class;
            Method get= SystemProperties.getMethod("getInt",paramTypes);
            //参数
            Object[] params= new Object[2];
            params[0]= "ro.miui.notch";
            params[1]= 0;
            Integer retVal = (Integer) get.invoke(SystemProperties, params);
            // Only exactly 1 counts as a notch; 0 or any other value gives false.
            ret = retVal == 1;
            Logger.d(String.format("this Xiaomi device has notch in screen？:%s", ret));
        } catch (IllegalArgumentException e) {
            Logger.d(String.format("hasNotchInScreen IllegalArgumentException:%s", e));
        } catch (Exception e) {
            Logger.d(String.format("hasNotchInScreen Exception:%s", ret));
        }

        return ret;
    }

    /**
     * 小米 检测刘海屏幕的尺寸
     * @return 刘海的高
     */
    public static int getNotchSizeAtXiaomi(Context context) {
        // getIdentifier returns 0 when the resource does not exist, and the method then returns 0
        // instead of looking up a size.
        int ret =  context.getResources().getIdentifier("notch_height", "dimen", "android");
        return ret > 0 ? context.getResources().getDimensionPixelSize(ret) :  0;

    }
    //======================================== 小米的判断逻辑 结束 ========================================//

    private static int dp2px(Context context, int dpValue) {
        // Multiplies dp by the display density and truncates; 32 dp at density 2.75 gives 88 px.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());

    }

    public static int getDeviceBrand()
    {
        // Trimming and upper-casing make the match case-insensitive, and contains allows a
        // substring match, so " huawei " gives code 2. The first matching test in this order wins.
        String deviceBrand = Build.BRAND.trim().toUpperCase();
        if (deviceBrand.contains("HUAWEI")) {
            return DEVICE_BRAND_HUAWEI;
        } else if (deviceBrand.contains("OPPO")) {
            return DEVICE_BRAND_OPPO;
        } else if (deviceBrand.contains("VIVO")) {
            return DEVICE_BRAND_VIVO;
        } else if (deviceBrand.contains("XIAOMI")) {
            return DEVICE_BRAND_XIAOMI;
        } else {
            return 0;
        }
    }

    /**
     * Returns the notch height in pixels for the detected brand. It returns 0 for an unknown brand
     * or a failed check, and getDeviceInfo sends this value as statusBarHeight.
     */
    public static int getNotchScreenInfo(Context context)
    {
        int deviceBrand = getDeviceBrand();
        switch (deviceBrand) {
            case DEVICE_BRAND_HUAWEI:
                if (hasNotchInScreenAtHuawei(context)) {
                    return getNotchSizeAtHuawei(context);
                }
                // A failed check breaks out to the shared return of 0.
                break;
            case DEVICE_BRAND_OPPO:
                if (hasNotchInScreenAtOppo(context)) {
                    return getNotchSizeAtOppo();
                }
                break;
            case DEVICE_BRAND_VIVO:
                if (hasNotchInScreenAtVivo(context)) {
                    return getNotchSizeAtVivo(context);
                }
                break;
            case DEVICE_BRAND_XIAOMI:
                if (hasNotchInScreenAtXiaomi(context)) {
                    return getNotchSizeAtXiaomi(context);
                }
                break;

        }
        return 0;
    }

}
