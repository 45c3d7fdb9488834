/*
 * Working replacement for the script bridge library com.apkfuns.jsbridge (a fork; not served by a
 * registry), written from the project's calls; members called only. The message format is stated
 * in JsBridgeImpl and the README.
 */
package com.apkfuns.jsbridge.module;

/** A script function handed to a bridged method; apply answers the script with the values. */
public interface JBCallback {
    void apply(Object... args);
}
