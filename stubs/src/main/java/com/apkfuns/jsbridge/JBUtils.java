/*
 * Working replacement for the script bridge library com.apkfuns.jsbridge (a fork; not served by a
 * registry), written from the project's calls; members called only. The message format is stated
 * in JsBridgeImpl and the README.
 */
package com.apkfuns.jsbridge;

import com.apkfuns.jsbridge.module.JBArray;
import com.apkfuns.jsbridge.module.JBMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JBUtils {
    private JBUtils() {
    }

    /**
     * The script literal text of a value: null, a quoted string, a number or boolean, or the JSON of
     * a map or array; anything else as a quoted string of its text.
     */
    public static Object toJsObject(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return "null";
        }
        if (value instanceof Boolean || value instanceof Number) {
            return String.valueOf(value);
        }
        if (value instanceof JBMap || value instanceof JBArray
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value.toString();
        }
        return JSONObject.quote(String.valueOf(value));
    }
}
