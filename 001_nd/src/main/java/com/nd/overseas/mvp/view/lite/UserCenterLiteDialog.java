/*
 * Reuses UserCenterDialog unchanged apart from its layout, which is swapped as the layout id is
 * set.
 */
package com.nd.overseas.mvp.view.lite;

import android.app.Activity;

import com.nd.overseas.mvp.view.UserCenterDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;

/**
 * The user center of a lite app: the same screen on its lite layout.
 */
public class UserCenterLiteDialog extends UserCenterDialog {

    public UserCenterLiteDialog(Activity context, NdCallbackListener<NdUserInfo> userInfoListener) {
        super(context, userInfoListener);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only the standard user-center layout id is replaced by the lite one; any other id passes
        // through unchanged.
        super.setContentView(layoutResID == Res.layout.nd_dialog_account_user_center
                ? ThemeRes.layout.nd_dialog_account_user_center_lite : layoutResID);
    }
}
