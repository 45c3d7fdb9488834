package com.nd.overseas.api.http;

/**
 * Holds the raw body of one reply, written by HttpManager before it reports the data.
 */
public class ResponseBuffer {
    /**
     * Volatile because it is written on the worker thread and read on the handler's looper.
     */
    private volatile byte[] data;

    public ResponseBuffer() {
    }

    public byte[] getData() {
        return data;
    }

    void setData(byte[] data) {
        this.data = data;
    }
}
