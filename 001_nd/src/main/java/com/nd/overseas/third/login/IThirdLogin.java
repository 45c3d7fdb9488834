package com.nd.overseas.third.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * One third-party login (Facebook, Google, ...). Implementations are created by class name from the
 * third-party config and need a public no-arg constructor.
 */
public interface IThirdLogin {

    /**
     * Called once per created handler when LoginManager builds its map, before any other method.
     */
    void init(Context context);

    void login(Activity activity, ThirdLoginCallback callback);

    void logout();

    /**
     * Every handler gets every result and must ignore request codes it did not start.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);
}
