/*
 * Working replacement for the script bridge library com.apkfuns.jsbridge (a fork; not served by a
 * registry), written from the project's calls; members called only. The message format is stated
 * in JsBridgeImpl and the README.
 */
package com.apkfuns.jsbridge.module;

/** A module that pushes native events to the script rather than answering its calls. */
public abstract class JsListenerModule extends JsModule {
}
