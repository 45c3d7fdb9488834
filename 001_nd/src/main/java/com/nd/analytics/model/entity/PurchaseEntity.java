/*
 * Carries one in-app purchase: the constructor fixes the event id, and the caller fills in the
 * order, user, amount and purchase type through plain setters.
 */
package com.nd.analytics.model.entity;

/**
 * An in-app purchase (event "in_app_purchase"); the order id is stored as the target.
 */
public class PurchaseEntity extends BaseSingleEntity {
    private String orderId;
    private String userId;
    /**
     * Held as the caller's text; nothing here parses or checks it as a number.
     */
    private String amount;
    private String purchaseType;

    public PurchaseEntity() {
        // Set in the constructor, so every purchase entity is already tagged before any setter
        // runs.
        super("in_app_purchase");
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(String purchaseType) {
        this.purchaseType = purchaseType;
    }
}
