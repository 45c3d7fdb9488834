/*
 * Stand-in for the Facebook SDK (facebook-login / facebook-share): a plain replacement, not the
 * real SDK, that lets the project's code run. No network and no Facebook app: see FacebookStandIn.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
