/*
 * Wraps the payment SDK: init sets it up and routes its log-upload requests to the server log
 * report, discarding the reply. pay asks the server to create an order and passes the returned
 * data to the SDK to run the purchase. It also records a PAY analytics event when the order is
 * submitted, and a RECHARGE or FAIL event when the result arrives, before forwarding that result
 * to the caller. The other static methods forward lifecycle calls and settings straight to the
 * SDK.
 */
package com.nd.overseas.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.nd.overseas.analy.AnalyticsHelper;
import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.paysdk.NdPayCallBack;
import com.nd.paysdk.NdPaySdk;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.INotifyUploadLog;
import com.nd.paysdk.model.PayState;

public class NdPayManager {

    public static void init(final Context context, boolean isDebug) {
        NdPaySdk.init(context, isDebug);
        // The anonymous listener keeps the init context, and the SDK may hold it for later upload
        // requests; the report's response handler is empty, so upload results are ignored.
        NdPaySdk.setNotifyUploadLogListener(new INotifyUploadLog() {
            @Override
            public void upload(String reqName, String filePath, String orderSerial, String packName) {
                RequestFacade.logReport(context, new NdCallbackListener<String>() {
                    @Override
                    public void callback(int statusCode, String response) {
                    }
                }, reqName, filePath, orderSerial, packName);
            }
        });
    }

    public static void pay(final Context context, final NdPayInfo payInfo, final NdPayCallBack callBack) {
        // The loading dialog is shown only for an Activity context, while closeLoading runs in
        // every completion path regardless.
        if (context instanceof Activity) {
            DialogManager.showLoading((Activity) context);
        }

        // The wrapper closes the dialog, logs the result event, then forwards; a PayState other
        // than Success or Fail logs nothing but is still forwarded.
        final NdPayCallBack loggingCallBack = new NdPayCallBack() {
            @Override
            public void onComplete(ChargeInfo chargeInfo, PayState payState, int eventId, String msg) {
                DialogManager.closeLoading();

                //支付结果打结果点
                String uin = "";
                // uin stays empty when no user info is present, so the event is still logged
                // without a user.
                if (SdkManager.getInstance().getUserInfo() != null) {
                    uin = SdkManager.getInstance().getUserInfo().getUin();
                }
                // The amount is price times count (price 5, count 3 gives 15), turned into text
                // with String.valueOf.
                String payAmt = String.valueOf(payInfo.getProductPrice() * payInfo.getProductCount());
                if (PayState.Success.equals(payState)) {
                    AnalyticsHelper.purchaseEvent(context, payInfo.getCooOrderSerial(), uin, payAmt, "RECHARGE", "", payInfo.getServerId(), payInfo.getRoleId());
                } else if (PayState.Fail.equals(payState)) {
                    AnalyticsHelper.purchaseEvent(context, payInfo.getCooOrderSerial(), uin, payAmt, "FAIL", "", payInfo.getServerId(), payInfo.getRoleId());
                }

                if (callBack != null) {
                    // The caller's callback is optional; with null, only the dialog and analytics
                    // steps run.
                    callBack.onComplete(chargeInfo, payState, eventId, msg);
                }
            }
        };

        //发送订单请求
        String channel = "google_play";
        String packName = context.getPackageName();
        RequestFacade.pay(context, payInfo, channel, packName, new NdCallbackListener<String>() {
            @Override
            public void callback(int statusCode, String data) {
                // Status 0 means the server accepted the order, and its response body is the
                // payload the SDK needs to start the purchase.
                if (statusCode == 0) {
                    NdPaySdk.doPay(context, data, loggingCallBack);
                    //提交订单打结果点
                    String uin = "";
                    if (SdkManager.getInstance().getUserInfo() != null) {
                        uin = SdkManager.getInstance().getUserInfo().getUin();
                    }
                    String orderAmt = String.valueOf(payInfo.getProductPrice() * payInfo.getProductCount());
                    // The PAY event is logged right after the SDK purchase is started, before any
                    // result is known.
                    AnalyticsHelper.purchaseEvent(context, payInfo.getCooOrderSerial(), uin, orderAmt, "PAY", "", payInfo.getServerId(), payInfo.getRoleId());
                } else {
                    //订单请求失败
                    if (loggingCallBack != null) {
                        // A failed order request is routed through the wrapper, so the dialog
                        // still closes and a FAIL event is logged; the server status code is
                        // passed on as eventId.
                        loggingCallBack.onComplete(null, PayState.Fail, statusCode, this.getResult());
                    }
                }
            }
        });
    }

    public static void hideLoading(Context context) {

        DialogManager.closeLoading();
    }

    public static void onDestroy(Context context) {

        NdPaySdk.onDestroy();
    }

    public static void onResume(Context context) {

        NdPaySdk.onResume(context);
    }

    /**
     * Forwarded so the SDK can handle results from screens it started.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {

        NdPaySdk.onActivityResult(requestCode, resultCode, data);
    }

    public static void postLocalPayOrder(Context context) {

        NdPaySdk.postLocalPayOrder(context);
    }

    public static void setLogPath(String logPath) {
        NdPaySdk.setLogPath(logPath);
    }

    private static final String TAG = NdPayManager.class.getSimpleName();
}
