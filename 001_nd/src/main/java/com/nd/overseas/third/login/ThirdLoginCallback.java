package com.nd.overseas.third.login;

/**
 * Result of a third-party authorisation. onSuccess carries the platform's reply as a JSON string,
 * which is sent on as the OAuth parameters of the account server's third-party login.
 */
public interface ThirdLoginCallback {

    void onSuccess(String json);

    void onCancel();

    /**
     * platformCode and message may be null, as with LoginManager's -10001 error.
     */
    void onError(int code, String platformCode, String message);
}
