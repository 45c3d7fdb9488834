/*
 * Sends a third-party platform type together with its OAuth parameters and reports the reply code.
 * The entity is always null.
 */
package com.nd.overseas.login.request;

import android.content.Context;

import com.nd.overseas.api.protocol.ApiResponse;
import com.nd.overseas.sdk.NdCallbackListener;

import java.util.HashMap;

/**
 * 第三方平台登陆
 */
public class ThirdPartyLoginRequest extends BaseApiRequest<Void> {

	private int platformType;
	private String oAuthParams;

	public ThirdPartyLoginRequest(Context context,
			 NdCallbackListener<Void> listener) {
		super(context,listener);
	}

	public int requestThirdPartyLogin(int platformType,
			String oAuthParams) {
		this.platformType = platformType;
		this.oAuthParams = oAuthParams;
		return send();
	}

	@Override
	protected boolean parseResponse(ApiResponse response) {
		// The base class routes only reply code 0 here.
		deliverResult(response, response.getCode(), null);
		return true;
	}

	@Override
	protected HashMap<String, String> getParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The platform type is sent as its decimal string, so 3 becomes "3".
		params.put("ThirdPlatformType", String.valueOf(platformType));
		params.put("OAuthParams", oAuthParams);
		return params;
	}

	@Override
	protected short getCommand() {
		return 48;
	}

	@Override
	protected int getRequestType() {
		return 2;
	}

}
