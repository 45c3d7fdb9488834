/*
 * Lazily creates one shared holder whose single GameSDKImpl, built together with it, receives
 * every UnionGameSDK call, so that object's state, such as initCalled, carries over from call to
 * call.
 */
package com.nd.union.internal;

import com.nd.union.impl.GameSDKImpl;

/**
 * Holds the one union implementation that UnionGameSDK routes every call to.
 */
public class SDKManager {

    private static volatile SDKManager instance;

    private final GameSDKImpl gameSDKImpl = new GameSDKImpl();

    private SDKManager() {
    }

    public static SDKManager getInstance() {
        if (instance == null) {
            synchronized (SDKManager.class) {
                if (instance == null) {
                    instance = new SDKManager();
                }
            }
        }
        return instance;
    }

    public GameSDKImpl getGameSDK() {
        return gameSDKImpl;
    }
}
