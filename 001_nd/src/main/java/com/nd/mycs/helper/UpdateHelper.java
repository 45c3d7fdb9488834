/*
 * startDownloadService sets the downloading flag and streams the download URL into update.apk on a
 * worker thread. It then verifies the file and clears the flag before switching back to the UI
 * thread. There a verified file goes to the installer; otherwise the file is deleted and onFailed
 * decides between exiting and the user agreement.
 */
package com.nd.mycs.helper;

import android.widget.Toast;

import com.nd.common.CommonUtils;
import com.nd.common.ResUtil;
import com.nd.common.utils.io.StreamUtils;
import com.nd.mycs.AppDbBean;
import com.nd.mycs.MainActivity;
import com.nd.states.StateConst;
import com.nd.states.StateMachineMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK named in AppDbBean on a worker thread, checks its size and MD5 and hands it to
 * the package installer. A failed download or check tells the user; an optional update then goes on
 * to the user agreement, a forced one exits.
 */
public class UpdateHelper {
    static final String APK_TYPE = "application/vnd.android.package-archive";
    private static volatile boolean downloading = false;

    public static synchronized void startDownloadService() {
        // A call while a download is running returns without doing anything, and only the worker
        // thread clears the flag.
        if (downloading) {
            return;
        }
        downloading = true;
        final MainActivity activity = MainActivity.getMainActivity();
        final String url = AppDbBean.getDownloadUrl();
        File dir = activity.getExternalFilesDir(null);
        // Uses app-specific external storage when it is available, else the internal files
        // directory. The file name is fixed, so each run overwrites the previous update.apk.
        final File apk = new File(dir != null ? dir : activity.getFilesDir(), "update.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    download(url, apk);
                    ok = check(apk);
                } catch (IOException e) {
                    ok = false;
                }
                // Cleared before the UI callback is posted, so a new startDownloadService call is
                // accepted as soon as this result is known.
                downloading = false;
                final boolean verified = ok;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (verified) {
                            CommonUtils.installApk(activity, apk.getAbsolutePath(), APK_TYPE);
                        } else {
                            // Removes a partial or mismatched file so no unverified APK stays on
                            // disk.
                            apk.delete();
                            onFailed(activity);
                        }
                    }
                });
            }
        }, "update-download").start();
    }

    private static void download(String url, File target) throws IOException {
        File dir = target.getParentFile();
        // A missing parent directory is created, and a failed mkdirs becomes an IOException that
        // the worker reports as a failed update.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = null;
        OutputStream out = null;
        try {
            // Only status 200 is accepted, and any other status aborts before the target file is
            // opened.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            in = conn.getInputStream();
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Streams and connection are released on success and on error alike, so a write error
            // leaves a partial file for the caller to delete.
            StreamUtils.close(in);
            StreamUtils.close(out);
            conn.disconnect();
        }
    }

    /** The file has the size and MD5 that appdb.json gave (each checked when given). */
    private static boolean check(File apk) {
        int size = AppDbBean.getAppFileSize();
        // Example: an expected size of 1048576 with a 1048000-byte file fails here, before any MD5
        // is computed.
        if (size > 0 && apk.length() != size) {
            return false;
        }
        String md5 = AppDbBean.getAppFileMD5();
        // The comparison ignores case, so upper- or lower-case hex from appdb.json both match.
        return md5 == null || md5.isEmpty() || md5.equalsIgnoreCase(CommonUtils.getFileMD5(apk));
    }

    private static void onFailed(MainActivity activity) {
        Toast.makeText(activity, ResUtil.getResString("update_failed"), Toast.LENGTH_LONG).show();
        if (AppDbBean.isForceUpgrade()) {
            activity.exitGame();
        } else {
            StateMachineMgr.getInstance().transitionTo(StateConst.STATE_USER_AGREEMENT);
        }
    }
}
