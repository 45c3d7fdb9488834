package com.nd.common.constant;

/**
 * Network settings of the app shell's HTTP code, in milliseconds.
 */
public class ConstantParam {
    /**
     * Public and mutable; HttpUtil reads both on every request.
     */
    public static int connectTimeout = 15000;
    public static int readTimeout = 15000;
}
