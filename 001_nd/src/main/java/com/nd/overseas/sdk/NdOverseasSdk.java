package com.nd.overseas.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.nd.overseas.core.SdkManager;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.share.entity.Share;
import com.nd.paysdk.NdPayCallBack;

import java.util.List;

/**
 * 对外部提供中转类,主要是简化定义
 */
public class NdOverseasSdk {

    /**
     * 初始化SDK
     *
     * @param context 上下文
     * @param appInfo SDK参数信息
     * @return 初始化是否成功
     */
    public static boolean init(@NonNull Context context, @NonNull NdAppInfo appInfo) {
        // Every method here only forwards to SdkManager.getInstance() and holds no state. This
        // overload matches init with a null callback, so the outcome is seen only in the return
        // value.
        return SdkManager.getInstance().init(context, appInfo, null);
    }

    /**
     * 初始化SDK
     *
     * @param context  上下文
     * @param appInfo  SDK参数信息
     * @param callback 初始化结果回调
     * @return 初始化是否成功
     */
    public static boolean init(@NonNull Context context, @NonNull NdAppInfo appInfo, NdCallbackListener<Void> callback) {
        return SdkManager.getInstance().init(context, appInfo, callback);
    }

    /**
     * 设置是否显示刘海屏
     *
     * @param showNotch 是否显示刘海屏
     */
    public static void setShowNotch(boolean showNotch) {
        SdkManager.getInstance().setShowNotch(showNotch);
    }

    /**
     * 绑定账号时弹出确认提示框,执行绑定成功时新渠道为邮箱账号)
     *
     * @param visible 提示框显示状态
     */
    public static void setShowBindEmailAlert(boolean visible) {
        SdkManager.getInstance().setShowBindEmailAlert(visible);
    }

    /**
     * 设置显示登录关闭按钮
     *
     * @param visible 按钮显示状态
     */
    public static void setShowLoginCloseIcon(boolean visible) {
        SdkManager.getInstance().setShowLoginCloseIcon(visible);
    }

    /**
     * 设置是否显示游客登录
     *
     * @param visible
     */
    public static void setShowGuestLogin(boolean visible) {
        SdkManager.getInstance().setShowGuestLogin(visible);
    }

    /**
     * 设置是否显示第三方登录
     *
     * @param visible
     */
    public static void setShowThirdLogin(boolean visible) {
        SdkManager.getInstance().setShowThirdLogin(visible);
    }

    /**
     * 设置主登陆界面第三方登陆条目类型列表{@link Platform}
     *
     * @param context             Android上下文,用于获取资源
     * @param thirdLoginList     条目列表
     *                            <p>
     *                            注:若设置为空则表示默认规则
     */
    public static void setDefaultThirdLoginList(Context context, List<Platform> thirdLoginList) {
        SdkManager.getInstance().setDefaultThirdLoginList(context, thirdLoginList);
    }

    /**
     * 添加默认三方登录的渠道
     * @param context
     * 上下文,用于获取资源
     * @param platforms
     * 需要额外添加的渠道
     */
    public static void addDefaultThirdLoginList(Context context, Platform... platforms){
        SdkManager.getInstance().addDefaultThirdLoginList(context, platforms);
    }

    /**
     * 设置全部三方渠道,用于登录
     */
    public static void setAllDefaultThirdLoginList(Context context){
        SdkManager.getInstance().setAllDefaultThirdLoginList(context);
    }

    /**
     * 返回设置支持显示的三方渠道列表
     * @param context
     * @return
     */
    public static List<Platform> supportThirdLoginList(Context context){
        return SdkManager.getInstance().getThirdLoginPlatforms(context);
    }

    /**
     * 获取SDK的版本号
     *
     * @return SDK版本号
     */
    public static String getSdkVersion() {
        return SdkManager.getInstance().getVersion();
    }

    /**
     * 设置Session失效监听器
     *
     * @param listener Session失效监听器
     */
    public static void setSessionInvalidListener(OnSessionInvalidListener listener) {
        SdkManager.getInstance().setSessionInvalidListener(listener);
    }

    /**
     * 设置注册监听器，SDK内足够注册成功时回调
     * @param listener 注册结果监听器
     */
    public static void setRegisterListener(OnRegisterListener listener) {
        SdkManager.getInstance().setRegisterListener(listener);
    }


    /**
     * 用户登录
     *
     * @param activity  上下文
     * @param callback 登录结果监听器
     */
    public static void login(@NonNull Activity activity, @NonNull NdCallbackListener<NdUserInfo> callback) {
        SdkManager.getInstance().login(activity, callback);
    }

    /**
     * 用户注销
     *
     * @param activity
     */
    public static void logout(Activity activity) {
        // Passes true, so local account info is deleted as well, unlike logout(activity, false),
        // which switches to a guest account.
        SdkManager.getInstance().logout(activity, true);
    }

    /**
     * 注销,是否删除账号
     * @param activity
     *              上下文对象
     * @param deleteAccountInfo
     *              是否删除账号{@code true} 注销（同时执行本地账号信息删除），
     *                        {@code false} 切换到游客账号(非游客用户切换到游客ID)
     *                        <p>注：有登录界面的情况下,调用删除账号会进入登录界面
     */
    public static void logout(Activity activity, boolean deleteAccountInfo){
        SdkManager.getInstance().logout(activity, deleteAccountInfo);
    }

    /**
     * 切换用户
     *
     * @param activity  上下文
     * @param callback 登录结果回调
     */
    public static void switchAccount(@NonNull Activity activity, @NonNull NdCallbackListener<NdUserInfo> callback) {
        // There is no separate switch flow: the account login dialog is shown and its result
        // arrives through the same NdUserInfo callback as login.
        SdkManager.getInstance().showAccountLoginDialog(activity, callback);
    }

