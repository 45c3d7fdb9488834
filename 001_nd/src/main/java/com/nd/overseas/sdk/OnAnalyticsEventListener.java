/*
 * A single-method callback; the JSON arrives as unparsed text.
 */
package com.nd.overseas.sdk;

/**
 * 统计事件监听：每个统计事件以事件类型和事件 JSON 文本通知。
 */
public interface OnAnalyticsEventListener {
    void onAnalyticsEvent(String eventType, String eventJson);
}
