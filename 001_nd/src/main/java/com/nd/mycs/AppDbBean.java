/*
 * Static holder for the update entry, filled through the setters and read by UpdateHelper when it
 * downloads and checks the APK. Every field is shared by the whole process, so the last setter
 * call wins.
 */
package com.nd.mycs;

/**
 * The appdb.json entry of the app's channel: the newest app version, whether it must be installed,
 * and the APK's address, size and MD5.
 */
public class AppDbBean {
    private static String channelId = "";
    private static String appBinVer = "";
    /**
     * When true, a failed update download or check exits the game instead of moving on to the user
     * agreement.
     */
    private static boolean forceUpgrade = false;
    private static String downloadUrl = "";
    private static String appFileMD5 = "";
    /**
     * Zero or less makes UpdateHelper skip the size check, just as an empty or null MD5 makes it
     * skip the hash check.
     */
    private static int appFileSize = 0;

    public static void setChannelId(String channelId) {
        AppDbBean.channelId = channelId;
    }

    public static String getAppBinVer() {
        return appBinVer;
    }

    public static void setAppBinVer(String appBinVer) {
        AppDbBean.appBinVer = appBinVer;
    }

    public static boolean isForceUpgrade() {
        return forceUpgrade;
    }

    public static void setForceUpgrade(boolean forceUpgrade) {
        AppDbBean.forceUpgrade = forceUpgrade;
    }

    public static String getDownloadUrl() {
        return downloadUrl;
    }

    public static void setDownloadUrl(String downloadUrl) {
        // Null becomes the empty string, so getDownloadUrl never returns null.
        AppDbBean.downloadUrl = downloadUrl == null ? "" : downloadUrl;
    }

    public static String getAppFileMD5() {
        return appFileMD5;
    }

    public static void setAppFileMD5(String appFileMD5) {
        AppDbBean.appFileMD5 = appFileMD5;
    }

    public static int getAppFileSize() {
        return appFileSize;
    }

    public static void setAppFileSize(int appFileSize) {
        AppDbBean.appFileSize = appFileSize;
    }
}
