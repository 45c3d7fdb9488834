/*
 * Stand-in for the Egret engine's player interface (org.egret.runtime.launcherInterface.INativePlayer):
 * only the nested callback type that external interfaces are registered with.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    /** Receives the text that the game script passes to a registered external interface. */
    interface INativeInterface {
        void callback(String msg);
    }
}
