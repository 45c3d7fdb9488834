/*
 * Uploads one log event to the server as command 999. requestLogReport stores the event code,
 * name, text and level, then sends. getParams adds the device model and Android release alongside
 * them. The listener always gets the server's code with a null payload, even though it is typed
 * for String.
 */
package com.nd.overseas.login.request;

import android.content.Context;
import android.os.Build;

import com.nd.overseas.api.protocol.ApiResponse;
import com.nd.overseas.sdk.NdCallbackListener;

import java.util.HashMap;

/**
 * 日志上报
 */
public class LogReportRequest extends BaseApiRequest<String> {

    private static final String TAG = LogReportRequest.class.getSimpleName();

    private String eventCode;
    private String eventName;
    private String eventLog;
    //日志等级
    private String logType;

    public LogReportRequest(Context context, NdCallbackListener<String> callbackListener) {
        super(context, callbackListener);
    }


    public int requestLogReport(String eventCode, String eventName, String eventLog, String logType) {
        this.eventCode = eventCode;
        this.eventName = eventName;
        this.eventLog = eventLog;
        this.logType = logType;
        return send();
    }

    @Override
    protected boolean parseResponse(ApiResponse response) {
        deliverResult(response, response.getCode(), null);
        return true;
    }

    @Override
    protected short getCommand() {
        return 999;
    }

    @Override
    protected int getRequestType() {
        return 2;
    }

    @Override
    protected HashMap<String, String> getParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("EventCode", eventCode);
        params.put("EventName", eventName);
        params.put("EventLog", eventLog);
        // Each of the four stored values is put in as given, so a null argument ends up as a null
        // entry in the map.
        params.put("LogType", logType);
        params.put("MobileModel", Build.MODEL);
        params.put("OsVersion", Build.VERSION.RELEASE);
        return params;
    }


}
