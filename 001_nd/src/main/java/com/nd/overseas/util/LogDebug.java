/*
 * Writes log messages to logcat and to a text file. Logcat output is gated by a marker file named
 * "debug" under the nd-os folder of external storage, checked once and cached. File output is
 * gated by writeSdcardFlag, which starts out true. The log file, nd-os/log.txt in the app's
 * external files directory, is opened lazily by the first write and deleted first when it exceeds
 * 1 MiB; each entry is appended at the current end with a timestamp and module name. closeLog
 * releases the open handle and the next write reopens it.
 */
package com.nd.overseas.util;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.nd.overseas.permission.PermissionHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Date;

public class LogDebug {
    private static final String ND_HW_SDK_TAG = "HW_NdSDK_";
    private static final String TAG = ND_HW_SDK_TAG;

    /**
     * Null until initLogFile succeeds; writeLog treats null as not initialized and retries
     * initialization on every call until it works. The same object also serves as the lock around
     * each entry's writes.
     */
    private static File saveFile;

    /**
     * Set once the marker check has completed, so later log calls reuse mIsShowLowLogcat without
     * touching the file system.
     */
    private static boolean hasCheckDebugFile = false;
    private static boolean mIsShowLowLogcat = false;

    private static RandomAccessFile oSavedFile = null;

    private static final String LOG_DIR = "nd-os";
    private static final String LOG_FILE = "log.txt";
    /**
     * 1 MiB, that is 1048576 bytes; it is checked only when the file is initialized, so the file
     * can grow past it within one process.
     */
    private static final int LIMIT_FILE_SIZE = 1024 * 1024;
    private static final String LOG_DEBUG = "debug";
    private static String sLogPath;

    private static boolean writeSdcardFlag = true;

    public static boolean isWriteSdcardFlag() {
        return writeSdcardFlag;
    }

    public static void setWriteSdcardFlag(boolean writeSdcardFlag) {
        LogDebug.writeSdcardFlag = writeSdcardFlag;
    }

    /**
     * Only the handle is dropped; saveFile stays set, so the next writeLog skips initialization
     * and reopens the same path.
     */
    public static void closeLog() {
        if (null == oSavedFile) {
            return;
        }
        try {
            oSavedFile.close();
        } catch (IOException e) {
            Log.e(TAG, "exception occurred:" + e.getMessage());
        }
        oSavedFile = null;
    }

    private static void logToLogcat(Context context, String msg) {
        if (checkIsShowLogcat(context)) {
            Log.d(TAG, msg);
        }
    }

