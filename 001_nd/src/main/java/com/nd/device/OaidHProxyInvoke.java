/*
 * Receives calls made on a dynamic proxy and turns an "OnSupport" call into an OAID result. The
 * handler looks up getOAID on the second parameter's declared type and calls it reflectively on
 * the second argument. Every outcome stores the identifier, or an empty string, through the
 * helper, marks the helper cancelled, and reports onSuccess or onFailed to the callback, each only
 * when that reference is non-null. Both references are then cleared, so later calls reach neither
 * until the setters supply new ones.
 */
package com.nd.device;

import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class OaidHProxyInvoke implements InvocationHandler {
    private static final String TAG = "OaidHProxyInvoke";

    private OaidHelper mHelper;
    private OAIDProxyInvoke.InvokeCallback mCallback;

    public OaidHProxyInvoke(OaidHelper oaidHelper, OAIDProxyInvoke.InvokeCallback callback) {
        mHelper = oaidHelper;
        mCallback = callback;
    }

    public void setOaidHelper(OaidHelper oaidHelper) {
        mHelper = oaidHelper;
    }

    public void setInvokeCallback(OAIDProxyInvoke.InvokeCallback callback) {
        mCallback = callback;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        String oaid = "";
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
                    // A non-String result throws ClassCastException and is handled in the catch
                    // block.
                    String value = (String) getOaidMethod.invoke(supplier);
                    if (TextUtils.isEmpty(value)) {
                        if (mHelper != null) {
                            mHelper.setOaidToSp("");
                            mHelper.setCancel(true);
                        }
                        if (mCallback != null) {
                            mCallback.onFailed("oaid is empty");
                        }
                    } else {
                        oaid = value;
                        if (mHelper != null) {
                            mHelper.setOaidToSp(oaid);
                            mHelper.setCancel(true);
                        }
                        if (mCallback != null) {
                            mCallback.onSuccess(oaid);
                        }
                    }
                } else {
                    if (mHelper != null) {
                        mHelper.setOaidToSp(oaid);
                        mHelper.setCancel(true);
                    }
                    if (mCallback != null) {
                        mCallback.onFailed("getOAID is unfound");
                    }
                }
            } else {
                if (mHelper != null) {
                    mHelper.setOaidToSp(oaid);
                    mHelper.setCancel(true);
                }
                if (mCallback != null) {
                    mCallback.onFailed("getOAID is not supported");
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "get oaid err:" + e.getMessage());
            if (mHelper != null) {
                // oaid is non-empty here only if the success path threw after assigning it, for
                // example from onSuccess. In that case the value is stored again and onFailed
                // follows the earlier success report.
                mHelper.setOaidToSp(oaid);
                mHelper.setCancel(true);
            }
            if (mCallback != null) {
                mCallback.onFailed(e.getMessage());
            }
        }
        // Clearing both references makes the handler single-use and drops its hold on the helper
        // and callback.
        mHelper = null;
        mCallback = null;
        return null;
    }

}
