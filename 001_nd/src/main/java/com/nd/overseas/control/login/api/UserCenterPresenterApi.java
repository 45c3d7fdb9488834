/*
 * Declares what the user center dialog needs from its presenter: account facts to display, an icon
 * and a nickname for each platform, and handlers for the dialog's buttons and list taps.
 */
package com.nd.overseas.control.login.api;

import com.nd.overseas.third.login.entity.Platform;

/**
 * Actions and data of the user center dialog.
 */
public interface UserCenterPresenterApi {

    void init();

    boolean isGuest();

    Platform getLoginPlatform();

    int getPlatformIcon(Platform platform);

    String getNickName(Platform platform);

    String getEmail();

    void onPlatformItemClick(int position);

    void bindEmail();

    void switchAccount();

    void onClose();
}
