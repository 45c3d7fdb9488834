package com.nd.overseas.request.util;

/**
 * Maps the account server's result codes to the SDK codes of NdErrorCode before a request reports
 * them. Success, the local codes (negative) and the multi-backend codes (100-105) pass unchanged.
 */
public class CodeConverter {
    // 服务器返回码
    private static final int SERVER_SESSION_INVALID = 2;
    private static final int SERVER_PUBLIC_KEY_INVALID = 1002;

    /**
     * Only server codes 2 and 1002 are remapped; every other value, including 0, is returned as
     * is.
     */
    public static int convert(int code) {
        switch (code) {
            case SERVER_SESSION_INVALID:
                return NdErrorCode.ND_COM_PLATFORM_ERROR_SESSIONID_INVALID;
            case SERVER_PUBLIC_KEY_INVALID:
                return NdErrorCode.ND_COM_PLATFORM_ERROR_PUBLIC_KEY;
            default:
                return code;
        }
    }
}
