/*
 * Stand-in for Google Play Billing 4.x (com.android.billingclient.api): not the real library. See BillingClient.
 */
package com.android.billingclient.api;

/** A product of the stand-in catalog: its id and sku type. */
public class SkuDetails {
    final String sku;
    final String type;

    SkuDetails(String sku, String type) {
        this.sku = sku;
        this.type = type;
    }

    @Override
    public String toString() {
        return "SkuDetails: {\"productId\":\"" + sku + "\",\"type\":\"" + type + "\"}";
    }
}
