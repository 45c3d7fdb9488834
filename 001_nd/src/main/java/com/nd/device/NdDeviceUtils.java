package com.nd.device;

import android.content.Context;
import android.text.TextUtils;

public class NdDeviceUtils {
    /**
     * Gives the device's OAID: the stored one when there is one, else the provider's answer. Exactly
     * one of onSuccess / onFailed is called.
     */
    public static void getOaid(Context context, final OAIDProxyInvoke.InvokeCallback callback) {
        // A stored non-empty OAID is answered at once on the caller's thread, and no provider
        // lookup starts.
        String stored = OaidHelper.prefs(context).getString(OaidHelper.KEY_OAID, "");
        if (!TextUtils.isEmpty(stored)) {
            callback.onSuccess(stored);
            return;
        }
        new OaidHelper(context).getOaid(new OAIDProxyInvoke.InvokeCallback() {
            // The timeout and the proxy handler can both answer. This flag, checked under the
            // wrapper's lock, passes only the first answer on.
            private boolean answered = false;

            @Override
            public synchronized void onSuccess(String oaid) {
                if (!answered) {
                    answered = true;
                    callback.onSuccess(oaid);
                }
            }

            @Override
            public synchronized void onFailed(String msg) {
                if (!answered) {
                    answered = true;
                    callback.onFailed(msg);
                }
            }
        });
    }
}
