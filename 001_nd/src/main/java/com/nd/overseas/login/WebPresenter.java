/*
 * Connects a web dialog's WebView to the view and to the hosting activity. loadPage installs the
 * clients, including the chrome client that starts the system file picker, so it has to run before
 * the page asks for a file. The activity must then forward its results to onActivityResult, which
 * hands the picked URIs to the pending callback. filePathCallback holds at most one open request
 * between those two steps.
 */
package com.nd.overseas.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.overseas.mvp.view.contract.WebDialogView;

/**
 * Drives the SDK's web dialogs: installs the clients, loads the page, reports the end of each
 * page load to the view and serves the page's file chooser.
 */
public class WebPresenter {

    /**
     * Request code that onActivityResult matches to tell the picker's result from other activity
     * results.
     */
    private static final int REQUEST_FILE_CHOOSER = 0x5701;

    private final WebDialogView view;
    private ValueCallback<Uri[]> filePathCallback;

    public WebPresenter(WebDialogView view) {
        this.view = view;
    }

    public void loadPage(String url) {
        view.setWebClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                view.showLoading();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                view.hideLoading();
                view.onPageFinish(webView);
            }
        });
        view.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback,
                                             FileChooserParams params) {
                // An older pending request is answered with null first, so the page is not left
                // waiting on it.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = callback;
                try {
                    view.getActivityContext().startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
                } catch (ActivityNotFoundException e) {
                    filePathCallback = null;
                    callback.onReceiveValue(null);
                }
                // Returning true tells WebView that this client owns the callback.
                return true;
            }
        });
        view.setPageUrl(url);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        // parseResult turns the result code and intent into URIs, or null when cancelled; the
        // callback is then cleared so a repeated result is ignored.
        filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        filePathCallback = null;
    }
}