    /**
     * 打开用户中心
     *
     * @param activity  上下文
     * @param callback 登录结果监听器
     */
    public static void openUserCenter(@NonNull Activity activity, @NonNull NdCallbackListener<NdUserInfo> callback) {
        SdkManager.getInstance().openUserCenter(activity, callback);
    }

    /**
     * 支付接口
     *
     * @param activity 上下文
     * @param ndPayInfo 支付信息
     * @param payCallback 支付结果监听器
     */
    public static void pay(@NonNull Activity activity, @NonNull NdPayInfo ndPayInfo, @NonNull NdPayCallBack payCallback) {
        SdkManager.getInstance().pay(activity, ndPayInfo, payCallback);
    }

    /**
     * 生命周期,需要调用activity的onResume方法
     *
     * @param activity
     */
    public static void onResume(Activity activity) {
        // The lifecycle hooks are meant to be called from the matching Activity callbacks; only
        // onStart marks its activity @NonNull.
        SdkManager.getInstance().onResume(activity);
    }

    /**
     *生命周期,需要调用activity的onStart方法
     *
     * @param activity
     */
    public static void onStart(@NonNull Activity activity) {
        SdkManager.getInstance().onStart(activity);
    }

    /**
     * 生命周期,需要调用activity的onStop方法
     *
     * @param activity
     */
    public static void onStop(Activity activity) {
        SdkManager.getInstance().onStop(activity);
    }

    /**
     * 生命周期,需要调用activity的onDestroy方法
     *
     * @param activity
     */
    public static void onDestroy(Activity activity) {
        SdkManager.getInstance().onDestroy(activity);
    }

    /**
     * 生命周期,需要调用activity的onPause方法
     *
     * @param activity
     */
    public static void onPause(Activity activity) {
        SdkManager.getInstance().onPause(activity);
    }

    /**
     * 生命周期,需要调用activity的onActivityResult方法
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        SdkManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 获取用户信息
     *
     * @return userInfo 用户信息
     */
    public static NdUserInfo getUserInfo() {
        return SdkManager.getInstance().getUserInfo();
    }

    /**
     * 分享文字
     *
     * @param activity
     * @param share 分享平台
     * @param text 分享内容
     * @param callback 回调
     */
    public static void shareText(@NonNull Activity activity, Share share, String text, @NonNull NdCallbackListener<String> callback) {
        SdkManager.getInstance().shareContent(activity, share, text, callback);
    }

    /**
     * 分享超链接
     *
     * @param activity
     * @param share 分享类型
     * @param title 标题
     * @param text 分享内容
     * @param imageUrl 网络图片路径
     * @param targetUrl 超链接URL
     * @param callback 回调
     */
    public static void shareURL(@NonNull Activity activity, Share share, String title, String text, Uri imageUrl, String targetUrl, @NonNull NdCallbackListener<String> callback) {
        // Forwards to shareWithMedia; imageUrl is a Uri while targetUrl is a plain String.
        SdkManager.getInstance().shareWithMedia(activity, share, title, text, imageUrl, targetUrl, callback);
    }

    /**
     * 分享图片
     *
     * @param activity
     * @param share 分享类型
     * @param imgUri 图片Uri
     * @param callback 回调
     */
    public static void shareImage(Activity activity, Share share, Uri imgUri, @NonNull NdCallbackListener<String> callback) {
        SdkManager.getInstance().shareImage(activity, share, imgUri, callback);
    }

    /**
     * 增加定制三方
     *
     * @param platformName 三方名
     * @param type         三方
     * @param isNeedCode   是否需要Code
     * @param callback     平台回调,是一次性回调
     */
    public static void addExtendPlatform(String platformName, int type, boolean isNeedCode, ExtendLoginCallback callback) {
        // The javadoc states that callback fires only once.
        SdkManager.getInstance().addExtendPlatform(platformName, type, isNeedCode, callback);
    }

    /**
     * 设置Sdk日记存放路径
     *
     * @param path 日志保存的路径
     */
    public static void setLogPath(String path) {
        SdkManager.getInstance().setLogPath(path);
    }

    /**
     * 获取是否开启调试版本(测试环境)标志
     */
    public static boolean isDebug() {
        // Reads the debug flag from the NdAppInfo held by the manager rather than keeping a flag
        // of its own.
        return SdkManager.getInstance().getAppInfo().isDebug();
    }

    public static String getThirdPlatformOpenId() {
        return SdkManager.getInstance().getThirdPlatformOpenId();
    }
    public static Platform getThirdPlatform() {
        return SdkManager.getInstance().getPlatform();
    }

    /**
     *  打开H5登录获取token
     *
     * @param activity
     *          上下文对象
     * @param url
     *          H5页面URL
     * @param callback
     *          回调
     */
    public static void openWebTokenDialog(Activity activity, String url, String gameParams, NdCallbackListener<String> callback) {
        // Forwards to openWebPage; gameParams is passed through unchanged even though the javadoc
        // does not list it.
        SdkManager.getInstance().openWebPage(activity, url, gameParams, callback);
    }

    /**
     *  执行一个本地操作
     *
     * @param context
     *          application/activity上下文
     * @param intent
     *          包含了操作内容的intent
     * @param callbackListener
     *          执行回调接口
     */
    public static void extraAction(Context context, Intent intent, NdCallbackListener<String> callbackListener) {
        // The operation to run is chosen by the intent's contents, which handleCommand interprets,
        // and the result comes back through callbackListener.
        SdkManager.getInstance().handleCommand(context, intent, callbackListener);
    }
}
