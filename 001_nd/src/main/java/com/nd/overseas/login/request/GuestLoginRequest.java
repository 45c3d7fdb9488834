/*
 * Signs in as a guest with command 90, identifying the device by two ids from UUIDManager and
 * R2UuidManager. It extends UserInfoRequest, so reply handling comes from that parent; this class
 * only supplies the command, the request type and the parameters.
 */
package com.nd.overseas.login.request;

import android.content.Context;

import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.R2UuidManager;
import com.nd.overseas.util.UUIDManager;

import java.util.HashMap;

/**
 * 游客登录HttpRequest Command ID :90
 *
 */
public class GuestLoginRequest extends UserInfoRequest<Void> {

    private String uuid;
    private String r2uuid;

    public GuestLoginRequest(Context context, NdCallbackListener<Void> callbackListener) {
        super(context, callbackListener);
        // Both ids are read once here, so every send from this instance reuses the values present
        // at construction.
        uuid = UUIDManager.getUuid(context);
        r2uuid = R2UuidManager.getUuid(context);
        LogDebug.d("GuestLoginAct","uuid="+uuid+",r2uuid="+r2uuid,context);
    }

    public int start() {
        return send();
    }

    @Override
    protected short getCommand() {
        return 90;
    }

    @Override
    protected int getRequestType() {
        return 2;
    }

    @Override
    protected HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        // 客户端Guid
        params.put("UUID", uuid);
        params.put("R2UUID", r2uuid);
        return params;
    }

}
