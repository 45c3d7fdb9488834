package com.nd.common.config;

import java.io.InputStream;
import java.util.Properties;

/**
 * The app's settings file, nd_settings.properties, shipped with the app: server addresses and the union
 * config. A system property of the same name takes the place of a key (the start command and the tests
 * point the servers at the loopback stand-in that way).
 */
public final class AppSettings {
    private static Properties properties;

    private AppSettings() {
    }

    public static synchronized String get(String key) {
        // Loaded once on first use. A missing or unreadable file leaves an empty table, so any key
        // not set as a system property gives null.
        if (properties == null) {
            properties = new Properties();
            try (InputStream in = AppSettings.class.getClassLoader().getResourceAsStream("nd_settings.properties")) {
                if (in != null) {
                    properties.load(in);
                }
            } catch (Exception ignored) {
            }
        }
        // A system property wins even when the file has the key.
        return System.getProperty(key, properties.getProperty(key));
    }
}
