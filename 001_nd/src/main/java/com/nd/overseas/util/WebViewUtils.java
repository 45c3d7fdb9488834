/*
 * Static helpers for configuring a WebView: forcing software rendering, replacing the cookies set
 * for one URL, and blocking script access from file URLs. The first and last are skipped on API
 * levels below the one their calls need.
 */
package com.nd.overseas.util;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import java.util.Map;

public class WebViewUtils {
    
    /**
     * 设置软件加速
     * 
     * @param webView
     */
    public static void setSoftwareLayer(WebView webView) {
	    // setLayerType exists only from HONEYCOMB on; older versions are left unchanged.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	    	webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    }
	}
    
	/**
	 * Removes every cookie in the store, not only those for url, then sets each map entry as
	 * "key=value;". createInstance must run before CookieSyncManager.getInstance, and the final
	 * sync flushes the changes.
	 */
	public static void syncCookies(Context context, String url, Map<String, String> cookies){
		
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		cookieManager.setAcceptCookie(true);
		for (String key : cookies.keySet()){
			cookieManager.setCookie(url, key + "=" + cookies.get(key) + ";");
		}
		CookieSyncManager.getInstance().sync();
	}
	
	public static void disableFileAccessFromFileUrls(WebView webView) {
		// Both settings exist only from JELLY_BEAN on; older versions keep their defaults.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
		    webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
	}
	
}
