/*
 * Abstract dialog that hosts a WebView inside a container from its layout and hands page loading
 * and activity results to a presenter supplied by the subclass. The caller stores the URL and
 * cookies with setParams; onCreate then inflates the layout, builds and configures the WebView,
 * shows loading and asks the presenter to load the stored URL. The presenter drives the dialog
 * back through setPageUrl, setWebClient, setWebChromeClient and finish, and every loadUrl first
 * syncs the stored cookies for that URL.
 */
package com.nd.overseas.mvp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.overseas.login.WebPresenter;
import com.nd.overseas.mvp.view.contract.WebDialogView;
import com.nd.overseas.r.Res;
import com.nd.overseas.util.WebViewUtils;

import java.util.Map;

abstract class BaseWebViewDialog extends BaseDialog implements WebDialogView {

    protected WebView mWebView;
    private String mPageUrl;
    /**
     * Cookie name to value pairs, synced before each load; null skips syncing.
     */
    private Map<String, String> mCookies;

    BaseWebViewDialog(Activity context) {
        super(context);
    }

    protected abstract WebPresenter getPresenter();

    /**
     * Must be called before onCreate, because initData reads mPageUrl at that point.
     */
    void setParams(String url, Map<String, String> cookies) {
        this.mPageUrl = url;
        this.mCookies = cookies;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initView needs the inflated container, and initData needs the WebView
        // to exist before the presenter starts loading.
        setContentView(getLayoutId());
        initView();
        initData();
    }

    private void initData() {
        showLoading();
        getPresenter().loadPage(mPageUrl);
    }

    /**
     * Subclasses may return another layout; nd_dialog_web_large also makes the WebView take the
     * full size offered in onMeasure.
     */
    protected int getLayoutId() {
        return Res.layout.nd_dialog_webview;
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        // The height is computed once, when the view is built, from the orientation at that
        // moment.
        final int height = getWebViewHeight();
        mWebView = new WebView(getActivityContext()) {

            @Override
            public void loadUrl(String url) {
                // Overriding loadUrl makes every load path, including setPageUrl, sync cookies
                // first.
                if (null != mCookies) {
                    WebViewUtils.syncCookies(getActivityContext(), url, mCookies);
                }
                super.loadUrl(url);
            }

            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
                int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
                // The large layout takes the full width and height offered; any other layout gets
                // the fixed height from getWebViewHeight, whatever the measure spec mode.
                if (getLayoutId() == Res.layout.nd_dialog_web_large) {
                    setMeasuredDimension(measureWidth, measureHeight);
                } else {
                    setMeasuredDimension(measureWidth, height);
                }
            }
        };
        WebViewUtils.setSoftwareLayer(mWebView);
        WebViewUtils.disableFileAccessFromFileUrls(mWebView);
        // File access stays enabled while file-URL access from file URLs is turned off through the
        // utility; JavaScript and DOM storage are on, and the cache is bypassed.
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.setVerticalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setUseWideViewPort(true);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The layout must contain a ViewGroup with this id to hold the WebView.
        ViewGroup container = findViewById(Res.id.nd_webview_container);
        container.addView(mWebView, lp);
    }

    /**
     * In landscape the base is the smaller of the screen height and the content dimension; in
     * portrait it is the dimension; any other orientation uses 0. The padding is then removed from
     * both sides. Example: screen 720, dimension 600, padding 20 gives 600 - 40 = 560.
     */
    private int getWebViewHeight() {
        Resources resources = getActivityContext().getResources();
        int screenHeight = 0;
        int orientation = resources.getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) getActivityContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            screenHeight = dm.heightPixels;
            int maxHeight = resources.getDimensionPixelSize(Res.dimen.nd_dialog_content_width);
            if (maxHeight <= screenHeight) {
                screenHeight = maxHeight;
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenHeight = resources.getDimensionPixelSize(Res.dimen.nd_dialog_content_width);
        }
        int padding = resources.getDimensionPixelSize(Res.dimen.nd_dialog_padding);
        return screenHeight - padding * 2;
    }

    @Override
    public void setPageUrl(String pageUrl) {
        // The URL is stored even before the WebView exists, but it is loaded only once the view is
        // there.
        this.mPageUrl = pageUrl;
        if (null != mWebView) {
            mWebView.loadUrl(pageUrl);
        }
    }

    @Override
    public void setWebClient(WebViewClient client) {
        if (null != mWebView) {
            mWebView.setWebViewClient(client);
        }
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        if (null != mWebView) {
            mWebView.setWebChromeClient(client);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Results are forwarded to the presenter after the base no-op.
        getPresenter().onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onPageFinish(WebView webView) {

    }

    @Override
    public void finish() {
        // finish closes the dialog through closeDialog, so the activity's UI flags are restored as
        // well.
        closeDialog();
    }

}
