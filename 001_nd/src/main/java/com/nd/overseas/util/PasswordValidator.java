/*
 * Checks passwords against two regular-expression rules. Null or empty input returns false before
 * any matching is done.
 */
package com.nd.overseas.util;

import android.text.TextUtils;

/**
 * 密码验证工具类
 */
public class PasswordValidator {
    
    /**
     * 验证密码格式是否合法（6-17位数字或字母，不能全为数字）
     * @param password 待验证的密码
     * @return true表示密码格式合法，false表示不合法
     */
    public static boolean isValidPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        // The lookahead rejects strings made only of digits. "123456" fails, "abc123" passes, and
        // any string of 5 or of 18 characters fails on length.
        return password.matches("^(?![0-9]+$)[0-9A-Za-z]{6,17}$");
    }
    
    /**
     * 验证密码格式是否为强密码（10-14位数字或字母，不能全为数字、全为小写字母或全为大写字母）
     * @param password 待验证的密码
     * @return true表示密码格式为强密码，false表示不是强密码
     */
    public static boolean isValidStrongPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        // Each lookahead rejects one single-class string. "abcdefghij" fails as all lowercase, and
        // "abcDEF1234" passes.
        return password.matches("^(?![0-9]+$)(?![a-z]+$)(?![A-Z]+$)[0-9A-Za-z]{10,14}$");
    }
}
