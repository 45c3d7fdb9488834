package com.nd.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Asks the device's OAID provider for the OAID. The provider is reached by reflection, so the app
 * runs without it: its listener is a Proxy answered by OaidHProxyInvoke (current provider API) or
 * OaidLProxyInvoke (older API). The lookup gives up after a timeout unless a handler marked it
 * finished; the last OAID is kept in SharedPreferences.
 */
public class OaidHelper {
    static final String PREFS = "nd_device";
    static final String KEY_OAID = "oaid";
    private static final String PROVIDER = "com.bun.miitmdid.core.MdidSdkHelper";
    private static final String LISTENER = "com.bun.miitmdid.interfaces.IIdentifierListener";
    private static final String OLD_LISTENER = "com.bun.supplier.IIdentifierListener";
    private static final long TIMEOUT_MS = 5000;

    private final Context context;
    /**
     * Set once the lookup is answered or given up, and setCancel(true) does the same. The timeout
     * reports failure only while this is still false. It is volatile because the timeout runs on
     * the main thread while other threads write it.
     */
    private volatile boolean cancel = false;

    public OaidHelper(Context context) {
        // The application context is kept so the helper can outlive the calling activity.
        this.context = context.getApplicationContext();
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public void setOaidToSp(String oaid) {
        prefs(context).edit().putString(KEY_OAID, oaid).apply();
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Starts the lookup; the callback gets the OAID, or the reason there is none. */
    public void getOaid(final OAIDProxyInvoke.InvokeCallback callback) {
        try {
            Class<?> provider = Class.forName(PROVIDER);
            Class<?> listener;
            InvocationHandler handler;
            // The current listener interface is tried first. The older one, with its own handler,
            // is used only when the current one is absent.
            try {
                listener = Class.forName(LISTENER);
                handler = new OaidHProxyInvoke(this, callback);
            } catch (ClassNotFoundException e) {
                listener = Class.forName(OLD_LISTENER);
                handler = new OaidLProxyInvoke(this, callback);
            }
            Object proxy = Proxy.newProxyInstance(listener.getClassLoader(), new Class<?>[]{listener}, handler);
            Method init = provider.getDeclaredMethod("InitSdk", Context.class, boolean.class, listener);
            // The timeout is posted before InitSdk is invoked, so a provider that never calls back
            // still ends in onFailed after 5000 ms.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!cancel) {
                        cancel = true;
                        callback.onFailed("oaid timeout");
                    }
                }
            }, TIMEOUT_MS);
            init.invoke(null, context, true, proxy);
        } catch (Throwable e) {
            cancel = true;
            callback.onFailed("oaid provider unavailable: " + e);
        }
    }
}
