package com.nd.common.utils.text;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串拼接工具类
 */
public class StringUtils {

    /**
     * Base64解码
     */
    public static String Base64Decode(String data)
    {
        if (TextUtils.isEmpty(data))
            return "";

        // Null or empty input returns "" before decoding. Input that is not valid Base64 makes
        // Base64.decode throw IllegalArgumentException.
        return new String(Base64.decode(data, Base64.DEFAULT), Charset.forName("UTF-8"));
    }

    /**
     * Base64编码
     */
    public static String Base64Encode(String data)
    {
        if (TextUtils.isEmpty(data)) return "";
        // With Base64.DEFAULT the output contains line breaks, including a trailing newline.
        return Base64.encodeToString(data.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
    }


    public static String fromByteArray(byte[] bytes) {
        return new String(asCharArray(bytes));
    }

    public static char[] asCharArray(byte[] bytes) {
        char[] chars = new char[bytes.length];
        for (int i = 0; i != chars.length; i++) {
            chars[i] = (char) (bytes[i] & 0xFF);
        }
        return chars;
    }

    /**
     * 简单的字符串对象匹配
     *
     * @param source 源字符串
     * @param key    键
     * @return key对应的值或“”
     */
    public static String match(String source, String key) {
        String result = "";
        // key is inserted into the regex as is and must not follow a word character, so "ab=1"
        // does not match key "b". The value is only word characters, so it stops at '&' or spaces.
        // For example, source "a=1&b=22" with key "b" gives "22".
        Pattern p = Pattern.compile("(?<!\\w)" + key + "=(\\w+)");
        Matcher m = p.matcher(source);
        if (m.find()) {
            result = m.group().replace(key + "=", "");
        }
        return result;
    }

    /**
     * 根据key值排序，默认去除sign的值
     *
     * @param params 需要排序并参与字符拼接的参数组
     * @return 拼接后字符串
     */
    public static String getSignParam(Map<String, Object> params, boolean isEnable) {
        return getSignParam(params, isEnable, "sign");
    }
    /**
     * Keys are sorted in natural String order. Keys matching ignoreKeys (case-insensitive) and
     * null values are skipped. For {b:2, a:1, sign:x}, isEnable true gives "a=1&b=2" and false
     * gives "12".
     */
    public static String getSignParam(Map<String, Object> params, boolean isEnable, String... ignoreKeys) {
        StringBuilder sb = new StringBuilder();
        if (params != null && !params.isEmpty()) {
            List<String> keys = new ArrayList<>(params.keySet());
            Collections.sort(keys);
            for (int i = 0; i < keys.size(); i++) {
                String key = keys.get(i);
                if (ignoreKeys == null)
                    ignoreKeys = new String[0];

                boolean ignored = false;
                for (String ignoreKey : ignoreKeys) {
                    if (StringUtils.equalsIgnoreCase(ignoreKey, key)) {
                        ignored = true;
                        break;
                    }
                }

                if (!ignored) {
                    Object value = params.get(key);
                    if (value == null) continue;
                    if (isEnable) {
                        // The separator goes before every pair but the first one appended.
                        if (sb.length() != 0) sb.append("&");
                        sb.append(key).append("=").append(value);
                    } else {
                        sb.append(value);
                    }
                }
            }
        }
        return sb.toString();
    }

    public static boolean equalsIgnoreCase(String key1, String key2) {
        return key1 == null ? key2 == null : key1.equalsIgnoreCase(key2);
    }

    public static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }
}
