/*
 * Bridges in-game purchases from JavaScript to the union SDK under the module name pay. pay parses
 * the JSON order, keeps the JS callback and an order summary in payModels under one fixed key,
 * fills the shared SdkModel.payInfo and starts UnionGameSDK.charge. The charge callback tracks the
 * outcome and calls onRecharge, which answers JS once and removes the pending order. Because
 * payModels holds one entry, only one order is pending at a time and a new pay replaces it.
 * setServerId points the SDK's internal role info at the order's server and restores the role's
 * own server when the charge returns.
 */
package com.nd.mycs.jsb;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.apkfuns.jsbridge.module.JBCallback;
import com.apkfuns.jsbridge.module.JSBridgeMethod;
import com.apkfuns.jsbridge.module.JsModule;
import com.apkfuns.jsbridge.module.WritableJBMap;
import com.nd.mycs.SdkModel;
import com.nd.union.UnionCallback;
import com.nd.union.UnionGameSDK;
import com.nd.union.impl.GameSDKImpl;
import com.nd.union.impl.internal.SDKImpl;
import com.nd.union.internal.SDKManager;
import com.nd.union.model.UnionRoleInfo;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// 支付相关的JsModule
public class PayModule extends JsModule {

    private HashMap<String, WritableJBMap> payModels = new HashMap<String, WritableJBMap>();// 生成的订单

