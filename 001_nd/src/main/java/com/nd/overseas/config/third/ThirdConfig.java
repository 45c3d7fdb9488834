/*
 * Holds the two lists that ThirdConfigLoader builds, login entries and share entries, and returns
 * the same list objects it was given. The constructor is package-private, so only this package
 * creates instances.
 */
package com.nd.overseas.config.third;

import java.util.List;

/**
 * The third-party login and share entries of the app.
 */
public class ThirdConfig {
    private final List<ThirdLoginConfig> loginConfigs;
    private final List<ThirdShareConfig> shareConfigs;

    ThirdConfig(List<ThirdLoginConfig> loginConfigs, List<ThirdShareConfig> shareConfigs) {
        this.loginConfigs = loginConfigs;
        this.shareConfigs = shareConfigs;
    }

    public List<ThirdLoginConfig> getLoginConfigs() {
        return loginConfigs;
    }

    public List<ThirdShareConfig> getShareConfigs() {
        return shareConfigs;
    }
}
