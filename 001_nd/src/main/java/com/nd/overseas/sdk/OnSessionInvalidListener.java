/*
 * A single no-argument callback; no session details are passed.
 */
package com.nd.overseas.sdk;

/**
 * 会话失效监听：服务器返回会话失效(2)并重新初始化后通知。
 */
public interface OnSessionInvalidListener {
    void onSessionInvalid();
}
