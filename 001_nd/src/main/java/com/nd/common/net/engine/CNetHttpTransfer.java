package com.nd.common.net.engine;

import android.content.Context;

import com.nd.common.net.request.BaseRequest;

/**
 * A transfer engine: posts a request and answers through its callbacks; returns the session id.
 */
public abstract class CNetHttpTransfer {
    /**
     * The result comes through request.onComplete or onProcessError, not through the return value.
     */
    public abstract int netPostGetData(Context ctx, BaseRequest request);
}
