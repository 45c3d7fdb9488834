/*
 * Submits an email address and a verification code. Both values are held in fields until send
 * reads them back through getParams. The listener gets only the result code and message, with a
 * null entity.
 */
package com.nd.overseas.login.request;

import android.content.Context;

import com.nd.overseas.api.protocol.ApiResponse;
import com.nd.overseas.sdk.NdCallbackListener;

import java.util.HashMap;

public class EmailCodeRequest extends BaseApiRequest<Void> {
    private String email;
    private String code;

    public EmailCodeRequest(Context context, NdCallbackListener<Void> listener) {
        super(context, listener);
    }

    public int requestEmailCode(String email, String code) {
        this.email = email;
        this.code = code;
        return send();
    }

    @Override
    protected boolean parseResponse(ApiResponse response) {
        // The base class routes only reply code 0 here, so this always reports success.
        deliverResult(response, response.getCode(), null);
        return true;
    }

    @Override
    protected HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("Email", email);
        params.put("Code", code);
        return params;
    }

    @Override
    protected short getCommand() {
        return 64;
    }

    @Override
    protected int getRequestType() {
        return 2;
    }
}
