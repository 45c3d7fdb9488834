/*
 * Checks the bridge modules the game script calls (startup, prompt, device, account, pay, bugly,
 * appStatus) and the engine's error messages. Each test starts MainActivity with
 * AppHarness.start(true) and calls a module method through AppHarness.script. It reads the answers
 * the bridge sends back as JSON arrays, whose first element names the script function called:
 * NdJsBridge.callback plus the callback id passed as the last argument, or an appStatus event.
 * Where an answer follows a button press or an asynchronous step, the test first notes the size of
 * JNIShell's call list and reads only the answers added after it. Side effects are checked on
 * Robolectric shadows of the clipboard, started intents, views, vibrator, toasts and logs.
 */
package com.nd.mycs.jsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.appsflyer.AppsFlyerLib;

import com.nd.common.ResUtil;
import com.nd.mycs.AppHarness;
import com.nd.mycs.MainActivity;
import com.nd.mycs.SdkModel;
import com.nd.overseas.util.SdkUtil;
import com.nd.union.component.fcm.MyFirebaseMessagingService;
import com.nd.union.UnionGameSDK;
import com.tencent.bugly.crashreport.CrashReport;

import org.egret.runtime.core.JNIShell;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.util.List;
import java.util.Locale;

/** The script's calls of each module, answered where the script reads them (NdJsBridge.callJS). */
@RunWith(RobolectricTestRunner.class)
public class ScriptJobsTest {

