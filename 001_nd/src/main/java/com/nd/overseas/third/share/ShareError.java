package com.nd.overseas.third.share;

import android.content.Context;

import com.nd.overseas.r.Res;

/**
 * The error codes that share targets report through ThirdShareCallback.onError, and their texts.
 */
public class ShareError {

    /** The Facebook app is not installed. */
    public static final int NOT_INSTALLED_FACEBOOK = -10000;
    /** The WhatsApp app is not installed. */
    public static final int NOT_INSTALLED_WHATSAPP = -10002;
    /** No share target is registered for the share type. */
    public static final int PLATFORM_NO_SUPPORT = -10003;
    /** The share target reported a failure. */
    public static final int SHARE_FAILED = -10004;
    /** The share target cannot share plain text. */
    public static final int TEXT_NOT_SUPPORTED = -10005;

    /**
     * Maps a code to a user-facing text. PLATFORM_NO_SUPPORT and TEXT_NOT_SUPPORTED share one
     * text. SHARE_FAILED and any unknown code get the generic failure text.
     */
    public static String getErrorDesc(Context context, int code) {
        switch (code) {
            case NOT_INSTALLED_FACEBOOK:
                return context.getString(Res.string.nd_error_not_installed_facebook);
            case NOT_INSTALLED_WHATSAPP:
                return context.getString(Res.string.nd_error_not_installed_whatsapp);
            case PLATFORM_NO_SUPPORT:
            case TEXT_NOT_SUPPORTED:
                return context.getString(Res.string.nd_error_platform_no_support);
            default:
                return context.getString(Res.string.nd_error_share_failed);
        }
    }
}
