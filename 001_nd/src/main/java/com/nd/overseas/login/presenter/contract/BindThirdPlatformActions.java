package com.nd.overseas.login.presenter.contract;

/**
 * Actions of the dialog listing the platforms the account can still bind.
 */
public interface BindThirdPlatformActions {

    /**
     * Fills the list whose positions bindThirdPlatform takes.
     */
    void loadThirdPlatforms();

    void bindThirdPlatform(String url, String gameParam, int position, String activityExtra);
}
