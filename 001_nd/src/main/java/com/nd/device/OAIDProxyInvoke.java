package com.nd.device;

/**
 * The answer of an OAID lookup (see OaidHelper and its two proxy handlers).
 */
public class OAIDProxyInvoke {

    /**
     * Gets the outcome of one lookup: the OAID, or a text giving the reason there is none.
     */
    public interface InvokeCallback {
        void onSuccess(String oaid);

        void onFailed(String msg);
    }
}
