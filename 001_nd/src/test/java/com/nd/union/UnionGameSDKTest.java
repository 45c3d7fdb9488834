/*
 * Drives the union layer's static entry points from a Robolectric Activity and checks the code and
 * data each callback delivers. Each test builds a fresh layer through UnionTests.freshActivity,
 * initialised or loggedIn, and records replies in a Rec. It then pumps the main looper with await
 * until a reply or dialog appears, and drives dialogs by clicking views found through
 * DialogManager. SdkManager, DialogManager and the third-party accounts are static, so tearDown
 * resets them after each test to keep one test's user, dialogs or accounts out of the next.
 */
package com.nd.union;

import static com.nd.union.UnionTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.facebook.FacebookStandIn;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInStandIn;

import com.nd.overseas.core.CallbackRegistry;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.mvp.view.BindThirdPlatformListDialog;
import com.nd.overseas.mvp.view.ThirdBindInfoDialog;
import com.nd.overseas.mvp.view.WebTokenDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;
import com.nd.union.UnionTests.Rec;
import com.nd.union.component.R;
import com.nd.union.model.UnionPayInfo;
import com.nd.union.model.UnionUserInfo;
import com.nd.union.util.FileUtils;
import com.nd.union.util.StringUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The union jobs through UnionGameSDK with an Activity, on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UnionGameSDKTest {

    /**
     * freshActivity resets the union singletons before each test, but the Facebook and Google
     * accounts and the union.ndAppId property are cleared only here.
     */
    @After
    public void tearDown() {
        DialogManager.clearDialogs();
        SdkManager.getInstance().setUserInfo(null);
        FacebookStandIn.setAccount(null, null, null);
        GoogleSignInStandIn.setAccount(null, null);
        System.clearProperty("union.ndAppId");
    }

    /**
     * Builds a pay info whose amount is price times count, e.g. 499 and 2 give 998. Only the
     * product id, price and count vary, so each validation case in chargeChecksThePayInfoFirst
     * breaks one field.
     */
    private static UnionPayInfo payInfo(String productId, long price, long count) {
        UnionPayInfo info = new UnionPayInfo();
        // The charge tests expect the returned union order to end in -S-1, so this id reappears in
        // their data.
        info.orderId = "S-1";
        info.productId = productId;
        info.productName = "Gems";
        info.description = "Gems";
        info.price = price;
        info.count = count;
        info.amount = price * count;
        info.currency = "USD";
        info.extra = "ext";
        return info;
    }

    /**
     * Calls every entry point on a layer that was never initialised. The lifecycle hooks and
     * logout must not throw, and getAppId already answers. The callback entries answer -2 at once,
     * without await, except exitGame, which answers 0 with true.
     */
    @Test
    public void callsBeforeInitAreSafe() {
        Activity activity = UnionTests.freshActivity();
        UnionGameSDK.onStart(activity);
        UnionGameSDK.onResume(activity);
        UnionGameSDK.onActivityResult(activity, 1, Activity.RESULT_OK, new Intent());
        UnionGameSDK.onNewIntent(activity, new Intent("x"));
        UnionGameSDK.onRestart(activity);
        UnionGameSDK.onPause(activity);
        UnionGameSDK.onStop(activity);
        UnionGameSDK.logout(activity);
        assertEquals("200001", UnionGameSDK.getAppId());

        Rec<UnionUserInfo> login = new Rec<>();
        UnionGameSDK.login(activity, login);
        // A Rec shows each call as "code:data", so [-2:null] means exactly one synchronous
        // callback with code -2 and no data.
        assertEquals("[-2:null]", login.calls.toString());
        assertNotNull(login.getMessage());
        Rec<String> charge = new Rec<>();
        UnionGameSDK.charge(activity, payInfo("gem", 499, 1), charge);
        assertEquals("[-2:null]", charge.calls.toString());
        Rec<String> action = new Rec<>();
        // extraAction returns false here, while the logged-out queries in
        // queriesAnswerForALoggedOutUser return true.
        assertFalse(UnionGameSDK.extraAction(activity, new Intent("OPEN_USER_CENTER"), action));
        assertEquals("[-2:null]", action.calls.toString());

        Rec<Boolean> exit = new Rec<>();
        UnionGameSDK.exitGame(activity, exit);
        assertEquals("[0:true]", exit.calls.toString());
    }

    @Test
    public void initReachesTheSdkAndTheThirdLoginListTakesEffect() {
        Activity activity = UnionTests.freshActivity();
        Rec<Void> init = new Rec<>();
        UnionGameSDK.setDebug(false);
        UnionGameSDK.init(activity, init);
        // As SdkLoginState does, right after init returns.
        NdOverseasSdk.addDefaultThirdLoginList(activity, Platform.GOOGLE, Platform.FACEBOOK);
        assertEquals(100001, SdkManager.getInstance().getAppInfo().getAppId());
        assertTrue(SdkManager.getInstance().getAppInfo().getDefaultThirdLoginList().contains(Platform.GOOGLE));
        assertTrue(SdkManager.getInstance().getAppInfo().getDefaultThirdLoginList().contains(Platform.FACEBOOK));
        await(init);
        assertEquals("[0:null]", init.calls.toString());
    }

    @Test
    public void initWithoutNdAppIdAnswersMinus3() {
        System.setProperty("union.ndAppId", "");
        Activity activity = UnionTests.freshActivity();
        Rec<Void> init = new Rec<>();
        UnionGameSDK.init(activity, init);
        assertEquals("[-3:null]", init.calls.toString());
    }

    @Test
    public void chargeChecksThePayInfoFirst() {
        Activity activity = UnionTests.initialised();
        Rec<String> noProduct = new Rec<>();
        UnionGameSDK.charge(activity, payInfo("", 499, 1), noProduct);
        Rec<String> hugePrice = new Rec<>();
        UnionGameSDK.charge(activity, payInfo("gem", Integer.MAX_VALUE, 1), hugePrice);
        Rec<String> hugeCount = new Rec<>();
        UnionGameSDK.charge(activity, payInfo("gem", 1, Integer.MAX_VALUE), hugeCount);
        assertEquals("[-3:null]", noProduct.calls.toString());
        assertEquals("[-3:null]", hugePrice.calls.toString());
        assertEquals("[-3:null]", hugeCount.calls.toString());
    }

    @Test
    public void chargeWithoutAccountFailsAtTheUnionOrder() {
        Activity activity = UnionTests.initialised();
        Rec<String> charge = new Rec<>();
        UnionGameSDK.charge(activity, payInfo("gem", 499, 2), charge);
        await(charge);
        assertEquals("[-2:bad order]", charge.calls.toString());
        assertTrue(charge.getMessage().startsWith(activity.getString(
                R.string.nd_union_error_create_order)));
    }

    /**
     * Collects the text of every toast shown so far, read from the SDK's toast layout through its
     * nd_tv_toast_message view.
     */
    private static List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            texts.add(((TextView) toast.getView().findViewById(Res.id.nd_tv_toast_message)).getText().toString());
        }
        return texts;
    }

    /**
     * Returns the code part of the first recorded callback, e.g. "-1:U12-S-1" gives "-1".
     */
    private static String code(Rec<?> rec) {
        return rec.calls.get(0).split(":")[0];
    }

    /** An initialised union layer with a guest logged in through the SDK's screens. */
    private static Activity loggedIn() {
        Activity activity = UnionTests.initialised();
        Rec<UnionUserInfo> login = new Rec<>();
        UnionTests.guestLogin(() -> UnionGameSDK.login(activity, login), login);
        assertEquals("0", code(login));
        // The login data must match the SDK's own user: accountId is its uin and token is its
        // session id.
        NdUserInfo user = NdOverseasSdk.getUserInfo();
        assertEquals(user.getUin(), login.data.accountId);
        assertEquals(user.getSessionId(), login.data.token);
        return activity;
    }

    @Test
    public void guestLoginAnswersTheAccountThenLogsOut() {
        Activity activity = loggedIn();
        UnionGameSDK.logout(activity);
        assertNull(NdOverseasSdk.getUserInfo());
    }

    @Test
    public void registrationsReachTheUnionCallbackListener() {
        Activity activity = UnionTests.initialised();
        Rec<String> registered = new Rec<>();
        UnionGameSDK.extraAction(activity, new Intent("SET_UNION_CALLBACK_LISTENER"), registered);
        assertTrue(registered.calls.isEmpty());
        // As the SDK does when a login creates an account.
        CallbackRegistry.notifyRegister();
        CallbackRegistry.notifyRegister();
        assertEquals("[1000:null, 1000:null]", registered.calls.toString());
    }

    @Test
    public void switchAccountAnswers2WithTheNewAccount() {
        Activity activity = UnionTests.initialised();
        Rec<UnionUserInfo> switched = new Rec<>();
        UnionTests.guestLogin(() -> UnionGameSDK.switchAccount(activity, switched), switched);
        assertEquals("2", code(switched));
        assertEquals(NdOverseasSdk.getUserInfo().getUin(), switched.data.accountId);
    }

    @Test
    public void chargeCreatesTheUnionOrderAndPaysThroughTheSdk() {
        Activity activity = loggedIn();
        SdkManager.getInstance().getAppInfo().setGuestPay(true);
        SdkManager.getInstance().getAppInfo().setShowGuestPayConfirmDialog(false);
        BillingClient.resetForTest();
        Rec<String> unpaid = new Rec<>();
        UnionGameSDK.charge(activity, payInfo("gem", 499, 2), unpaid);
        await(unpaid);
        assertEquals("-1", code(unpaid));
        // The data doubles as the assertion message, so a failure prints the order id received.
        assertTrue(unpaid.data, unpaid.data.matches("U\\d+-S-1"));

        BillingClient.setPaidForTest("gem");
        Rec<String> paid = new Rec<>();
        UnionGameSDK.charge(activity, payInfo("gem", 499, 2), paid);
        await(paid);
        assertEquals("0", code(paid));
        assertTrue(paid.data.matches("U\\d+-S-1"));
    }

    @Test
    public void chargeForAnotherAccountThanTheSdkUserShowsAToastAndFails() {
        Activity activity = loggedIn();
        // Changing the SDK user's uin makes it differ from the account the union layer logged in,
        // so the charge is refused.
        NdOverseasSdk.getUserInfo().setUin("someone-else");
        Rec<String> charge = new Rec<>();
        UnionGameSDK.charge(activity, payInfo("gem", 499, 1), charge);
        String mismatch = activity.getString(R.string.nd_union_error_account_id_incorrect);
        // The toast is posted on the main looper, so await pumps it until the mismatch text shows.
        // The callback then carries the same text as its data.
        await(() -> toasts().contains(mismatch));
        assertTrue(toasts().contains(mismatch));
        assertEquals("[-2:" + mismatch + "]", charge.calls.toString());
    }

    @Test
    public void signStringParamLookupAndFileTextKeepTheirInput() throws Exception {
        Map<String, String> body = new HashMap<>();
        body.put("accountId", null);
        body.put("appId", "1");
        body.put("nonce", "n");
        assertEquals("appId=1&nonce=n", StringUtils.getSignParam(body, true));
        assertEquals("1", StringUtils.match("bkey=2&key=1", "key"));
        // 30 three-byte chars: the 22nd straddles the 64-byte chunk boundary.
        String text = "\u4e2d".repeat(30);
        File file = File.createTempFile("text", ".txt");
        file.deleteOnExit();
        FileUtils.writeFile(file, text);
        // The expected value is the text encoded and decoded in the platform default charset, so
        // the check holds whatever that charset is.
        assertEquals(new String(text.getBytes()), FileUtils.readFile(file));
    }

    @Test
    public void queriesAnswerForALoggedOutUser() {
        Activity activity = UnionTests.initialised();
        Rec<String> type = new Rec<>();
        assertTrue(UnionGameSDK.extraAction(activity, new Intent("GET_THIRD_PLATFORM_TYPE"), type));
        assertEquals("[0:-1]", type.calls.toString());
        Rec<String> openId = new Rec<>();
        UnionGameSDK.extraAction(activity, new Intent("GET_THIRD_PLATFORM_OPEN_ID"), openId);
        assertEquals("[0:null]", openId.calls.toString());
        Rec<String> noAction = new Rec<>();
        assertTrue(UnionGameSDK.extraAction(activity, new Intent(), noAction));
        assertEquals("[-2:no action]", noAction.calls.toString());
    }

    @Test
    public void otherActionsArePassedOnToTheSdk() {
        Activity activity = UnionTests.initialised();
        Rec<String> url = new Rec<>();
        UnionGameSDK.extraAction(activity,
                new Intent("SET_FORGET_PWD_URL").putExtra("forgetPwdUrl", "https://pwd.example/"), url);
        await(url);
        assertEquals("0", url.calls.get(0).split(":")[0]);
        assertEquals("https://pwd.example/", SdkManager.getInstance().getAppInfo().getForgetPwdUrl());
    }

    @Test
    public void activityInfoWithoutAnActivityAnswersMinus5() {
        Activity activity = UnionTests.initialised();
        Rec<String> info = new Rec<>();
        UnionGameSDK.extraAction(activity, new Intent("OPEN_THIRD_PLATFORM_INFO")
                .putExtra("activityExtra", "{\"ActCode\":\"\"}"), info);
        await(info);
        assertEquals("[-5:]", info.calls.toString());
    }

    @Test
    public void userCenterAnswers2WithTheUserAfterASwitchAndMinus2WhenClosed() throws Exception {
        Activity activity = loggedIn();
        Rec<String> closed = new Rec<>();
        UnionGameSDK.extraAction(activity, new Intent("OPEN_USER_CENTER"), closed);
        // This timed await only pumps the looper long enough for the dialog to show; no callback
        // is due yet.
        UnionTests.await(closed, 300);
        DialogManager.getCurrentDialog().findViewById(Res.id.nd_uc_btn_confirm).performClick();
        assertEquals("[-2:null]", closed.calls.toString());

        Rec<String> switched = new Rec<>();
        UnionTests.guestLogin(() -> {
            UnionGameSDK.extraAction(activity, new Intent("OPEN_USER_CENTER"), switched);
            UnionTests.await(switched, 300);
            DialogManager.getCurrentDialog().findViewById(Res.id.nd_uc_tv_switch_account).performClick();
            UnionTests.await(switched, 300);
            // Confirms that the guest leaves the account.
            DialogManager.getCurrentDialog().findViewById(Res.id.nd_tv_confirm_btn_confirm).performClick();
        }, switched);
        assertEquals("2", code(switched));
        assertEquals(NdOverseasSdk.getUserInfo().getUin(), new JSONObject(switched.data).getString("accountId"));
    }

    @Test
    public void activityInfoShowsTheDetailAndMapsTheCancelTo6() {
        Activity activity = loggedIn();
        Intent intent = new Intent("OPEN_THIRD_PLATFORM_INFO").putExtra("thirdPlatformType", 4)
                .putExtra("activityExtra", "{\"ActCode\":\"A1\"}");
        Rec<String> info = new Rec<>();
        UnionGameSDK.extraAction(activity, intent, info);
        await(() -> DialogManager.getCurrentDialog() instanceof ThirdBindInfoDialog);
        assertTrue(intent.getStringExtra("activityDetail").contains("\"userActivityStatus\":1"));
        DialogManager.getCurrentDialog().findViewById(Res.id.nd_tv_confirm_btn_cancel).performClick();
        assertEquals("6", code(info));
    }

    @Test
    public void webTokenDialogOpensThePageForTheUserAndNeedsAnActivity() {
        Activity activity = loggedIn();
        Rec<String> page = new Rec<>();
        UnionGameSDK.extraAction(activity, new Intent("OPEN_WEB_TOKEN_DIALOG")
                .putExtra("url", "https://page.example/a").putExtra("gameParam", "g=1"), page);
        await(page);
        assertEquals("0", code(page));
        assertTrue(DialogManager.getCurrentDialog() instanceof WebTokenDialog);

        Rec<String> noActivity = new Rec<>();
        UnionGameSDK.extraAction(activity.getApplicationContext(), new Intent("OPEN_WEB_TOKEN_DIALOG"), noActivity);
        assertEquals("[-2:context no instanceof Activity]", noActivity.calls.toString());
    }

    @Test
    public void bindDialogAndPlatformCheckClaimTheActivity() throws Exception {
        Activity activity = loggedIn();
        FacebookStandIn.setAccount("fb-1", "fb-token", "Fb One");
        Rec<String> bind = new Rec<>();
        UnionGameSDK.extraAction(activity, new Intent("OPEN_BIND_THIRD_PLATFORM_DIALOG")
                .putExtra("activityExtra", "{\"ActCode\":\"A2\"}"), bind);
        await(() -> DialogManager.getCurrentDialog() instanceof BindThirdPlatformListDialog);
        GridView grid = DialogManager.getCurrentDialog().findViewById(Res.id.nd_gv_third_login_list);
        await(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        int facebook = position(grid, Platform.FACEBOOK);
        grid.performItemClick(null, facebook, facebook);
        // The Facebook screen answers through the Activity's result, which the game hands on.
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        UnionGameSDK.onActivityResult(activity, LoginManager.REQUEST_CODE, Activity.RESULT_OK, screen);
        await(bind);
        // The bind reply's receipt qualifies for the open activity: its order is made, 7.
        assertEquals("[7:]", bind.calls.toString());

        // Checking the bound platform with an open activity makes its order, 8; once claimed, 5.
        assertEquals("[8:]", checkFacebook(activity).calls.toString());
        // A second check of the same platform with ActCode A3 is expected to answer 5.
        assertEquals("5", code(checkFacebook(activity)));
    }

    /**
     * Opens the info dialog for Facebook with ActCode A3 and confirms it. It answers the started
     * Facebook screen through onActivityResult as the game would, then waits for the reply.
     */
    private static Rec<String> checkFacebook(Activity activity) {
        Rec<String> check = new Rec<>();
        UnionGameSDK.extraAction(activity, new Intent("OPEN_THIRD_PLATFORM_INFO")
                .putExtra("thirdPlatformType", Platform.FACEBOOK.getCode())
                .putExtra("activityExtra", "{\"ActCode\":\"A3\"}"), check);
        await(() -> DialogManager.getCurrentDialog() instanceof ThirdBindInfoDialog);
        DialogManager.getCurrentDialog().findViewById(Res.id.nd_tv_confirm_btn_confirm).performClick();
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        UnionGameSDK.onActivityResult(activity, LoginManager.REQUEST_CODE, Activity.RESULT_OK, screen);
        await(check);
        return check;
    }

    @Test
    public void userCenterAnswers4WithThePlatformBoundThere() {
        Activity activity = loggedIn();
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        GoogleSignInStandIn.setAccount("g-uc", "g-token");
        Rec<String> bound = new Rec<>();
        UnionGameSDK.extraAction(activity, new Intent("OPEN_USER_CENTER"), bound);
        UnionTests.await(bound, 300);
        GridView grid = DialogManager.getCurrentDialog().findViewById(Res.id.nd_uc_gv_third_platform);
        int google = position(grid, Platform.GOOGLE);
        grid.performItemClick(null, google, google);
        // Confirms the bind, then the sign-in screen answers through the Activity's result.
        DialogManager.getCurrentDialog().findViewById(Res.id.nd_tv_confirm_btn_confirm).performClick();
        // Waits for the sign-in screen to start and passes back its own request code and Intent,
        // where the Facebook flow uses LoginManager.REQUEST_CODE.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        UnionGameSDK.onActivityResult(activity, screen.requestCode, Activity.RESULT_OK, screen.intent);
        await(bound);
        assertEquals("[4:{\"thirdPlatformType\":" + Platform.GOOGLE.getCode() + "}]", bound.calls.toString());
    }

    /**
     * Finds the adapter index of the platform by scanning from 0. The loop has no bound, so the
     * platform must be in the list.
     */
    private static int position(GridView grid, Platform platform) {
        int position = 0;
        while (((ThirdLoginInfo) grid.getAdapter().getItem(position)).getPlatform() != platform) {
            position++;
        }
        return position;
    }
}
