package com.nd.paysdk.model;

/**
 * One server order: its number and the pay channel's parameters (text read by the channel, such as
 * GooglePlayPayInfo).
 */
public class ChargeInfo {
    private final String orderNo;
    private final String payParams;

    /**
     * Both fields are fixed here. payParams is "" when the order data had none.
     */
    public ChargeInfo(String orderNo, String payParams) {
        this.orderNo = orderNo;
        this.payParams = payParams;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getPayParams() {
        return payParams;
    }
}
