package com.nd.union.model;

/**
 * One charge: prices and amount in hundredths of the currency unit.
 */
public class UnionPayInfo {
    public String orderId;
    public String productId;
    public String productName;
    public String description;
    public long price;
    public long count;
    /**
     * Sent as given; this class does not derive it from price and count.
     */
    public long amount;
    public String currency;
    public String region;
    public String extra;
    /**
     * charge overwrites this and roleId with the role's ids when those are set.
     */
    public String serverId;
    public String roleId;
}
