/*
 * Holds resource ids for the app's own package in static int fields. The fields are grouped by
 * resource type and filled at runtime instead of coming from a generated R class. Each nested
 * class is named after an Android resource type, and each field after a resource of that type.
 * initialize hands every nested class to ResourceBinder, which looks each field up by those two
 * names and writes the id back into the field. Until initialize has run once with a Context, every
 * field reads 0, so it must be called before any id is used.
 */
package com.nd.overseas.r;

import android.content.Context;

/**
 * Field names are not free to change. A field is found only when its name exactly matches a
 * resource name of the enclosing class's type. A field with no match keeps the value 0 with no
 * error, so a rename or a typo shows up later as an invalid id rather than at startup.
 */
public final class Res {
    /**
     * Has no fields, so binding it does nothing, because bindFields skips a class whose declared
     * field list is empty. Any field added here would be looked up as type anim.
     */
    public final static class anim {
    }

    /**
     * Bound with resource type color, taken from this class's simple name. For example,
     * nd_login_item_normal is resolved by getIdentifier with name nd_login_item_normal and type
     * color. The stored value is the color resource id, so reading the actual color still goes
     * through Resources or ContextCompat.
     */
    public final static class color {
        public static int nd_login_item_normal;
        public static int nd_login_item_selected;
        public static int nd_text_color_99;
    }

    /**
     * Values are dimen resource ids, not sizes in pixels. A Resources call such as
     * getDimensionPixelSize is needed to turn one into a measurement.
     */
    public final static class dimen {
        public static int nd_account_login_history_item_height;
        public static int nd_dialog_content_width;
        public static int nd_dialog_padding;
        public static int nd_fast_login_item_height;
    }

    /**
     * Ids of drawable resources, looked up as type drawable, for APIs that take a drawable id,
     * such as setImageResource or getDrawable.
     */
    public final static class drawable {
        public static int nd_icon_delete_record;
        public static int nd_icon_eye;
        public static int nd_icon_eye_on;
        public static int nd_icon_login_facebook;
        public static int nd_icon_login_google_game;
        public static int nd_icon_login_googleplay;
        public static int nd_icon_login_guest;
        public static int nd_icon_login_instagram;
        public static int nd_icon_login_line;
        public static int nd_icon_login_vk;
        public static int nd_icon_login_vtc;
        public static int nd_icon_login_wechat;
        public static int nd_icon_nd_official_logo;
        public static int nd_icon_pull_up;
        public static int nd_icon_uc_facebook;
        public static int nd_icon_uc_google_game;
        public static int nd_icon_uc_googleplay;
        public static int nd_icon_uc_guest;
        public static int nd_icon_uc_instagram;
        public static int nd_icon_uc_line;
        public static int nd_icon_uc_vk;
        public static int nd_icon_uc_vtc;
        public static int nd_icon_uc_wechat;
        public static int nd_input_base_line;
        public static int nd_input_base_line_error;
        public static int nd_login_btn_99;
        public static int nd_progress_large;
    }

    /**
     * Looked up as type id, these are view ids declared in layouts. They are meant for
     * findViewById on a view inflated from one of the layout ids below.
     */
    public final static class id {
        public static int layout_login_list;
        public static int layout_nd_add_new_account;
        public static int layout_nd_delete_login_record;
        public static int layout_nd_extra_action;
        public static int layout_select_login_item;
        public static int ll_bottom;
        public static int lv_nd_fast_login_list;
        public static int nd_btn_bind_mail;
        public static int nd_btn_login;
        public static int nd_btn_send_mail_verify_code;
        public static int nd_cb_agreement;
        public static int nd_confirm_tv_title;
        public static int nd_content;
        public static int nd_dialog_container;
        public static int nd_dialog_main;
        public static int nd_dialog_modal_bg;
        public static int nd_et_bind_mail;
        public static int nd_et_login_account;
        public static int nd_et_login_password;
        public static int nd_et_mail_verify_code;
        public static int nd_et_pwd;
        public static int nd_et_username;
        public static int nd_fast_login_record_layout;
        public static int nd_forget_pwd;
        public static int nd_gv_third_login_list;
        public static int nd_item_select_bg;
        public static int nd_iv_clear;
        public static int nd_iv_dialog_close;
        public static int nd_iv_extra_action;
        public static int nd_iv_gift;
        public static int nd_iv_login_common;
        public static int nd_iv_logo;
        public static int nd_iv_password_eye;
        public static int nd_iv_platform_icon;
        public static int nd_iv_pull_down;
        public static int nd_iv_third_login_icon;
        public static int nd_iv_third_platform_icon;
        public static int nd_layout_login_history;
        public static int nd_layout_login_title;
        public static int nd_ll_fb;
        public static int nd_ll_google;
        public static int nd_ll_guest;
        public static int nd_login_third_login;
        public static int nd_login_tv_version;
        public static int nd_lv_login_history;
        public static int nd_nd_iv_icon;
        public static int nd_other_account_login;
        public static int nd_screen_shot_content;
        public static int nd_tv_account;
        public static int nd_tv_agreement_content;
        public static int nd_tv_bind_platform;
        public static int nd_tv_confirm_btn_cancel;
        public static int nd_tv_confirm_btn_confirm;
        public static int nd_tv_confirm_content;
        public static int nd_tv_confirm_content_2;
        public static int nd_tv_dialog_title;
        public static int nd_tv_fast_register_link;
        public static int nd_tv_guest_link;
        public static int nd_tv_last_login_timestamp;
        public static int nd_tv_login_history_no_content;
        public static int nd_tv_nick;
        public static int nd_tv_show_agreement;
        public static int nd_tv_show_agreement_tip;
        public static int nd_tv_third_login_name;
        public static int nd_tv_third_platform_name;
        public static int nd_tv_third_platform_nick;
        public static int nd_tv_toast_message;
        public static int nd_uc_btn_confirm;
        public static int nd_uc_gv_third_platform;
        public static int nd_uc_iv_avatar;
        public static int nd_uc_layout_bind_email_info;
        public static int nd_uc_tv_email;
        public static int nd_uc_tv_email_bind_now;
        public static int nd_uc_tv_switch_account;
        public static int nd_uc_tv_username;
        public static int nd_user_login;
        public static int nd_webview_back;
        public static int nd_webview_container;
        public static int nd_webview_go;
        public static int nd_webview_refresh;
        public static int tv_nd_extra_action_done;
        public static int tv_nd_other_login;
    }

