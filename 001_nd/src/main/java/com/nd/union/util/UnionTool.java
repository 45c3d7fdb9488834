package com.nd.union.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class UnionTool {

    /**
     * The manifest meta-data value of the application under the name, as text; null when absent.
     */
    public static String getStringMeta(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // Without any meta-data the lookup gives null, the same as an absent name.
            if (info.metaData != null) {
                Object value = info.metaData.get(name);
                // Numeric and boolean meta-data come back as their text, so an integer 123 gives
                // "123".
                return value != null ? String.valueOf(value) : null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package should not fail; if it does, the caller gets null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The bundle's entries as a map; an empty map for a null bundle.
     */
    public static Map<String, Object> bundleToMap(Bundle bundle) {
        Map<String, Object> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                map.put(key, bundle.get(key));
            }
        }
        return map;
    }
}
