/*
 * Binds a third-party account to the current user with command 66. requestBind stores the platform
 * type, the OAuth parameters and optional activity data. On reply, parseResponse turns OpenId,
 * AddTime and ActivityReceipt into a PlatformBindInfo marked as bound and passes it on with code
 * 0.
 */
package com.nd.overseas.login.request;

import android.content.Context;

import com.nd.overseas.api.protocol.ApiResponse;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.PlatformBindInfo;

import java.util.HashMap;

/**
 * 账户绑定HttpRequest Command ID :66
 *
 */
public class PlatformBindRequest extends BaseApiRequest<PlatformBindInfo> {

	// 第三方类型
	private int thirdType;
	// 第三方登录信息
	private String oAuthParams;
	private String activityExtra;

	public PlatformBindRequest(Context context, NdCallbackListener<PlatformBindInfo> listener) {

		super(context, listener);
	}

	/**
	 * activityExtra may be null.
	 */
	public int requestBind(int thirdType, String oAuthParams, String activityExtra) {

		this.thirdType = thirdType;
		this.oAuthParams = oAuthParams;
		this.activityExtra = activityExtra;
		return send();
	}

	@Override
	protected short getCommand() {

		return 66;
	}

	@Override
	protected int getRequestType() {

		return 2;
	}

	@Override
	protected HashMap<String, String> getParams() {

		HashMap<String, String> params = new HashMap<>();
		params.put("ThirdPlatformType", String.valueOf(thirdType));
		params.put("OAuthParams", oAuthParams);
		// A null activityExtra means the key is left out, not sent empty.
		if (activityExtra != null) {
			params.put("ActivityExtra", activityExtra);
		}
		return params;
	}

	@Override
	protected boolean parseResponse(ApiResponse response) {

		String thirdId = response.getString("OpenId");
		String addTime = response.getString("AddTime");
		String activityReceipt = response.getString("ActivityReceipt");
		PlatformBindInfo bindInfo = new PlatformBindInfo();
		bindInfo.setIsBind(1);
		// The platform type comes from the request field, not from the reply, so it matches what
		// requestBind was given.
		bindInfo.setThirdType(thirdType);
		bindInfo.setThirdId(thirdId);
		bindInfo.setAddTime(addTime);
		bindInfo.setActivityReceipt(activityReceipt);
		deliverResult(response, 0, bindInfo);
		return true;
	}

}
