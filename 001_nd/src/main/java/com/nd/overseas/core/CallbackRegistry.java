/*
 * Keeps one process-wide listener for each of four events (session invalid, init finished,
 * registered, analytics event) in static fields. A setter replaces the previous listener, and
 * passing null clears it. The matching notify or dispatch method calls the stored listener if one
 * is set, so with no listener an event is silently dropped.
 */
package com.nd.overseas.core;

import com.nd.overseas.sdk.OnAnalyticsEventListener;
import com.nd.overseas.sdk.OnInitFinishListener;
import com.nd.overseas.sdk.OnRegisterListener;
import com.nd.overseas.sdk.OnSessionInvalidListener;

/**
 * 回调管理
 *
 */
public class CallbackRegistry {

    private static OnSessionInvalidListener sessionInvalidListener;
    private static OnInitFinishListener initFinishListener;
    private static OnRegisterListener registerListener;
    private static OnAnalyticsEventListener analyticsEventListener;

    public static void notifySessionInvalid() {
        // The field is copied into a local once, so a setter clearing it between the null check
        // and the call cannot cause a NullPointerException.
        OnSessionInvalidListener listener = sessionInvalidListener;
        if (listener != null) {
            listener.onSessionInvalid();
        }
    }

    public static void setOnSessionInvalidListener(OnSessionInvalidListener listener) {
        sessionInvalidListener = listener;
    }

    public static void notifyInitFinish() {
        OnInitFinishListener listener = initFinishListener;
        if (listener != null) {
            listener.onInitFinish();
        }
    }

    public static void setOnInitFinishListener(OnInitFinishListener listener) {
        initFinishListener = listener;
    }

    public static void notifyRegister() {
        OnRegisterListener listener = registerListener;
        if (listener != null) {
            listener.onRegister();
        }
    }

    public static void setOnRegisterListener(OnRegisterListener listener) {
        registerListener = listener;
    }

    /**
     * Lets a caller check for a listener before building an event payload that would otherwise be
     * dropped.
     */
    public static boolean hasAnalyticsEventListener() {
        return analyticsEventListener != null;
    }

    public static void dispatchAnalyticsEvent(String eventId, String payload) {
        OnAnalyticsEventListener listener = analyticsEventListener;
        if (listener != null) {
            listener.onAnalyticsEvent(eventId, payload);
        }
    }

    public static void setOnAnalyticsEventListener(OnAnalyticsEventListener listener) {
        analyticsEventListener = listener;
    }

}
