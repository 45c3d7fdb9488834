/*
 * Connects the union component system to the AppsFlyer SDK by handling string commands. "init"
 * reads the app key from manifest meta-data, registers a conversion listener, starts tracking, and
 * reports conversion results back through ComponentManager as "unionInnerEvent" messages.
 * "setCustomerUserId" and "trackEvent" pass values from the bundle to the SDK. The isInit flag and
 * the stored callback are shared by init and "onComponentInit", so the init callback fires in
 * either order: on init if it was registered first, or at registration if init already ran.
 */
package com.nd.union.component.appsflyer;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.nd.union.UnionCallback;
import com.nd.union.component.ComponentManager;
import com.nd.union.component.IComponent;
import com.nd.union.util.UnionTool;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppsflyerComponent implements IComponent {

    /**
     * Set only after init has started the SDK; doInitCallback reads it to decide whether the
     * stored callback may fire.
     */
    private boolean isInit;

    /**
     * Callback from "onComponentInit"; a later registration replaces the earlier one, and it is
     * never cleared, so each registration after init fires it again.
     */
    private UnionCallback<String> onInitCallback;

    @Override
    public <T> boolean sendMessage(Context context, String command, Bundle bundle, UnionCallback<T> callback) {
        // A null or empty command is rejected before dispatch.
        if (TextUtils.isEmpty(command)) {
            return false;
        }

        // Commands not matched below fall through the switch and are ignored.
        switch (command) {
            case "init": {
                init(context, bundle);
                break;
            }
            case "setCustomerUserId": {
                setCustomerUserId(context, bundle);
                break;
            }
            case "trackEvent": {
                trackEvent(context, bundle);
                break;
            }
            case "onComponentInit":{
                onComponentInit(callback);
                break;
            }

        }

        // Returns false for every command, handled or not, so callers can't use the result to tell
        // whether a command was processed.
        return false;
    }

    /**
     * If init already ran, the callback fires right away; otherwise init fires it once the SDK has
     * started.
     */
    private void onComponentInit(UnionCallback onInitCallback) {
        this.onInitCallback = onInitCallback;
        doInitCallback();
    }

    /**
     * Synchronized because both the registration path and init call it; the callback gets code 0
     * and null data.
     */
    private synchronized void doInitCallback(){
        if (isInit && onInitCallback != null) {
            onInitCallback.callback(0,null);
        }
    }

    private void setCustomerUserId(Context context, Bundle bundle) {
        try {
            // A missing key gives an empty id, which is passed on as is; a null bundle throws here
            // and is only printed, leaving the id unset.
            String customerUserId = bundle.getString("customerUserId", "");
            Log.d("AppsflyerComponent", "setCustomerUserId->customerUserId=" + customerUserId);
            AppsFlyerLib.getInstance().setCustomerUserId(customerUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init(final Context context, Bundle bundle) {
        // Throws an unchecked exception unless given the Application, because start() below needs
        // that cast.
        if (!(context instanceof Application)) {
            throw new RuntimeException("Appsflyer初始化上下文必须是Application");
        }
        String key = UnionTool.getStringMeta(context, "appsflyer_key");
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                Log.d("AppsflyerComponent", "AppsflyerComponent onConversionDataSuccess...");
                Bundle eventBundle = new Bundle();
                eventBundle.putString("category", "Appsflyer");
                eventBundle.putString("eventCode", "appsflyer_init_success");
                eventBundle.putString("eventName", "Appsflyer初始化成功");
                eventBundle.putString("extra", "{}");
                ComponentManager.getInstance().sendComponentMessage(context, "unionInnerEvent", eventBundle);

                for (String attrName : conversionData.keySet()) {
                    Log.d("AppsflyerComponent", "onConversionDataSuccess attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("AppsflyerComponent", "AppsflyerComponent onConversionDataFail errorMessage>>" + errorMessage);

                Bundle eventBundle = new Bundle();
                eventBundle.putString("category", "Appsflyer");
                eventBundle.putString("eventCode", "appsflyer_init_fail");
                eventBundle.putString("eventName", "Appsflyer初始化失败");
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("errorMsg", errorMessage);
                    eventBundle.putString("extra", jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ComponentManager.getInstance().sendComponentMessage(context, "unionInnerEvent", eventBundle);

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    Log.d("AppsflyerComponent", "onAppOpenAttribution attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("AppsflyerComponent", "AppsflyerComponent onAttributionFailure errorMessage>>" + errorMessage);
            }
        };
        // init must come before start; isInit is set only after both return, so the callback never
        // fires before tracking has started.
        AppsFlyerLib.getInstance().init(key, conversionListener, context.getApplicationContext());
        AppsFlyerLib.getInstance().start((Application) context);
        Log.d("AppsflyerComponent", "AppsflyerComponent init success...");
        isInit = true;
        doInitCallback();
    }

    /**
     * Sends "af_login" with the uin; a null bundle sends a null parameter map.
     */
    private void loginEvent(Context context, Bundle bundle) {
        Map<String, Object> eventMap = null;
        if (bundle != null) {
            eventMap = new HashMap<>();
            eventMap.put("uin", bundle.getString("uin"));
        }
        AppsFlyerLib.getInstance().logEvent(context, "af_login", eventMap);
    }

    /**
     * The purchase helpers build the same map: currency is read as a string list and stored under
     * "af_currency", and a missing amount reads as 0.0f.
     */
    private void purchaseEvent(Context context, Bundle bundle) {
        Map<String, Object> eventMap = null;
        if (bundle != null) {
            eventMap = new HashMap<>();
            eventMap.put("uin", bundle.getString("uin"));
            eventMap.put("af_currency", bundle.getStringArrayList("currency"));
            eventMap.put("amount", bundle.getFloat("amount"));
            eventMap.put("orderId", bundle.getString("orderId"));
        }
        AppsFlyerLib.getInstance().logEvent(context, "purchase_start", eventMap);
    }

    private void purchaseCancelEvent(Context context, Bundle bundle) {
        Map<String, Object> eventMap = null;
        if (bundle != null) {
            eventMap = new HashMap<>();
            eventMap.put("uin", bundle.getString("uin"));
            eventMap.put("af_currency", bundle.getStringArrayList("currency"));
            eventMap.put("amount", bundle.getFloat("amount"));
            eventMap.put("orderId", bundle.getString("orderId"));
        }
        AppsFlyerLib.getInstance().logEvent(context, "purchase_cancel", eventMap);
    }

    /**
     * Unlike the other purchase events, this one stores the amount under "af_revenue" and uses the
     * "af_purchase" event name.
     */
    private void purchaseSuccessEvent(Context context, Bundle bundle) {
        Map<String, Object> eventMap = null;
        if (bundle != null) {
            eventMap = new HashMap<>();
            eventMap.put("uin", bundle.getString("uin"));
            eventMap.put("af_currency", bundle.getStringArrayList("currency"));
            eventMap.put("af_revenue", bundle.getFloat("amount"));
            eventMap.put("orderId", bundle.getString("orderId"));
        }
        AppsFlyerLib.getInstance().logEvent(context, "af_purchase", eventMap);
    }

    private void purchaseFailedEvent(Context context, Bundle bundle) {
        Map<String, Object> eventMap = null;
        if (bundle != null) {
            eventMap = new HashMap<>();
            eventMap.put("uin", bundle.getString("uin"));
            eventMap.put("af_currency", bundle.getStringArrayList("currency"));
            eventMap.put("amount", bundle.getFloat("amount"));
            eventMap.put("orderId", bundle.getString("orderId"));
        }
        AppsFlyerLib.getInstance().logEvent(context, "purchase_failed", eventMap);
    }

    /**
     * Needs a non-null context and bundle and a non-empty "eventType"; otherwise nothing is sent.
     * The nested "eventParams" bundle is converted with UnionTool.bundleToMap.
     */
    private void trackEvent(Context context, Bundle bundle) {
        if (context != null && bundle != null) {
            String eventName = bundle.getString("eventType");
            if (!TextUtils.isEmpty(eventName)) {
                Bundle eventParamsBundle = bundle.getBundle("eventParams");
                Map<String, Object> eventParams = UnionTool.bundleToMap(eventParamsBundle);
                AppsFlyerLib.getInstance().logEvent(context, eventName, eventParams);
            }
        }
    }

}
