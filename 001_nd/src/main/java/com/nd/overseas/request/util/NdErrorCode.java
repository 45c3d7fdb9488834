/*
 * Integer result codes for the SDK, with 0 for success and negative values for failures. General
 * and network errors run from -1 to -38, a continued-login mismatch is -26001 and sharing and
 * timeout errors are -60004 and -60005. Positive 100 to 105 hold account and binding outcomes; 103
 * is declared among the share codes but sits in that range. The constants are plain ints, so
 * nothing enforces uniqueness; every value listed is distinct, and a new code must avoid those in
 * use.
 */
package com.nd.overseas.request.util;

/**
 * 错误码总览（Network开头看错误码信息）
 */
public class NdErrorCode {
    // 成功
    public static final int ND_COM_PLATFORM_SUCCESS = 0;
    // network错误码
    // 往原生界面发送未知错误
    public static final int ND_COM_PLATFORM_ERROR_UNKNOWN = -1;
    /**
     * Values run without gaps from -1 to -15 and resume at -18, so -16 and -17 are not assigned in
     * this class.
     */
    public static final int ND_COM_PLATFORM_ERROR_NETWORK_FAIL = -2;
    // 网络获取包为空.
    public static final int ND_COM_PLATFORM_ERROR_PACKAGE_INVALID = -3;
    /**
     * These are compile-time int constants that Java inlines into the code using them, so changing
     * a value takes effect only where that code is recompiled.
     */
    public static final int ND_COM_PLATFORM_ERROR_SESSIONID_INVALID = -4;
    /**
     * -5 is separate from -7, the network parameter build failure, and from -23, the illegal
     * parameter code; a check against one does not match the others.
     */
    public static final int ND_COM_PLATFORM_ERROR_PARAM = -5;
    /**
     * -6 is distinct from -8, the code for a client app key that does not match the server.
     */
    public static final int ND_COM_PLATFORM_ERROR_CLIENT_APP_ID_INVALID = -6;
    // 网络参数构建失败
    public static final int ND_COM_PLATFORM_ERROR_NETWORK_PARAM = -7;
    // 客户端配置的参数与服务器不一致
    public static final int ND_COM_PLATFORM_ERROR_APP_KEY_INVALID = -8;
    // 请求header头数据非法
    public static final int ND_COM_PLATFORM_ERROR_HEAD_DATA = -9;
    // 服务器返回错误
    public static final int ND_COM_PLATFORM_ERROR_SERVER_RETURN_ERROR = -10;
    // 未登陆
    public static final int ND_COM_PLATFORM_ERROR_HAS_NOT_LOGIN = -11;
    // 取消登陆
    public static final int ND_COM_PLATFORM_ERROR_CANCEL = -12;
    // 未校验
    public static final int ND_COM_PLATFORM_ERROR_UNCHECK = -13;
    // 客户端等错误信息
    public static final int ND_COM_PLATFORM_ERROR_SDK_VALID = -14;
    // Sdk已经销毁
    public static final int ND_COM_PLATFORM_ERROR_TERMINATE = -15;
    // 不支持
    public static final int ND_COM_PLATFORM_NO_SUPPORT = -18;
    // 无效ActNo
    public static final int ND_COM_PLATFORM_INVALID_ACT_NO = -19;
    // 无效公钥
    public static final int ND_COM_PLATFORM_INVALID_PUBLIC_KEY = -20;
    // 无效请求
    public static final int ND_COM_PLATFORM_INVALID_REQUEST_ACT = -21;
    // 非法加密数据
    public static final int ND_COM_PLATFORM_FAIL_DECRYPT_DATA = -22;
    // 非法参数
    public static final int ND_COM_PLATFORM_ILLEGAL_PARAMETER = -23;
    // 加密失败
    public static final int ND_COM_PLATFORM_FAIL_ENCRY_DATA = -24;
    // 数据验证失败
    public static final int ND_COM_PLATFORM_FAIL_CHECK_DATA = -25;
    // 无效协议版本
    public static final int ND_COM_PLATFORM_INVALID_PROTOCOL_VERSION = -26;
    // 无效加密方式
    public static final int ND_COM_PLATFORM_INVALID_ENCRY_DATA = -27;
    // 无效平台类型
    public static final int ND_COM_PLATFORM_INVALID_PLATFORM_TYPE = -28;
    // 无效屏幕尺寸
    public static final int ND_COM_PLATFORM_INVALID_SCREEN_PARAMETER = -29;
    // 发送数据过长
    public static final int ND_COM_PLATFORM_SEND_DATA_LENGTH_LONG = -30;
    // 系统调整，维护中
    public static final int ND_COM_PLATFORM_SERVER_MAINTAIN = -31;
    // 服务器内部错误
    public static final int ND_COM_PLATFORM_SERVER_INNER_ERROR = -32;
    // 错误的公钥
    public static final int ND_COM_PLATFORM_ERROR_PUBLIC_KEY = -33;
    // 错误的3DES随机密钥
    public static final int ND_COM_PLATFORM_ERROR_3DES_KEY = -34;
    // 弱3DES密钥
    public static final int ND_COM_PLATFORM_WEAK_3DES_KEY = -35;
    // IMSI为空
    public static final int ND_COM_PLATFORM_IMSI_IS_NULL = -36;
    // 注销失败
    public static final int ND_COM_PLATFORM_FAIL_LOGOUT = -37;
    // 访客用户获取失败
    public static final int ND_COM_PLATFORM_FAIL_GET_GUEST_UIN = -38;


    // ContLogin相关错误码
    public static final int ND_COM_INCONSISTENT_CONTLOGINBYGUEST = -26001;

    // 分享相关错误码
    // 分享失败
    public static final int ND_COM_PLATFORM_ERROR_SHARE_ERROE = -60004;
    // 请求超时
    public static final int ND_CUSTOMER_REQUEST_TIME_OUT = -60005;
    // 第三方平台CHECK请求
    public static final int ND_COM_PLATFORM_THIRD_PLATFORM_CHECK = 103;

    /**
     * 这些为多后台中的错误码
     */
    // 绑定或者新建成功
    public static final int ND_COM_BIND_PLATFORM_SUCCESS = 100;
    // 账号切换
    public static final int ND_COM_PLATFORM_SWITCH_ACCOUNT = 101;
    // 信息改变
    public static final int ND_COM_PLATFORM_INFO_CHANGED = 102;
    // 第三方平台去掉绑定
    public static final int ND_COM_PLATFORM_THIRD_PLATFORM_UN_BIND = 104;
    // 第三方平台绑定
    public static final int ND_COM_PLATFORM_THIRD_PLATFORM_BIND = 105;

}
