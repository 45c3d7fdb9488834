package com.nd.overseas.mvp.view.contract;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A dialog holding a WebView, driven by WebPresenter.
 */
public interface WebDialogView extends BaseView {

    /**
     * Loads this url in the WebView.
     */
    void setPageUrl(String url);

    void setWebClient(WebViewClient client);

    void setWebChromeClient(WebChromeClient client);

    /**
     * Called when the WebView has finished loading a page.
     */
    void onPageFinish(WebView view);

    /**
     * Closes the page and its dialog.
     */
    void finish();
}
