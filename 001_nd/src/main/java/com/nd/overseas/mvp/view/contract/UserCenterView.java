package com.nd.overseas.mvp.view.contract;

import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

/**
 * The user center: the user, the bound email and the bindable platforms.
 */
public interface UserCenterView extends BaseView {

    /**
     * Shows the user's current values (avatar, nick, email) again.
     */
    void refreshDisplay();

    /**
     * Shows these platforms in the platform grid with their bind state.
     */
    void showThirdPlatformInfo(List<ThirdLoginInfo> loginInfoList);
}
