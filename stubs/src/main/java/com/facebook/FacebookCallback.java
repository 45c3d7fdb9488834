/*
 * Stand-in for the Facebook SDK (facebook-login / facebook-share): a plain replacement, not the
 * real SDK, that lets the project's code run. No network and no Facebook app: see FacebookStandIn.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
