/*
 * Holds the values that AnalyticsHelper and its callers pass to the analytics library: run
 * environments, purchase types, categories, error types, and paired event codes and names. Each
 * member is an implicitly public static final field of a nested interface. RunEnv feeds the
 * config's setEnv in init, and ErrorType.EXCEPTION is the type that exceptionEvent sends every
 * time. The string groups fill the category, purchaseType, eventCode and eventName parameters of
 * the AnalyticsHelper methods, and the listener JSON carries them unchanged.
 */
package com.nd.overseas.analy;

public interface Event {
    /**
     * Integer environment selector given to setEnv: init picks SANDBOX (2) when its sandbox flag
     * is true, and PRODUCT (1) otherwise.
     */
    interface RunEnv {
        int PRODUCT =1;
        int SANDBOX =2;
    }


    /**
     * Values for the purchaseType argument of purchaseEvent, sent both to the library and under
     * purchaseType in the listener JSON; each string is the same as its constant name.
     */
    interface PurchaseType {
        String CREATE = "CREATE";
        String PAY = "PAY";
        String FAIL = "FAIL";
        String RECHARGE = "RECHARGE";

    }

    /**
     * Values for the category argument of the login, page view, purchase and custom event methods;
     * the values are Chinese text, and that text is passed as-is to the library and the listener.
     */
    interface Category {
        // 快速注册
        String FAST_LOGIN = "快速注册";
        // 客户端显示登录框
        String LOGIN_DIALOG_SHOW = "弹出登录框";
        // 正常登录
        String NORMAL_LOGIN = "正常登录";
        // 退出登录后重新登录
        String RE_LOGIN = "退出登录后，重新登录";
        // 第三方登录
        String THIRD_LOGIN = "第三方登录";
        // 游客登录
        String GUEST_LOGIN = "游客登录";
        // 游客登录权限申请
        String GUEST_LOGIN_PERMISSION = "游客登录权限申请";
        // 绑定第三方帐户
        String BIND_THIRD_PLATFORM= "绑定第三方帐户";
        // 绑定邮箱
        String BIND_EMAIL= "绑定邮箱";
        // 注册完成
        String REGISTER_FINISH= "注册结束";
        // 支付
        String PAY= "支付";
        // 网页加载
        String WEB_LOAD= "网页加载";
        // 三方平台关联
        String THIRD_PLATFORM_WEB_BIND_AND_UN_BIND= "三方平台关联";
    }

    /**
     * Error type codes for the library's exceptionEvent; AnalyticsHelper.exceptionEvent sends
     * EXCEPTION (2) in every case, whatever the cause or code.
     */
    interface ErrorType {
        int CRASH = 1;
        int EXCEPTION = 2;
        int STUCK = 3;
        int ANR = 4;
    }

    /**
     * Codes passed as the eventCode of customEvent, which also become the name under which
     * CallbackRegistry dispatches the event. Each code pairs with the EventName constant that has
     * the same suffix, e.g. EVENT_CODE_NDSDK_GUEST_LOGIN with EVENT_NAME_NDSDK_GUEST_LOGIN.
     */
    interface EventCode {

        /**
         * Each value is the constant name after EVENT_CODE_, in lowercase, except where noted
         * further down.
         */
        String EVENT_CODE_NDSDK_LOGIN_SHOW = "ndsdk_login_show";
        String EVENT_CODE_NDSDK_LOGIN_SUBMIT = "ndsdk_login_submit";
        String EVENT_CODE_NDSDK_RELOGIN_AUTOLOGIN = "ndsdk_relogin_autologin";
        String EVENT_CODE_NDSDK_RELOGIN_NEWACCOUNT = "ndsdk_relogin_newaccount";
        String EVENT_CODE_NDSDK_RELOGIN_OTHERACCOUNT = "ndsdk_relogin_otheraccount";
        String EVENT_CODE_NDSDK_REGISTER_SUCCESS = "ndsdk_register_success";
        String EVENT_CODE_NDSDK_THIRDLOGIN_CLICK = "ndsdk_thirdlogin_click";
        String EVENT_CODE_NDSDK_THIRDLOGIN_CANCEL = "ndsdk_thirdlogin_cancel";
        String EVENT_CODE_NDSDK_THIRDLOGIN_SUCCESS = "ndsdk_thirdlogin_success";
        String EVENT_CODE_NDSDK_THIRDLOGIN_FAIL = "ndsdk_thirdlogin_fail";
        //游客账号
        String EVENT_CODE_NDSDK_GUEST_BIND_CANCEL = "ndsdk_guest_bind_cancel";
        String EVENT_CODE_NDSDK_GUEST_LOGIN_CONFIRM = "ndsdk_guest_login_confirm";
        String EVENT_CODE_NDSDK_GUEST_LOGIN_SHOW = "ndsdk_guest_login_show";
        String EVENT_CODE_NDSDK_GUEST_BIND_OK = "ndsdk_guest_bind_ok";
        String EVENT_CODE_NDSDK_GUEST_BIND_SUCCESS = "ndsdk_guest_bind_success";
        String EVENT_CODE_NDSDK_GUEST_BIND_FAIL = "ndsdk_guest_bind_fail";
        String EVENT_CODE_NDSDK_GUEST_LOGIN = "ndsdk_guest_login";
        String EVENT_CODE_NDSDK_GUEST_FINDACCOUNT = "ndsdk_guest_findaccount";
        String EVENT_CODE_NDSDK_GUEST_LOGIN_SUCCESS = "ndsdk_guest_login_success";
        String EVENT_CODE_NDSDK_GUEST_LOGIN_FAIL = "ndsdk_guest_login_fail";

