package com.nd.paysdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order data that the server returns for a created order (the "TranResult" text), a JSON object:
 * {"OrderNo": "...", "PayParams": {...}}. PayParams may also be given as JSON text.
 */
public class ChargeData {
    private final ChargeInfo chargeInfo;

    public ChargeData(String orderData) throws JSONException {
        JSONObject json = new JSONObject(orderData);
        // opt gives either a nested object or a string. toString turns an object into its JSON
        // text and keeps a string as it is, so both forms give text that GooglePlayPayInfo can
        // parse.
        Object payParams = json.opt("PayParams");
        // A missing OrderNo becomes "", and missing PayParams become "".
        chargeInfo = new ChargeInfo(json.optString("OrderNo"), payParams == null ? "" : payParams.toString());
    }

    public ChargeInfo getChargeInfo() {
        return chargeInfo;
    }
}
