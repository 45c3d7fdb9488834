/*
 * Working replacement for the script bridge library com.apkfuns.jsbridge (a fork; not served by a
 * registry), written from the project's calls; members called only. The message format is stated
 * in JsBridgeImpl and the README.
 */
package com.apkfuns.jsbridge.module;

/** A script object handed to a bridged method. */
public interface JBMap {
    boolean hasKey(String key);

    /** The value's text (objects and arrays as JSON); null when the key is absent or null. */
    String getString(String key);
}
