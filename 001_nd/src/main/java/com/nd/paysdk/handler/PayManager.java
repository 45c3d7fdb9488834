package com.nd.paysdk.handler;

import com.nd.overseas.util.ThreadUtils;
import com.nd.paysdk.NdPayCallBack;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.utils.LogUtil;

/**
 * Holds the callback and order of the payment in progress and delivers its results on the main
 * thread. Paying is an interim state; after Success, Fail or Cancel the callback is let go, so a later
 * result (such as a dropped billing connection) reaches no finished payment.
 */
public class PayManager {
    private static final String TAG = "PayManager";
    private static NdPayCallBack sCallBack;
    private static ChargeInfo sChargeInfo;

    public static synchronized void start(ChargeInfo chargeInfo, NdPayCallBack callBack) {
        sChargeInfo = chargeInfo;
        sCallBack = callBack;
    }

    /**
     * Only the read and clear is locked. The callback runs outside the lock, on the main thread.
     */
    public static void onComplete(final PayState payState, final int code, final String msg) {
        final NdPayCallBack callBack;
        final ChargeInfo chargeInfo;
        synchronized (PayManager.class) {
            callBack = sCallBack;
            chargeInfo = sChargeInfo;
            // Paying keeps the callback so the final state still reaches it.
            if (payState != PayState.Paying) {
                sCallBack = null;
                sChargeInfo = null;
            }
        }
        LogUtil.d(TAG, "onComplete->state=" + payState + ",code=" + code + ",msg=" + msg);
        if (payState == PayState.Fail) {
            // A log upload happens only on Fail. It uses an empty order number when no order is
            // held.
            LogUtil.uploadLog("doPay", chargeInfo == null ? "" : chargeInfo.getOrderNo());
        }
        if (callBack != null) {
            // The callback and order are captured under the lock, so a later start cannot change
            // what this delivery reports.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callBack.onComplete(chargeInfo, payState, code, msg);
                }
            });
        }
    }
}
