package com.nd.device;

import com.nd.common.CommonUtils;

import java.nio.charset.StandardCharsets;

public class Md5Utils {
    /** The lower-case hex MD5 of the text's UTF-8 bytes. */
    public static String getMD5(String text) {
        // A null text throws NullPointerException before any hashing.
        return CommonUtils.encryptionMD5(text.getBytes(StandardCharsets.UTF_8));
    }
}
