package com.nd.paysdk.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Google Play pay parameters of an order, a JSON object: ProductId, OrderCode (the server's order
 * serial), SkuType ("inapp", "subs" or empty for in-app), CheckUrl (where the paid purchase is
 * reported) and AccountId.
 */
public class GooglePlayPayInfo {
    private final String productId;
    private final String orderCode;
    private final String skuType;
    private final String checkUrl;
    private final String accountId;

    public GooglePlayPayInfo(String payParams) throws JSONException {
        // This throws JSONException for text that is not a JSON object. That includes the ""
        // ChargeData gives for missing PayParams.
        JSONObject json = new JSONObject(payParams);
        // optString gives "" for a missing key, so no field is ever null.
        productId = json.optString("ProductId");
        orderCode = json.optString("OrderCode");
        skuType = json.optString("SkuType");
        checkUrl = json.optString("CheckUrl");
        accountId = json.optString("AccountId");
    }

    public boolean invalid() {
        // Only ProductId and OrderCode are required. An empty CheckUrl, SkuType or AccountId still
        // passes.
        return TextUtils.isEmpty(productId) || TextUtils.isEmpty(orderCode);
    }

    public String getProductId() {
        return productId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getSkuType() {
        return skuType;
    }

    public String getCheckUrl() {
        return checkUrl;
    }

    public String getAccountId() {
        return accountId;
    }
}
