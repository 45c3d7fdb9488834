/*
 * Plain enum without fields; ordinals run NONE 0, FORCE 1, ALERT 2.
 */
package com.nd.overseas.sdk;

/**
 * 登录后绑定策略：不提示、强制绑定、提示绑定。
 */
public enum BindPolicy {
    NONE, FORCE, ALERT
}
