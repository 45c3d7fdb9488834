package com.nd.overseas.third.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * One third-party share target (Facebook, WhatsApp, ...). Implementations are created by class name
 * from the third-party config and need a public no-arg constructor.
 */
public interface IThirdShare {

    /**
     * Hosts forward their activity results through onActivityResult; a target should ignore
     * request codes it did not start.
     */
    void init(Context context);

    void shareText(Activity activity, String text, ThirdShareCallback callback);

    void shareURL(Activity activity, String title, String description, Uri imageUri, String url,
                  ThirdShareCallback callback);

    void shareImage(Activity activity, Uri imageUri, ThirdShareCallback callback);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * The host forwards these lifecycle hooks. A target that needs none leaves them empty.
     */
    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);
}
