/*
 * Working replacement for the script bridge library com.apkfuns.jsbridge (a fork; not served by a
 * registry), written from the project's calls; members called only. The message format is stated
 * in JsBridgeImpl and the README.
 */
package com.apkfuns.jsbridge.common;

/** Receives the return value of a bridged method (its script literal text, "" for void). */
public interface IPromptResult {
    void confirm(String value);
}
