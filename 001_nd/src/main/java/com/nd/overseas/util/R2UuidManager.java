/*
 * Reads and deletes an identifier kept as a text file under one fixed name, in two places: the
 * app's private files directory and a path under shared external storage. getUuid builds the
 * external path, which is null without both storage permissions or a mounted volume. resolveUuid
 * then tries the private file first and falls back to the external copy only when the first is
 * empty. resetUuid deletes both copies. No method here writes the file. Reads decode bytes as
 * UTF-8, and any read failure becomes a null or empty result rather than an exception.
 */
package com.nd.overseas.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * UUID管理器，负责从应用内部存储和外部存储读取及删除本地保存的UUID。
 *
 * @see #getUuid(Context) 获取UUID
 * @see #resetUuid(Context) 重置UUID
 */
public class R2UuidManager {

    /**
     * 获取UUID。
     *
     * @param context Android上下文
     * @return 存储的UUID，如果未找到则返回空字符串；context为null时返回null
     */
    public static String getUuid(Context context) {
        // The same fixed name is used for the private file and as the last segment of the external
        // path.
        String appFileName = "cb457978d31f4aa320713fcb96e57344";
        // This may be null, for example with a null context or missing permissions.
        // readExternalFile then returns null at once.
        String externalFilePath = buildExternalPath(context, "cb457978d31f4aa320713fcb96e57344");
        // Yields null for a null context, "" when neither copy has content, and otherwise the text
        // of the first non-empty copy.
        return resolveUuid(context, appFileName, externalFilePath);
    }

    /**
     * 删除应用内部存储和外部存储中保存的UUID。
     *
     * @param context Android上下文
     */
    public static void resetUuid(Context context) {
        // With a null context this returns false and deletes nothing. Both delete results are
        // ignored here.
        deleteAppFile(context, "cb457978d31f4aa320713fcb96e57344");
        // When the path cannot be built, because a permission is missing or storage is unmounted,
        // deleteExternalFile gets null and the external copy is left untouched.
        deleteExternalFile(context, buildExternalPath(context, "cb457978d31f4aa320713fcb96e57344"));
    }

    /**
     * 从多个存储位置按优先级读取UUID。
     * <p>
     * 优先级顺序：
     * 1. 应用内部存储
     * 2. 外部存储（SD卡）
     *
     * @param context Android上下文
     * @param appFileName 应用内部存储的文件名
     * @param externalFilePath 外部存储的文件路径
     * @return 读取到的UUID，如果所有来源都未找到或读取出错则返回空字符串；context为null时返回null
     */
    private static String resolveUuid(Context context, String appFileName, String externalFilePath) {
        // 按优先级依次从应用内部存储和外部存储读取UUID
        String uuid = null;
        // A null context returns null, which callers can tell apart from the "" meaning not found.
        if (context == null) {
            return null;
        }

        // Any exception leaves uuid null, and the check below turns that into "".
        try {
            // 优先从应用内部存储读取
            String found = readAppFile(context, appFileName);
            LogDebug.d("R2UUIDManager", "appfile uuid=" + found, context);
            // Empty counts as missing, so a zero-length private file also triggers the external
            // lookup.
            if (TextUtils.isEmpty(found)) {
                // 内部存储未找到，尝试从外部存储读取
                found = readExternalFile(context, externalFilePath);
                LogDebug.d("R2UUIDManager", "sdcard uuid=" + found, context);
            }
            uuid = found;
        } catch (Exception e) {
            // 读取出错时按未找到处理
        }

        // Null and empty both collapse to "", so callers see a single not-found value.
        if (TextUtils.isEmpty(uuid)) {
            return "";
        }

        return uuid;
    }

