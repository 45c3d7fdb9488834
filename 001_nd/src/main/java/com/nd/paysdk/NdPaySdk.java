package com.nd.paysdk;

import android.content.Context;
import android.content.Intent;

import com.nd.paysdk.db.OrderManager;
import com.nd.paysdk.handler.GooglePlayPay;
import com.nd.paysdk.handler.PayManager;
import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.INotifyUploadLog;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.utils.LogUtil;

/**
 * Entry of the pay SDK: pays server orders through Google Play and resends paid orders that the
 * check server has not confirmed. The last Context handed in is kept for the calls that take none.
 */
public class NdPaySdk {
    /**
     * onActivityResult and onDestroy use this field. They get null unless another entry call has
     * run first.
     */
    private static Context sContext;

    public static void init(Context context, boolean debug) {
        keep(context);
        LogUtil.init(context, debug);
    }

    public static void setNotifyUploadLogListener(INotifyUploadLog uploadLog) {
        LogUtil.setUploadListener(uploadLog);
    }

    public static void setLogPath(String logPath) {
        LogUtil.setLogPath(logPath);
    }

    /**
     * orderData is the server's order (see ChargeData); callBack gets the result. Order data that is
     * not JSON fails with code -1.
     */
    public static void doPay(Context context, String orderData, NdPayCallBack callBack) {
        keep(context);
        ChargeData chargeData;
        try {
            chargeData = new ChargeData(orderData);
        } catch (Exception e) {
            // The callback is registered with no order, so the Fail below reaches it with
            // chargeInfo null.
            PayManager.start(null, callBack);
            PayManager.onComplete(PayState.Fail, -1, e.getMessage());
            return;
        }
        // The callback is registered before paying, so any result delivered through PayManager
        // reaches this callback.
        PayManager.start(chargeData.getChargeInfo(), callBack);
        GooglePlayPay.pay(context, chargeData, callBack);
    }

    public static void onResume(Context context) {
        keep(context);
        GooglePlayPay.onResume(context);
    }

    public static void postLocalPayOrder(Context context) {
        keep(context);
        GooglePlayPay.postLocalPayOrder(context);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        GooglePlayPay.onActivityResult(sContext, requestCode, resultCode, data);
    }

    public static void onDestroy() {
        GooglePlayPay.onDestroy(sContext);
    }

    private static void keep(Context context) {
        sContext = context;
        // Each entry opens the order table before it is used. context must not be null.
        OrderManager.init(context);
    }
}
