/*
 * Plain enum without fields; ordinals run THIRD_LOGIN 0, ACCOUNT 1, REGISTER 2.
 */
package com.nd.overseas.sdk;

/**
 * 登录主界面类型。
 */
public enum MainLoginType {
    THIRD_LOGIN, ACCOUNT, REGISTER
}
