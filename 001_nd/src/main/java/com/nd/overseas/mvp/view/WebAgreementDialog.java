/*
 * Loads the given agreement URL with no extra parameters. On close, it shows again the dialog that
 * DialogManager reports as current, if there is one.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;

import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.login.WebPresenter;
import com.nd.overseas.r.Res;

public class WebAgreementDialog extends BaseWebViewDialog {
    private WebPresenter presenter;

    public WebAgreementDialog(Activity context, String url) {
        super(context);
        setParams(url, null);
    }

    @Override
    protected int getLayoutId() {
        return Res.layout.nd_dialog_web_agreement;
    }

    @Override
    protected WebPresenter getPresenter() {
        // The presenter is created lazily on first request and reused after that.
        if (presenter == null) {
            presenter = new WebPresenter(this) {
            };
        }
        return presenter;
    }

    @Override
    public void closeDialog() {
        super.closeDialog();

        BaseDialog currentDialog = DialogManager.getCurrentDialog();
        if (currentDialog != null) {
            currentDialog.show();
        }
    }
}
