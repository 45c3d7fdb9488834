/*
 * Asks the server, through command 63, to run email verification for one address.
 * requestEmailVerify stores the address so that getParams can send it as Email. The server's
 * result code goes to the listener unchanged, with no data.
 */
package com.nd.overseas.login.request;

import android.content.Context;

import com.nd.overseas.api.protocol.ApiResponse;
import com.nd.overseas.sdk.NdCallbackListener;

import java.util.HashMap;

/**
 * 邮箱验证HttpRequest Command ID :63
 *
 */
public class EmailVerifyRequest extends BaseApiRequest<Void> {

	private String email;

	public EmailVerifyRequest(Context context, NdCallbackListener<Void> listener) {

		super(context, listener);
	}

	public int requestEmailVerify(String email) {

		this.email = email;
		return send();
	}

	@Override
	protected short getCommand() {

		return 63;
	}

	@Override
	protected int getRequestType() {

		return 2;
	}


	@Override
	protected boolean parseResponse(ApiResponse response) {

		deliverResult(response, response.getCode(), null);
		return true;
	}

	@Override
	protected HashMap<String, String> getParams() {

		HashMap<String, String> params = new HashMap<>();
		params.put("Email", email);
		return params;
	}

}
