/*
 * Integer state ids used as registration keys, and event names that states compare with equals;
 * the flow goes from the app config through update, agreement and permissions to SDK login.
 */
package com.nd.states;

public class StateConst {
    public static final int STATE_GET_APPDB = 0;
    public static final int STATE_USER_AGREEMENT = 1;
    public static final int STATE_REQ_PERMISSION = 2;
    public static final int STATE_SDK_LOGIN = 3;
    public static final int STATE_UPDATE_APP = 4;

    public static final String EVENT_USER_AGREEMENT_OK = "EVENT_USER_AGREEMENT_OK";
    public static final String EVENT_REQ_PERMISSION_OK = "EVENT_REQ_PERMISSION_OK";
    public static final String EVENT_REQ_SDK_LOGIN = "EVENT_REQ_SDK_LOGIN";
    public static final String EVENT_INSTALL_PERMISSION_OK = "EVENT_INSTALL_PERMISS_OK";
}
