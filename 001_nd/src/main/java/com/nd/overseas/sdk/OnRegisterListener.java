/*
 * A single no-argument callback; the new user's details are not passed.
 */
package com.nd.overseas.sdk;

/**
 * 注册监听：登录结果为新用户(IsNewUser = 1)时通知。
 */
public interface OnRegisterListener {
    void onRegister();
}
