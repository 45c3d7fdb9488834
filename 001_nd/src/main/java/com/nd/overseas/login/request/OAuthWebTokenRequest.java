/*
 * Fetches a web access token for a third-party account after its OAuth step, as command 85.
 * requestWithParams stores the platform type, the OAuth parameters and the game parameter for
 * getParams, then sends. parseResponse wraps AccessToken and ResultData in a TokenResult whose
 * receipt is null, and reports code 0.
 */
package com.nd.overseas.login.request;

import android.content.Context;
import android.util.Log;

import com.nd.overseas.api.protocol.ApiResponse;
import com.nd.overseas.api.model.TokenResult;
import com.nd.overseas.sdk.NdCallbackListener;

import java.util.HashMap;

/**
 * 获取访问第三方应用的token请求（在第三方应用OAuth验证成功后）
 *
 */
public class OAuthWebTokenRequest extends BaseApiRequest<TokenResult> {

    private static final String TAG = OAuthWebTokenRequest.class.getSimpleName();

    private int thirdPlatformType;
    private String oAuthParams;
    private String gameParam;

    /**
     * @param context         上下文
     * @param callbackListener 回调
     */
    public OAuthWebTokenRequest(Context context, NdCallbackListener<TokenResult> callbackListener) {
        super(context, callbackListener);
    }

    public int requestWithParams(int thirdPlatformType, String oAuthParams, String gameParam) {
        this.thirdPlatformType = thirdPlatformType;
        this.oAuthParams = oAuthParams;
        this.gameParam = gameParam;
        return send();
    }

    @Override
    protected boolean parseResponse(ApiResponse response) {
        String accessToken = response.getString("AccessToken");
        String resultData = response.getString("ResultData");
        // The log masks a present token as "***" but shows ResultData in full.
        Log.e("GetWebTokenAct", "accessToken=" + (accessToken == null ? null : "***") + ";resultData=" + resultData);
        deliverResult(response, 0, new TokenResult(accessToken, resultData, null));
        return true;
    }

    @Override
    protected short getCommand() {
        return 85;
    }

    @Override
    protected int getRequestType() {
        return 2;
    }

    @Override
    protected HashMap<String, String> getParams() {
        // The platform type is sent as its decimal string. Unlike ActivityWebTokenRequest, this
        // request never adds an ActivityExtra key.
        HashMap<String, String> params = new HashMap<>();
        // 第三方账号类型
        params.put("ThirdPlatformType", String.valueOf(thirdPlatformType));
        // 第三方账号授权参数
        params.put("OAuthParams", oAuthParams);
        params.put("GameParam", gameParam);
        return params;
    }

}
