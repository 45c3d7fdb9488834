package com.nd.overseas.mvp.view.lite;

import android.app.Activity;

import com.nd.overseas.mvp.view.GuestLoginWithAccountDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;

/**
 * The guest's account login screen of a lite app: the same screen on its lite layout.
 */
public class GuestLoginWithAccountLiteDialog extends GuestLoginWithAccountDialog {

    public GuestLoginWithAccountLiteDialog(Activity activityContext, NdCallbackListener<NdUserInfo> listener) {
        super(activityContext, listener);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only the full screen's layout id is swapped for the lite one; any other layout id passes
        // through unchanged, so the parent's view lookups must find the same ids in both layouts.
        super.setContentView(layoutResID == Res.layout.nd_dialog_guest_with_account
                ? ThemeRes.layout.nd_dialog_guest_with_account_lite : layoutResID);
    }
}
