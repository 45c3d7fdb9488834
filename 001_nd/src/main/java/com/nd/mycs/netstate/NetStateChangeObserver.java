/*
 * Callback contract for network loss, and for connection with its network type.
 */
package com.nd.mycs.netstate;

/**
 * <p>功能:网络状态监听者接口</p>
 */

public interface NetStateChangeObserver {

    void onNetDisconnected();

    void onNetConnected(NetworkType networkType);

}
