/*
 * Static helpers with no shared state between them: MD5 hashing of a file, a byte array or the
 * app's signing certificate, hex encoding, reading the app version, launching an APK install,
 * comparing dotted version strings, and building a language-country code. Both MD5 paths produce
 * lowercase hex with two characters per byte. getLanguageStr returns the string that the agreement
 * dialog matches against zh-CN and zh-TW.
 */
package com.nd.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.LocaleList;

import androidx.core.content.FileProvider;

import com.nd.common.utils.io.StreamUtils;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CommonUtils {

    public static String sLogTag = "myh5";

    //获得文件的MD5
    public static String getFileMD5(File file) {
        // Returns null for a path that is not a regular file, and for any read or digest failure
        // after closing the stream.
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // 当len是-1的时候，文件读取完毕
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            StreamUtils.close(in);
            return null;
        }
        // An MD5 digest is always 16 bytes, so a readable file gives 32 lowercase hex characters.
        return bytesToHexString(digest.digest());
    }

    //字节数组转十六进制字符串
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input returns null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking turns a signed byte into 0..255: -1 becomes 255, written "ff"; 10 gives "a",
            // which is padded to "0a", so every byte takes exactly two characters.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }



    //获得版本号
    public static String getAppVersion(Activity activity) {
        PackageManager manager = activity.getPackageManager();
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(),
                    0);
            // The version stays an empty string if the package lookup fails.
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


    //安装apk，path为文件路径，type为MIME类型
    public static void installApk(Context context, String path, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start an activity from a Context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = Uri.parse("file://" + path);
        // From Android 7 a file:// URI may not leave the app, so the installer gets a content URI
        // that it may read.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileprovider" and must match a declared
            // provider whose shared paths include this file, or getUriForFile throws
            // IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, type);
        context.startActivity(intent);
    }

    /**
     * 获取签名的md5的值
     */
    public static String getSignMd5Str(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed; the result is lowercase hex, or an empty string
            // if the package cannot be found.
            byte[] cert = packageInfo.signatures[0].toByteArray();
            return encryptionMD5(cert);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }


    public static String encryptionMD5(byte[] byteStr) {
        MessageDigest messageDigest = null;
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(byteStr);

            //完成哈希计算，返回哈希值
            byte messageByte[] = messageDigest.digest();
            for (int i = 0; i < messageByte.length; i++) {

                // Uses the same two-digit padding as bytesToHexString; if MD5 is unavailable the
                // buffer stays empty and "" is returned.
                if (Integer.toHexString(0xFF & messageByte[i]).length() == 1) {
                    md5StrBuff.append("0").append(
                            Integer.toHexString(0xFF & messageByte[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & messageByte[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5StrBuff.toString();
    }

    /**
     * 版本比较
     *
     * @param verTag1
     * @param verTag2
     * @return -1 : verTag1 < verTag2
     * 0  : verTag1 == verTag2
     * 1  : verTag1 > verTag2
     */
    public static int compareVersion(String verTag1, String verTag2) {
        int iRet = 0;
        // An empty verTag2 counts as equal whatever verTag1 is, and equal strings return 0 before
        // any parsing.
        if(verTag2.isEmpty()) {
            iRet = 0;
        }
        else if (verTag1.equals(verTag2)) {
            iRet = 0;
        }
        else{
            // 以.分段切割,进行比较
            String[] verTagSplit1 = verTag1.split("\\.");
            String[] verTagSplit2 = verTag2.split("\\.");
            //取最短段
            int minLen = Math.min(verTagSplit1.length, verTagSplit2.length);
            int diffTag = 0;
            int pos = 0;
            Logger.d("verTag2=2222="+verTagSplit1[0]);
            // 循环比较
            while (pos < minLen
                    && (diffTag = Integer.parseInt(verTagSplit1[pos])
                    - Integer.parseInt(verTagSplit2[pos])) == 0) {
                pos++;
            }
            // When every shared position is equal, the longer version is greater only if one of
            // its remaining segments is above zero: "1.2.0" equals "1.2", "1.2.1" against "1.2"
            // gives 1, and "1.2" against "1.2.1" gives -1.
            if(diffTag == 0)
            {
                // 当所有值均相同时，长度长的版本号大
                for(int i = pos; i < verTagSplit1.length; i++)
                {
                    if(Integer.parseInt(verTagSplit1[i]) > 0) {
                        iRet = 1;
                        Logger.d(String.format("compareVersion, greater, pos %d", 1));
                        break;
                    }
                }
                if(iRet == 0)
                {
                    for(int i = pos; i < verTagSplit2.length; i++)
                    {
                        if(Integer.parseInt(verTagSplit2[i]) > 0) {
                            iRet = -1;
                            Logger.d(String.format("compareVersion, less, pos %d", 1));
                            break;
                        }
                    }

                    if(iRet == 0)
                    {
                        Logger.d(String.format("compareVersion, equal, pos %d", 1));
                    }
                }

            }else {
                // Only the sign of the first differing segment is kept, not its size.
                iRet = diffTag > 0 ? 1 : -1;
                Logger.d(String.format("compareVersion, ret: %d", iRet));
            }
        }
        return iRet;
    }

    public static  String getLanguageStr()
    {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On Android 7 and later the first entry of the user's locale list is used.
            locale =  LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }

        // Yields for example "zh-CN"; a locale without a country gives a trailing dash, such as
        // "en-".
        return locale.getLanguage()+"-"+locale.getCountry();
    }

    public static List<String> logTimeStampList = new ArrayList<>();

    public static void LogTimeStamp(String str)
    {
    }

    public static void PrintLogTimeStamp() {
    }
}
