/*
 * Holds one purchase order as plain getters and setters with no checks or defaults: strings start
 * null and ints start at 0 until set.
 */
package com.nd.overseas.sdk;

/**
 * 支付信息。价格以分为单位，数量为件数。
 */
public class NdPayInfo {
    /**
     * Kept as a string; no format or uniqueness is enforced here.
     */
    private String cooOrderSerial;
    private String productId;
    private String productName;
    /**
     * An int in cents, so 6.99 is set as 699; nothing here checks it is positive.
     */
    private int productPrice;
    /**
     * The getter and setter keep the field's spelling, so renaming changes the public method
     * names.
     */
    private int productOrginalPrice;
    /**
     * Number of items; 0 until set, and never checked here.
     */
    private int productCount;
    private String payDescription;
    /**
     * A free string with no validation in this class.
     */
    private String currency;
    private String serverId;
    private String roleId;
    /**
     * Stored and returned as given; this class never reads its content.
     */
    private String customData;
    /**
     * Stored as given; not parsed or checked here.
     */
    private String notifyUrl;

    public String getCooOrderSerial() {
        return cooOrderSerial;
    }

    public void setCooOrderSerial(String cooOrderSerial) {
        this.cooOrderSerial = cooOrderSerial;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(int productPrice) {
        this.productPrice = productPrice;
    }

    public int getProductOrginalPrice() {
        return productOrginalPrice;
    }

    public void setProductOrginalPrice(int productOrginalPrice) {
        this.productOrginalPrice = productOrginalPrice;
    }

    public int getProductCount() {
        return productCount;
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public String getPayDescription() {
        return payDescription;
    }

    public void setPayDescription(String payDescription) {
        this.payDescription = payDescription;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getCustomData() {
        return customData;
    }

    public void setCustomData(String customData) {
        this.customData = customData;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }
}
