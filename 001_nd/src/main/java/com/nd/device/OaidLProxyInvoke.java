/*
 * Dynamic-proxy handler that answers an "OnSupport" call by reflectively calling getOAID on the
 * second argument. It stores the result, or an empty string, through the optional helper and
 * reports onSuccess or onFailed. Unlike OaidHProxyInvoke it neither cancels the helper nor clears
 * its references, so it can serve repeated calls.
 */
package com.nd.device;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class OaidLProxyInvoke implements InvocationHandler {
    private static final String TAG = "OaidLProxyInvoke";

    private OaidHelper mHelper;
    private OAIDProxyInvoke.InvokeCallback mCallback;

    public OaidLProxyInvoke(OaidHelper oaidHelper, OAIDProxyInvoke.InvokeCallback callback) {
        mHelper = oaidHelper;
        mCallback = callback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            if (method.getName().equals("OnSupport")) {
                // 得到IdSupplier类型的参数
                Class<?> supplierClass = method.getParameterTypes()[1];
                Object supplier = args[1];
                // 得到getOAID方法，该方法获取OAID
                Method getOaidMethod = supplierClass.getDeclaredMethod("getOAID");
                if (getOaidMethod != null && supplier != null) {
                    getOaidMethod.setAccessible(true);
                    // 执行获取OAID方法，得到OAID
                    String oaid = (String) getOaidMethod.invoke(supplier);
                    if (TextUtils.isEmpty(oaid)) {
                        if (mHelper != null) mHelper.setOaidToSp("");
                        // mCallback is used without a null check throughout, so the handler must
                        // be built with a non-null callback.
                        mCallback.onFailed("oaid is empty");
                        return null;
                    } else {
                        if (mHelper != null) mHelper.setOaidToSp(oaid);
                        mCallback.onSuccess(oaid);
                        return null;
                    }
                }
                // The early returns above leave this failure report for the case where the
                // supplier argument is null.
                if (mHelper != null) mHelper.setOaidToSp("");
                mCallback.onFailed("getOAID is unfound");
            } else {
                if (mHelper != null) mHelper.setOaidToSp("");
                mCallback.onFailed("getOAID is not supported");
            }
        } catch (Throwable e) {
            Log.e(TAG, "get oaid err:" + e.getMessage());
            // If onSuccess throws, this path also runs and overwrites the stored OAID with an
            // empty string.
            if (mHelper != null) mHelper.setOaidToSp("");
            mCallback.onFailed(e.getMessage());
        }
        return null;
    }

}
