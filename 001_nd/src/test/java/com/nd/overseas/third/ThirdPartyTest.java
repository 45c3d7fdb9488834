/*
 * Runs third-party login, account binding and sharing end to end under Robolectric. setUp starts a
 * Host activity, registers it as the app's main process and waits until NdOverseasSdk.init reports
 * code 0 against the StandInServer started once for the class. The tests open SDK dialogs and tap
 * grid cells, then reply to the third-party screen that was started through answerScreen; that
 * reply travels back into the SDK through Host.onActivityResult. Every login and share callback
 * appends one string to the shared results list, so the assertions compare that list in call
 * order. tearDown clears the dialogs, the SDK user, the Google and Facebook accounts and the
 * Facebook share flag.
 */
package com.nd.overseas.third;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;

import com.facebook.AccessToken;
import com.facebook.FacebookStandIn;
import com.google.android.gms.auth.api.signin.GoogleSignInStandIn;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.dialog.DialogLauncher;
import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.mvp.view.BindThirdPlatformListDialog;
import com.nd.overseas.mvp.view.ThirdLoginDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.overseas.third.share.entity.Share;
import com.nd.overseas.util.BitmapUtils;
import com.nd.overseas.util.ScreenshotUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.server.AccountApiHandler;
import standin.server.AnalyticsHandler;
import standin.server.StandInServer;