    /**
     * 删除应用内部存储中的文件。
     *
     * @param context Android上下文
     * @param fileName 要删除的文件名
     * @return 删除成功返回true，失败返回false
     */
    private static boolean deleteAppFile(Context context, String fileName) {
        if (context == null) {
            return false;
        }
        if (TextUtils.isEmpty(fileName)) {
            return false;
        } else {
            try {
                // 构建文件完整路径
                String filePath = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
                File file = new File(filePath);
                // A missing file counts as success, so resetting twice returns true both times.
                if (file.exists()) {
                    LogDebug.d("R2UUIDManager", "deleteDataFromAppFile", context);
                    // File.delete returns false when the file exists but cannot be removed.
                    return file.delete();
                } else {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * 从应用内部存储读取文件内容。
     *
     * @param context Android上下文
     * @param fileName 文件名
     * @return 文件内容，读取失败返回null
     */
    private static String readAppFile(Context context, String fileName) {
        if (context == null) {
            return null;
        }

        if (TextUtils.isEmpty(fileName)) {
            return null;
        } else {
            String result = null;
            FileInputStream is = null;
            ByteArrayOutputStream buffer = null;
            // Reads in 2048-byte chunks until read returns -1, so files of any length are read
            // whole. A 5000-byte file takes reads of 2048, 2048 and 904 bytes.
            byte[] buf = new byte[2048];

            try {
                is = context.openFileInput(fileName);
                buffer = new ByteArrayOutputStream();

                int len;
                while((len = is.read(buf)) != -1) {
                    buffer.write(buf, 0, len);
                }

                buffer.flush();
                byte[] data = buffer.toByteArray();
                String text = null;
                // A zero-length file leaves text null rather than "".
                if(data != null && data.length > 0) {
                    text = new String(data, "utf-8");
                }

                // The streams are closed and set to null here so that the finally block does not
                // close them a second time.
                buffer.close();
                is.close();
                buffer = null;
                is = null;
                result = text;
            } catch (Exception e) {
                // Any exception, not only a missing file, logs this message and leaves result
                // null.
                Log.i("he", "App File Is Not Found");
            } finally {
                // Closes whatever is still open after a failure partway through the read.
                if(is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                if(buffer != null) {
                    try {
                        buffer.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            if(result != null) {
                Log.i("he", "getDataFromAppFile(" + fileName + ") => " + result);
            } else {
                Log.i("he", "getDataFromAppFile(" + fileName + ") => " + result);
            }

            return result;
        }
    }

    /**
     * 删除外部存储中的文件。
     *
     * @param context Android上下文
     * @param filePath 文件完整路径
     * @return 删除成功返回true，失败返回false
     */
    private static boolean deleteExternalFile(Context context, String filePath) {
        // A null or empty path returns false without touching storage. The context is used only
        // for logging.
        if (TextUtils.isEmpty(filePath)) {
            return false;
        } else {
            try {
                File file = new File(filePath);
                if(file.exists()) {
                    LogDebug.d("R2UUIDManager", "deleteDataFromExCardFile", context);
                    return file.delete();
                } else {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * 从外部存储读取文件内容。
     *
     * @param context Android上下文
     * @param filePath 文件完整路径
     * @return 文件内容，读取失败返回null
     */
    private static String readExternalFile(Context context, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        String result = null;
        // Returns null for a missing file or a read error, and then result stays null.
        byte[] data = readFileBytes(filePath);
        // An empty file is treated like a missing one and yields null.
        if(data != null && data.length > 0) {
            try {
                // A decoding failure is swallowed and leaves result null.
                result = new String(data, "utf-8");
            } catch (Exception e1) {
            }
        }

        if(result != null) {
            Log.i("he", "getDataFromExCardFile(" + filePath + ") => " + result);
        } else {
            Log.i("he", "getDataFromExCardFile(" + filePath + ") => " + result);
        }

        return result;
    }

    /**
     * 读取文件的字节内容。
     *
     * @param filePath 文件完整路径
     * @return 文件的字节数组，读取失败返回null
     */
    private static byte[] readFileBytes(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        } else {
            File file = new File(filePath);
            // A missing file returns null before any stream is opened.
            if(!file.exists()) {
                return null;
            } else {
                FileInputStream is = null;
                ByteArrayOutputStream buffer = null;
                byte[] result = null;
                byte[] buf = new byte[2048];

                try {
                    is = new FileInputStream(file);
                    buffer = new ByteArrayOutputStream();

                    int len;
                    while((len = is.read(buf)) != -1) {
                        buffer.write(buf, 0, len);
                    }

                    buffer.flush();
                    byte[] data = buffer.toByteArray();
                    // On success the streams are closed and set to null. The catch block below
                    // closes any that a failure left open.
                    is.close();
                    buffer.close();
                    is = null;
                    buffer = null;
                    result = data;
                } catch (Exception e) {
                    e.printStackTrace();
                    if(is != null) {
                        try {
                            is.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }

                    if(buffer != null) {
                        try {
                            buffer.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                    }
                }

                // Null whenever reading threw. Otherwise it holds the full contents, possibly zero
                // bytes.
                return result;
            }
        }
    }

    /**
     * 构建外部存储路径。
     * <p>
     * 外部存储路径格式：android/data/rt/{包名}/{文件名}
     *
     * @param context Android上下文
     * @param fileName 文件名
     * @return 外部存储文件完整路径，没有权限或外部存储不可用返回null
     */
    private static String buildExternalPath(Context context, String fileName) {
        // Both permissions are required. A null context fails the permission check, so this also
        // returns null without dereferencing the context.
        if (!TextUtils.isEmpty(fileName) && hasStoragePermission(context)) {
            String state = Environment.getExternalStorageState();
            // Only the fully mounted state counts. A read-only mount, for instance, yields null.
            if(Environment.MEDIA_MOUNTED.equals(state)) {
                try {
                    String appPackageName = context.getPackageName();
                    StringBuilder sb = new StringBuilder();
                    // With a storage root of /storage/emulated/0 and package com.example.app, the
                    // result is /storage/emulated/0/android/data/rt/com.example.app/ followed by
                    // the file name.
                    sb.append(Environment.getExternalStorageDirectory());
                    sb.append(File.separator);
                    sb.append("android/data/rt");
                    sb.append(File.separator);
                    sb.append(appPackageName);
                    sb.append(File.separator);
                    sb.append(fileName);
                    return sb.toString();
                } catch (Exception e) {
                    return null;
                }
            }
        }
        // Reached when the name is empty, either permission is missing, or storage is not mounted.
        // All of these return null.
        Log.i("he", "Access External Storage Permission NOT Granted");
        return null;
    }

    /**
     * 检查是否有存储权限（读写外部存储）。
     *
     * @param context Android上下文
     * @return 有存储权限返回true，否则返回false
     */
    private static boolean hasStoragePermission(Context context) {
        // The && short-circuits, so the write permission is not checked once the read permission
        // is denied.
        return checkPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                && checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 检查指定权限是否已授予。
     *
     * @param context Android上下文
     * @param permission 权限名称
     * @return 已授予返回true，否则返回false
     */
    private static boolean checkPermission(Context context, String permission) {
        // Starts false, so a null context or any exception during the check counts as not granted.
        boolean result = false;
        if (context != null) {
            // A null or empty permission name is never treated as granted.
            if (permission == null || "".equalsIgnoreCase(permission)) {
                return false;
            }

            try {
                // Chooses the check by target SDK; both compare the result with the granted
                // value.
                if(context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                    result = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
                } else {
                    // PermissionChecker can also report a denial through app ops. Only
                    // PERMISSION_GRANTED passes this comparison.
                    result = PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }
}
