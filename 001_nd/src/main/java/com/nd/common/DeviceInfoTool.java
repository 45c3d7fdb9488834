/*
 * Collects device, screen, GPU, memory and network details and returns them as one JSON string.
 * getDeviceInfo reads the GPU strings and the window manager from MainActivity.getMainActivity(),
 * so the main activity must already exist when it is called. It takes build fields, total memory
 * from getTotalMemory, a device id from SdkUtil, the network type, the display size in pixels and
 * the notch height from NotchScreenUtil, and stores each under a fixed key. getUniquePsuedoID is a
 * separate helper that derives a UUID from build fields and the serial; getDeviceInfo does not
 * call it.
 */
package com.nd.common;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.nd.mycs.MainActivity;
import com.nd.mycs.netstate.NetworkType;
import com.nd.mycs.netstate.NetworkUtils;
import com.nd.overseas.util.SdkUtil;
import com.orhanobut.logger.Logger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoTool {
    /**
     * These strings are the JSON key names in the output, so renaming a value changes what readers
     * of the JSON see.
     */
    private static String sGpuVendor            = "GpuVendor";
    private static String sGpuRenderer          = "GpuRenderer";
    private static String sdeviceModel          = "deviceModel";
    private static String sdeviceBrand          = "deviceBrand";
    private static String sdeviceOsVersion      = "deviceOsVersion";
    private static String sdeviceOsMemory       = "deviceOsMemory";
    private static String sdeviceUniquePsuedoID = "deviceUniquePsuedoID";

    private static String ssummaryInfo          = "summaryInfo";
    private static String sConnectionInfo       = "connectionInfo";
    private static String sImei                 = "imei";
    private static String sImsi                 = "imsi";
	private static String sStatusBarHeight		= "statusBarHeight";
    private static String sClientHeight			= "clientHeight";
    private static String sClientWidth			= "clientWidth";

    public static String getDeviceInfo(Context context)
    {
        String gpuvendor = MainActivity.getMainActivity().getGpuVendor();
        String gpurenderer = MainActivity.getMainActivity().getGpuRenderer();

        String deviceModel = Build.MODEL;
        String deviceBrand = Build.BRAND;
        String deviceOsVersion = Build.VERSION.RELEASE;
        String deviceOsMemory = getTotalMemory();
        String deviceUniquePsuedoID = SdkUtil.getDeviceId(context);
        // For example, release "9" and model "X1" give "Android 9(X1)".
        String summaryInfo = String.format("Android %s(%s)", Build.VERSION.RELEASE, Build.MODEL);

		NetworkType networkType = NetworkUtils.getNetworkType(context);
		WindowManager wm = MainActivity.getMainActivity().getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int clientHeight = dm.heightPixels;
		int clientWidth = dm.widthPixels;
        // Height of the screen notch in pixels, or 0 when the brand is not one of the four checked
        // or no notch is found.
        int statusBarHeight = NotchScreenUtil.getNotchScreenInfo(context);

		JSONObject deviceInfo = new JSONObject();

		// If any put throws, the trace is printed and the keys added so far are still returned.
		try {
            deviceInfo.put(sGpuVendor, gpuvendor);
            deviceInfo.put(sGpuRenderer, gpurenderer);
            deviceInfo.put(sdeviceModel, deviceModel);
            deviceInfo.put(sdeviceBrand, deviceBrand);
            deviceInfo.put(sdeviceOsVersion, deviceOsVersion);
            deviceInfo.put(sdeviceOsMemory, deviceOsMemory);
            deviceInfo.put(sdeviceUniquePsuedoID, deviceUniquePsuedoID);
            deviceInfo.put(ssummaryInfo, summaryInfo);
			deviceInfo.put(sConnectionInfo, networkType.toString());
			// IMEI and IMSI are always sent as empty strings; only the keys are kept.
			deviceInfo.put(sImei, "");
			deviceInfo.put(sImsi, "");
            deviceInfo.put(sStatusBarHeight, statusBarHeight);
			deviceInfo.put(sClientHeight, clientHeight);
			deviceInfo.put(sClientWidth, clientWidth);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return deviceInfo.toString();
    }

    /**
     * Reads the first line of /proc/meminfo, takes its second token as kilobytes and converts it
     * to gigabytes with two decimals. For "MemTotal:  3882000 kB" this is 3882000 / 1024 / 1024 ≈
     * 3.702, giving "3.70". On an IOException totalKb stays 0 and the result is "0.00".
     */
    private static String getTotalMemory() {

        long totalKb = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            BufferedReader br = new BufferedReader(fr, 8192);
            String firstLine = br.readLine();
            // Splitting on runs of whitespace turns "MemTotal:  3882000 kB" into ["MemTotal:",
            // "3882000", "kB"], so index 1 is the number.
            totalKb = Integer.valueOf(firstLine.split("\\s+")[1]);
            br.close();
        } catch (IOException e) {

        }

        DecimalFormat df = new DecimalFormat("0.00");
        String totalGb = df.format(totalKb / 1024.0 / 1024.0);
        Logger.d(String.format("系统内存大小 tsize: %s", totalGb));
        return totalGb;
    }

    public static String getUniquePsuedoID()
    {
        // "35" followed by seven single digits, each a field length mod 10; for example, a BOARD
        // of length 12 contributes "2".
        String m_szDevIDShort    = "35"
                + Build.BOARD.length()%10 + Build.BRAND.length()%10
                + Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10
                + Build.MANUFACTURER.length()%10 + Build.MODEL.length()%10
                + Build.PRODUCT.length()%10;

        String serial = null;
        String uuid = null;
        try {
            // SERIAL is read by reflection as a static field, which is why get receives null.
            serial = Build.class.getField("SERIAL").get(null).toString();
            // The short id's hash becomes the high 64 bits of the UUID and the serial's hash the
            // low 64, so the same device gives the same UUID each time.
            uuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            // If reading the serial fails, the literal "serial" replaces it, and the UUID then
            // depends only on the build-field digits.
            serial = "serial";
            uuid = new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        }
        return uuid;
    }
}
