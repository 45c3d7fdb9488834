/*
 * Runs one server request and turns its reply into a listener callback. Subclasses supply the
 * command, request type, parameters and parsing. send builds the payload and hands it to
 * HttpManager together with a handler on the main looper, then stores the returned id; every
 * handler listener compares events against that id and drops stray ones. onResponse decodes the
 * buffered bytes and switches on the reply code, and most outcomes end in deliverResult, which
 * stops the optional timer and reports through the listener unless the timer has already fired.
 * Codes 2, 1002 and 1005 can start an app init, a key refresh or a resend.
 */
package com.nd.overseas.login.request;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.nd.overseas.api.http.HttpManager;
import com.nd.overseas.api.http.ResponseBuffer;
import com.nd.overseas.api.http.ResponseHandler;
import com.nd.overseas.api.protocol.ApiResponse;
import com.nd.overseas.api.protocol.RequestBuilder;
import com.nd.overseas.core.CallbackRegistry;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.util.CodeConverter;
import com.nd.overseas.request.util.NdCryptoHelper;
import com.nd.overseas.request.util.NdErrorCode;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.util.LogDebug;
import com.nd.overseas.util.SdkUtil;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class BaseApiRequest<T> {
    /**
     * getCommand is called here during construction, before any subclass field is assigned, so
     * overrides must return a constant, as the shown ones do.
     */
    private final String tag = getClass().getSimpleName() + "->Act=" + getCommand();

    protected Context context;
    private NdCallbackListener<T> listener;
    /**
     * Id returned by HttpManager for the latest send. It stays 0 until the first send, and a
     * resend after a key refresh replaces it, so events from the earlier request no longer match.
     */
    private int requestId;
    private ResponseHandler handler;
    /**
     * Last decoded reply. It is null until onResponse runs, so error events that arrive before any
     * reply reach deliverResult with no JSON to take a message from.
     */
    private ApiResponse response;
    private ResponseBuffer responseBuffer = new ResponseBuffer();
    private CountDownTimer timer;
    /**
     * Lets an AppInitRequest refresh its public key and resend only once per instance.
     */
    private boolean firstAttempt = true;
    /**
     * Limits the resend after a session re-init to one per instance.
     */
    private boolean retryOnRelogin = true;
    /**
     * Set by the timeout timer. Once it is true, onResponse and deliverResult return without
     * calling the listener, so a late reply cannot produce a second callback.
     */
    private boolean cancelled = false;

    BaseApiRequest(Context context, NdCallbackListener<T> listener) {
        this.context = context;
        this.listener = listener;
        initHandler();
    }

    private void initHandler() {
        // Created on the main looper, the same thread send runs on, so requestId is written and
        // read on one thread.
        handler = new ResponseHandler(Looper.getMainLooper());
        handler.setOnDataListener(new ResponseHandler.OnDataListener() {
            @Override
            public void onData(int reqId, int mType) {
                if (reqId != requestId) return;
                onResponse();
            }
        });
        handler.setOnResultListener(new ResponseHandler.OnResultListener() {

            @Override
            public void onResult(int reqId, int code) {
                // A zero result code is ignored; any other code is delivered as the network error
                // -2.
                if (code == 0) return;
                if (reqId != requestId) return;
                deliverResult(response, -2, null);
            }
        });
        handler.setOnExceptionListener(new ResponseHandler.OnExceptionListener() {

            @Override
            public void onException(int reqId, int code, Exception e) {
                // code 0 exceptions are ignored, and any other code is passed straight through
                // as the result code.
                if (reqId != requestId
                        || code == 0) return;
                deliverResult(response, code, null);
            }
        });
        handler.setOnStatusListener(new ResponseHandler.OnStatusListener() {

            @Override
            public void onStatus(int reqId, int code) {
                if (reqId != requestId) return;
                // Statuses from 200 to 399 pass silently. For example, 404 or 500 becomes -2,
                // while 302 produces no callback.
                if (code < 200 || code >= 400)
                    deliverResult(response, -2, null);
            }
        });
    }

    private void onResponse() {
        // The request is removed from HttpManager before anything else, even when the timer has
        // already fired.
        cancelRequest();
        if (cancelled) {
            LogDebug.d(tag, "act:" + getCommand() + " callBack onCancel by countDownTimer", context);
            return;
        }
        // An empty or missing body is reported as -3. At this point response still holds the
        // previous reply, if there is one.
        if (responseBuffer.getData() == null
                || responseBuffer.getData().length == 0) {
            LogDebug.e(tag, "Empty response!", context);
            deliverResult(response, -3, null);
            return;
        }
        response = new ApiResponse(responseBuffer.getData());
        LogDebug.d(tag, "act:" + getCommand() + ";responseCode:" + response.getCode(), context);
        if (!response.isValid()) {
            LogDebug.e(tag, "Invalid data!", context);
            deliverResult(response, -3, null);
            return;
        }
        switch (response.getCode()) {
        case 0:
            // Code 0 means success: parseResponse must call deliverResult itself and return true.
            // A false return is reported as -1.
            if (!parseResponse(response)) {
                LogDebug.d(tag, "parse response failed", context);
                deliverResult(response, -1, null);
            }
            break;

        case 2:
            LogDebug.e(tag, "this error code is " + response.getCode(), context);
            // For an AppInitRequest, code 2 only clears the stored user. Any other request starts
            // a session re-init through handleSessionError. In both cases code 2 is then
            // delivered.
            if (this instanceof AppInitRequest) {
                SdkManager.getInstance().setUserInfo(null);
            } else {
                handleSessionError(response, response.getCode());
            }
            deliverResult(response, response.getCode(), null);
            break;

        case 1002:
        case 1005:
            // Only an AppInitRequest handles 1002 and 1005 here: 1002 triggers the single key
            // refresh, and 1005 is parsed as a success. For every other request, both codes fall
            // through to default and are delivered as errors.
            if (this instanceof AppInitRequest) {
                if (response.getCode() == 1002) {
                    // 公钥失效时刷新公钥并重试一次
                    if (firstAttempt) {
                        refreshPublicKey();
                        firstAttempt = false;
                        break;
                    } else {
                        deliverResult(response, response.getCode(), null);
                        break;
                    }
                } else {
                    if (!parseResponse(response)) {
                        LogDebug.e(tag, "parse response failed", context);
                        deliverResult(response, -1, null);
                    }
                    break;
                }
            }
        default:
            LogDebug.e(tag, "this error code is " + response.getCode(), context);
            deliverResult(response, response.getCode(), null);
            break;
        }
    }

    /**
     * Saves the reply's PubKey field through NdCryptoHelper and sends again. No result is
     * delivered for this reply, so the listener hears only from the resend.
     */
    private void refreshPublicKey() {
        LogDebug.e(tag, "Public key is invalid!", context);
        String key = response.getString("PubKey");
        NdCryptoHelper.saveRsaPublicKey(context, key);
        send();
    }

    /**
     * Called for code 0, and for 1005 on an AppInitRequest. It must deliver the result itself and
     * return true, or return false to have -1 reported.
     */
    protected abstract boolean parseResponse(ApiResponse response);

    /**
     * Starts the optional timeout and then sends the request. When login is required and no
     * session id exists, it first runs an app init and sends from that init's callback. In that
     * case it returns 0, because the real request id is not known yet. Called off the main thread
     * it sends from the main thread and returns 0 too: the handler matches its events against
     * requestId there, so the id must be stored before any event of the request is handled.
     */
    int send() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    send();
                }
            });
            return 0;
        }
        LogDebug.d(tag, "reqData:" + toString(), context);
        if (getTimeoutSeconds() > 0) {
            LogDebug.d(tag, "act:" + getCommand() + " reqData CountDownTimer create", context);
            // The timeout is converted to whole milliseconds: 7.5 seconds gives a 7500 ms timer
            // that ticks every second, and onTick does nothing.
            timer = new CountDownTimer((long) (getTimeoutSeconds() * 1000), 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    LogDebug.d(tag, "act:" + getCommand() + " CountDownTimer onFinish", context);
                    cancelled = true;
                    String msg = context.getString(Res.string.nd_net_error);
                    // The timer reports the timeout itself, with the network error text and
                    // ND_CUSTOMER_REQUEST_TIME_OUT. This bypasses deliverResult and CodeConverter.
                    if (listener == null || listener.isDestroy()) return;
                    listener.setResult(msg);
                    listener.callback(NdErrorCode.ND_CUSTOMER_REQUEST_TIME_OUT, null);
                }
            };
            timer.start();
        }
        // The init's status code is not checked: the real request is built and sent from the
        // init's callback either way, and requestId is set only at that point.
        if (requiresLogin() && TextUtils.isEmpty(SdkManager.getInstance().getSessionId())) {
            new AppInitRequest(context, new NdCallbackListener<Void>() {
                @Override
                public void callback(int statusCode, Void entity) {
                    byte[] reqData = new RequestBuilder((byte) getRequestType(), getCommand(), context).build(
                            getParams());
                    requestId = HttpManager.getInstance().sendRequest(SdkUtil.getBaseUrl(), reqData,
                            responseBuffer, null, handler, context);
                }
            }).send();
            return 0;
        } else {
            byte[] reqData = new RequestBuilder((byte) getRequestType(), getCommand(), context).build(
                    getParams());
            requestId = HttpManager.getInstance().sendRequest(SdkUtil.getBaseUrl(), reqData, responseBuffer, null, handler, context);
        }
        return requestId;
    }

    protected abstract HashMap<String, String> getParams();

    protected abstract short getCommand();

    protected abstract int getRequestType();

    /**
     * Reports one outcome. It stops the timer, takes the message from the reply's Result field,
     * maps the code through CodeConverter and calls the listener. Example: code -3 with a reply
     * whose JSON is null becomes -2, so the message is the localized network error. Code -2 always
     * uses that text over any Result value. A null or destroyed listener gets nothing, but the
     * timer is still cancelled.
     */
    void deliverResult(ApiResponse response, int code, T newValue) {
        if (cancelled) {
            LogDebug.d(tag, "act:" + getCommand() + " callBack onCancel by countDownTimer", context);
            return;
        }
        if (timer != null) {
            timer.cancel();
        }
        String msg = "";
        if (response != null) {
            JSONObject json = response.getJson();
            if (json != null) {
                msg = json.optString("Result", "");
            } else {
                if (code == -3) {
                    code = -2;
                }
            }
        }
        if (code == -2) {
            msg = context.getString(Res.string.nd_net_error);
        }
        Log.d(tag, "responseHttp->code=" + code + ",msg=" + msg);
        if (listener == null || listener.isDestroy()) return;
        listener.setResult(msg);
        code = CodeConverter.convert(code);
        listener.callback(code, newValue);
    }

    /**
     * Zero or less means no timer is started; subclasses override this to enable the timeout.
     */
    protected double getTimeoutSeconds() {
        return 0;
    }

    /**
     * Runs an app init. In its callback, the user is cleared and session listeners are notified
     * only if a user was logged in beforehand. A LogReportRequest is then resent once; other
     * request types are not resent.
     */
    void handleSessionError(ApiResponse response, int responseCode) {
        // Taken before the re-init: a successful AppInit clears the user before this callback.
        final boolean wasLoggedIn = SdkManager.getInstance().isLoggedIn();
        new AppInitRequest(context, new NdCallbackListener<Void>() {
            @Override
            public void callback(int statusCode, Void entity) {
                if (wasLoggedIn) {
                    SdkManager.getInstance().setUserInfo(null);
                    CallbackRegistry.notifySessionInvalid();
                }
                if (retryOnRelogin && BaseApiRequest.this instanceof LogReportRequest) {
                    retryOnRelogin = false;
                    send();
                }
            }
        }).start();
    }

    /**
     * A failure while removing the request is printed and swallowed, so onResponse always
     * continues.
     */
    private void cancelRequest() {
        try {
            HttpManager.getInstance().removeRequest(requestId, handler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When true, send first runs an app init if SdkManager has no session id.
     */
    protected boolean requiresLogin() {
        return false;
    }
}
