/*
 * Lists what the bound third-party account dialog asks of its presenter: a platform's bind info
 * and icon id, a switch-account decision from activity statuses and times, and confirm or cancel.
 */
package com.nd.overseas.login.presenter.contract;

import com.nd.overseas.sdk.PlatformBindInfo;

/**
 * Actions of the dialog showing a bound third-party account.
 */
public interface ThirdBindPresenterContract {

    PlatformBindInfo getBindInfo(int thirdPlatformType);

    int getPlatformIcon(int thirdPlatformType);

    boolean shouldSwitchAccount(int activityStatus, int userActivityStatus, long systemCurrentTime,
                                long startTime, long endTime);

    void confirmLogin(int thirdPlatformType, String activityExtra);

    void cancel(String url, String gameParam, int thirdPlatformType);
}