        /**
         * Guest screenshot and permission codes; the permission prompt has one confirm code and
         * then separate allow and reject codes.
         */
        String EVENT_CODE_NDSDK_GUEST_SCREENSHOT_CONFIRM = "ndsdk_guest_screenshot_confirm";
        String EVENT_CODE_NDSDK_GUEST_PERMISSION_CONFIRM = "ndsdk_guest_permission_confirm";
        String EVENT_CODE_NDSDK_GUEST_PERMISSION_ALLOW = "ndsdk_guest_permission_allow";
        String EVENT_CODE_NDSDK_GUEST_PERMISSION_REJECT = "ndsdk_guest_permission_reject";

        /**
         * Start, success and failure codes for binding a third-party account.
         */
        String EVENT_CODE_NDSDK_THIRD_ACCOUNT_BIND = "ndsdk_third_account_bind";
        String EVENT_CODE_NDSDK_THIRD_ACCOUNT_BIND_SUCCESS = "ndsdk_third_account_bind_success";
        String EVENT_CODE_NDSDK_THIRD_ACCOUNT_BIND_FAIL = "ndsdk_third_account_bind_fail";

        /**
         * The constant name says FAIL_TO_GUIDE but the value says timeout_to_guide; any code that
         * matches on the string must use the value.
         */
        String EVENT_CODE_NDSDK_THIRD_LOGIN_FAIL_TO_GUIDE = "ndsdk_third_login_timeout_to_guide";
        String EVENT_CODE_NDSDK_THIRD_LOGIN_FAIL_TRY_GUEST = "ndsdk_third_login_fail_try_guest";
        String EVENT_CODE_NDSDK_THIRD_LOGIN_FAIL_TRY_AGAIN = "ndsdk_third_login_fail_try_again";

        /**
         * Results of fetching the web tokens for bind and for unbind, with one success code and
         * one failure code each.
         */
        String EVENT_CODE_NDSDK_GET_BIND_WEB_TOKEN_SUCCESS = "ndsdk_get_bind_web_token_success";
        String EVENT_CODE_NDSDK_GET_BIND_WEB_TOKEN_FAIL = "ndsdk_get_bind_web_token_fail";
        String EVENT_CODE_NDSDK_GET_UNBIND_WEB_TOKEN_SUCCESS = "ndsdk_get_unbind_web_token_success";
        String EVENT_CODE_NDSDK_GET_UNBIND_WEB_TOKEN_FAIL = "ndsdk_get_unbind_web_token_fail";

        /**
         * Codes for verifying, bind not available, and unbinding; each has an EventName twin with
         * the same suffix.
         */
        String EVENT_CODE_NDSDK_THIRD_ACCOUNT_VERIFY = "ndsdk_third_account_verify";
        String EVENT_CODE_NDSDK_THIRD_ACCOUNT_VERIFY_SUCCESS = "ndsdk_third_account_verify_success";
        String EVENT_CODE_NDSDK_THIRD_ACCOUNT_VERIFY_FAIL = "ndsdk_third_account_verify_fail";
        String EVENT_CODE_NDSDK_THIRD_ACCOUNT_BIND_DISABLE = "ndsdk_third_account_bind_disable";
        String EVENT_CODE_NDSDK_THIRD_ACCOUNT_UNBIND = "ndsdk_third_account_unbind";
        String EVENT_CODE_NDSDK_THIRD_ACCOUNT_UNBIND_SUCCESS = "ndsdk_third_account_unbind_success";
        String EVENT_CODE_NDSDK_THIRD_ACCOUNT_UNBIND_FAIL = "ndsdk_third_account_unbind_fail";

    }

