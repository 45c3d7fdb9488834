/*
 * Requests a web access token tied to a third-party account, with optional activity data, as
 * command 84. requestWithParams stores its four inputs in fields that getParams later reads, so
 * they are set before send runs. parseResponse reads AccessToken, ResultData and ActivityReceipt
 * and passes them to the listener as one TokenResult with code 0.
 */
package com.nd.overseas.login.request;

import android.content.Context;
import android.util.Log;

import com.nd.overseas.api.protocol.ApiResponse;
import com.nd.overseas.api.model.TokenResult;
import com.nd.overseas.sdk.NdCallbackListener;

import java.util.HashMap;

/**
 * 获取访问第三方应用的token请求
 *
 */
public class ActivityWebTokenRequest extends BaseApiRequest<TokenResult> {

    private int thirdPlatformType;
    private String oAuthParams;
    private String gameParam;
    private String activityExtra;

    public ActivityWebTokenRequest(Context context, NdCallbackListener<TokenResult> callbackListener) {
        super(context, callbackListener);
    }

    public int requestWithParams(int thirdPlatformType, String oAuthParams, String gameParam, String activityExtra) {
        this.thirdPlatformType = thirdPlatformType;
        this.oAuthParams = oAuthParams;
        this.gameParam = gameParam;
        this.activityExtra = activityExtra; // 可为null
        return send();
    }

    @Override
    protected boolean parseResponse(ApiResponse response) {
        String accessToken = response.getString("AccessToken");
        String resultData = response.getString("ResultData");
        String activityReceipt = response.getString("ActivityReceipt");
        // A present token is masked as "***" in the log, and a null token is logged as null, so
        // its absence stays visible.
        Log.e("GetWebTokenAct", "accessToken=" + (accessToken == null ? null : "***") + ";resultData=" + resultData);
        deliverResult(response, 0, new TokenResult(accessToken, resultData, activityReceipt));
        return true;
    }

    @Override
    protected short getCommand() {
        return 84;
    }

    @Override
    protected int getRequestType() {
        return 2;
    }

    @Override
    protected HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        // 第三方账号类型
        params.put("ThirdPlatformType", String.valueOf(thirdPlatformType));
        // 第三方账号授权参数
        params.put("OAuthParams", oAuthParams);
        params.put("GameParam", gameParam);
        // A null activityExtra means the ActivityExtra key is left out of the map entirely rather
        // than sent empty.
        if (activityExtra != null) {
            params.put("ActivityExtra", activityExtra);
        }
        return params;
    }

}
