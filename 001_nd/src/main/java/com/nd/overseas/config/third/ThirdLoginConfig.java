package com.nd.overseas.config.third;

/**
 * One third-party login entry: platform code, app key and the IThirdLogin class to create.
 */
public class ThirdLoginConfig {
    private final int platformType;
    private final String appKey;
    private final String className;

    /**
     * appKey may be ""; platformType and className come from required JSON keys.
     */
    ThirdLoginConfig(int platformType, String appKey, String className) {
        this.platformType = platformType;
        this.appKey = appKey;
        this.className = className;
    }

    public int getPlatformType() {
        return platformType;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getClassName() {
        return className;
    }
}