    private static boolean initLogFile(Context context) {

        try {
            // Without the storage permission the method returns false and saveFile stays null, so
            // every later write attempts initialization again.
            if (!PermissionHelper.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                return false;
            }

            File logDir = context.getExternalFilesDir(null);
            sLogPath = logDir.getPath() + File.separator + LOG_DIR + File.separator + LOG_FILE;

            logToLogcat(context, "sLogPath=" + sLogPath);
            boolean bInitSuccess = false;

            saveFile = new File(sLogPath);
            if (saveFile.exists()) {
                InputStream in = new FileInputStream(saveFile);
                // available() serves as the size here.
                long size = in.available();
                in.close();
                logToLogcat(context, "fileSize=" + size);
                // A file over the limit is deleted here and recreated empty below, so old entries
                // are discarded rather than trimmed.
                if (size > LIMIT_FILE_SIZE) {
                    saveFile.delete();
                    logToLogcat(context, "delete logfile, limit " + LIMIT_FILE_SIZE);
                }
            }
            if (saveFile != null) {
                // Builds any missing directories above log.txt first, because createNewFile throws
                // when the parent directory does not exist.
                createParentPath(saveFile);
                if (!saveFile.exists()) {
                    bInitSuccess = saveFile.createNewFile();
                } else {
                    bInitSuccess = true;
                }
            } else {
                bInitSuccess = false;
            }

            if (bInitSuccess) {
                try {
                    oSavedFile = new RandomAccessFile(sLogPath, "rw");
                    // Three fixed bytes are written at offset 0 on each successful initialization;
                    // writeLog later seeks to the file length, so entries always follow them.
                    oSavedFile.write(0xef);
                    oSavedFile.write(0xbb);
                    oSavedFile.write(0xbf);
                } catch (IOException e) {
                    Log.e(TAG, "exception occurred:" + e.getMessage());
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Recurses up to the first existing ancestor, then calls mkdirs on each missing level on the
     * way back down.
     */
    public static void createParentPath(File file) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            createParentPath(parent);
            parent.mkdirs();
        }
    }

    /**
     * The logcat tag joins the fixed prefix and the module, so module "BitmapUtils" gives
     * "HW_NdSDK_BitmapUtils"; the file copy is written whether or not logcat output is on. The w,
     * e, i and v variants below differ only in the logcat level used.
     */
    public static void d(String module, String content, Context context) {
        if (checkIsShowLogcat(context)) {
            Log.d(TAG + module, content);
        }
        if (writeSdcardFlag) {
            writeLog(module, content, context);
        }
    }

    public static void w(String module, String content, Context context) {
        if (checkIsShowLogcat(context)) {
            Log.w(TAG + module, content);
        }
        if (writeSdcardFlag) {
            writeLog(module, content, context);
        }
    }

    public static void e(String module, String content, Context context) {
        if (checkIsShowLogcat(context)) {
            Log.e(TAG + module, content);
        }
        if (writeSdcardFlag) {
            writeLog(module, content, context);
        }
    }

    public static void i(String module, String content, Context context) {
        if (checkIsShowLogcat(context)) {
            Log.i(TAG + module, content);
        }
        if (writeSdcardFlag) {
            writeLog(module, content, context);
        }
    }

    public static void v(String module, String content, Context context) {
        if (checkIsShowLogcat(context)) {
            Log.v(TAG + module, content);
        }
        if (writeSdcardFlag) {
            writeLog(module, content, context);
        }
    }

    private static void writeLog(String module, String content, Context context) {
        if (saveFile == null) {
            boolean bInit = initLogFile(context);
            if (!bInit) {
                return;
            }
        }

        if (oSavedFile == null) {
            try {
                oSavedFile = new RandomAccessFile(sLogPath, "rw");
            } catch (FileNotFoundException e) {
                Log.e(TAG, "exception occurred:" + e.getMessage());
                return;
            }
        }
        // Seeking to the current length makes each entry follow earlier ones, including entries
        // written before a closeLog and reopen.
        String curSize = String.valueOf(saveFile.length());
        int offset = Integer.parseInt(curSize);
        try {
            oSavedFile.seek(offset);
        } catch (IOException e) {
            Log.e(TAG, "exception occurred:" + e.getMessage());
        }

        try {
            // Both writes of an entry run under the saveFile lock; a failed write is reported to
            // logcat and that message is dropped without retry.
            synchronized (saveFile) {
                // Each line has the form time:module:content and ends with CRLF.
                String writeString = (getStringTime() + ":" + module + ":" + content);
                oSavedFile.write(writeString.getBytes());
                oSavedFile.write("\r\n".getBytes());
            }
        } catch (Exception e) {
            Log.e(TAG, "exception occurred:" + e.getMessage());
        }
    }

    /***
     * get time string
     *
     * @return "YYYY-MM-DD HH:MM:SS" formate time string.
     */
    public static String getStringTime() {
        // Fields are appended without zero padding, and the month gets 1 added because Calendar
        // months start at 0; 9 h 5 min 3 s renders as "9:5:3".
        long currentTime = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(currentTime));
        return new StringBuilder(20).append(calendar.get(Calendar.YEAR)).append("-")
                .append((calendar.get(Calendar.MONTH) + 1)).append("-").append(calendar.get(Calendar.DAY_OF_MONTH))
                .append(" ").append(calendar.get(Calendar.HOUR_OF_DAY)).append(":")
                .append(calendar.get(Calendar.MINUTE)).append(":").append(calendar.get(Calendar.SECOND)).toString();
    }

    private static synchronized boolean checkIsShowLogcat(Context context) {
        if (!hasCheckDebugFile) {

            try {
                // Returning here skips setting hasCheckDebugFile, so the check repeats on later
                // calls until the permission is granted; an exception instead caches false for
                // good.
                if (!PermissionHelper.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    return false;
                }
                File file = new File(getLogDebugFull());
                mIsShowLowLogcat = file.exists();
            } catch (Exception e) {
                mIsShowLowLogcat = false;
            }
            hasCheckDebugFile = true;
        }
        return mIsShowLowLogcat;
    }

    private static synchronized String getLogDebugFull() {
        try {
            // The marker lives at the root of external storage, not in the app-specific directory
            // used for log.txt; on exception "" is returned, which names no existing file.
            return Environment.getExternalStorageDirectory() + File.separator +
                    LOG_DIR + File.separator + LOG_DEBUG;
        } catch (Exception ex) {
            return "";
        }
    }

}
