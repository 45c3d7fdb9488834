package com.nd.union.impl.internal;

/**
 * Result of the activity detail request.
 */
public interface ActivityDetailCallback {
    /**
     * The reply as text. onFailed gets a code and a message instead.
     */
    void onSuccess(String data);

    void onFailed(int code, String msg);
}
