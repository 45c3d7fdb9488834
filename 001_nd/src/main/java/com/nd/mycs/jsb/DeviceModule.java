/*
 * Exposes device and app-level actions to the game's JavaScript under the module name device:
 * clipboard, web views, browser and Play Store links, vibration, event tracking, permission checks
 * and settings, language switching and exit. The bridge context is cast to MainActivity wherever
 * activity-specific work is needed. Methods answer through a JBCallback only where JS expects a
 * result; the rest return nothing to JS.
 */
package com.nd.mycs.jsb;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.ClipboardManager;

import androidx.core.content.PermissionChecker;

import com.apkfuns.jsbridge.module.JBArray;
import com.apkfuns.jsbridge.module.JBCallback;
import com.apkfuns.jsbridge.module.JBMap;
import com.apkfuns.jsbridge.module.JSBridgeMethod;
import com.apkfuns.jsbridge.module.JsModule;
import com.apkfuns.jsbridge.module.WritableJBArray;
import com.nd.common.CommonUtils;
import com.nd.mycs.MainActivity;
import com.nd.mycs.SdkModel;
import com.nd.mycs.helper.CustomServiceHelper;
import com.nd.union.UnionGameSDK;

// 设备相关的JsModule
public class DeviceModule extends JsModule {

    // context class:MainActivity

    @Override
    public String getModuleName() {
        return "device";
    }

    /**
     * 开关屏幕常亮
     */
    @JSBridgeMethod
    public void setKeepScreenOn(Boolean bKeepScreenOn) {
    }

    /**
     * 拷贝文本至剪切板
     */
    @JSBridgeMethod
    public void copyToClipboard(final String toshare, final JBCallback callback) {
        // Any exception, including one from a null text, is caught and answered with false. On
        // success the method answers true and returns before reaching that fallback.
        try {
            String content = toshare.trim();
            // Below Honeycomb only the legacy text clipboard exists. Newer versions store a
            // plain-text ClipData clip instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clip.setText(content);
            } else {
                android.content.ClipboardManager clip = (android.content.ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData myClip = ClipData.newPlainText("TSMS", content);
                clip.setPrimaryClip(myClip);
            }

            callback.apply(true);
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        callback.apply(false);
    }

    /**
     * 打开SDK WebView
     */
    @JSBridgeMethod
    public void openWebView(final String url) {
        ((MainActivity) getContext()).openWebView(url);
    }

    /**
     * 关闭SDK WebView
     */
    @JSBridgeMethod
    public void closeWebView() {
        ((MainActivity) getContext()).closeWebView();
    }

    /**
     * 调用系统默认浏览器打开url
     */
    @JSBridgeMethod
    public void openUrlByBrowser(final String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
        getContext().startActivity(intent);
    }

    /**
     * 打开客服系统
     */
    @JSBridgeMethod
    public void openCustomServicePage(Boolean accountSystem) {
        CustomServiceHelper.getInstance().openCustomServicePage(getContext(), accountSystem);
    }

    /**
     * 打开Google Play商店页面
     */
    @JSBridgeMethod
    public void gotoGooglePlay() {
        // Prefers the Play Store app for this package. If no activity handles that, it falls back
        // to the web store page, and if that does not resolve either, nothing is opened.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getContext().getPackageName()));
            intent.setPackage("com.android.vending");
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                getContext().startActivity(intent);
            } else {
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getContext().getPackageName()));
                if (webIntent.resolveActivity(getContext().getPackageManager()) != null){
                    getContext().startActivity(webIntent);
                }
            }
        } catch (ActivityNotFoundException anfe) {

        }
    }

    /**
     * 设备震动duration毫秒，duration<=0时取消震动
     */
    @JSBridgeMethod
    public void vibrate(int duration) {
        // Failures, such as a missing vibrator service, are printed and not reported to JS.
        try {
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

            if (duration <= 0) {
                vibrator.cancel();
            } else {
                vibrator.vibrate(duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JSBridgeMethod
    public void showMemory() {
        ((MainActivity) getContext()).showMemoryUseage();
    }


    @JSBridgeMethod
    public void submitAppFlyerLog(JBMap params) {
        // Without an eventType key nothing is tracked. Otherwise the event is sent with only the
        // current role id as uid.
        if (params == null || !params.hasKey("eventType")) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("uid", SdkModel.roleInfo.roleId);
        UnionGameSDK.trackEvent(getContext(), params.getString("eventType"), bundle);
    }

    /**
     * 退出游戏
     */
    @JSBridgeMethod
    public void exitGame() {
        ((MainActivity) getContext()).exitGame();
    }

    @JSBridgeMethod
    public void checkPermissions(JBArray list, JBCallback callback) {
        // Answers one boolean per requested permission, in input order. For example, [CAMERA,
        // RECORD_AUDIO] with only the camera granted gives [true, false], and an empty list gives
        // an empty array.
        WritableJBArray result = new WritableJBArray.Create();
        for (int i = 0; i < list.size(); i++) {
            String permission = list.getString(i);
            boolean status = PermissionChecker.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_GRANTED;
            result.pushBoolean(status);
        }

        callback.apply(result);
    }

    @JSBridgeMethod
    public void gotoPermissionSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Identifies this app's system details page by a package: URI built from the app's package
        // name.
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        getContext().startActivity(intent);
    }

    /**
     * Language codes that switchLanguage matches against the value JS passes in.
     */
    public static String LanguageType_CN = "CN";    // 简体中文
    public static String LanguageType_EN = "EN";    // 英语
    /**
     * 切换语言
     */
    @JSBridgeMethod
    public  void switchLanguage(String languageType)
    {
        // CN and EN have a URL; any other value leaves it empty, so the game is not restarted.
        String url = "";
        if (LanguageType_CN.equals(languageType)) {
            url = "http://h5-cn.example/index.html";
        }
        else if (LanguageType_EN.equals(languageType)){
            url = "https://game.example/index.html";
        }
        // For a matched language, exitGame(false) runs first and then initGame reloads the game
        // from the chosen URL.
        if ("".equals(url)){
        }
        else{
            ((MainActivity)getContext()).exitGame(false);
            ((MainActivity)getContext()).initGame(url);
        }
    }

    @JSBridgeMethod
    public void getLanguageType(JBCallback callback)
    {
        // Answers the language string from CommonUtils, not the value last passed to
        // switchLanguage, which stores nothing.
        String languageType = CommonUtils.getLanguageStr();
        callback.apply(languageType);
    }
}
