/*
 * Collects device and host-app identifiers: a UUID-form device id built from build properties and
 * the Android ID, the package name, serial number, model, OS release, MAC address and an OAID that
 * arrives through a callback. Most getters catch exceptions and fall back to an empty string, or
 * "unknow" for the serial, instead of throwing. When no usable Android ID exists, getImei uses
 * createUniqueId. That method keeps a random UUID both in the "deviceInfo" shared preferences and
 * in a file on external storage, read and written through FileUtils. getMac chooses one of three
 * private MAC lookups by SDK level.
 */
package com.nd.union.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.nd.device.NdDeviceUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

/**
*@desc: 获取设备信息和宿主app信息
*/ 
public class DeviceUtils {

    private static final String TAG = "TAG";

    /**
     * 根据硬件信息计算一个啊imei（rom刷机会改变这些参数，尽量已获取到的有效值为主）
     *
     * @param context
     * @return
     */
    public static String getImei(Context context) {
        // 用硬件信息拼接一个imei，可能刷机时会导致变化
        String fakeImei = "35" +
                Build.BOARD.hashCode() % 10 + Build.BRAND.hashCode() % 10 +
                Build.CPU_ABI.hashCode() % 10 + Build.DEVICE.hashCode() % 10 +
                Build.DISPLAY.hashCode() % 10 + Build.HOST.hashCode() % 10 +
                Build.ID.hashCode() % 10 + Build.MANUFACTURER.hashCode() % 10 +
                Build.MODEL.hashCode() % 10 + Build.PRODUCT.hashCode() % 10 +
                Build.TAGS.hashCode() % 10 + Build.TYPE.hashCode() % 10 +
                Build.USER.hashCode() % 10;

        // 大部分手机都能获取到的 androidid
        String androidIdOrUniqueId = "";
        try {
            androidIdOrUniqueId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }

        // An empty result, the literal "unknown" or the fixed value below all count as having no
        // Android ID, so the persisted random id from createUniqueId is used instead.
        if (TextUtils.isEmpty(androidIdOrUniqueId) ||
                TextUtils.equals("unknown", androidIdOrUniqueId) ||
                TextUtils.equals("9774d56d682e549c",
                        androidIdOrUniqueId)) {
            androidIdOrUniqueId = DeviceUtils
                    .createUniqueId(context);
        }

        // Each % 10 term above can be negative (a hashCode of -17 gives -7), so fakeImei varies in
        // length, but only its hashCode is used. Both int hashes are sign-extended to long; a
        // fakeImei hash of 5 makes the string start "00000000-0000-0005-".
        UUID deviceUuid = new UUID(fakeImei.hashCode(),
                androidIdOrUniqueId.hashCode());
        return deviceUuid.toString();
    }

    /**
     * 获取包名
     *
     * @return
     */
    public static String getPackageName(Context context) {
        String packageName = "";
        // Any exception is printed and the empty string is returned.
        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return packageName;
    }

    /**
     * 通过 Settings.System 读取 android_id
     *
     * @param context
     * @return
     */
    public static String getAndroidId(Context context) {
        String androidId = "";
        try {
            // Any exception leaves the result as the empty string.
            androidId = Settings.System.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {

        }
        return androidId;
    }

    /**
     * 获取OAID
     */
    public static void getDeviceOAID(final Context context, final com.nd.union.util.OAIDProxyInvoke.InvokeCallback callback) {
        // Adapts the com.nd.device callback to this package's callback type, forwarding success
        // and failure values unchanged; the result is delivered only through the callback.
        NdDeviceUtils.getOaid(context, new com.nd.device.OAIDProxyInvoke.InvokeCallback() {
            @Override
            public void onSuccess(String oaid) {
                callback.onSuccess(oaid);
            }

            @Override
            public void onFailed(String errMsg) {
                callback.onFailed(errMsg);
            }
        });
    }

    /**
     * 按系统版本获取设备序列号，获取不到时返回"unknow"
     */
    @SuppressLint({"NewApi", "MissingPermission"})
    public static String getSerail(Context context) {
        String serial = "";
        try {
            // On API 28 and above Build.getSerial needs phone-state permission; a
            // SecurityException falls into the catch, and the method then returns "unknow".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                serial = Build.getSerial();
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                // This branch covers API 25 to 27.
                serial = Build.SERIAL;
            } else {
                // API 24 and below read the ro.serialno system property by reflection. The Class
                // object is passed as the receiver, which a static method ignores.
                Class<?> clazz = Class.forName("android.os.SystemProperties");
                Method getMethod = clazz.getMethod("get", String.class);

                serial = (String) getMethod
                        .invoke(clazz, "ro.serialno");

            }
        } catch (Exception e) {

        }
        // Both null and empty count as missing here.
        return TextUtils.isEmpty(serial) ? "unknow" : serial;
    }

