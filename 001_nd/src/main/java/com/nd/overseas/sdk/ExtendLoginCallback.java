package com.nd.overseas.sdk;

/**
 * 扩展登录平台的回调，随 addExtendPlatform 保存在 ThirdLoginInfo 中。
 */
public interface ExtendLoginCallback {
}
