package com.nd.overseas.mvp.view.contract;

import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import java.util.List;

/**
 * The grid of platforms the current account can be bound to.
 */
public interface BindThirdPlatformView extends BaseView {

    /**
     * Shows these platforms as the bindable grid.
     */
    void showThirdLoginList(List<ThirdLoginInfo> thirdLoginInfoList);
}
