/*
 * Sends command 100 with no parameters and relays the server's own result code. parseResponse
 * first lets handleSessionError inspect that code, then passes the same code, with no data, to the
 * listener.
 */
package com.nd.overseas.login.request;

import android.content.Context;

import com.nd.overseas.api.protocol.ApiResponse;
import com.nd.overseas.sdk.NdCallbackListener;

import java.util.HashMap;

/**
 * HttpRequest Command ID :100
 *
 */
public class CallbackRequest extends BaseApiRequest<Void> {

	public CallbackRequest(Context context, NdCallbackListener<Void> listener) {

		super(context, listener);
	}

	public int start() {

		return send();
	}

	@Override
	protected short getCommand() {

		return 100;
	}

	@Override
	protected int getRequestType() {

		return 0;
	}

	@Override
	protected boolean parseResponse(ApiResponse response) {

		handleSessionError(response, response.getCode());
		deliverResult(response, response.getCode(), null);
		return true;
	}

	@Override
	protected HashMap<String, String> getParams() {

		return null;
	}

}
