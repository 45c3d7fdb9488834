/*
 * Working replacement for the script bridge library com.apkfuns.jsbridge (a fork; not served by a
 * registry), written from the project's calls; members called only. The message format is stated
 * in JsBridgeImpl and the README.
 */
package com.apkfuns.jsbridge.module;

/** A script array handed to a bridged method. */
public interface JBArray {
    int size();

    /** The element's text (objects and arrays as JSON); null for null. */
    String getString(int index);
}
