/*
 * Logs in with a user name and password as command 89, leaving reply handling to UserInfoRequest.
 * The device UUID is looked up inside getParams, so it reflects UUIDManager when the map is built
 * rather than when requestPasswordLogin was called.
 */
package com.nd.overseas.login.request;

import android.content.Context;

import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.UUIDManager;

import java.util.HashMap;

/**
 * 密码登录HttpRequest Command ID :89
 *
 */
public class PasswordLoginRequest extends UserInfoRequest<Void> {

	private String userName;
	private String password;

	public PasswordLoginRequest(Context context, NdCallbackListener<Void> listener) {

		super(context, listener);
	}

	public int requestPasswordLogin(String userName, String password) {

		this.userName = userName;
		this.password = password;
		return send();
	}

	@Override
	protected short getCommand() {

		return 89;
	}

	@Override
	protected int getRequestType() {

		return 2;
	}

	@Override
	protected HashMap<String, String> getParams() {

		HashMap<String, String> params = new HashMap<>();
		params.put("UUID", UUIDManager.getUuid(context));
		params.put("UserName", userName);
		params.put("Password", password);
		return params;
	}

}
