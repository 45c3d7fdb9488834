package com.nd.overseas.third.share;

/**
 * Result of a share: posted, cancelled by the user, left without a result (onTerminate), or an
 * error with one of the ShareError codes.
 */
public interface ThirdShareCallback {

    void onSuccess();

    void onCancel();

    void onTerminate();

    /**
     * platformCode and message may be null. WhatsAppShareImpl passes null for both when the app is
     * not installed.
     */
    void onError(int code, String platformCode, String message);
}
