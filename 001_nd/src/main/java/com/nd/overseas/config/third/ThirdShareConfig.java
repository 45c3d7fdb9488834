package com.nd.overseas.config.third;

/**
 * One third-party share entry: share code and the IThirdShare class to create.
 */
public class ThirdShareConfig {
    private final int shareType;
    private final String className;

    /**
     * Both values come from required JSON keys, so every loaded entry has them.
     */
    ThirdShareConfig(int shareType, String className) {
        this.shareType = shareType;
        this.className = className;
    }

    public int getShareType() {
        return shareType;
    }

    public String getClassName() {
        return className;
    }
}
