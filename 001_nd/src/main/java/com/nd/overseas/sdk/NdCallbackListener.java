package com.nd.overseas.sdk;

/**
 * 平台回调接口
 *
 */

public abstract class NdCallbackListener<T> {
    private String mResult;
    private boolean destroy = false;

    /**
     *  执行回调
     * @param code
     *          返回码
     * @param result
     *          返回结果
     */
    public abstract void callback(int code, T result);

    public void setResult(String result) {
        this.mResult = result;
    }

    public String getResult() {
        return mResult;
    }

    /**
     * 标为已销毁
     */
    public void destroy() {
        // Only sets a flag that cannot be cleared; callback() can still be invoked, so a caller
        // has to check isDestroy() first.
        destroy = true;
    }

    /**
     * 是否已销毁
     * @return {@code true} 销毁，
     *         {@code false} 未销毁
     */
    public boolean isDestroy() {
        return destroy;
    }
}
