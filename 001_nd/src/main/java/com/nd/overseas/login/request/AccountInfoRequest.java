/*
 * Fetches account credentials through the shared request pipeline: requestAccountInfo sends an
 * empty parameter map, and when the reply code is 0 parseResponse copies the reply's UserName and
 * Password fields into a new AccountInfo. That AccountInfo is delivered to the listener as the
 * entity, so on any error the listener gets null instead.
 */
package com.nd.overseas.login.request;

import android.content.Context;

import com.nd.overseas.api.model.AccountInfo;
import com.nd.overseas.api.protocol.ApiResponse;
import com.nd.overseas.sdk.NdCallbackListener;

import java.util.HashMap;

public class AccountInfoRequest extends BaseApiRequest<AccountInfo> {

	public AccountInfoRequest(Context context,
											 NdCallbackListener<AccountInfo> listener) {
		super(context, listener);
	}

	public int requestAccountInfo() {
		return send();
	}

	@Override
	protected boolean parseResponse(ApiResponse response) {
		AccountInfo info = new AccountInfo();
		info.setUserName(response.getString("UserName"));
		info.setPassword(response.getString("Password"));
		deliverResult(response, response.getCode(), info);
		return true;
	}

	@Override
	protected HashMap<String, String> getParams() {
		return new HashMap<String, String>();
	}

	@Override
	protected short getCommand() {
		return 88;
	}

	@Override
	protected int getRequestType() {
		return 2;
	}
}
