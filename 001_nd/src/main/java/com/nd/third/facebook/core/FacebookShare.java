/*
 * Shares a link or a photo through the Facebook share dialog and reports the outcome to a
 * ThirdShareCallback. Each share call first runs initShareDialog, which requires the Facebook app
 * to be installed, stores the callback and builds a new dialog bound to a new CallbackManager. The
 * host activity must forward its results to onActivityResult so that manager can deliver the
 * outcome. isSharing is set once a dialog is shown and cleared by any dialog result. If the
 * activity resumes with it still set, onTerminate is reported instead. Text sharing is rejected
 * outright.
 */
package com.nd.third.facebook.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.nd.overseas.third.share.IThirdShare;
import com.nd.overseas.third.share.ShareError;
import com.nd.overseas.third.share.ThirdShareCallback;
import com.nd.overseas.third.util.ToolUtil;

public class FacebookShare implements IThirdShare {

    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    /**
     * Holds the callback of the latest share call; the dialog handlers and onResume all report to
     * it.
     */
    private ThirdShareCallback callback;

    /**
     * Set while a share dialog is showing; cleared on a result or on resume
     */
    private boolean isSharing = false;

    @Override
    public void init(Context context) {

    }

    /**
     * Returns false after reporting NOT_INSTALLED_FACEBOOK when the app package is absent, and
     * callers then return without showing anything; a null callback throws instead.
     */
    private boolean initShareDialog(Activity activity, ThirdShareCallback callback) {
        if (callback == null) {
            throw new RuntimeException("callback is null");
        }

        if (!ToolUtil.isPkgInstalled(activity, "com.facebook.katana")) {
            // can't find facebook client in mobile
            callback.onError(ShareError.NOT_INSTALLED_FACEBOOK, null, null);
            return false;
        }

        this.callback = callback;

        // A new manager and dialog are built for every share, so results go only to the handlers
        // of the current share.
        callbackManager = CallbackManager.Factory.create();

        shareDialog = new ShareDialog(activity);

        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                handleShareResult(result);
            }

            private void handleShareResult(Sharer.Result result) {
                // Every outcome clears the flag so that onResume does not report onTerminate for
                // the same share.
                isSharing = false;
                if (FacebookShare.this.callback != null)
                    FacebookShare.this.callback.onSuccess();
            }

            @Override
            public void onCancel() {
                isSharing = false;
                if (FacebookShare.this.callback != null)
                    FacebookShare.this.callback.onCancel();
            }


            @Override
            public void onError(FacebookException error) {
                isSharing = false;
                error.printStackTrace();

                if (FacebookShare.this.callback != null)
                    FacebookShare.this.callback.onError(ShareError.SHARE_FAILED, null, null);
            }
        });
        return true;
    }


    @Override
    public void shareText(Activity activity, String text, ThirdShareCallback callback) {
        // not support share text
        callback.onError(ShareError.TEXT_NOT_SUPPORTED, null, null);
    }

    @Override
    public void shareURL(Activity activity, String title, String description, Uri imgUrl, String targetUrl,
                         ThirdShareCallback callback) {
        if (!initShareDialog(activity, callback)) {
            return;
        }
        // The link content carries only targetUrl, so title, description and image are not passed
        // to the dialog.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(targetUrl))
                .build();
        shareDialog.show(content);
        // Set only after show, and never on the not-installed path, so onResume reacts only to a
        // dialog that was actually opened.
        isSharing = true;
    }

    @Override
    public void shareImage(Activity activity, Uri imageUri, ThirdShareCallback callback) {
        if (!initShareDialog(activity, callback)) {
            return;
        }
        // The photo is given by URL and wrapped as the single photo of the content.
        SharePhoto photo = new SharePhoto.Builder()
                .setImageUrl(imageUri)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        shareDialog.show(content);
        isSharing = true;
    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {
        // Android delivers onActivityResult before onResume, so a real result clears the flag
        // first; if it is still set, no result came and onTerminate is reported once.
        if (isSharing) {
            isSharing = false;
            callback.onTerminate();
        }
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Null until the first share that passes initShareDialog, so earlier results are ignored.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStop(Activity activity) {

    }
}
