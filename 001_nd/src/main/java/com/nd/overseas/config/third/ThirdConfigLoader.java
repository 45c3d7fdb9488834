/*
 * Builds a ThirdConfig from a bundled JSON resource. The whole resource is read into memory,
 * decoded as UTF-8 and parsed. Each entry of the login and share arrays then becomes one config
 * object, in file order. Any read or parse failure is logged and gives null, never a partly filled
 * config.
 */
package com.nd.overseas.config.third;

import android.content.Context;

import com.nd.overseas.r.Res;
import com.nd.overseas.util.LogDebug;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the third-party config from the raw resource third_platform_info, a UTF-8 JSON object:
 * <pre>
 * {"login": [{"platformType": 1, "appKey": "...", "className": "com.nd.third.facebook.core.FacebookLogin"}, ...],
 *  "share": [{"shareType": 1, "className": "com.nd.third.facebook.core.FacebookShare"}, ...]}
 * </pre>
 * platformType is a Platform code, shareType a Share code.
 */
public class ThirdConfigLoader {

    /**
     * Null when the resource is missing or cannot be read.
     */
    public static ThirdConfig load(Context context) {
        // A resource id of 0 counts as absent: null is returned with no stream opened and nothing
        // logged.
        if (Res.raw.third_platform_info == 0) {
            return null;
        }
        try (InputStream in = context.getResources().openRawResource(Res.raw.third_platform_info)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[2048];
            // read returns -1 at end of stream; with this non-empty buffer it never returns 0, so
            // the loop copies every byte.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            JSONObject json = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));

            List<ThirdLoginConfig> logins = new ArrayList<>();
            JSONArray loginArray = json.optJSONArray("login");
            // A missing or non-array "login" key gives an empty list, and the same holds for
            // "share" below. Inside an entry, platformType and className are required: getInt or
            // getString throws, and the whole load returns null. A missing appKey becomes an empty
            // string through optString.
            for (int i = 0; loginArray != null && i < loginArray.length(); i++) {
                JSONObject item = loginArray.getJSONObject(i);
                logins.add(new ThirdLoginConfig(item.getInt("platformType"), item.optString("appKey"),
                        item.getString("className")));
            }
            List<ThirdShareConfig> shares = new ArrayList<>();
            JSONArray shareArray = json.optJSONArray("share");
            for (int i = 0; shareArray != null && i < shareArray.length(); i++) {
                JSONObject item = shareArray.getJSONObject(i);
                shares.add(new ThirdShareConfig(item.getInt("shareType"), item.getString("className")));
            }
            return new ThirdConfig(logins, shares);
        } catch (Exception e) {
            LogDebug.e("ThirdConfigLoader", "third_platform_info unreadable: " + e, context);
            return null;
        }
    }
}
