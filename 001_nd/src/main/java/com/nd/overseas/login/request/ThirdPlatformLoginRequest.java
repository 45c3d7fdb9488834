/*
 * Logs in through a third-party platform as command 47, sending the platform type and the OAuth
 * parameters; reply handling comes from UserInfoRequest. The only addition is a per-request choice
 * of timeout, fixed when requestThirdPlatformLogin stores useTimeout.
 */
package com.nd.overseas.login.request;

import android.content.Context;

import com.nd.overseas.core.SdkManager;
import com.nd.overseas.sdk.NdCallbackListener;

import java.util.HashMap;

/**
 * 第三方平台登录HttpRequest Command ID :47
 *
 */
public class ThirdPlatformLoginRequest extends UserInfoRequest<Void> {

	//第三方类型
	private int thirdPlatformType;
	// 第三方回调
	private String oAuthParams;
	private boolean useTimeout;

	public ThirdPlatformLoginRequest(Context context, NdCallbackListener<Void> listener) {

		super(context, listener);
	}

	/**
	 * useTimeout chooses the configurable timeout.
	 */
	public int requestThirdPlatformLogin(int thirdPlatformType, String oAuthParams, boolean useTimeout) {

		this.thirdPlatformType = thirdPlatformType;
		this.oAuthParams = oAuthParams;
		this.useTimeout = useTimeout;
		return send();
	}

	@Override
	protected short getCommand() {

		return 47;
	}

	@Override
	protected int getRequestType() {

		return 2;
	}

	@Override
	protected HashMap<String, String> getParams() {

		HashMap<String, String> params = new HashMap<>();
		params.put("ThirdPlatformType", String.valueOf(thirdPlatformType));
		params.put("OAuthParams", oAuthParams);
		return params;
	}

	@Override
	protected double getTimeoutSeconds() {

		// Example: with useTimeout true and app info present, the login timeout from app info is
		// used. If useTimeout is false or app info is null, the parent's default applies.
		return useTimeout && SdkManager.getInstance().getAppInfo() != null ? SdkManager.getInstance().getAppInfo().getLoginTimeOut() : super.getTimeoutSeconds(); // 可配置的登录超时
	}

}
