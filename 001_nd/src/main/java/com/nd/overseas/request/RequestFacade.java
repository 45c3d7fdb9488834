/*
 * Static entry points for the SDK's server calls. Each method creates a new request object, passes
 * it the listener and arguments, and returns whatever that object's send or start method returns.
 * For the request types whose methods return BaseApiRequest.send, that value is the request id, or
 * 0 when the send waits for the main thread or an app init. Nothing is kept between calls, so two
 * calls produce two independent requests, each with its own callback.
 */
package com.nd.overseas.request;

import android.app.Activity;
import android.content.Context;

import com.nd.overseas.api.model.AccountInfo;
import com.nd.overseas.api.model.TokenResult;
import com.nd.overseas.login.request.ActivityWebTokenRequest;
import com.nd.overseas.login.request.AccountInfoRequest;
import com.nd.overseas.login.request.AppInitRequest;
import com.nd.overseas.login.request.BindListRequest;
import com.nd.overseas.login.request.CallbackRequest;
import com.nd.overseas.login.request.EmailCodeRequest;
import com.nd.overseas.login.request.EmailVerifyRequest;
import com.nd.overseas.login.request.GuestLoginRequest;
import com.nd.overseas.login.request.LogReportRequest;
import com.nd.overseas.login.request.LoginRequest;
import com.nd.overseas.login.request.OAuthWebTokenRequest;
import com.nd.overseas.login.request.PasswordLoginRequest;
import com.nd.overseas.login.request.PayRequest;
import com.nd.overseas.login.request.PlatformBindRequest;
import com.nd.overseas.login.request.ThirdPartyLoginRequest;
import com.nd.overseas.login.request.ThirdPlatformListRequest;
import com.nd.overseas.login.request.ThirdPlatformLoginRequest;
import com.nd.overseas.login.request.UserInfoUpdateRequest;
import com.nd.overseas.login.request.WebTokenRequest;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.sdk.PlatformBindInfo;

public class RequestFacade {
	
	/**
	 * 应用初始化
	 */
	public static int appInit(Context context,
									  NdCallbackListener<Void> listener) {
		// The same AppInitRequest also runs inside BaseApiRequest, both when a login-requiring
		// request has no session id and after reply code 2.
		return new AppInitRequest(context,listener).start();
	}
	
	/**
	 * 登入
	 */
	public static int login(Context context,
									  NdCallbackListener<Void> listener, String userName,
									  String password, boolean isGuest, boolean isNeedCheck) {
		return new LoginRequest(context,listener).requestLogin(userName,password,isNeedCheck,isGuest);
	}

	/**
	 * 查询第三方平台
	 */
	public static int queryThirdPlatforms(Context context,
											NdCallbackListener<Void> listener) {
		return new ThirdPlatformListRequest(context, listener).start();
	}

	/**
	 * 第三方平台登入
	 */
	public static int thirdPlatformLogin(Context context,
											NdCallbackListener<Void> listener, int thirdPlatformType,
											String oAuthParams, boolean isNeedCheck) {
		return new ThirdPlatformLoginRequest(context,listener).requestThirdPlatformLogin(thirdPlatformType, oAuthParams, isNeedCheck);
	}

	/**
	 * 游客登入
	 */
	public static int guestLogin(Context context,
									  NdCallbackListener<Void> listener) {
		return new GuestLoginRequest(context,listener).start();
	}

	/**
	 * 密码登入
	 */
	public static int passwordLogin(Context context, String userName,
										  String password, NdCallbackListener<Void> listener) {
		// Unlike most methods here, this one takes the listener as its last parameter.
		return new PasswordLoginRequest(context,listener).requestPasswordLogin(userName, password);
	}

	/**
	 * 更新用户信息
	 */
	public static int updateUserInfo(Context context,
									  NdCallbackListener<Void> listener) {
		return new UserInfoUpdateRequest(context,listener).start();
	}

	/**
	 * 第三方登入回调
	 */
	public static int callback(Activity activity,
									  NdCallbackListener<Void> listener) {
		return new CallbackRequest(activity,listener).start();
	}
	
	/**
	 * 验证邮箱地址
	 */
	public static int verifyEmail(Context context,
									  NdCallbackListener<Void> listener, String email) {
		return new EmailVerifyRequest(context,listener).requestEmailVerify(email);
	}
	
	/**
	 * 验证邮箱验证码
	 */
    public static int verifyEmailCode(Context context,
                                      NdCallbackListener<Void> listener, String email,
                                      String code) {
        // The listener receives only the code and message; the entity is null.
        return new EmailCodeRequest(context,listener).requestEmailCode(email, code);
    }
	
	/**
	 * 充值
	 */
	public static int pay(Context context,
                                 NdPayInfo payInfo, String channel, String packageName,
                                 NdCallbackListener<String> listener) {
	    // payInfo must not be null, because PayRequest reads it while building parameters during
	    // send. On success the listener's entity is the TranResult string.
	    return new PayRequest(context,listener).requestPay(payInfo, channel, packageName);
	}

	/**
	 * 第三方登陆
	 */
	public static int thirdPartyLogin(Activity activity,
									  NdCallbackListener<Void> listener, int platformType,
									  String oAuthParams) {
		// The activity is used only as the request's Context. No timeout timer is started, because
		// ThirdPartyLoginRequest keeps the base zero timeout.
		return new ThirdPartyLoginRequest(activity,listener).requestThirdPartyLogin(platformType, oAuthParams);
	}

	/**
	 * 查询绑定列表
	 */
	public static int bindList(Context context, NdCallbackListener<Void> listener,
							 String userName) {
		// The listener only signals completion. After a zero code, the bound and unbound lists are
		// on SdkManager's current user.
		return new BindListRequest(context, listener).requestBindList(userName);
    }
	/**
	 * 绑定第三方平台账号
	 */
	public static int bindPlatform(Context context,
										 NdCallbackListener<PlatformBindInfo> listener,int thirdType,String oAuthParams,String extra) {
		return new PlatformBindRequest(context,listener).requestBind(thirdType, oAuthParams,extra);
	}
    
    /**
     * 上报Log
     */
    public static int logReport(Context context,
                                NdCallbackListener<String> listener, String actionName,
                                String actionCode, String appUid, String appUname) {
        // LogReportRequest is the one request type that BaseApiRequest resends once after a
        // session re-init triggered by reply code 2.
        return new LogReportRequest(context,listener).requestLogReport(actionName, actionCode, appUid,
                appUname);
    }

	public static int webToken(Context context, String params, NdCallbackListener<TokenResult> listener) {
		return new WebTokenRequest(context, listener).requestWithParam(params);
	}

	public static int accountInfo(Context context, NdCallbackListener<AccountInfo> listener) {
		// No parameters are sent. On success the entity carries the reply's UserName and Password
		// fields; on any error it is null.
		return new AccountInfoRequest(context, listener).requestAccountInfo();
	}

	public static int activityWebToken(Context context, int thirdType, String gamePlayerData, String oAuthParams, String extra, NdCallbackListener<TokenResult> listener) {
        return new ActivityWebTokenRequest(context, listener).requestWithParams(thirdType, oAuthParams, gamePlayerData, extra);
    }

	public static int oAuthWebToken(Context context, int thirdType, String gamePlayerData, String oAuthParams, NdCallbackListener<TokenResult> listener) {
		return new OAuthWebTokenRequest(context, listener).requestWithParams(thirdType, oAuthParams, gamePlayerData);
	}
}
