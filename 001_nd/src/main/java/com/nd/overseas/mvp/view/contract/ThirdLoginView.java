package com.nd.overseas.mvp.view.contract;

import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

/**
 * The third-party login screen: a grid of platforms and the link to the account login.
 */
public interface ThirdLoginView extends BaseView {

    void showThirdLoginList(List<ThirdLoginInfo> infoList);

    /**
     * True shows the link to the account login, false hides it.
     */
    void showAccountLogin(boolean enable);
}
