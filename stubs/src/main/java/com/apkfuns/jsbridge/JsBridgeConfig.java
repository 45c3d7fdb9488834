/*
 * Working replacement for the script bridge library com.apkfuns.jsbridge (a fork; not served by a
 * registry), written from the project's calls; members called only. The message format is stated
 * in JsBridgeImpl and the README.
 */
package com.apkfuns.jsbridge;

import com.apkfuns.jsbridge.module.JsModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The bridge's settings: the protocol name (the script-side namespace) and the module classes. */
public class JsBridgeConfig {
    private static final JsBridgeConfig SETTING = new JsBridgeConfig();

    private final Set<Class<? extends JsModule>> defaultModules = new LinkedHashSet<>();
    private String protocol = "JsBridge";
    private boolean debug;

    private JsBridgeConfig() {
    }

    public static JsBridgeConfig getSetting() {
        return SETTING;
    }

    public synchronized JsBridgeConfig setProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    public synchronized String getProtocol() {
        return protocol;
    }

    @SafeVarargs
    public final synchronized JsBridgeConfig registerDefaultModule(Class<? extends JsModule>... modules) {
        defaultModules.addAll(Arrays.asList(modules));
        return this;
    }

    /** With debug mode on, every message and answer is written to the log. */
    public synchronized JsBridgeConfig debugMode(boolean debug) {
        this.debug = debug;
        return this;
    }

    synchronized boolean isDebug() {
        return debug;
    }

    synchronized List<Class<? extends JsModule>> getDefaultModules() {
        return new ArrayList<>(defaultModules);
    }
}
