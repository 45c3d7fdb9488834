package com.nd.union.model;

/**
 * The union order created before a platform pay: its id and the URL the pay result is notified to.
 */
public class UnionOrderInfo {
    public String orderId;
    /**
     * Filled from the create-order reply's data; a missing key gives an empty string.
     */
    public String payNotifyUrl;
}
