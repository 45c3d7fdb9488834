/*
 * A single no-argument callback; no result or error is passed.
 */
package com.nd.overseas.sdk;

/**
 * 初始化完成监听：应用初始化请求成功后通知。
 */
public interface OnInitFinishListener {
    void onInitFinish();
}
