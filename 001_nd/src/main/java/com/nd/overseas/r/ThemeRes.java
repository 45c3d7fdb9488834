/*
 * Holds a second, smaller set of resource ids that are bound with a caller-supplied name prefix. A
 * field such as nd_icon_eye gets the prefixed resource when the package has one, and the
 * unprefixed resource otherwise. Its fields are separate from the same-named fields in Res, and
 * init must run before they are read.
 */
package com.nd.overseas.r;

import android.content.Context;

public class ThemeRes {
    public final static class anim {
    }

    public final static class color {
        public static int nd_login_item_normal;
        public static int nd_login_item_selected;
    }

    public final static class dimen {
        public static int nd_account_login_history_item_height;
    }

    public final static class drawable {
        public static int nd_icon_eye;
        public static int nd_icon_eye_on;
        public static int nd_input_base_line;
        public static int nd_input_base_line_error;
    }

    public final static class id {
    }

    public final static class integer {
    }

    public final static class layout {
        public static int nd_dialog_account_login;
        public static int nd_dialog_account_third_login_lite;
        public static int nd_dialog_account_user_center_lite;
        public static int nd_dialog_alert;
        public static int nd_dialog_confirm;
        public static int nd_dialog_guest_with_account_lite;
        public static int nd_dialog_register;
        public static int nd_dialog_screenshot_user_info;
        public static int nd_login_history_list_item;
    }

    public final static class raw {
    }

    public final static class string {
    }

    public final static class style {
    }

    private static boolean initialized;
    /**
     * The prefix is fixed by the first call. Later calls return early and ignore any different
     * prefix.
     */
    public static void init(Context context, String prefix) {

        if (initialized) {
            return;
        }
        initialized = true;
        // Empty nested classes cost nothing here, since bindFields skips a class with no declared
        // fields.
        new ResourceBinder(context, prefix)
                .bindFields(anim.class)
                .bindFields(color.class)
                .bindFields(dimen.class)
                .bindFields(drawable.class)
                .bindFields(id.class)
                .bindFields(integer.class)
                .bindFields(layout.class)
                .bindFields(raw.class)
                .bindFields(string.class)
                .bindFields(style.class);
    }
}