    public static String getDeviceMode() {
        return Build.MODEL;
    }

    public static String getFirmwareVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getMac(Context context) {
        String mac = "";
        // Below API 23 this uses WifiManager, on exactly API 23 the sysfs files, and above API 23
        // NetworkInterface, so every level takes one branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mac = getMacAddressFromWifiManager(context);
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            mac = getMacAddressFromFile();
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            mac = getMacAddressFromNetworkInterface();
        }
        return mac;
    }

    /**
     * Lookup order is the "unique_id" preference, then the nd_tool/device_id file on external
     * storage, then a fresh random UUID. A new UUID is saved to both places. A value found only in
     * the file is returned without being copied into the preferences.
     */
    private static String createUniqueId(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                "deviceInfo", Context.MODE_PRIVATE);

        String uniqueId = prefs.getString("unique_id", null);

        if (!TextUtils.isEmpty(uniqueId)) {
            return uniqueId;
        }
        File path = null;
        try {
            // getFile creates missing parent directories. The leading slash in the child name is
            // resolved under the storage root, not the filesystem root.
            path = FileUtils.getFile(Environment.getExternalStorageDirectory(),
                    "/nd_tool/device_id");
            if (path.exists()) {
                uniqueId = FileUtils.readFile(path);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(uniqueId)) {
            uniqueId = UUID.randomUUID().toString();
            if (null != path) {
                // writeFile prints and swallows IO errors, so the id still reaches the preferences
                // when the file write fails.
                FileUtils.writeFile(path, uniqueId);
            }
            // commit writes synchronously, so a later call in the same process finds the value.
            prefs.edit().putString("unique_id", uniqueId).commit();
        }
        return uniqueId;
    }

    /**
     * 6.0以下，这个方式能取到mac地址
     *
     * @return
     */
    @SuppressLint("MissingPermission")
    private static String getMacAddressFromWifiManager(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Without ACCESS_WIFI_STATE for this process the method returns "" and never calls
            // getConnectionInfo.
            int hasWifiState = context.checkPermission(Manifest.permission.ACCESS_WIFI_STATE, android.os.Process.myPid(), android.os.Process.myUid());
            if (hasWifiState == PackageManager.PERMISSION_GRANTED && wm != null) {
                WifiInfo info = wm.getConnectionInfo();
                // A null WifiInfo throws here; the Throwable catch turns that into "".
                return info.getMacAddress();
            }
        } catch (Throwable e) {

        }
        return "";
    }

    /**
     * 6.0机型上，读文件的方式
     *
     * @return
     */
    private static String getMacAddressFromFile() {
        // The paths are tried in order and the first non-empty content wins. It is returned
        // exactly as read, with no trimming.
        String[] files = new String[]{"/sys/class/net/wlan0/address", "/sys/class/net/eth0/address", "/sys/devices/virtual/net/wlan0/address"};

        for (String filename : files) {
            String macString = FileUtils.readFile(filename);
            if (!TextUtils.isEmpty(macString)) {
                return macString;
            }
        }
        return "";
    }

    /**
     * 6.0以上机型，通过网络接口取mac地址
     */
    private static String getMacAddressFromNetworkInterface() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface ni = en.nextElement();
                // Only the wlan0 and eth0 interfaces are considered; the first one with a
                // non-empty hardware address decides the result.
                if (!"wlan0".equals(ni.getName()) && !"eth0".equals(ni.getName())) {
                    continue;
                }
                byte[] hardwareAddress = ni.getHardwareAddress();
                if (hardwareAddress != null && hardwareAddress.length != 0) {
                    StringBuilder buf = new StringBuilder();
                    for (byte b : hardwareAddress) {
                        // Formatter treats a negative byte as unsigned, so -1 gives "FF:" and 0x0A
                        // gives "0A:". The trailing colon is then removed and the text lowercased,
                        // giving "0a:ff:...".
                        buf.append(String.format("%02X:", b));
                    }
                    if (buf.length() > 0) {
                        buf.deleteCharAt(buf.length() - 1);
                    }
                    return buf.toString().toLowerCase(Locale.getDefault());
                }
            }
        } catch (Throwable e) {

        }
        return "";

    }

    /**
     * Idfa
     *
     * @return
     */
    public static String getIdfa() {
        return "19debdfe-66b8-4237-94ef-4e2ed5f313eb";
    }

    /**
     * Imsi
     *
     * @return
     */
    public static String getImsi() {
        return "";
    }
}
