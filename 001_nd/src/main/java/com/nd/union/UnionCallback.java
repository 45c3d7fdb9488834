package com.nd.union;

/**
 * Result callback of the union layer: a code, the data, and a message the layer may set before it
 * calls back.
 */
public abstract class UnionCallback<T> {

    /**
     * Set this before calling callback, since the callee reads it inside callback.
     */
    private String message;

    public abstract void callback(int code, T data);

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
