package com.nd.analytics.sdk.config;

import com.nd.analytics.constant.Constant;

/**
 * Settings handed to NdAnalytics.init. The overseas SDK builds it by name and calls the setters by
 * reflection, so they are public and declared here.
 */
public class AnalyConfig {
    /**
     * Overseas production unless setEnv is called.
     */
    private int env = Constant.ENV_OVERSEAS_PRODUCT;
    private String externalSdkVersion;
    /**
     * Used as the external session id of the first-open event and of error events.
     */
    private String externalSdkSessionId;

    public AnalyConfig() {
    }

    /** One of Constant.ENV_*: 1 production (overseas), 2 sandbox. */
    public void setEnv(int env) {
        this.env = env;
    }

    public int getEnv() {
        return env;
    }

    /** The version of the SDK that reports through analytics. */
    public void setExternalSdkVersion(String externalSdkVersion) {
        this.externalSdkVersion = externalSdkVersion;
    }

    public String getExternalSdkVersion() {
        return externalSdkVersion;
    }

    /** The session id of the SDK that reports through analytics. */
    public void setExternalSdkSessionId(String externalSdkSessionId) {
        this.externalSdkSessionId = externalSdkSessionId;
    }

    public String getExternalSdkSessionId() {
        return externalSdkSessionId;
    }
}