    /**
     * Fails unless exactly one answer came back, so a method that answers twice or not at all is
     * caught; returns that single answer.
     */
    private static JSONArray only(List<JSONArray> answers) {
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void startupReportsTheDeviceThePlatformAndHidesTheSplash() throws Exception {
        MainActivity activity = AppHarness.start(true);
        // The first dialog shown at start is the loading view, which stays up until the script
        // hides it below.
        assertTrue(ShadowDialog.getShownDialogs().get(0).isShowing());

        // Element 1 of the answer is an object whose info field is itself a JSON string, hence the
        // second parse.
        JSONObject info = new JSONObject(only(AppHarness.script("startup", "getDeviceInfo", "d")).getJSONObject(1).getString("info"));
        assertEquals(SdkUtil.getDeviceId(activity), info.getString("deviceUniquePsuedoID"));
        assertFalse(info.getString("connectionInfo").isEmpty());
        assertTrue(info.getInt("clientWidth") > 0);

        // Positions in this answer are fixed: 1 holds the platform name, 2 a number, and 4 an
        // array of JSON strings, the first of which carries an EventID.
        JSONArray platform = only(AppHarness.script("startup", "getPlatformName", "p"));
        assertEquals("native", platform.getString(1));
        assertEquals(1090, platform.getInt(2));
        assertEquals("20002", new JSONObject(platform.getJSONArray(4).getString(0)).getString("EventID"));

        AppHarness.script("startup", "hideLoadingView");
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        // getNeedUpdate answers only false after its callback name; the whole array is compared as
        // text.
        assertEquals("[\"NdJsBridge.callback.n\",false]", only(AppHarness.script("startup", "getNeedUpdate", "n")).toString());
    }

    @Test
    public void promptToastsAndAnswersTheCallbackOfTheButtonPressed() throws Exception {
        AppHarness.start(true);
        AppHarness.script("prompt", "toast", "Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());

        // The last two arguments are callback ids, one per button; the answer goes to the id tied
        // to the button pressed.
        AppHarness.script("prompt", "alertDialog", "Title", "Text", "sure", "cancel");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Text", shadowOf(dialog).getMessage().toString());

        // The call count before the click marks where the click's answer starts in JNIShell's
        // list.
        int before = JNIShell.getJsCalls().size();
        // The negative button answers the sure callback, with a msg naming it; the positive
        // button, pressed below, answers cancel.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHarness.idle();

        JSONArray answer = only(AppHarness.answersSince(before));
        assertEquals("NdJsBridge.callback.sure", answer.getString(0));
        assertEquals("sure from native", answer.getJSONObject(1).getString("msg"));

        AppHarness.script("prompt", "alertDialog", "Title", "Text", "sure", "cancel");
        before = JNIShell.getJsCalls().size();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        answer = only(AppHarness.answersSince(before));
        assertEquals("NdJsBridge.callback.cancel", answer.getString(0));
        assertEquals("cancel from native", answer.getJSONObject(1).getString("msg"));
    }

    @Test
    public void deviceCopiesOpensPagesAndTheBackKeyClosesThemThenAsksToQuit() throws Exception {
        MainActivity activity = AppHarness.start(true);
        // The text is trimmed before it reaches the clipboard, and callback c is answered with
        // true.
        assertTrue(only(AppHarness.script("device", "copyToClipboard", "  code-42 ", "c")).getBoolean(1));
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", clip.getPrimaryClip().getItemAt(0).getText().toString());

        AppHarness.script("device", "openUrlByBrowser", "https://news.example/a");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/a", browser.getDataString());

        AppHarness.script("device", "openCustomServicePage", true);
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The page is taken as the second-to-last child of the content root, as with openWebView
        // below, where an ImageView follows the page.
        WebView page = (WebView) root.getChildAt(root.getChildCount() - 2);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://service.example/customer?accountSystem=1"));

        // Back: the page cannot go back, so it closes; then the quit dialog
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A shadow WebView cannot go back unless told otherwise, so this first Back has removed
        // the page from its parent.
        assertNull(page.getParent());
        // With no page left open, Back brings up the quit dialog.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ResUtil.getResString("quit_desc"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void deviceOpensAndClosesTheWebViewTheStorePageAndTheAppSettings() throws Exception {
        MainActivity activity = AppHarness.start(true);
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int views = root.getChildCount();
        // All six frame values are 10, and the url has no scheme.
        AppHarness.script("device", "openWebView", new JSONObject().put("x", 0).put("y", 0).put("width", 10)
                .put("height", 10).put("stageWidth", 10).put("stageHeight", 10).put("url", "page.example/a").toString());
        // openWebView adds two views: the WebView at the old child count, and an ImageView right
        // after it.
        assertEquals(views + 2, root.getChildCount());
        WebView page = (WebView) root.getChildAt(views);
        assertEquals("http://page.example/a", shadowOf(page).getLastLoadedUrl());
        assertTrue(root.getChildAt(views + 1) instanceof ImageView);
        // links open in the page (phone numbers don't); Back then goes back a page
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://page.example/b");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:123");
        assertEquals("http://page.example/b", shadowOf(page).getLastLoadedUrl());
        // Once the page can go back, Back steps back one page and leaves the page in place instead
        // of closing it.
        shadowOf(page).setCanGoBack(true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertEquals(root, page.getParent());
        AppHarness.script("device", "closeWebView");
        // closeWebView removes both views that openWebView added.
        assertEquals(views, root.getChildCount());

        // no Play Store app: the store's web page in a browser; with the app: its market page
        String pkg = activity.getPackageName();
        // Both intents carry this app's package name. Resolve info is registered for the web
        // intent first and for the market intent later, so each gotoGooglePlay call below sees a
        // different set of apps.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)).setPackage("com.android.vending");
        ShadowPackageManager apps = shadowOf(activity.getPackageManager());
        // Only the web intent resolves, so the store's web page is opened.
        apps.addResolveInfoForIntent(web, app("browser"));
        AppHarness.script("device", "gotoGooglePlay");
        assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
        // Once the market intent resolves to the store package, it is chosen over the web page.
        apps.addResolveInfoForIntent(market, app("com.android.vending"));
        AppHarness.script("device", "gotoGooglePlay");
        assertEquals(market.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());

        AppHarness.script("device", "gotoPermissionSetting");
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is this app's details page, named by a package: URI.
        assertEquals("package:" + pkg, settings.getDataString());
    }

    /**
     * A minimal ResolveInfo for the shadow package manager: an activity in the given package,
     * named pkg + ".Main".
     */
    private static ResolveInfo app(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        return info;
    }

    @Test
    public void deviceVibratesTellsTheLanguageAndSwitchesTheGameToChinese() throws Exception {
        MainActivity activity = AppHarness.start(true);
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        // The argument is in milliseconds: 300 starts a 300 ms vibration, while 0 below cancels
        // it.
        AppHarness.script("device", "vibrate", 300);
        assertTrue(vibrator.isVibrating());
        assertEquals(300, vibrator.getMilliseconds());
        AppHarness.script("device", "vibrate", 0);
        assertTrue(vibrator.isCancelled());

        String language = only(AppHarness.script("device", "getLanguageType", "g")).getString(1);
        // The answer is the language and country of the default locale joined by a hyphen, for
        // example en-US.
        assertEquals(Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry(), language);

        // Each language code sets its own game URL; the activity is not finishing afterwards, so
        // the game restarts inside it.
        AppHarness.script("device", "switchLanguage", "EN");
        assertEquals("https://game.example/index.html", JNIShell.getGameUrl());
        AppHarness.script("device", "switchLanguage", "CN");
        assertEquals("http://h5-cn.example/index.html", JNIShell.getGameUrl());
        assertFalse(activity.isFinishing());
        // the restarted game's bridge answers the script
        assertEquals(1, AppHarness.script("startup", "getNeedUpdate", "n").size());
    }

    @Test
    public void accountLoginReplaysTheCachedResultAndRoleInfoIsStored() throws Exception {
        AppHarness.start(true);
        // Stores a login result before the script asks for it: code 0, a message, an account id
        // and a token. login then answers from this stored result.
        SdkModel.setLoginRet(0, "ok", "acc-1", "tok-1");

        // uin repeats the account id, session carries the token, and sdkAppId comes from
        // UnionGameSDK.
        JSONObject login = only(AppHarness.script("account", "login", "l")).getJSONObject(1);
        assertEquals("ok", login.getString("loginRet"));
        assertEquals("acc-1", login.getString("account"));
        assertEquals("acc-1", login.getString("uin"));
        assertEquals("tok-1", login.getString("session"));
        assertEquals(UnionGameSDK.getAppId(), login.getString("sdkAppId"));

        AppHarness.script("account", "setRoleInfo", role("r7", "3"));
        assertEquals("r7", SdkModel.roleInfo.roleId);
        assertEquals("s1", SdkModel.roleInfo.serverId);
        // roleVipLevel arrives as the string "2" from role() and is stored as the int 2.
        assertEquals(2, SdkModel.roleVipLevel);

        // logout's answer holds only the callback name, and the call clears the stored account id.
        assertEquals(1, only(AppHarness.script("account", "logout", "o")).length());
        assertEquals("", SdkModel.loginAccountId);
    }

    /**
     * Builds the role JSON the account methods read. Every value is a string, levels included, and
     * the server id s1 and VIP level 2 are fixed.
     */
    private static JSONObject role(String id, String level) throws Exception {
        return new JSONObject().put("roleId", id).put("roleName", "Ann").put("roleLevel", level)
                .put("serverId", "s1").put("serverName", "One").put("zoneId", "z").put("zoneName", "Z").put("roleVipLevel", "2");
    }

    /**
     * The event logged most recently; the get throws if nothing has been logged yet.
     */
    private static AppsFlyerLib.Event lastEvent() {
        List<AppsFlyerLib.Event> events = AppsFlyerLib.getInstance().getLoggedEvents();
        return events.get(events.size() - 1);
    }

    @Test
    public void roleEventsAreTrackedAndTheFcmTokenIsAnswered() throws Exception {
        AppHarness.start(true);
        // Creating a role logs create_role, with the role id as uid and the level taken from the
        // role JSON.
        AppHarness.script("account", "onCreateRole", role("r8", "1"));
        assertEquals("create_role", lastEvent().name);
        assertEquals("r8", lastEvent().values.get("uid"));
        assertEquals("1", lastEvent().values.get("roleLevel"));

        // a level-up only stores the role; the script's own event carries it
        int events = AppsFlyerLib.getInstance().getLoggedEvents().size();
        // A level-up stores the level on the role but logs no event, so the count taken above
        // stays unchanged.
        AppHarness.script("account", "onRoleLevelUp", role("r8", "5"));
        assertEquals("5", SdkModel.roleInfo.roleLevel);
        assertEquals(events, AppsFlyerLib.getInstance().getLoggedEvents().size());
        // The script names the event through eventType; the uid comes from the role stored above.
        AppHarness.script("device", "submitAppFlyerLog", new JSONObject().put("eventType", "level_5"));
        assertEquals("level_5", lastEvent().name);
        assertEquals("r8", lastEvent().values.get("uid"));
        // Without eventType nothing is logged, so the count stays one above the mark taken before
        // the level-up.
        AppHarness.script("device", "submitAppFlyerLog", new JSONObject().put("other", 1));
        assertEquals(events + 1, AppsFlyerLib.getInstance().getLoggedEvents().size());

        // the push service got a token from the system; the script asks for it
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("fcm-1");
        // The service is created directly and handed a token, as the system would do. getFcmToken
        // then answers with an app id string followed by that token.
        assertEquals("[\"NdJsBridge.callback.f\",\"APP_ID_PLACEHOLDER\",\"fcm-1\"]",
                only(AppHarness.script("account", "getFcmToken", "f")).toString());
    }

    @Test
    public void payAnswersWithTheOrderTheAmountInHundredthsAndTheResultCode() throws Exception {
        AppHarness.start(true);
        // Price 19.99 with Count 2, so the expected total in hundredths is 19.99 × 2 × 100 = 3998.
        JSONObject order = new JSONObject().put("Serial", "S-1").put("ProdId", "p1").put("ProdName", "Gems")
                .put("RechargeType", 1).put("Price", 19.99).put("Count", 2).put("Des", "ext")
                .put("ServerID", 5).put("roleId", 9);

        // no SDK login: the charge fails, and the script is told so (code 1)
        int before = JNIShell.getJsCalls().size();
        // The answer arrives only after the charge attempt ends, so the test waits for the call
        // list to grow past the mark.
        AppHarness.script("pay", "pay", order.toString(), "y");
        assertTrue(AppHarness.await(() -> JNIShell.getJsCalls().size() > before));
        // Element 1 of the answer is the result as a JSON string.
        JSONObject result = new JSONObject(only(AppHarness.answersSince(before)).getString(1));

        assertEquals("S-1", result.getString("orderNumber"));
        assertEquals(3998, result.getInt("rechargeAmount"));
        assertEquals("ext", result.getString("orderExtParam"));
        // code 1 is the failure result, and KEY_CALLBACK is not passed on to the script.
        assertEquals(1, result.getInt("code"));
        assertFalse(result.has("KEY_CALLBACK"));
        // The stored pay info keeps the unit price in hundredths: 1999, not the 3998 total.
        assertEquals(1999, SdkModel.payInfo.price);
    }

    @Test
    public void buglyGetsTheAccountOfTheScript() throws Exception {
        AppHarness.start(true);
        AppHarness.script("bugly", "setBuglyUserAccountId", "acc-9");
        assertEquals("acc-9", CrashReport.getUserId());
    }

    @Test
    public void appStatusIsPushedOnceTheScriptRuns() throws Exception {
        MainActivity activity = AppHarness.start(true);
        int before = JNIShell.getJsCalls().size();
        // Before the engine reports that the script is running, a low-memory trim pushes nothing.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        AppHarness.idle();
        assertTrue(AppHarness.answersSince(before).isEmpty());

        // The engine reports the running state; from here on, app status events are pushed to the
        // script.
        JNIShell.callNative("@onState", "{\"state\":\"running\"}");
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        // the network goes: the receiver the start registered tells the activity
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With a null active network there is no connection; the broadcast reaches the receiver
        // the activity registered at start.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.idle();

        // the network comes back; the app goes to the background and comes back
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
        // The broadcast is sent again, now with a connected Wi-Fi network.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.idle();
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Stop and then resume, driven through the instrumentation so that the activity's own
        // lifecycle callbacks run.
        system.callActivityOnStop(activity);
        system.callActivityOnResume(activity);
        AppHarness.idle();

        List<JSONArray> pushed = AppHarness.answersSince(before);
        // Exactly five pushes arrive, in the order the events happened. onNetConnected is checked
        // by name only, since its second element is not fixed here.
        assertEquals(5, pushed.size());
        assertEquals("[\"NdJsBridge.appStatus.onLowMemory\",\"\"]", pushed.get(0).toString());
        assertEquals("[\"NdJsBridge.appStatus.onNetDisconnected\",\"\"]", pushed.get(1).toString());
        assertEquals("NdJsBridge.appStatus.onNetConnected", pushed.get(2).getString(0));
        assertEquals("[\"NdJsBridge.appStatus.onStop\",\"\"]", pushed.get(3).toString());
        assertEquals("[\"NdJsBridge.appStatus.onResume\",\"\"]", pushed.get(4).toString());
        assertNotNull(MainActivity.jsBridge.getModule("appStatus"));
    }

    @Test
    public void engineErrorsAreLoggedByKind() throws Exception {
        AppHarness.start(true);
        // Clears the log so that the lines counted below come only from these two calls.
        ShadowLog.clear();
        JNIShell.callNative("@onError", "{\"error\":\"start\"}");
        JNIShell.callNative("@onError", "not json");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(MainActivity.TAG);
        // A well-formed error message logs its kind first (errorJSLoadFailed for the start error),
        // then the raw message. A message that is not JSON logs only the failure line, for three
        // lines in all.
        assertEquals("errorJSLoadFailed", logs.get(0).msg);
        assertEquals("Native get onError message: {\"error\":\"start\"}", logs.get(1).msg);
        assertEquals("onError message failed to analyze", logs.get(2).msg);
        assertEquals(3, logs.size());
    }
}
