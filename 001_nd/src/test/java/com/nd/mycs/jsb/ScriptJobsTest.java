package com.nd.mycs.jsb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.nd.common.ResUtil;
import com.nd.mycs.AppHarness;
import com.nd.mycs.MainActivity;
import com.nd.mycs.SdkModel;
import com.nd.overseas.util.SdkUtil;
import com.nd.union.UnionGameSDK;
import com.tencent.bugly.crashreport.CrashReport;

import org.egret.runtime.core.JNIShell;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The script's calls of each module, answered where the script reads them (NdJsBridge.callJS). */
@RunWith(RobolectricTestRunner.class)
public class ScriptJobsTest {

    private static JSONArray only(List<JSONArray> answers) {
        assertEquals(1, answers.size());
        return answers.get(0);
    }

    @Test
    public void startupReportsTheDeviceThePlatformAndHidesTheSplash() throws Exception {
        MainActivity activity = AppHarness.start(true);
        assertTrue(ShadowDialog.getShownDialogs().get(0).isShowing());

        JSONObject info = new JSONObject(only(AppHarness.script("startup", "getDeviceInfo", "d")).getJSONObject(1).getString("info"));
        assertEquals(SdkUtil.getDeviceId(activity), info.getString("deviceUniquePsuedoID"));
        assertFalse(info.getString("connectionInfo").isEmpty());
        assertTrue(info.getInt("clientWidth") > 0);

        JSONArray platform = only(AppHarness.script("startup", "getPlatformName", "p"));
        assertEquals("native", platform.getString(1));
        assertEquals(1090, platform.getInt(2));
        assertEquals("20002", new JSONObject(platform.getJSONArray(4).getString(0)).getString("EventID"));

        AppHarness.script("startup", "hideLoadingView");
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
    }

    @Test
    public void promptAnswersTheCallbackOfTheButtonPressed() throws Exception {
        AppHarness.start(true);
        AppHarness.script("prompt", "alertDialog", "Title", "Text", "sure", "cancel");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Text", shadowOf(dialog).getMessage().toString());

        int before = JNIShell.getJsCalls().size();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHarness.idle();

        JSONArray answer = only(AppHarness.answersSince(before));
        assertEquals("NdJsBridge.callback.sure", answer.getString(0));
        assertEquals("sure from native", answer.getJSONObject(1).getString("msg"));
    }

    @Test
    public void deviceCopiesOpensPagesAndTheBackKeyClosesThemThenAsksToQuit() throws Exception {
        MainActivity activity = AppHarness.start(true);
        assertTrue(only(AppHarness.script("device", "copyToClipboard", "  code-42 ", "c")).getBoolean(1));
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", clip.getPrimaryClip().getItemAt(0).getText().toString());

        AppHarness.script("device", "openUrlByBrowser", "https://news.example/a");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://news.example/a", browser.getDataString());

        AppHarness.script("device", "openCustomServicePage", true);
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        WebView page = (WebView) root.getChildAt(root.getChildCount() - 2);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://service.example/customer?accountSystem=1"));

        // Back: the page cannot go back, so it closes; then the quit dialog
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(page.getParent());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ResUtil.getResString("quit_desc"),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void accountLoginReplaysTheCachedResultAndRoleInfoIsStored() throws Exception {
        AppHarness.start(true);
        SdkModel.setLoginRet(0, "ok", "acc-1", "tok-1");

        JSONObject login = only(AppHarness.script("account", "login", "l")).getJSONObject(1);
        assertEquals("ok", login.getString("loginRet"));
        assertEquals("acc-1", login.getString("account"));
        assertEquals("acc-1", login.getString("uin"));
        assertEquals("tok-1", login.getString("session"));
        assertEquals(UnionGameSDK.getAppId(), login.getString("sdkAppId"));

        AppHarness.script("account", "setRoleInfo", new JSONObject().put("roleId", "r7").put("roleName", "Ann")
                .put("roleLevel", "3").put("serverId", "s1").put("serverName", "One").put("zoneId", "z")
                .put("zoneName", "Z").put("roleVipLevel", "2"));
        assertEquals("r7", SdkModel.roleInfo.roleId);
        assertEquals("s1", SdkModel.roleInfo.serverId);
        assertEquals(2, SdkModel.roleVipLevel);

        assertEquals(1, only(AppHarness.script("account", "logout", "o")).length());
        assertEquals("", SdkModel.loginAccountId);
    }

    @Test
    public void payAnswersWithTheOrderTheAmountInHundredthsAndTheResultCode() throws Exception {
        AppHarness.start(true);
        JSONObject order = new JSONObject().put("Serial", "S-1").put("ProdId", "p1").put("ProdName", "Gems")
                .put("RechargeType", 1).put("Price", 19.99).put("Count", 2).put("Des", "ext")
                .put("ServerID", 5).put("roleId", 9);

        // no SDK login: the charge fails, and the script is told so (code 1)
        int before = JNIShell.getJsCalls().size();
        AppHarness.script("pay", "pay", order.toString(), "y");
        assertTrue(AppHarness.await(() -> JNIShell.getJsCalls().size() > before));
        JSONObject result = new JSONObject(only(AppHarness.answersSince(before)).getString(1));

        assertEquals("S-1", result.getString("orderNumber"));
        assertEquals(3998, result.getInt("rechargeAmount"));
        assertEquals("ext", result.getString("orderExtParam"));
        assertEquals(1, result.getInt("code"));
        assertFalse(result.has("KEY_CALLBACK"));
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
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        AppHarness.idle();
        assertTrue(AppHarness.answersSince(before).isEmpty());

        JNIShell.callNative("@onState", "{\"state\":\"running\"}");
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        // the network goes: the receiver the start registered tells the activity
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHarness.idle();

        List<JSONArray> pushed = AppHarness.answersSince(before);
        assertEquals(2, pushed.size());
        assertEquals("[\"NdJsBridge.appStatus.onLowMemory\",\"\"]", pushed.get(0).toString());
        assertEquals("[\"NdJsBridge.appStatus.onNetDisconnected\",\"\"]", pushed.get(1).toString());
        assertNotNull(MainActivity.jsBridge.getModule("appStatus"));
    }
}
