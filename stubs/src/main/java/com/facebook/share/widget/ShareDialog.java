/*
 * Stand-in for the Facebook SDK (facebook-login / facebook-share): a plain replacement, not the
 * real SDK, that lets the project's code run. No network and no Facebook app: see FacebookStandIn.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookStandIn;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

/**
 * Shows the stand-in's share screen for a result; its answer reaches the registered callback
 * through the CallbackManager: posted, or cancelled by the user.
 */
public class ShareDialog {

    /** The request code of the share screen. */
    public static final int REQUEST_CODE = 64207;

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManager.Impl) callbackManager).register(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null
                        && data.getBooleanExtra(FacebookStandIn.EXTRA_POSTED, false)) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    public void show(ShareContent content) {
        Intent screen = FacebookStandIn.shareScreen();
        if (content instanceof ShareLinkContent) {
            screen.setData(((ShareLinkContent) content).getContentUrl());
        } else if (content instanceof SharePhotoContent) {
            // Each setData replaces the one before, so only the last photo's URL reaches the
            // screen; the real dialog shares every photo.
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                screen.setData(photo.getImageUrl());
            }
        }
        activity.startActivityForResult(screen, REQUEST_CODE);
    }
}