    /**
     * Single key for the pending order; KEY_CALLBACK is the map slot that carries the JS callback.
     */
    private static final String DEF_MODEL = "DEF_MODEL";
    private static final String KEY_CALLBACK = "KEY_CALLBACK";
    @Override
    public String getModuleName() {
        return "pay";
    }

    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * 支付
     */
    @JSBridgeMethod
    public void pay(String payInfo, final JBCallback callback) {
        // Missing or mistyped fields, including roleId, which must be an integer, throw
        // JSONException. JS is then answered with code 1 and no charge is started.
        try {
            JSONObject info = new JSONObject(payInfo);
            String Serial = info.getString("Serial");
            final String ProdId = info.getString("ProdId");
            final String ProdName = info.getString("ProdName");
            int nPrice;
            int nRechargeType = info.getInt("RechargeType");
            // Recharge type 1 sends Price as a decimal and it is stored in hundredths, e.g. 4.99
            // becomes 499; rounded, since the float product may fall just short of the cent.
            // Other types send it already in hundredths.
            if (nRechargeType == 1) {
                Double dPrice = info.getDouble("Price");
                nPrice = (int) Math.round(dPrice.doubleValue() * 100);
            } else {
                nPrice = info.getInt("Price");
            }
            int nCount = info.getInt("Count");
            String Des = info.getString("Des");
            int nServerID = info.getInt("ServerID");
            info.getInt("roleId");

            // The amount is in hundredths: Price 499 with Count 2 gives 998, which tracking
            // reports as 9.98.
            int  nAmount = nPrice * nCount;

            final WritableJBMap map = new WritableJBMap.Create();
            // The callback travels inside the order map so that onRecharge can find it after the
            // asynchronous charge.
            map.putCallback(KEY_CALLBACK, callback);
            map.putString("orderNumber", Serial);
            map.putInt("rechargeAmount", nAmount);
            map.putString("orderExtParam",Des);
            payModels.put(DEF_MODEL, map);
            Logger.d(String.format("[支付]:[Serial:%s][ProdId:%s][ProdName:%s][nPrice:%d][nCount:%d][Des:%s]",
                    Serial,ProdId,ProdName,nPrice,nCount,Des));

            SdkModel.payInfo.productId = ProdId;
            SdkModel.payInfo.productName = ProdName;
            SdkModel.payInfo.description = ProdName;
            SdkModel.payInfo.price = nPrice;
            SdkModel.payInfo.count = nCount;
            SdkModel.payInfo.amount = nAmount;
            SdkModel.payInfo.orderId = Serial;
            SdkModel.payInfo.extra = Des;
            SdkModel.payInfo.region = SdkModel.region;
            SdkModel.payInfo.currency = SdkModel.currency;
            // The SDK's role info takes the order's server id for the length of this charge.
            setServerId(String.valueOf(nServerID));
            UnionGameSDK.charge(getContext(), SdkModel.payInfo,  new UnionCallback<String>() {
                @Override
                public void callback(int status, String message) {
                        // The role's own server id is restored first, whatever the outcome, so
                        // later SDK calls use the logged-in server again.
                        setServerId(SdkModel.roleInfo.serverId);
                        // Status 0 is success, -1 is cancel and -3 is a parameter error. Any other
                        // value is a failure, described by the SDK message, or by the callback's
                        // getMessage() when that message is empty.
                        if(status == 0){
                            Logger.d("支付成功");
                            trackChargeEvent(SdkModel.payInfo.orderId, SdkModel.payInfo.amount,"success", "");
                        }else if(status == -1){
                            Logger.d("支付取消");
                            trackChargeEvent(SdkModel.payInfo.orderId, SdkModel.payInfo.amount,"cancel", "");
                        }else if(status == -3){
                            Logger.d("参数错误");
                            trackChargeEvent(SdkModel.payInfo.orderId, SdkModel.payInfo.amount,"fail", "参数错误");
                        }else{
                            if(TextUtils.isEmpty(message)){
                                Logger.d("支付失败：" + getMessage());
                                trackChargeEvent(SdkModel.payInfo.orderId, SdkModel.payInfo.amount,"fail", String.format("支付失败：%s", getMessage()));
                            }else{
                                Logger.d("支付失败：" + message);
                                trackChargeEvent(SdkModel.payInfo.orderId, SdkModel.payInfo.amount,"fail", String.format("支付失败：%s", message));
                            }
                        }
                        PayModule.this.onRecharge(status);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            // The error reply is the map's string form with code 1, the same code onRecharge uses
            // for any failure.
            WritableJBMap map = new WritableJBMap.Create();
            map.putInt("code", 1);
            callback.apply(map.toString());
        }
    }

    /**
     * Reaches the SDK's role info through two private fields: SDKManager's gameSDKImpl, then
     * GameSDKImpl's implementation. Any reflection failure is swallowed and leaves the server id
     * unchanged; a null role info is also left alone.
     */
    private void setServerId(String serverId) {
        String serverFieldName = "gameSDKImpl";
        String implFieldName = "implementation";
        try {
            SDKManager sdkManager = SDKManager.getInstance();


            Class sdkManagerClass = Class.forName("com.nd.union.internal.SDKManager");
            Field serverField = sdkManagerClass.getDeclaredField(serverFieldName);
            serverField.setAccessible(true);
            GameSDKImpl gameSDK = (GameSDKImpl) serverField.get(sdkManager);

            Class gameSDKImplClass = Class.forName("com.nd.union.impl.GameSDKImpl");
            Field implField = gameSDKImplClass.getDeclaredField(implFieldName);
            implField.setAccessible(true);
            SDKImpl impl = (SDKImpl) implField.get(gameSDK);

            UnionRoleInfo roleInfo = impl.getRoleInfo();
            if (roleInfo != null) {
                roleInfo.serverId = serverId;
            }
        } catch (Exception e) {
        }
    }

    private void trackChargeEvent(String orderId, long amount, String state, String message) {
        Bundle values = new Bundle();
        values.putString("uid", SdkModel.roleInfo.roleId);
        values.putString("af_order_id", orderId);
        // amount以百分之一为单位，换算后上报
        values.putFloat("af_revenue", amount/100f);
        values.putLong("af_price", SdkModel.payInfo.price);
        values.putLong("af_quantity", SdkModel.payInfo.count);
        values.putString("af_content", SdkModel.payInfo.productName);
        values.putString("af_content_id", SdkModel.payInfo.productId);

        values.putString("state", state);
        values.putString("message", message);
        // Only the success state is sent, as af_purchase; the bundle built for other states is not
        // reported.
        if (state.equals("success")) {
            UnionGameSDK.trackEvent(getContext(), "af_purchase", values);
        }
    }

    /**
     * JS sees code 0 for SDK status 0 and code 1 for any other status, including cancel.
     */
    public void onRecharge(int resultCode)
    {
        int code=0;
        if(resultCode == 0 ){
            code = 0;
        }else{
            code = 1;
        }

        WritableJBMap map = payModels.get(DEF_MODEL);
        if (map != null) {
            map.putInt("code", code);
            JBCallback callback = map.getCallback(KEY_CALLBACK);
            // The callback slot is nulled before serializing so that the callback object is not
            // written into the reply.
            map.putNull(KEY_CALLBACK);
            String jsonResult = map.toString();
            // The order is removed before the callback runs, so a repeated result finds no map and
            // does nothing.
            payModels.remove(DEF_MODEL);
            callback.apply(jsonResult);
        }
    }

    /**
     * 支付通知
     */
    @JSBridgeMethod
    public void notifyRechargeSuccess(String jsonString) {
        // Only logs the notification; nothing else is done with it.
        Logger.d("notifyRechargeSuccess: " + jsonString);
    }
}
