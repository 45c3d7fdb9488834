package com.nd.paysdk;

import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

/**
 * Result of one NdPaySdk.doPay. chargeInfo is null when the order data could not be read.
 */
public interface NdPayCallBack {
    /**
     * Called on the main thread through PayManager. code is -1 when the order data is unreadable.
     */
    void onComplete(ChargeInfo chargeInfo, PayState payState, int code, String msg);
}
