package com.nd.overseas.api.protocol;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Reply of the account API: one UTF-8 JSON object holding the result code "Code", the message
 * "Result" and the command's own keys. A body that is not such an object is invalid.
 */
public class ApiResponse {
    private JSONObject json;
    /**
     * Stays -1 unless Code was read.
     */
    private int code = -1;

    public ApiResponse(byte[] data) {
        try {
            // A body that is not a JSON object, or has no "Code" readable as an int, throws here
            // and leaves the reply invalid.
            JSONObject parsed = new JSONObject(new String(data, StandardCharsets.UTF_8));
            code = parsed.getInt("Code");
            json = parsed;
        } catch (JSONException e) {
            json = null;
        }
    }

    public boolean isValid() {
        return json != null;
    }

    public int getCode() {
        return code;
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * Null when the key is absent.
     */
    public String getString(String key) {
        // A JSON null also counts as absent. Other values come back as text, so 5 becomes "5".
        if (json == null || json.isNull(key)) {
            return null;
        }
        return json.optString(key);
    }

    public int getInt(String key, int defValue) {
        return json == null ? defValue : json.optInt(key, defValue);
    }

    public JSONArray getJSONArray(String key) {
        return json == null ? null : json.optJSONArray(key);
    }
}
