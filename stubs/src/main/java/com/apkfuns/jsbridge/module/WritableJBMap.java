/*
 * Working replacement for the script bridge library com.apkfuns.jsbridge (a fork; not served by a
 * registry), written from the project's calls; members called only. The message format is stated
 * in JsBridgeImpl and the README.
 */
package com.apkfuns.jsbridge.module;

import com.apkfuns.jsbridge.JBUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/** A map built natively and handed to the script; toString is its JSON text. */
public interface WritableJBMap extends JBMap {
    void putString(String key, String value);

    void putInt(String key, int value);

    /** Removes the key, as a null value does in a JSON object. */
    void putNull(String key);

    void putCallback(String key, JBCallback callback);

    JBCallback getCallback(String key);

    class Create implements WritableJBMap {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public Create() {
        }

        private void putValue(String key, Object value) {
            if (value == null) {
                values.remove(key);
            } else {
                values.put(key, value);
            }
        }

        @Override
        public boolean hasKey(String key) {
            return values.containsKey(key);
        }

        @Override
        public String getString(String key) {
            Object value = values.get(key);
            return value == null ? null : value.toString();
        }

        @Override
        public void putString(String key, String value) {
            putValue(key, value);
        }

        @Override
        public void putInt(String key, int value) {
            values.put(key, value);
        }

        @Override
        public void putNull(String key) {
            values.remove(key);
        }

        @Override
        public void putCallback(String key, JBCallback callback) {
            putValue(key, callback);
        }

        @Override
        public JBCallback getCallback(String key) {
            Object value = values.get(key);
            return value instanceof JBCallback ? (JBCallback) value : null;
        }

        @Override
        public String toString() {
            StringBuilder json = new StringBuilder("{");
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                if (json.length() > 1) {
                    json.append(',');
                }
                json.append(JBUtils.toJsObject(entry.getKey())).append(':')
                        .append(JBUtils.toJsObject(entry.getValue()));
            }
            return json.append('}').toString();
        }
    }
}