/**
 * Third-party login, bind and share as the SDK joins them: the platforms come from the raw
 * third_platform_info through ThirdManager.init, the accounts from the Google and Facebook
 * stand-ins, the users from the stand-in account server.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyTest {

    /** An app Activity that hands its results to the SDK, as the app's MainActivity does. */
    public static class Host extends Activity {
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Passing the result on after super lets the SDK's sign-in and share handling see
            // every result this activity receives, and answerScreen depends on this path.
            super.onActivityResult(requestCode, resultCode, data);
            NdOverseasSdk.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * One server serves every test in the class, and its URLs are published as system properties
     * before any SDK call reads them.
     */
    private static StandInServer server;

    private Host activity;
    /**
     * Each entry records one callback in the order it arrived. Logins appear as
     * code:platform:openId, or as the code followed by getResult() when no user came back. Shares
     * appear as "share code result".
     */
    private final List<String> results = new ArrayList<>();
    private final NdCallbackListener<NdUserInfo> loginListener = new NdCallbackListener<NdUserInfo>() {
        @Override
        public void callback(int code, NdUserInfo user) {
            results.add(code + (user != null ? ":" + user.getPlatform() + ":" + user.getThirdPlatformOpenId() : " " + getResult()));
        }
    };
    private final NdCallbackListener<String> shareListener = new NdCallbackListener<String>() {
        @Override
        public void callback(int code, String result) {
            results.add("share " + code + " " + result);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        // The URLs are built from whatever baseUrl() reports after start(0), so the test
        // hard-codes no port.
        server = StandInServer.start(0);
        System.setProperty("overseas.api.baseUrl", server.baseUrl() + AccountApiHandler.PATH);
        System.setProperty("analytics.url", server.baseUrl() + AnalyticsHandler.PATH);
    }

    @Before
    public void setUp() {
        // SdkManager.getInstance() is shared across tests, so its baseUrl is cleared before each
        // init.
        SdkManager.getInstance().getConfig().baseUrl = null;
        activity = Robolectric.buildActivity(Host.class).setup().get();
        // The SDK initialises in the app's main process only.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                        activity.getApplicationInfo().processName, android.os.Process.myPid(), null)));
        NdAppInfo appInfo = new NdAppInfo();
        appInfo.setAppId(1);
        appInfo.setAppKey("key");
        appInfo.setShowConfirmBeforeBind(false);
        // App init (sent 500 ms after init) brings the session that the logins need.
        final int[] init = {Integer.MIN_VALUE};
        NdOverseasSdk.init(activity, appInfo, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void result) {
                init[0] = code;
            }
        });
        await(() -> init[0] == 0);
    }

    @After
    public void tearDown() {
        // These calls reset singletons and the static account holders, because a user, dialog or
        // account set in one test would otherwise carry into the next test's dialogs and logins.
        DialogManager.clearDialogs();
        SdkManager.getInstance().setUserInfo(null);
        GoogleSignInStandIn.setAccount(null, null);
        FacebookStandIn.setAccount(null, null, null);
        FacebookStandIn.setSharePosts(false);
    }

    /**
     * Registers the package with the shadow PackageManager so the SDK's installed-app checks find
     * it. Without this call the tests follow the not-installed branches, as
     * noPlayServicesOrCancelReturnsToTheDialog and whatsAppSharesThroughTheWhatsAppApp show.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the condition holds; server replies arrive from a worker thread. */
    private static void await(java.util.function.BooleanSupplier condition) {
        // Makes up to 500 passes, and each pass advances the main looper by 10 ms and also sleeps
        // 10 ms of real time. That gives the worker thread about 5 s of real time before the final
        // assertion reports "timed out".
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The third-party screen that the code started answers with what it was started with. */
    private ShadowActivity.IntentForResult answerScreen(int resultCode) {
        // Idling first lets a posted startActivityForResult happen, and idling afterwards lets the
        // posted result handling run. The request intent itself is sent back as the result data,
        // so any extras the SDK or the test put on it reach onActivityResult, and the request is
        // returned so the test can inspect what was sent.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull("no screen started", started);
        shadowOf(activity).receiveResult(started.intent, resultCode, started.intent);
        ShadowLooper.idleMainLooper();
        return started;
    }

    private static BaseDialog current() {
        // Dialogs are shown through posted messages, so the looper is idled before DialogManager
        // is asked which dialog is current.
        ShadowLooper.idleMainLooper();
        return DialogManager.getCurrentDialog();
    }

    /** The grid position of the platform last tapped. */
    private int platformCell;

    /** Opens the third-login dialog and taps the platform; the grid lists what the server offers. */
    private void tapThirdLogin(Platform platform) throws InterruptedException {
        DialogLauncher.showThirdLogin(activity, false, loginListener);
        // The adapter is set only after the platform list has been loaded, so the wait needs both
        // checks.
        await(() -> current() instanceof ThirdLoginDialog
                && ((GridView) current().findViewById(Res.id.nd_gv_third_login_list)).getAdapter() != null);
        GridView grid = current().findViewById(Res.id.nd_gv_third_login_list);
        platformCell = -1;
        // Checks every cell, so if a platform appears twice the last position wins. platformCell
        // stays -1 when the platform is absent, and the assertion below then fails.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ThirdLoginInfo) grid.getAdapter().getItem(i)).getPlatform() == platform) {
                platformCell = i;
            }
        }
        assertTrue(platform + " not offered", platformCell >= 0);
        // The dialog ignores taps within half a second of the previous one.
        Thread.sleep(510);
        // performItemClick with a null view, and with the position also passed as the id, runs the
        // grid's item listener just as a real tap would.
        grid.performItemClick(null, platformCell, platformCell);
    }

    @Test
    public void googleSignInLogsInAsTheGoogleUser() throws Exception {
        // Play services must appear installed, otherwise no sign-in screen starts and only a toast
        // is shown.
        install("com.google.android.gms");
        GoogleSignInStandIn.setAccount("g-100", "g-id-token");
        tapThirdLogin(Platform.GOOGLE);
        answerScreen(Activity.RESULT_OK);
        await(() -> !results.isEmpty());
        // In the listener's format this means code 0, the GOOGLE platform, and the account id
        // g-100 set above as the open id.
        assertEquals("0:GOOGLE:g-100", results.get(0));
        assertEquals(Platform.GOOGLE, NdOverseasSdk.getThirdPlatform());
    }

    @Test
    public void noPlayServicesOrCancelReturnsToTheDialog() throws Exception {
        // Play services are not installed here, so the tap starts no screen and only reports the
        // error as a toast.
        tapThirdLogin(Platform.GOOGLE);
        BaseDialog dialog = current();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // An authorisation error shows the platform's message (the third argument of onError).
        assertEquals("no install google play server", ShadowToast.getTextOfLatestToast());

        install("com.google.android.gms");
        // Play services turned off fail the login only until the user turns them on again.
        activity.getPackageManager().setApplicationEnabledSetting("com.google.android.gms", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        Thread.sleep(510);
        ((GridView) dialog.findViewById(Res.id.nd_gv_third_login_list)).performItemClick(null, platformCell, platformCell);
        // While the package is disabled the tap again starts no screen and only shows a toast.
        ShadowLooper.idleMainLooper();
        assertEquals("connect google play server error", ShadowToast.getTextOfLatestToast());
        activity.getPackageManager().setApplicationEnabledSetting("com.google.android.gms", PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, 0);
        Thread.sleep(510);
        ((GridView) dialog.findViewById(Res.id.nd_gv_third_login_list)).performItemClick(null, platformCell, platformCell);
        // A cancelled screen shows the cancel message and leaves the dialog open.
        answerScreen(Activity.RESULT_CANCELED);
        assertEquals(activity.getString(Res.string.nd_error_cancel), ShadowToast.getTextOfLatestToast());
        // A failed sign-in (status 7) shows its message, not the status code.
        Thread.sleep(510);
        ((GridView) dialog.findViewById(Res.id.nd_gv_third_login_list)).performItemClick(null, platformCell, platformCell);
        ShadowLooper.idleMainLooper();
        // The status extra is set on the request intent, which is then delivered back as the
        // result data.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent.putExtra("standin.google.status", 7);
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, screen);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(Res.string.nd_author_google_network_error), ShadowToast.getTextOfLatestToast());
        // None of the four attempts reaches the login listener or sets a user, and the same dialog
        // instance is still showing, so the user can pick a platform again.
        assertTrue(results.isEmpty());
        assertNull(NdOverseasSdk.getUserInfo());
        assertSame(dialog, current());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void facebookLoginThenLogoutSignsOutOfFacebook() throws Exception {
        FacebookStandIn.setAccount("fb-200", "fb-token", "Fb User");
        tapThirdLogin(Platform.FACEBOOK);
        answerScreen(Activity.RESULT_OK);
        await(() -> !results.isEmpty());
        assertEquals("0:FACEBOOK:fb-200", results.get(0));
        // A successful Facebook login leaves a current AccessToken in place.
        assertNotNull(AccessToken.getCurrentAccessToken());

        // logout must clear the SDK user and also Facebook's current AccessToken.
        NdOverseasSdk.logout(activity);
        assertNull(NdOverseasSdk.getUserInfo());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void bindsFacebookToTheGoogleUserAndListsIt() throws Exception {
        install("com.google.android.gms");
        GoogleSignInStandIn.setAccount("g-300", "g-id-token");
        // Logs in with Google first, because the bind and list actions below work on the logged-in
        // user.
        tapThirdLogin(Platform.GOOGLE);
        answerScreen(Activity.RESULT_OK);
        await(() -> !results.isEmpty());

        // The bind dialog lists the platforms not yet bound: Facebook.
        FacebookStandIn.setAccount("fb-300", "fb-token", "Bound Nick");
        // The bind dialog opens through extraAction. shareListener serves here only as a String
        // listener, so the bind result arrives as a "share" entry.
        NdOverseasSdk.extraAction(activity, new Intent("OPEN_BIND_THIRD_PLATFORM_DIALOG"), shareListener);
        await(() -> current() instanceof BindThirdPlatformListDialog
                && ((GridView) current().findViewById(Res.id.nd_gv_third_login_list)).getAdapter() != null
                && ((GridView) current().findViewById(Res.id.nd_gv_third_login_list)).getAdapter().getCount() > 0);
        GridView grid = current().findViewById(Res.id.nd_gv_third_login_list);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        answerScreen(Activity.RESULT_OK);
        // Entry 0 holds the Google login, so the bind result is entry 1.
        await(() -> results.size() == 2);
        assertTrue(results.get(1), results.get(1).startsWith("share 105"));

        // The bound list arrives as one JSON string that holds both third ids: g-300 from the
        // login and fb-300 from the bind.
        NdOverseasSdk.extraAction(activity, new Intent("GET_HAS_BIND_THIRD_PLATFORM_LIST"), shareListener);
        await(() -> results.size() == 3);
        assertTrue(results.get(2), results.get(2).contains("\"thirdId\":\"fb-300\""));
        assertTrue(results.get(2), results.get(2).contains("\"thirdId\":\"g-300\""));
    }

    @Test
    public void facebookSharePostsOrIsCancelled() {
        // With the Facebook app installed, sharing goes through a started screen.
        install("com.facebook.katana");
        FacebookStandIn.setSharePosts(true);
        NdOverseasSdk.shareURL(activity, Share.FACEBOOK, "title", "text", null, "https://game.example/", shareListener);
        // The shared URL travels as the data of the started intent.
        assertEquals(Uri.parse("https://game.example/"), answerScreen(Activity.RESULT_OK).intent.getData());
        FacebookStandIn.setSharePosts(false);
        NdOverseasSdk.shareImage(activity, Share.FACEBOOK, Uri.parse("file:///shot.png"), shareListener);
        answerScreen(Activity.RESULT_OK);
        // Facebook shares no plain text.
        NdOverseasSdk.shareText(activity, Share.FACEBOOK, "hello", shareListener);
        // Three calls give three entries in order: the URL share while posts are on, the image
        // share answered while posts are off, and the text share. The text share has already
        // reported before this line with no screen answered.
        assertEquals("[share 0 null, share -12 null, share -1 null]", results.toString());
        assertEquals(activity.getString(Res.string.nd_error_platform_no_support), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whatsAppSharesThroughTheWhatsAppApp() {
        // Before com.whatsapp is installed, the share reports at once and shows a toast, with no
        // screen started.
        NdOverseasSdk.shareText(activity, Share.WHATSAPP, "hello", shareListener);
        assertEquals("[share -1 null]", results.toString());
        assertEquals(activity.getString(Res.string.nd_error_not_installed_whatsapp), ShadowToast.getTextOfLatestToast());

        install("com.whatsapp");
        NdOverseasSdk.shareURL(activity, Share.WHATSAPP, "title", "text", null, "https://game.example/", shareListener);
        Intent sent = answerScreen(Activity.RESULT_OK).intent;
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        // Title, text and URL are joined with newline separators in EXTRA_TEXT.
        assertEquals("title\ntext\nhttps://game.example/", sent.getStringExtra(Intent.EXTRA_TEXT));
        NdOverseasSdk.shareImage(activity, Share.WHATSAPP, Uri.parse("file:///shot.png"), shareListener);
        // The image share is answered with RESULT_CANCELED, and its URI travels as EXTRA_STREAM.
        sent = answerScreen(Activity.RESULT_CANCELED).intent;
        assertEquals(Uri.parse("file:///shot.png"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // The entries follow call order: the share before installing, the URL share, and the
        // cancelled image share.
        assertEquals("[share -1 null, share 0 null, share -12 null]", results.toString());
    }

    @Test
    public void compressImageStopsAtTheLowestQuality() {
        // Seed 1 gives the same noise on every run. Noise compresses poorly, which pushes
        // compressImage down to its lowest quality, and it must still return a non-null result
        // there.
        int[] noise = new java.util.Random(1).ints(400 * 400).toArray();
        Bitmap image = Bitmap.createBitmap(noise, 400, 400, Bitmap.Config.ARGB_8888);
        assertNotNull(BitmapUtils.compressImage(activity, image, 1));
    }

    @Test
    public void screenshotSaveReportsWhetherTheFileWasWritten() throws Exception {
        Bitmap shot = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        assertTrue(ScreenshotUtils.saveScreenshotToGallery(activity, shot));
        // The saved file is expected in com.nd.overseas/screenshot under external storage, and it
        // must be the only file there.
        File dir = new File(Environment.getExternalStorageDirectory(), "com.nd.overseas/screenshot");
        assertEquals(1, dir.list().length);
        // A file where the folder goes: nothing can be written, and the save says so.
        assertTrue(dir.listFiles()[0].delete() && dir.delete() && dir.createNewFile());
        // With a plain file in the folder's place, the save must return false rather than throw.
        assertFalse(ScreenshotUtils.saveScreenshotToGallery(activity, shot));
    }
}
