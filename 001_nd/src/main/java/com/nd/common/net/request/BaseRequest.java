package com.nd.common.net.request;

import java.util.HashMap;

/**
 * One POST request for HttpTransferService: its URL, body and request properties (header strings,
 * or Booleans for the connection switches DOINPUT, DOOUTPUT, USECACHES, ALLOWUSERINTERACTION), and
 * the two result callbacks.
 */
public abstract class BaseRequest {
    private final String url;
    private final byte[] body;
    private final HashMap<String, Object> postProperty = new HashMap<>();

    /**
     * URL and body are fixed per request; only the properties can change after construction.
     */
    protected BaseRequest(String url, byte[] body) {
        this.url = url;
        this.body = body;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the array passed to the constructor, so later changes to it show in the sent body.
     */
    public byte[] getByteBuffer() {
        return body;
    }

    public HashMap<String, Object> getPostProperty() {
        return postProperty;
    }

    /** The response body, when the request succeeded. */
    public abstract void onComplete(byte[] data);

    /** A failure with its code (e.g. -5: no connection could be opened). */
    public abstract void onProcessError(int code, Exception e);
}
