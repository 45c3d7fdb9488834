/*
 * HttpManager posts Messages whose what is one of the four MSG_ constants, with the request id in
 * arg1 and a code in arg2. handleMessage runs on the looper given to the constructor and calls the
 * matching listener, skipping any event whose listener is unset.
 */
package com.nd.overseas.api.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers the events of HttpManager's requests on the handler's looper: the HTTP status, the data
 * (after the body is in the ResponseBuffer), the result code and exceptions.
 */
public class ResponseHandler extends Handler {
    static final int MSG_STATUS = 1;
    static final int MSG_DATA = 2;
    static final int MSG_RESULT = 3;
    static final int MSG_EXCEPTION = 4;

    public interface OnDataListener {
        void onData(int reqId, int mType);
    }

    public interface OnResultListener {
        void onResult(int reqId, int code);
    }

    public interface OnExceptionListener {
        void onException(int reqId, int code, Exception e);
    }

    public interface OnStatusListener {
        void onStatus(int reqId, int code);
    }

    /**
     * Listeners can be set or replaced at any time. A message goes to whichever listener is set
     * when it is handled, not when it was sent.
     */
    private OnDataListener dataListener;
    private OnResultListener resultListener;
    private OnExceptionListener exceptionListener;
    private OnStatusListener statusListener;

    public ResponseHandler(Looper looper) {
        super(looper);
    }

    public void setOnDataListener(OnDataListener listener) {
        dataListener = listener;
    }

    public void setOnResultListener(OnResultListener listener) {
        resultListener = listener;
    }

    public void setOnExceptionListener(OnExceptionListener listener) {
        exceptionListener = listener;
    }

    public void setOnStatusListener(OnStatusListener listener) {
        statusListener = listener;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_STATUS:
                if (statusListener != null) statusListener.onStatus(msg.arg1, msg.arg2);
                break;
            case MSG_DATA:
                // For a successful request arg2 is 0, so onData receives an mType of 0.
                if (dataListener != null) dataListener.onData(msg.arg1, msg.arg2);
                break;
            case MSG_RESULT:
                if (resultListener != null) resultListener.onResult(msg.arg1, msg.arg2);
                break;
            case MSG_EXCEPTION:
                // obj is the exception HttpManager caught, cast back here.
                if (exceptionListener != null) exceptionListener.onException(msg.arg1, msg.arg2, (Exception) msg.obj);
                break;
            // Unknown what values are ignored.
            default:
                break;
        }
    }
}
