/*
 * Looks up resource ids by name in the main activity's package at runtime, so callers can refer to
 * layouts, strings, drawables, styles, ids, colors and arrays without compile-time R constants.
 * Each getter calls getIdentifier with a different resource type. getResString and getDrawable
 * resolve the id and then load the value, so they need MainActivity.getMainActivity() to return a
 * live activity.
 */
package com.nd.common;

import android.graphics.drawable.Drawable;

import com.nd.mycs.MainActivity;

public class ResUtil {
    public static int getLayoutId(String name) {
        // getIdentifier returns 0 when no resource of this name and type exists, so callers must
        // treat 0 as "not found".
        return MainActivity.getMainActivity().getResources().getIdentifier(name, "layout", MainActivity.getMainActivity().getPackageName());
    }

    public static int getStringId(String name) {
        return MainActivity.getMainActivity().getResources().getIdentifier(name, "string", MainActivity.getMainActivity().getPackageName());
    }

    public static String getResString(String name)
    {
        // An unknown name gives id 0, and getString(0) throws Resources.NotFoundException instead
        // of returning null.
        return MainActivity.getMainActivity().getString(getStringId(name));
    }

    public static int getDrawableId(String name) {
        return MainActivity.getMainActivity().getResources().getIdentifier(name, "drawable", MainActivity.getMainActivity().getPackageName());
    }

    public static Drawable getDrawable(String name) {
        // As with strings, an unknown name resolves to 0 and the load throws instead of returning
        // null.
        return MainActivity.getMainActivity().getResources().getDrawable(getDrawableId(name));
    }


    public static int getStyleId(String name) {
        return MainActivity.getMainActivity().getResources().getIdentifier(name, "style", MainActivity.getMainActivity().getPackageName());
    }

    public static int getId(String name) {
        return MainActivity.getMainActivity().getResources().getIdentifier(name, "id", MainActivity.getMainActivity().getPackageName());
    }



    public static int getColorId(String name) {
        return MainActivity.getMainActivity().getResources().getIdentifier(name, "color", MainActivity.getMainActivity().getPackageName());
    }

    public static int getArrayId(String name) {
        return MainActivity.getMainActivity().getResources().getIdentifier(name, "array", MainActivity.getMainActivity().getPackageName());
    }

}
