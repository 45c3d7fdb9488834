/*
 * Sums the bytes this app received and sent over mobile and Wi-Fi in a time range, using
 * NetworkStatsManager summaries filtered by the app's uid. The constructor, reached through
 * getInstance, fills the static stats manager, context and uid. The static query methods read
 * those fields, so getInstance must first run with a non-null context. A null context returns
 * early and leaves the fields unset.
 */
package com.nd.common;

import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.nd.mycs.MainActivity;
import com.orhanobut.logger.Logger;

/**
 * 流量统计逻辑
 */
@TargetApi(Build.VERSION_CODES.M)
public class NetworkFlowHelper {
    /**
     * Static and shared by every caller; only the constructor assigns it.
     */
    protected static NetworkStatsManager networkStatsManager = null;
    /**
     * 0 before the constructor runs and -1 if the package lookup fails; each stats bucket's uid is
     * compared with it.
     */
    protected static int packageUid = 0;
    protected static Context sContext = null;

    private static NetworkFlowHelper instance = null;
    /**
     * Only the first call creates the helper; later calls return it and ignore their context
     * argument.
     */
    public static NetworkFlowHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkFlowHelper(context);
        }
        return instance;
    }

    /**
     * 初始化统计器
     */
    public NetworkFlowHelper(Context context) {
        if (context == null) {
            return;
        }

        networkStatsManager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
        sContext = context;
        packageUid = getUidByPackageName(sContext, sContext.getPackageName());
    }

    private static int getUidByPackageName(Context context, String packageName){
        // Stays -1 when the package is not found.
        int uid = -1;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            uid = info.applicationInfo.uid;
            Log.i(MainActivity.class.getSimpleName(), info.packageName + " uid:" + uid);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return uid;
    }

    /**
     * @param startTime 开始时间段
     * @param endTime   结束时间段
     */
    public static long getAllBytes(long startTime, long endTime) {
        // Mobile and Wi-Fi totals are added, and each type contributes 0 if its query throws
        // RemoteException.
        return getAllBytesByType(ConnectivityManager.TYPE_MOBILE, startTime, endTime)
                + getAllBytesByType(ConnectivityManager.TYPE_WIFI, startTime, endTime);
    }

    /**
     * 指定网络类型下本应用 收 + 发 的流量
     *
     * @param networkType ConnectivityManager.TYPE_MOBILE OR ConnectivityManager.TYPE_WIFI
     * @param startTime   开始时间段
     * @param endTime     结束时间段
     * @return 流量
     */
    public static long getAllBytesByType(int networkType, long startTime, long endTime) {
        // One bucket object is reused; each getNextBucket call overwrites it.
        NetworkStats.Bucket bucket = new NetworkStats.Bucket();
        long tx = 0;
        long rx = 0;
        try {
            // Mobile queries need the subscriber id; for Wi-Fi it is "".
            String subscriberId = getSubscriberId(sContext, networkType);
            NetworkStats networkStats = networkStatsManager.querySummary(
                    networkType, subscriberId,
                    startTime, endTime);
            do {
                networkStats.getNextBucket(bucket);

                int bucketUid = bucket.getUid();
                // Buckets of other uids are skipped. For example, two buckets for this uid with
                // rx/tx 100/50 and 20/5 give 175.
                if (packageUid == bucketUid) {
                    rx += bucket.getRxBytes();
                    tx += bucket.getTxBytes();
                }
            }
            while (networkStats.hasNextBucket());
            networkStats.close();
        } catch (RemoteException e) {
            Logger.d("获取流量信息错误：" + e);
            return 0;
        }

        return rx + tx;
    }

    /**
     * 获取imsi
     */
    private static String getSubscriberId(Context context, int type) {
        // Only the mobile type reads TelephonyManager; every other type returns "" at once.
        if (type == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            return tm.getSubscriberId();
        }
        return "";
    }
}
