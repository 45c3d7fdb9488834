/*
 * Adapts the WhatsApp share feature to the IThirdShare interface by passing every call, with its
 * arguments unchanged, to one WhatsAppShareImpl instance that lives as long as this object.
 * Initialization, the three share methods and the activity lifecycle and result callbacks all
 * reach that same instance, so any state it keeps between calls is shared across them. This class
 * adds no logic of its own, so ordering needs between init, sharing and lifecycle calls are
 * whatever WhatsAppShareImpl requires.
 */
package com.nd.overseas.third.share.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.nd.overseas.third.share.IThirdShare;
import com.nd.overseas.third.share.ThirdShareCallback;
import com.nd.overseas.third.share.more.whatsapp.WhatsAppShareImpl;

/**
 * Description : WhatsApp sharing
 */
public class WhatsAppShare implements IThirdShare {

    /**
     * Created eagerly with the object, so every method below reaches the same instance and none of
     * them needs a null check.
     */
    private WhatsAppShareImpl mInnerShare = new WhatsAppShareImpl();

    @Override
    public void init(Context context) {
        mInnerShare.init(context);
    }

    @Override
    public void shareText(Activity activity, String text,
                          ThirdShareCallback callback) {
        mInnerShare.shareText(activity, text, callback);
    }

    @Override
    public void shareURL(Activity activity, String title,
                         String explanation, Uri thumbUri,
                         String url, ThirdShareCallback callback) {
        mInnerShare.shareURL(activity, title, explanation, thumbUri, url, callback);
    }

    @Override
    public void shareImage(Activity activity, Uri imagePath,
                           ThirdShareCallback callback) {
        mInnerShare.shareImage(activity, imagePath, callback);
    }

    @Override
    public void onResume(Activity activity) {
        mInnerShare.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        mInnerShare.onPause(activity);
    }

    @Override
    public void onStart(Activity activity) {
        mInnerShare.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        mInnerShare.onStop(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {
        // Result codes and the Intent are passed through as received; no filtering by requestCode
        // happens at this level.
        mInnerShare.onActivityResult(activity, requestCode, resultCode,
                data);
    }
}
