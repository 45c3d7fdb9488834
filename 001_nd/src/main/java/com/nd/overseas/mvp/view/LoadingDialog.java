package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * A full-screen dialog showing only BaseDialog's loading spinner, used while a server call runs
 * outside any SDK screen (the pay order). DialogManager.closeLoading closes it.
 */
public class LoadingDialog extends BaseDialog {

    public LoadingDialog(Activity context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty frame as content, so the spinner from showLoading is the only thing shown.
        setContentView(new FrameLayout(getContext()));
        showLoading();
    }
}
