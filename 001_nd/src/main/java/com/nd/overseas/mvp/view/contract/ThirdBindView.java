package com.nd.overseas.mvp.view.contract;

/**
 * The third-party bind info screen; its presenter needs only the BaseView members.
 */
public interface ThirdBindView extends BaseView {
}
