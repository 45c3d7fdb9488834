/*
 * Gets a web access token for the current device and a game parameter, as command 91.
 * requestWithParam stores the game parameter, and getParams pairs it with the device id from
 * SdkUtil as ClientGuid. parseResponse wraps AccessToken and ResultData in a TokenResult without a
 * receipt and reports code 0 to the listener.
 */
package com.nd.overseas.login.request;

import android.content.Context;
import android.util.Log;

import com.nd.overseas.api.protocol.ApiResponse;
import com.nd.overseas.api.model.TokenResult;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.SdkUtil;

import java.util.HashMap;

/**
 * 获取访问第三方应用的token请求
 *
 */
public class WebTokenRequest extends BaseApiRequest<TokenResult> {

    private static final String TAG = WebTokenRequest.class.getSimpleName();

    private String gameParam;

    /**
     * @param context         上下文
     * @param callbackListener 回调
     */
    public WebTokenRequest(Context context, NdCallbackListener<TokenResult> callbackListener) {
        super(context, callbackListener);
    }

    public int requestWithParam(String gameParam) {
        this.gameParam = gameParam;
        return send();
    }

    @Override
    protected boolean parseResponse(ApiResponse response) {
        String accessToken = response.getString("AccessToken");
        String resultData = response.getString("ResultData");
        // The token appears only as "***" when present, or as null when absent.
        Log.e("GetWebTokenAct", "accessToken=" + (accessToken == null ? null : "***") + ";resultData=" + resultData);
        deliverResult(response, 0, new TokenResult(accessToken, resultData, null));
        return true;
    }

    @Override
    protected short getCommand() {
        return 91;
    }

    @Override
    protected int getRequestType() {
        return 2;
    }

    @Override
    protected HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        // 客户端Guid
        params.put("ClientGuid", SdkUtil.getDeviceId(context));
        params.put("GameParam", gameParam);
        return params;
    }

}
