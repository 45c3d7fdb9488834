/*
 * Builds an ACTION_SEND intent for each kind of share, pins it to the WhatsApp package and starts
 * it for a result. The callback waits in a field until onActivityResult sees the matching request
 * code, then fires once. A second share started before the first answers replaces the held
 * callback. init and the lifecycle hooks do nothing.
 */
package com.nd.overseas.third.share.more.whatsapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.nd.overseas.third.share.ShareError;
import com.nd.overseas.third.share.ThirdShareCallback;
import com.nd.overseas.third.util.ToolUtil;

/**
 * Shares text, a link or an image by handing an ACTION_SEND intent to the WhatsApp app; its answer
 * comes back through onActivityResult (RESULT_OK: shared, anything else: cancelled).
 */
public class WhatsAppShareImpl {

    /**
     * Used both for the install check and for setPackage, so the intent reaches WhatsApp alone and
     * no app chooser is shown.
     */
    private static final String WHATSAPP_PACKAGE = "com.whatsapp";

    /**
     * onActivityResult acts only on this code, so any other request of the host that uses the same
     * code would be taken as a share answer.
     */
    private static final int REQUEST_SHARE = 10201;

    /** The callback of the share in progress; null when none is. */
    private ThirdShareCallback callback;

    public void init(Context context) {
    }

    public void shareText(Activity activity, String text, ThirdShareCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        send(activity, intent, callback);
    }

    /**
     * The title, description and link go out as one text, one part a line; a thumbnail, when given,
     * is sent with it as the image.
     */
    public void shareURL(Activity activity, String title, String description, Uri thumbUri, String url,
                         ThirdShareCallback callback) {
        StringBuilder text = new StringBuilder();
        // Null or empty parts are skipped, and a newline goes only between kept parts; title "Hi",
        // description null and url "u" give "Hi\nu".
        for (String part : new String[]{title, description, url}) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (thumbUri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, thumbUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        send(activity, intent, callback);
    }

    public void shareImage(Activity activity, Uri imageUri, ThirdShareCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        send(activity, intent, callback);
    }

    private void send(Activity activity, Intent intent, ThirdShareCallback callback) {
        // The check comes before the field is set, so a missing app fails at once and leaves any
        // pending callback in place.
        if (!ToolUtil.isPkgInstalled(activity, WHATSAPP_PACKAGE)) {
            if (callback != null) {
                callback.onError(ShareError.NOT_INSTALLED_WHATSAPP, null, null);
            }
            return;
        }
        intent.setPackage(WHATSAPP_PACKAGE);
        // Stored before starting, since the answer arrives later; cleared on failure so that a
        // later result with this code reports nothing.
        this.callback = callback;
        try {
            activity.startActivityForResult(intent, REQUEST_SHARE);
        } catch (Exception e) {
            this.callback = null;
            if (callback != null) {
                callback.onError(ShareError.SHARE_FAILED, null, e.getMessage());
            }
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SHARE || callback == null) {
            return;
        }
        // The field is cleared before the call, so the callback fires at most once.
        ThirdShareCallback cb = callback;
        callback = null;
        // Every result code other than RESULT_OK, RESULT_CANCELED included, is reported as a
        // cancel.
        if (resultCode == Activity.RESULT_OK) {
            cb.onSuccess();
        } else {
            cb.onCancel();
        }
    }

    public void onStart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }
}
