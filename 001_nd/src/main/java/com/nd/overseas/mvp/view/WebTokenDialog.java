/*
 * Loads a URL in a large web dialog, sending the given post data under one fixed parameter key,
 * with back, forward and refresh buttons. The content stays hidden until a page finishes loading.
 * Each finished page then sets the back and forward buttons to match the WebView's history.
 * Closing shows again the dialog DialogManager reports as current.
 */
package com.nd.overseas.mvp.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.login.WebPresenter;
import com.nd.overseas.r.Res;

import java.util.HashMap;
import java.util.Map;

public class WebTokenDialog extends BaseWebViewDialog implements View.OnClickListener {
    private WebPresenter presenter;
    private Button mUrlBack;
    private Button mUrlForward;
    private Button mRefresh;

    private View mainView;

    public WebTokenDialog(Activity context, String loadUrl, String postData) {
        super(context);
        // The map has a single entry that carries the caller's post data.
        Map<String, String> params = new HashMap<>();
        params.put("ND91CommonPassportLogin", postData);
        setParams(loadUrl, params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainView=findViewById(Res.id.nd_dialog_main);
        // This stays hidden until onPageFinish makes it visible.
        mainView.setVisibility(View.GONE);

        mUrlBack = findViewById(Res.id.nd_webview_back);
        mUrlForward = findViewById(Res.id.nd_webview_go);
        mRefresh = findViewById(Res.id.nd_webview_refresh);
        // Back and forward start disabled because no history exists yet.
        mUrlBack.setEnabled(false);
        mUrlForward.setEnabled(false);
        mUrlBack.setOnClickListener(this);
        mUrlForward.setOnClickListener(this);
        mRefresh.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return Res.layout.nd_dialog_web_large;
    }

    @Override
    protected WebPresenter getPresenter() {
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

    @Override
    public void onPageFinish(WebView webView) {
        if (mainView.getVisibility() != View.VISIBLE) {
            mainView.setVisibility(View.VISIBLE);
        }
        // Each button's enabled state copies whether the WebView can move that way, so it always
        // follows the page just loaded.
        if (webView.canGoBack()) {
            mUrlBack.setEnabled(true);
        } else {
            mUrlBack.setEnabled(false);
        }
        if (webView.canGoForward()) {
            mUrlForward.setEnabled(true);
        } else {
            mUrlForward.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == Res.id.nd_webview_back) {
            // mWebView comes from the base dialog.
            mWebView.goBack();
        } else if (v.getId() == Res.id.nd_webview_go) {
            mWebView.goForward();
        } else if (v.getId() == Res.id.nd_webview_refresh) {
            mWebView.reload();
        }
    }
}