    /**
     * Readable names sent as the eventName of customEvent and put under eventName in the listener
     * JSON; the values are Chinese text.
     */
    interface EventName {
        String EVENT_NAME_NDSDK_LOGIN_SHOW = "弹出登录框";
        String EVENT_NAME_NDSDK_LOGIN_SUBMIT = "账号密码页面，点击登录";
        String EVENT_NAME_NDSDK_RELOGIN_AUTOLOGIN = "账号自动登录页面，点击登录";
        String EVENT_NAME_NDSDK_RELOGIN_NEWACCOUNT = "点击添加新账号";
        String EVENT_NAME_NDSDK_RELOGIN_OTHERACCOUNT = "点击其他账号登录";
        String EVENT_NAME_NDSDK_REGISTER_SUCCESS = "注册成功";
        String EVENT_NAME_NDSDK_THIRDLOGIN_CLICK = "点击第三方登录按钮";
        String EVENT_NAME_NDSDK_THIRDLOGIN_CANCEL = "第三方登录取消";
        String EVENT_NAME_NDSDK_THIRDLOGIN_SUCCESS = "第三方登录成功";
        String EVENT_NAME_NDSDK_THIRDLOGIN_FAIL = "第三方登录失败";
        //游客账号
        String EVENT_NAME_NDSDK_GUEST_BIND_CANCEL = "绑定第三方，点击以后绑定";
        String EVENT_NAME_NDSDK_GUEST_LOGIN_CONFIRM = "切换游客账号时--点击二次确认登录按钮";
        String EVENT_NAME_NDSDK_GUEST_LOGIN_SHOW = "切换游客账号时--弹出二次确认框";
        String EVENT_NAME_NDSDK_GUEST_BIND_OK = "绑定第三方，点击立即绑定";
        String EVENT_NAME_NDSDK_GUEST_BIND_SUCCESS = "游客绑定成功";
        String EVENT_NAME_NDSDK_GUEST_BIND_FAIL = "游客绑定失败";
        String EVENT_NAME_NDSDK_GUEST_LOGIN = "点击游客登录";
        String EVENT_NAME_NDSDK_GUEST_FINDACCOUNT = "点击找回游客账号";
        String EVENT_NAME_NDSDK_GUEST_LOGIN_SUCCESS = "游客登录成功";
        String EVENT_NAME_NDSDK_GUEST_LOGIN_FAIL = "游客登录失败";
        //游客权限申请和截图
        String EVENT_NAME_NDSDK_GUEST_SCREENSHOT_CONFIRM = "游客帐号首次登录存入相册";
        String EVENT_NAME_NDSDK_GUEST_PERMISSION_CONFIRM = "游客登录申请权限提示确认";
        String EVENT_NAME_NDSDK_GUEST_PERMISSION_ALLOW = "允许游客登录申请权限";
        String EVENT_NAME_NDSDK_GUEST_PERMISSION_REJECT = "拒绝游客登录申请权限";

        String EVENT_NAME_NDSDK_THIRD_ACCOUNT_BIND = "三方账号绑定";
        String EVENT_NAME_NDSDK_THIRD_ACCOUNT_BIND_SUCCESS = "三方绑定成功";
        String EVENT_NAME_NDSDK_THIRD_ACCOUNT_BIND_FAIL = "三方绑定失败";

        String EVENT_NAME_NDSDK_THIRD_LOGIN_FAIL_TO_GUIDE = "三方登录超时弹出提示引导";
        String EVENT_NAME_NDSDK_THIRD_LOGIN_FAIL_TRY_GUEST = "引导登录游客账号-游客登入";
        String EVENT_NAME_NDSDK_THIRD_LOGIN_FAIL_TRY_AGAIN = "引导登录游客账号-继续尝试";


        /**
         * No EventCode constant has this suffix, so a caller must pick the code to send with this
         * name on its own.
         */
        String EVENT_NAME_NDSDK_SWITCH_THIRD_CLICK = "切换账号点击第三方登录按钮";

        /**
         * Names for the four token results, paired with
         * EVENT_CODE_NDSDK_GET_BIND_WEB_TOKEN_SUCCESS and the three other token codes.
         */
        String EVENT_NAME_NDSDK_GET_BIND_WEB_TOKEN_SUCCESS = "获取绑定的TOKEN成功";
        String EVENT_NAME_NDSDK_GET_BIND_WEB_TOKEN_FAIL = "获取绑定的TOKEN失败";
        String EVENT_NAME_NDSDK_GET_UNBIND_WEB_TOKEN_SUCCESS = "获取解绑的TOKEN成功";
        String EVENT_NAME_NDSDK_GET_UNBIND_WEB_TOKEN_FAIL = "获取解绑的TOKEN失败";

        String EVENT_NAME_NDSDK_THIRD_ACCOUNT_VERIFY = "三方账号验证";
        String EVENT_NAME_NDSDK_THIRD_ACCOUNT_VERIFY_SUCCESS = "三方验证成功";
        String EVENT_NAME_NDSDK_THIRD_ACCOUNT_VERIFY_FAIL = "三方验证失败";
        String EVENT_NAME_NDSDK_THIRD_ACCOUNT_BIND_DISABLE = "三方绑定活动不可用";
        String EVENT_NAME_NDSDK_THIRD_ACCOUNT_UNBIND = "三方账号解绑";
        String EVENT_NAME_NDSDK_THIRD_ACCOUNT_UNBIND_SUCCESS = "三方解绑成功";
        String EVENT_NAME_NDSDK_THIRD_ACCOUNT_UNBIND_FAIL = "三方解绑失败";

    }
}
