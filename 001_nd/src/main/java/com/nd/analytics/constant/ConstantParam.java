package com.nd.analytics.constant;

/**
 * The analytics values of the running app, set by NdAnalytics.init: the app id from the manifest
 * meta-data, the session id of this run and the identity code of this install. The stores use
 * them for rows that carry none.
 */
public class ConstantParam {
    /**
     * Empty, not null, when the manifest has no such meta-data entry.
     */
    public static String app_id;
    public static String sessionId;
    public static String identityCode;
}