    /**
     * Holds the id of an integer resource, not its value. The number itself comes from
     * Resources.getInteger with this id.
     */
    public final static class integer {
        public static int nd_account_login_history_count;
    }

    /**
     * Layout resource ids, looked up as type layout and usable with LayoutInflater or
     * setContentView.
     */
    public final static class layout {
        public static int nd_dialog_account_bind_mail;
        public static int nd_dialog_account_login;
        public static int nd_dialog_account_third_login;
        public static int nd_dialog_account_user_center;
        public static int nd_dialog_agreement;
        public static int nd_dialog_alert;
        public static int nd_dialog_bind_confirm;
        public static int nd_dialog_confirm;
        public static int nd_dialog_fast_login_list;
        public static int nd_dialog_guest_with_account;
        public static int nd_dialog_register;
        public static int nd_dialog_screenshot_user_info;
        public static int nd_dialog_third_bind_info;
        public static int nd_dialog_un_bind_third_list;
        public static int nd_dialog_web_agreement;
        public static int nd_dialog_web_large;
        public static int nd_dialog_webview;
        public static int nd_fast_login_item;
        public static int nd_item_third_login;
        public static int nd_item_third_platform;
        public static int nd_login_history_list_item;
        public static int nd_toast_layout;
    }

    /**
     * Raw resource ids, looked up as type raw. A file's contents are read through
     * Resources.openRawResource with one of these ids.
     */
    public final static class raw {
        public static int nd_res;
        public static int third_platform_info;
    }

