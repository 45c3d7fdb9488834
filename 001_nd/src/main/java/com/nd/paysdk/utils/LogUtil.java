package com.nd.paysdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nd.paysdk.model.INotifyUploadLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The pay log: printed in debug mode and, once a log path is set, appended to the file
 * ndpay.log in that folder. That file is what uploadLog hands to the host's upload listener.
 */
public class LogUtil {
    private static final String LOG_FILE = "ndpay.log";
    private static boolean sDebug;
    /**
     * Starts empty, not null, so uploadLog never passes null before init has run.
     */
    private static String sPackageName = "";
    private static File sLogFile;
    private static INotifyUploadLog sUploadLog;

    public static void init(Context context, boolean debug) {
        sDebug = debug;
        sPackageName = context.getPackageName();
    }

    public static void setLogPath(String logPath) {
        // A null or empty path turns file logging off. Lines then reach only logcat, and only in
        // debug mode.
        sLogFile = TextUtils.isEmpty(logPath) ? null : new File(logPath, LOG_FILE);
    }

    public static void setUploadListener(INotifyUploadLog uploadLog) {
        sUploadLog = uploadLog;
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, msg);
        }
        // Read once, so a concurrent setLogPath cannot swap the file between the null check and
        // the write.
        File logFile = sLogFile;
        if (logFile != null) {
            // A new formatter on each call, because SimpleDateFormat is not thread-safe.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            // The class lock keeps lines from concurrent threads whole. The writer is opened per
            // line in append mode.
            synchronized (LogUtil.class) {
                // The folder may not exist yet. The result of mkdirs is ignored, and a failed
                // write is caught below.
                logFile.getParentFile().mkdirs();
                try (FileWriter writer = new FileWriter(logFile, true)) {
                    writer.write(time + " " + tag + ": " + msg + "\n");
                } catch (IOException e) {
                    Log.w(tag, "pay log not written: " + e);
                }
            }
        }
    }

    /** Hands the log file to the upload listener, when both are set and the file exists. */
    public static void uploadLog(String reqName, String orderSerial) {
        // Read once into a local for the same reason as in d.
        File logFile = sLogFile;
        if (sUploadLog != null && logFile != null && logFile.exists()) {
            sUploadLog.upload(reqName, logFile.getAbsolutePath(), orderSerial, sPackageName);
        }
    }
}
