package com.nd.paysdk.db;

/**
 * One row of the local order table. orderSerial is the server's order serial and the row's key;
 * cooOrderSerial is the Play order id; payState is 0 while the billing flow runs and 1 once paid.
 */
public class DBOrderInfo {
    private String cooOrderSerial;
    /**
     * This is the row's key. OrderManager stores a null serial as the empty string.
     */
    private String orderSerial;
    private String purchaseData;
    private String purchaseSign;
    private String checkUrl;
    /**
     * Only rows with 1 are returned by OrderManager.getListPaid.
     */
    private int payState;

    public String getCooOrderSerial() {
        return cooOrderSerial;
    }

    public void setCooOrderSerial(String cooOrderSerial) {
        this.cooOrderSerial = cooOrderSerial;
    }

    public String getOrderSerial() {
        return orderSerial;
    }

    public void setOrderSerial(String orderSerial) {
        this.orderSerial = orderSerial;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public void setPurchaseData(String purchaseData) {
        this.purchaseData = purchaseData;
    }

    public String getPurchaseSign() {
        return purchaseSign;
    }

    public void setPurchaseSign(String purchaseSign) {
        this.purchaseSign = purchaseSign;
    }

    public String getCheckUrl() {
        return checkUrl;
    }

    public void setCheckUrl(String checkUrl) {
        this.checkUrl = checkUrl;
    }

    /**
     * This getter is package-private, so only OrderManager reads the state.
     */
    int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }
}
