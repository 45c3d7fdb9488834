/*
 * Loads the list of third-party login platforms, command 40, into the shared SdkConfig. getParams
 * sends the app id and the SIM operator. parseResponse rebuilds SdkConfig.thirdPlatformList from
 * the ThirdPlatformList array, giving each recognized platform a display name, then reports code
 * 0. The requiresLogin override returns true, so this request is marked as needing a logged-in
 * user.
 */
package com.nd.overseas.login.request;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.nd.overseas.core.SdkManager;
import com.nd.overseas.api.protocol.ApiResponse;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.util.SimUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取第三方列表
 *
 */
public class ThirdPlatformListRequest extends BaseApiRequest<Void> {

    public ThirdPlatformListRequest(Context context, NdCallbackListener<Void> callbackListener) {
        super(context, callbackListener);
    }

    public int start() {
        return send();
    }

    @Override
    protected short getCommand() {
        return 40;
    }

    @Override
    protected int getRequestType() {
        return 0;
    }

    @Override
    protected boolean requiresLogin() {
        return true;
    }

    @Override
    protected boolean parseResponse(ApiResponse response) {
        JSONArray thirdPlatformList = response.getJSONArray("ThirdPlatformList");
        // When the reply has no ThirdPlatformList, the stored list is left untouched. Otherwise
        // the list is created on first use or cleared, so entries never pile up across calls.
        if (thirdPlatformList != null) {
            if (null == SdkManager.getInstance().getConfig().thirdPlatformList) {
                SdkManager.getInstance().getConfig().thirdPlatformList = new ArrayList<ThirdLoginInfo>();
            } else {
                SdkManager.getInstance().getConfig().thirdPlatformList.clear();
            }
            // A JSONException stops the loop but keeps the entries already added, and the listener
            // is still called with code 0 below.
            try {
                final int size = thirdPlatformList.length();
                // Resources are fetched once, outside the loop, and reused for every fallback
                // label.
                final Resources resources = context.getResources();
                for (int i = 0; i < size; i++) {
                    JSONObject thirdObj = thirdPlatformList.getJSONObject(i);
                    ThirdLoginInfo thirdLoginInfo = new ThirdLoginInfo();
                    // A missing PlatformType is looked up as -1. Any entry for which getPlatform
                    // returns null is dropped from the list.
                    Platform platform = Platform.getPlatform(thirdObj.optInt("PlatformType", -1));
                    if (platform != null) {
                        thirdLoginInfo.setPlatform(platform);
                        // 平台名前端自己设定
                        String platformName = thirdObj.optString("PlatformName");
                        // The server's name is used when present. optString gives an empty string
                        // for a missing key, and that case falls through to a local string
                        // resource chosen by platform.
                        if(TextUtils.isEmpty(platformName)) {
                            switch (thirdLoginInfo.getPlatform()) {
                                case GOOGLE:
                                    platformName = resources.getString(Res.string.nd_third_platform_google);
                                    break;
                                case FACEBOOK:
                                    platformName = resources.getString(Res.string.nd_third_platform_facebook);
                                    break;
                                case WE_CHAT:
                                    platformName = resources.getString(Res.string.nd_third_platform_we_chat);
                                    break;
                                case LINE:
                                    platformName = resources.getString(Res.string.nd_third_platform_line);
                                    break;
                                case INSTAGRAM:
                                    platformName = resources.getString(Res.string.nd_third_platform_instagram);
                                    break;
                                case VTC:
                                    platformName = resources.getString(Res.string.nd_third_platform_vtc);
                                    break;
                                // GOOGLE_GAME shares the GOOGLE label.
                                case GOOGLE_GAME:
                                    platformName = resources.getString(Res.string.nd_third_platform_google);
                                    break;
                                case VK:
                                    platformName = resources.getString(Res.string.nd_third_platform_vk);
                                    break;
                                // Any other platform keeps the empty name.
                                default:
                                    break;
                            }
                        }
                        // The display name is stored through setAppKey.
                        thirdLoginInfo.setAppKey(platformName);
                        SdkManager.getInstance().getConfig().thirdPlatformList.add(thirdLoginInfo);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        deliverResult(response, 0, null);
        return true;
    }

    @Override
    protected HashMap<String, String> getParams() {
        // appId stays 0 when no app info is set, so the request still goes out with AppId "0".
        int appId = 0;
        if (SdkManager.getInstance().getAppInfo() != null) {
            appId = SdkManager.getInstance().getAppInfo().getAppId();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("AppId", String.valueOf(appId));
        params.put("Carrier", SimUtils.getSimOperator(context));
        return params;
    }
}
