package com.nd.overseas.mvp.view.lite;

import android.app.Activity;

import com.nd.overseas.mvp.view.ThirdLoginDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.r.ThemeRes;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdUserInfo;

/**
 * The third-party login screen of a lite app: the same screen on its lite layout.
 */
public class ThirdLoginLiteDialog extends ThirdLoginDialog {

    public ThirdLoginLiteDialog(Activity activity, NdCallbackListener<NdUserInfo> listener) {
        super(activity, listener);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Only the full screen's layout id is swapped for the lite one; any other id passes
        // through, so both layouts need the same view ids.
        super.setContentView(layoutResID == Res.layout.nd_dialog_account_third_login
                ? ThemeRes.layout.nd_dialog_account_third_login_lite : layoutResID);
    }
}
