/*
 * Working replacement for the script bridge library com.apkfuns.jsbridge (a fork; not served by a
 * registry), written from the project's calls; members called only. The message format is stated
 * in JsBridgeImpl and the README.
 */
package com.apkfuns.jsbridge.module;

import com.apkfuns.jsbridge.JBUtils;

import java.util.ArrayList;
import java.util.List;

/** An array built natively and handed to the script; toString is its JSON text. */
public interface WritableJBArray extends JBArray {
    void pushString(String value);

    void pushBoolean(boolean value);

    class Create implements WritableJBArray {
        private final List<Object> values = new ArrayList<>();

        public Create() {
        }

        @Override
        public synchronized int size() {
            return values.size();
        }

        @Override
        public synchronized String getString(int index) {
            Object value = values.get(index);
            return value == null ? null : value.toString();
        }

        @Override
        public synchronized void pushString(String value) {
            values.add(value);
        }

        @Override
        public synchronized void pushBoolean(boolean value) {
            values.add(value);
        }

        @Override
        public synchronized String toString() {
            StringBuilder json = new StringBuilder("[");
            for (int i = 0; i < values.size(); i++) {
                if (i > 0) {
                    json.append(',');
                }
                json.append(JBUtils.toJsObject(values.get(i)));
            }
            return json.append(']').toString();
        }
    }
}
