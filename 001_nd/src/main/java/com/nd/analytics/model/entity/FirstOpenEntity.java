package com.nd.analytics.model.entity;

/**
 * The first start of the app on this device (event "first_open").
 */
public class FirstOpenEntity extends BaseSingleEntity {
    /**
     * NdAnalytics.init stores one only when no identity code has been saved yet.
     */
    public FirstOpenEntity() {
        super("first_open");
    }
}
