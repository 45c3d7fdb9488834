/*
 * The contract dialogs implement so presenters can show or hide loading, hide, close or empty a
 * dialog, and reach its activity.
 */
package com.nd.overseas.mvp.view.contract;

import android.app.Activity;

public interface BaseView {
    /**
     * 显示加载动画
     */
    void showLoading();

    /**
     * 隐藏加载动画
     */
    void hideLoading();

    /**
     * 隐藏当前Dialog
     */
    void hide();

    /**
     * 关闭当前Dialog
     */
    void closeDialog();

    /**
     * 获取当前View对象的 Context
     */
    Activity getActivityContext();

    void hideMainView();

}