    /**
     * String resource ids, looked up as type string. Context.getString turns one into text for the
     * current locale.
     */
    public final static class string {
        public static int nd_91acount_check;
        public static int nd_account_check;
        public static int nd_account_info_title;
        public static int nd_account_password_save_to_album;
        public static int nd_account_register_save_to_album;
        public static int nd_agreement_unchecked_tips;
        public static int nd_alert_bind_back;
        public static int nd_alert_bind_mail_cancel_tip;
        public static int nd_alert_bind_mail_confirm_tip;
        public static int nd_alert_bind_mail_content;
        public static int nd_alert_bind_now;
        public static int nd_alert_bind_tip_content;
        public static int nd_alert_bind_tip_content_more;
        public static int nd_alert_bind_tip_title;
        public static int nd_alert_default_cancel_tip;
        public static int nd_alert_default_confirm_tip;
        public static int nd_alert_guest_logout_cancel;
        public static int nd_alert_guest_logout_confirm;
        public static int nd_alert_guest_logout_content;
        public static int nd_alert_pay_content;
        public static int nd_apply_permission;
        public static int nd_author_facebook_fail;
        public static int nd_author_google_api_not_connected;
        public static int nd_author_google_developer_error;
        public static int nd_author_google_internal_error;
        public static int nd_author_google_interrupted;
        public static int nd_author_google_invalid_account;
        public static int nd_author_google_network_error;
        public static int nd_author_google_service_disabled;
        public static int nd_author_google_sign_in_currently_in_progress;
        public static int nd_author_google_sign_in_failed;
        public static int nd_author_google_timeout;
        public static int nd_author_google_update_required;
        public static int nd_bind_email_title;
        public static int nd_bind_faild;
        public static int nd_btn_send_verify_code;
        public static int nd_btn_tip_confirm_delete;
        public static int nd_can_no_bind;
        public static int nd_cancel;
        public static int nd_change_login_account_content;
        public static int nd_confirm;
        public static int nd_delete;
        public static int nd_error_agreement_not_checked;
        public static int nd_error_arg_incorrect;
        public static int nd_error_author_failed;
        public static int nd_error_bind_email;
        public static int nd_error_bind_third_platform;
        public static int nd_error_cancel;
        public static int nd_error_common;
        public static int nd_error_google_author_failed;
        public static int nd_error_login_failed;
        public static int nd_error_mail_empty;
        public static int nd_error_mail_format_invalid;
        public static int nd_error_no_share_link;
        public static int nd_error_no_share_text;
        public static int nd_error_not_installed_facebook;
        public static int nd_error_not_installed_google;
        public static int nd_error_not_installed_instagram;
        public static int nd_error_not_installed_line;
        public static int nd_error_not_installed_whatsapp;
        public static int nd_error_not_installed_wx;
        public static int nd_error_password_empty;
        public static int nd_error_pay_with_guest;
        public static int nd_error_pay_without_login;
        public static int nd_error_platform_no_support;
        public static int nd_error_send_verify_code_failed;
        public static int nd_error_share_failed;
        public static int nd_error_verify_code_empty;
        public static int nd_error_verify_code_format_invalid;
        public static int nd_geuest_login_fail_result;
        public static int nd_guest_account_info_title;
        public static int nd_guest_account_name;
        public static int nd_guest_login_fail_msg;
        public static int nd_guest_login_reminder;
        public static int nd_guest_register;
        public static int nd_guest_store_permission_msg;
        public static int nd_link_account;
        public static int nd_login_timestamp_format_day;
        public static int nd_login_timestamp_format_hour;
        public static int nd_login_timestamp_format_minuter;
        public static int nd_login_timestamp_just_now;
        public static int nd_login_timestamp_month_ago;
        public static int nd_login_timestamp_unknown;
        public static int nd_login_title;
        public static int nd_message_delete_login_record;
        public static int nd_net_error;
        public static int nd_password_and_user_name_cannot_same;
        public static int nd_password_check;
        public static int nd_password_null;
        public static int nd_pay_bind;
        public static int nd_pay_continue;
        public static int nd_pay_later_bind;
        public static int nd_phone_state_permission_desc;
        public static int nd_save_screen_account_image_tip;
        public static int nd_set_now;
        public static int nd_success_bind_mail;
        public static int nd_success_bind_third_platform;
        public static int nd_success_login;
        public static int nd_success_send_verify_code;
        public static int nd_switch_account;
        public static int nd_third_login_timeout_guest_login;
        public static int nd_third_login_timeout_guide;
        public static int nd_third_login_timeout_try_again;
        public static int nd_third_platform_facebook;
        public static int nd_third_platform_google;
        public static int nd_third_platform_instagram;
        public static int nd_third_platform_line;
        public static int nd_third_platform_vk;
        public static int nd_third_platform_vtc;
        public static int nd_third_platform_we_chat;
        public static int nd_timer_count_down;
        public static int nd_tip_login_timestamp;
        public static int nd_uc_bind_now;
        public static int nd_uc_guest_tip;
        public static int nd_verify_faild;
        public static int open_permission_dialog_desc;
    }

    /**
     * Looked up as type style, so nd_dialog_full holds a style id usable wherever a theme or style
     * resource id is expected, such as a dialog constructor.
     */
    public final static class style {
        public static int nd_dialog_full;
    }
    /**
     * Shared by every call to initialize for the life of the class. Once it is true, the nested
     * fields are treated as already bound.
     */
    private static boolean initialized;

    /**
     * Reads only the Resources and the package name from the Context. It keeps neither after
     * returning, since the binder is a local object that is dropped at the end of the call.
     */
    public static void initialize(Context context) {
        // A second call returns at once. Ids bound from the first Context are kept, and a later
        // Context reporting a different package never rebinds them. bindFields would also leave
        // nonzero fields untouched anyway.
        if (initialized) {
            return;
        }
        // Set before binding starts, so if an exception escapes the binding, later calls will not
        // retry it and any fields not yet reached stay 0.
        initialized = true;
        // Binds each nested class in turn on one ResourceBinder without a prefix, so each field is
        // looked up under exactly its own name. bindFields returns the same binder, which lets the
        // calls chain. The order does not affect the result because each class is bound
        // independently.
        new ResourceBinder(context)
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
