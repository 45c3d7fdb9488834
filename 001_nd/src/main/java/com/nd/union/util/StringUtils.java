/*
 * String helpers for UTF-8 Base64 conversion, widening bytes to chars, pulling a value out of
 * key=value text, building sorted signature strings from a map, null-aware case-insensitive
 * comparison, and turning an int into a dotted IPv4 string. The two-argument getSignParam
 * delegates to the varargs form with "sign" excluded, and that form matches excluded keys through
 * equalsIgnoreCase.
 */
package com.nd.union.util;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
	/**
	 * base64 解码
	 * 
	 * @param str
	 * @return
	 */
	public static String Base64Decode(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		} else {
			// Base64.decode throws IllegalArgumentException on malformed input.
			return new String(Base64.decode(str, Base64.DEFAULT), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Base64编码
	 * @param src
	 * @return
	 */
	public static String Base64Encode(String src) {
		if (TextUtils.isEmpty(src)) {
			return "";
		} else {
			// Base64.DEFAULT wraps output at 76 characters and ends it with a newline.
			return Base64.encodeToString(src.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
		}
	}
	
	public static String fromByteArray(byte[] bytes) {
		return new String(asCharArray(bytes));
	}

	public static char[] asCharArray(byte[] source) {
		char[] chars = new char[source.length];
		for (int i = 0; i != chars.length; i++) {
			chars[i] = (char) (source[i] & 0xff);
		}
		return chars;
	}

	/**
	 * 从字符串中
	 * @param input 输入的字符串
	 * @param paramName 形如"key=values"字符串中,想要获得的key值
	 * @return 如果不存在，则为空
	 */
	public static String match(String input, String paramName) {
		// paramName goes into the regex unquoted, so regex metacharacters in it act as syntax. The
		// lookbehind skips keys that end a longer word: for "id", "uid=5" does not match but
		// "a&id=7" gives "7". \w+ stops at the first non-word character.
		Pattern p = Pattern.compile("(?<!\\w)" + paramName + "=(\\w+)");
		Matcher m = p.matcher(input);
		if (m.find()) {
			// group() is the whole match, e.g. "id=7"; removing "id=" leaves the value.
			return m.group().replace(paramName + "=", "");
		}
		return "";
	}
	


	/**
	 *获得签名串  默认排除的key为sign
	 * @param body
	 * @param withKey 为true时拼接成key=value形式，否则只拼接value
	 * @return
	 */
	public static String getSignParam(Map<String, String> body, boolean withKey) {
		return getSignParam(body, withKey, "sign");
	}

	/**
	 *获得签名串
	 * @param body
	 * @return 返回签名串
	 */
	public static String getSignParam(Map<String, String> body, 
			boolean withKey, String... others) {
		StringBuilder signParam = new StringBuilder();
		if (body == null || body.isEmpty()) {
			return "";
		}
		// Keys are sorted in natural String order, which is case-sensitive, so "B" sorts before
		// "a".
		List<String> order = new ArrayList<String>(body.keySet());
		Collections.sort(order);
		for (int i = 0; i < order.size(); i++) {
			String key = order.get(i);
			// An explicit null array means no keys are excluded.
			if (others == null) {
				others = new String[0];
			}
			boolean isExclude = false;
			for (String o : others) {
				if (equalsIgnoreCase(o, key)) {
					isExclude = true;
					break;
				}
			}
			if (!isExclude) {
				Object value = body.get(key);
				// Null values are skipped entirely, key included.
				if (value != null) {
					if (withKey) {
						if (signParam.length() != 0) {
							signParam.append("&");
						}
						signParam.append(key).append("=").append(value);
					} else {
						// For {b=2, a=1, sign=x} with "sign" excluded, withKey gives "a=1&b=2",
						// otherwise "12".
						signParam.append(value);
					}
				}
			}
		}
		return signParam.toString();
	}

	/**
	 * 判断两个字符串是否相等<br/>
	 * @param one   字符串1
	 * @param other 字符串2
	 * @return String.equalsIgnoreCase执行结果
	 */
	public static boolean equalsIgnoreCase(String one, String other) {
		// Two nulls are equal; a null and a non-null string are not.
		if (one == null) {
			return other == null;
		}
		return one.equalsIgnoreCase(other);
	}

	public static String intToIp(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}
}
