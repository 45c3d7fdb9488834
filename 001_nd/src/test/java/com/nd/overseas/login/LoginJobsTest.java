/*
 * Drives whole login, register, pay and bind jobs through NdOverseasSdk on a Robolectric Activity,
 * against a local account server whose address setUp publishes through system properties. Each
 * test starts an SDK job and then moves the main looper with await, current, click and type to
 * read and press the dialogs kept on DialogManager's stack. Results reach the test as strings:
 * login results through listener into results as "code:user name", extra-action answers through
 * answers, and payment outcomes through payListener into payments. setUp must finish init with
 * code 0 and remove every saved account first, and tearDown clears the dialog stack and the
 * logged-in user so that no state carries over into the next test.
 */
package com.nd.overseas.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.nd.overseas.account.Account;
import com.nd.overseas.account.AccountManager;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.dialog.DialogLauncher;
import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.mvp.view.AlertDialog;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.mvp.view.BindEmailDialog;
import com.nd.overseas.mvp.view.ConfirmDialog;
import com.nd.overseas.mvp.view.FastLoginListDialog;
import com.nd.overseas.mvp.view.GuestLoginWithAccountDialog;
import com.nd.overseas.mvp.view.LoadingDialog;
import com.nd.overseas.mvp.view.LoginDialog;
import com.nd.overseas.mvp.view.RegisterDialog;
import com.nd.overseas.mvp.view.ScreenshotUserInfoDialog;
import com.nd.overseas.mvp.view.UserCenterDialog;
import com.nd.overseas.mvp.view.WebAgreementDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.BindPolicy;
import com.nd.overseas.sdk.MainLoginType;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdPayInfo;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.sdk.OnRegisterListener;
import com.nd.overseas.sdk.PlatformBindInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.util.PrefsStore;
import com.nd.paysdk.NdPayCallBack;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.PayState;

import standin.server.AccountApiHandler;
import standin.server.AnalyticsHandler;
import standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The login jobs through NdOverseasSdk on an Activity, against the stand-in account server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Name of the system property holding the account API address; setUp fills it only once per
     * JVM.
     */
    private static final String BASE_URL = "overseas.api.baseUrl";
    /**
     * Static counter shared by every test in the run, so each generated name and email differs.
     */
    private static int names;

    private Activity activity;
    private NdAppInfo appInfo;
    /** "code:user name" of each result the caller got. */
    private final List<String> results = new ArrayList<>();
    /**
     * Records each login result; a null user is written as "null", as in "-12:null" for a cancel.
     */
    private final NdCallbackListener<NdUserInfo> listener = new NdCallbackListener<NdUserInfo>() {
        @Override
        public void callback(int code, NdUserInfo user) {
            results.add(code + ":" + (user == null ? null : user.getUserName()));
        }
    };

    @Before
    public void setUp() throws IOException {
        // One stand-in server for the run; the SDK reads its address again after init.
        if (System.getProperty(BASE_URL) == null) {
            // Port 0 lets the system pick a free port, and baseUrl then reports the port actually
            // used; later tests find the property set and reuse this server.
            StandInServer server = StandInServer.start(0);
            System.setProperty(BASE_URL, server.baseUrl() + AccountApiHandler.PATH);
            System.setProperty("analytics.url", server.baseUrl() + AnalyticsHandler.PATH);
        }
        // Reset before each init so that the config does not keep a base URL left by the previous
        // test's init.
        SdkManager.getInstance().getConfig().baseUrl = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK initialises in the app's main process only.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                        activity.getApplicationInfo().processName, android.os.Process.myPid(), null)));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Later tests change these settings on this same object, for example
        // setShowFastLoginList(false), setGuestPay and setVtcBindPolicy, and the SDK picks the
        // changes up on the next job.
        appInfo = new NdAppInfo();
        appInfo.setAppId(1);
        appInfo.setAppKey("key");
        appInfo.setShowFastLoginList(true);
        appInfo.setMainLoginType(MainLoginType.ACCOUNT);
        // Each init makes a new session key; app init (sent 500 ms later) brings its session.
        final int[] init = {Integer.MIN_VALUE};
        NdOverseasSdk.init(activity, appInfo, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void result) {
                init[0] = code;
            }
        });
        // await keeps the main looper running, so the delayed app init can run and call back.
        await(() -> init[0] != Integer.MIN_VALUE);
        assertEquals(0, init[0]);
        // Iterating over a copy keeps the loop independent of whether removeAccount changes the
        // list getAccounts returned; afterwards every test starts with no saved accounts.
        for (Account account : new ArrayList<>(AccountManager.getAccounts(activity))) {
            AccountManager.removeAccount(activity, account.getName());
        }
    }

    @After
    public void tearDown() {
        // Closes any dialog a test left open and clears the in-memory user, so the next test's
        // login starts from the login screens.
        DialogManager.clearDialogs();
        SdkManager.getInstance().setUserInfo(null);
    }

    // ---------------------------------------------------------------- helpers

    private static void await(BooleanSupplier done) {
        // Polls for up to 20 seconds. Each round runs 10 ms of main-looper time for posted and
        // delayed tasks, then sleeps 5 ms of real time so that network threads can answer.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // A final idle runs whatever the finished job posted, such as showing its next dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets pending UI work run, then asserts that the top dialog has exactly this class (a
     * subclass fails) and is showing; a null top dialog fails the class check before isShowing is
     * reached.
     */
    private static <T extends BaseDialog> T current(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        BaseDialog dialog = DialogManager.getCurrentDialog();
        assertEquals(type, dialog == null ? null : dialog.getClass());
        assertTrue(dialog.isShowing());
        return type.cast(dialog);
    }

    private static void click(BaseDialog dialog, int id) {
        // performClick returns true only when the view has a click listener, so this also checks
        // that the button is wired; the idle then runs whatever the click posted.
        assertTrue(dialog.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(BaseDialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Works for any TextView, EditText and Button included, since it reads getText.
     */
    private static String text(BaseDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Reads the message from the SDK's own toast layout through nd_tv_toast_message, and gives
     * null when no toast has been shown.
     */
    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null
                : ((TextView) toast.getView().findViewById(Res.id.nd_tv_toast_message)).getText().toString();
    }

    private void assertToast(int resId) {
        assertEquals(activity.getString(resId), lastToast());
    }

    private String newName() {
        // Counter plus the low digits of nanoTime, for example "player3" followed by "41234",
        // keeps names apart for all tests sharing one server.
        return "player" + (++names) + (System.nanoTime() % 100000);
    }

    /** An account registered and saved on this device by password login (act 89), then logged out here. */
    private String savedAccount(String password) {
        String name = loginAs(password);
        // Clearing only the in-memory user leaves the account and its saved login on the device,
        // where the fast login list and the login history show it.
        SdkManager.getInstance().setUserInfo(null);
        return name;
    }

    /** A new account registered and logged in by password login (act 89). */
    private String loginAs(String password) {
        String name = newName();
        // Any code other than 0 fails the test at the assertion below, so callers can count on a
        // logged-in user.
        final int[] code = {Integer.MIN_VALUE};
        RequestFacade.passwordLogin(activity, name, password, new NdCallbackListener<Void>() {
            @Override
            public void callback(int c, Void result) {
                code[0] = c;
            }
        });
        await(() -> code[0] != Integer.MIN_VALUE);
        assertEquals(0, code[0]);
        return name;
    }

    /** A guest login on this device (act 90), answered 0. */
    private void loginGuest() {
        final int[] code = {Integer.MIN_VALUE};
        RequestFacade.guestLogin(activity, new NdCallbackListener<Void>() {
            @Override
            public void callback(int c, Void result) {
                code[0] = c;
            }
        });
        await(() -> code[0] != Integer.MIN_VALUE);
        assertEquals(0, code[0]);
    }

    /**
     * Each answer is written as "code:result", so an empty-string result shows as "0:" and a null
     * one as "0:null".
     */
    private NdCallbackListener<String> answers(final List<String> answers) {
        return new NdCallbackListener<String>() {
            @Override
            public void callback(int code, String result) {
                answers.add(code + ":" + result);
            }
        };
    }

    /**
     * Waits for at least count results, not exactly that many; the tests read the entries
     * afterwards.
     */
    private void awaitResults(int count) {
        await(() -> results.size() >= count);
    }

    // ---------------------------------------------------------------- account login

    @Test
    public void accountLoginRefusesAWrongPasswordThenLogsIn() {
        String name = savedAccount("pass1234");
        NdOverseasSdk.login(activity, listener);
        // With a saved account, login opens the fast login list; "other login" leads on to the
        // password screen.
        click(current(FastLoginListDialog.class), Res.id.tv_nd_other_login);
        LoginDialog login = current(LoginDialog.class);
        // The login history fills in the last account.
        assertEquals(name, text(login, Res.id.nd_et_login_account));

        type(login, Res.id.nd_et_login_password, "wrong999");
        click(login, Res.id.nd_tv_confirm_btn_confirm);
        awaitResults(1);
        // A wrong password is reported with some failure code other than 0 or 101, and the
        // server's message appears as the toast.
        assertFalse(results.get(0).startsWith("0:") || results.get(0).startsWith("101:"));
        assertEquals("wrong password", lastToast());
        // The failed attempt empties the password field and leaves the dialog open with no user
        // set.
        assertEquals("", text(login, Res.id.nd_et_login_password));
        assertTrue(login.isShowing());
        assertNull(NdOverseasSdk.getUserInfo());

        type(login, Res.id.nd_et_login_password, "pass1234");
        click(login, Res.id.nd_tv_confirm_btn_confirm);
        awaitResults(2);
        // 101 with the user name is the success result for this account login.
        assertEquals("101:" + name, results.get(1));
        assertEquals(name, NdOverseasSdk.getUserInfo().getUserName());
        // Success closes every login dialog.
        assertNull(DialogManager.getCurrentDialog());
    }

    @Test
    public void accountLoginWithEmptyInputSendsNothing() {
        // Without saved accounts the app's main login screen (here the account login) opens.
        NdOverseasSdk.login(activity, listener);
        LoginDialog login = current(LoginDialog.class);

        // The empty account is checked first and the empty password second; neither reaches the
        // server, so results stays empty.
        click(login, Res.id.nd_tv_confirm_btn_confirm);
        assertToast(Res.string.nd_account_check);
        type(login, Res.id.nd_et_login_account, "someone");
        click(login, Res.id.nd_tv_confirm_btn_confirm);
        assertToast(Res.string.nd_password_null);
        assertTrue(results.isEmpty());

        // Back on the only login screen cancels the login.
        login.onBack();
        // -12 with no user is the cancel result.
        assertEquals("-12:null", results.get(0));
    }

    // ---------------------------------------------------------------- register

    @Test
    public void registerChecksTheInputThenCreatesTheAccountAndOffersTheScreenshot() throws IOException {
        // One-element array so that the anonymous listener can record the call.
        final boolean[] registered = {false};
        NdOverseasSdk.setRegisterListener(new OnRegisterListener() {
            @Override
            public void onRegister() {
                registered[0] = true;
            }
        });
        NdOverseasSdk.login(activity, listener);
        click(current(LoginDialog.class), Res.id.nd_tv_fast_register_link);
        RegisterDialog register = current(RegisterDialog.class);
        // "Show agreement" opens the agreement page whose address app init answered.
        click(register, Res.id.nd_tv_show_agreement);
        WebAgreementDialog agreement = current(WebAgreementDialog.class);
        // The WebView is the first child the dialog placed in its container; its last loaded URL
        // must equal protocolUrl from app init, and that address must answer HTTP 200.
        String url = shadowOf((WebView) ((ViewGroup) agreement.findViewById(Res.id.nd_webview_container))
                .getChildAt(0)).getLastLoadedUrl();
        assertEquals(SdkManager.getInstance().getConfig().protocolUrl, url);
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
        agreement.closeDialog();
        String name = newName();

        // Bad inputs are refused locally, each with its own toast, in this order: a two-letter
        // name, the all-digit password "123456", a password equal to the name, then an unchecked
        // agreement.
        type(register, Res.id.nd_et_username, "ab");
        type(register, Res.id.nd_et_pwd, "abc123");
        click(register, Res.id.nd_tv_confirm_btn_confirm);
        assertToast(Res.string.nd_account_check);
        type(register, Res.id.nd_et_username, name);
        type(register, Res.id.nd_et_pwd, "123456");
        click(register, Res.id.nd_tv_confirm_btn_confirm);
        assertToast(Res.string.nd_password_check);
        type(register, Res.id.nd_et_pwd, name);
        click(register, Res.id.nd_tv_confirm_btn_confirm);
        assertToast(Res.string.nd_password_and_user_name_cannot_same);
        type(register, Res.id.nd_et_pwd, "abc123");
        ((CheckBox) register.findViewById(Res.id.nd_cb_agreement)).setChecked(false);
        click(register, Res.id.nd_tv_confirm_btn_confirm);
        assertToast(Res.string.nd_agreement_unchecked_tips);
        assertTrue(results.isEmpty());

        ((CheckBox) register.findViewById(Res.id.nd_cb_agreement)).setChecked(true);
        click(register, Res.id.nd_tv_confirm_btn_confirm);
        // The new credentials are shown for a screenshot, and the user is asked to save them.
        await(() -> DialogManager.getCurrentDialog() instanceof ConfirmDialog);
        // The screenshot dialog sits just under the ConfirmDialog, so it is read from below the
        // top.
        ScreenshotUserInfoDialog shot = dialogBelowTop();
        assertEquals(name, text(shot, Res.id.nd_et_username));
        assertEquals("abc123", text(shot, Res.id.nd_et_pwd));
        assertTrue(results.isEmpty());

        // Declining to save the credentials still finishes the job: 101 with the new name, the
        // register listener fires and the account is the first saved one.
        click(current(ConfirmDialog.class), Res.id.nd_tv_confirm_btn_cancel);
        awaitResults(1);
        assertEquals("101:" + name, results.get(0));
        assertTrue(registered[0]);
        assertEquals(name, AccountManager.getAccounts(activity).get(0).getName());
    }

    /**
     * Reads the dialog just below the top by removing the top one, reading the new top and adding
     * the removed one again.
     */
    private static ScreenshotUserInfoDialog dialogBelowTop() {
        BaseDialog confirm = DialogManager.getCurrentDialog();
        DialogManager.removeDialog(confirm);
        BaseDialog below = DialogManager.getCurrentDialog();
        DialogManager.addDialog(confirm);
        return (ScreenshotUserInfoDialog) below;
    }

    // ---------------------------------------------------------------- guest

    @Test
    public void guestLoginShowsTheScreenshotThenTheBindPromptCanBePutOff() {
        NdOverseasSdk.login(activity, listener);
        click(current(LoginDialog.class), Res.id.nd_tv_guest_link);
        // The guest's generated credentials are shown for a screenshot, with a prompt to save them.
        await(() -> DialogManager.getCurrentDialog() instanceof AlertDialog);
        ScreenshotUserInfoDialog shot = dialogBelowTop();
        NdUserInfo guest = NdOverseasSdk.getUserInfo();
        assertEquals(guest.getUserName(), text(shot, Res.id.nd_et_username));
        assertEquals(guest.getPwd(), text(shot, Res.id.nd_et_pwd));
        click(current(AlertDialog.class), Res.id.nd_tv_confirm_btn_confirm);
        // A guest without email is then asked to bind one (policy ALERT); "later" finishes the login.
        await(() -> DialogManager.getCurrentDialog() instanceof ConfirmDialog);
        // By now the screenshot dialog has closed, and no result is reported until the bind prompt
        // is answered.
        assertFalse(shot.isShowing());
        assertTrue(results.isEmpty());
        click(current(ConfirmDialog.class), Res.id.nd_tv_confirm_btn_cancel);
        awaitResults(1);
        assertTrue(guest.isGuest());
        assertEquals("101:" + guest.getUserName(), results.get(0));
        // The guest is saved on the device with account type 0.
        assertEquals(0, AccountManager.getAccount(activity, guest.getUserName()).getAccountType());
    }

    @Test
    public void guestWhoClosesTheScreenshotPromptIsStillLoggedIn() {
        NdOverseasSdk.login(activity, listener);
        click(current(LoginDialog.class), Res.id.nd_tv_guest_link);
        await(() -> DialogManager.getCurrentDialog() instanceof AlertDialog);
        // Backing out of the save prompt still leads to the bind prompt, and the login still
        // succeeds.
        current(AlertDialog.class).onBackPressed();
        await(() -> DialogManager.getCurrentDialog() instanceof ConfirmDialog);
        click(current(ConfirmDialog.class), Res.id.nd_tv_confirm_btn_cancel);
        awaitResults(1);
        assertEquals("101:" + NdOverseasSdk.getUserInfo().getUserName(), results.get(0));
    }

    @Test
    public void forcedBindAlertCannotBeDismissedAndLeadsToTheUserCenter() {
        String name = loginAs("pass1234");
        // A user with VTC bound under policy FORCE: the check shows an AlertDialog that back does
        // not close and that reports nothing until the user center is closed.
        PlatformBindInfo vtc = new PlatformBindInfo();
        vtc.setThirdType(Platform.VTC.getCode());
        NdOverseasSdk.getUserInfo().addHasBindPlatform(vtc);
        appInfo.setVtcBindPolicy(BindPolicy.FORCE);
        SdkManager.getInstance().checkBindPolicy(activity, listener);
        AlertDialog alert = current(AlertDialog.class);
        alert.onBackPressed();
        assertTrue(alert.isShowing());
        assertTrue(results.isEmpty());
        click(alert, Res.id.nd_tv_confirm_btn_confirm);
        // Closing the user center hands the login result on.
        click(current(UserCenterDialog.class), Res.id.nd_uc_btn_confirm);
        // Exactly one result, with code 0 rather than 101.
        assertEquals("[0:" + name + "]", results.toString());
    }

    @Test
    public void guestLogsInWithAnExistingAccount() {
        // A saved account plus a guest session; signing into the account from the guest dialog
        // replaces the guest user and reports 0, not 101.
        String name = savedAccount("pass1234");
        loginGuest();
        assertTrue(NdOverseasSdk.getUserInfo().isGuest());

        DialogLauncher.showGuestLogin(activity, false, listener);
        GuestLoginWithAccountDialog dialog = current(GuestLoginWithAccountDialog.class);
        type(dialog, Res.id.nd_et_username, name);
        type(dialog, Res.id.nd_et_pwd, "pass1234");
        click(dialog, Res.id.nd_tv_confirm_btn_confirm);
        awaitResults(1);
        assertEquals("0:" + name, results.get(0));
        assertFalse(NdOverseasSdk.getUserInfo().isGuest());
        assertNull(DialogManager.getCurrentDialog());
    }

    // ---------------------------------------------------------------- fast login list

    @Test
    public void fastLoginListsNewestFirstDeletesARecordAndLogsInTheSelectedOne() {
        // Saved in this order, so newer is the most recent and the collapsed list shows it.
        String older = savedAccount("pass1234");
        String newer = savedAccount("pass5678");
        NdOverseasSdk.login(activity, listener);
        FastLoginListDialog fast = current(FastLoginListDialog.class);
        assertEquals(newer, text(fast, Res.id.nd_tv_nick));

        // Expanding shows both records, with the newest at position 0.
        click(fast, Res.id.nd_iv_extra_action);
        ListView list = fast.findViewById(Res.id.lv_nd_fast_login_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(newer, ((Account) list.getAdapter().getItem(0)).getName());
        // The first row shows its collapse icon also on a view recycled from another row.
        View recycled = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, recycled, list)
                .findViewById(Res.id.nd_iv_extra_action).getVisibility());

        // In delete mode, the extra-action icon on row 0 deletes that record from the list and
        // from the stored accounts, and the collapsed view falls back to older.
        click(fast, Res.id.layout_nd_delete_login_record);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(row.findViewById(Res.id.nd_iv_extra_action).performClick());
        assertEquals(1, list.getAdapter().getCount());
        assertNull(AccountManager.getAccount(activity, newer));
        assertEquals(older, text(fast, Res.id.nd_tv_nick));

        // The login button uses whichever account the collapsed view shows, now older.
        click(fast, Res.id.nd_btn_login);
        awaitResults(1);
        assertEquals("101:" + older, results.get(0));
    }

    @Test
    public void withoutTheListTheSavedAccountLogsInAtOnce() {
        String name = savedAccount("pass1234");
        // With the list turned off, login uses the most recent saved account without showing any
        // dialog.
        appInfo.setShowFastLoginList(false);
        NdOverseasSdk.login(activity, listener);
        awaitResults(1);
        assertEquals("101:" + name, results.get(0));
    }

    @Test
    public void loginHistoryPicksAnAccountAndForgetPasswordOpensItsPage() {
        String older = savedAccount("pass1234");
        savedAccount("pass5678");
        List<String> answers = new ArrayList<>();
        // Setting the forget-password URL is an extra action that answers 0 with an empty string.
        NdOverseasSdk.extraAction(activity, new Intent("SET_FORGET_PWD_URL")
                .putExtra("forgetPwdUrl", "https://pwd.example/reset"), answers(answers));
        assertEquals("[0:]", answers.toString());
        NdOverseasSdk.login(activity, listener);
        click(current(FastLoginListDialog.class), Res.id.tv_nd_other_login);
        LoginDialog login = current(LoginDialog.class);
        View history = login.findViewById(Res.id.nd_layout_login_history);
        // The history list starts hidden; the pull-down arrow shows it, and picking a row fills
        // the account field and hides the list again.
        assertEquals(View.GONE, history.getVisibility());
        click(login, Res.id.nd_iv_pull_down);
        assertEquals(View.VISIBLE, history.getVisibility());
        ListView list = login.findViewById(Res.id.nd_lv_login_history);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the older account, since the history lists newest first.
        list.performItemClick(null, 1, 1);
        assertEquals(older, text(login, Res.id.nd_et_login_account));
        assertEquals(View.GONE, history.getVisibility());

        // Forget password opens the URL set above in the same web page dialog used for the
        // agreement.
        click(login, Res.id.nd_forget_pwd);
        WebAgreementDialog page = current(WebAgreementDialog.class);
        assertEquals("https://pwd.example/reset", shadowOf((WebView) ((ViewGroup) page
                .findViewById(Res.id.nd_webview_container)).getChildAt(0)).getLastLoadedUrl());
    }

    // ---------------------------------------------------------------- extra actions

    @Test
    public void extraActionsAnswerTheirCommands() {
        List<String> answers = new ArrayList<>();
        // While nobody is logged in, ACTION_MORE_USER_INFO answers an empty string; the timeout
        // setter answers null and stores 7.5 on appInfo.
        NdOverseasSdk.extraAction(activity, new Intent("ACTION_MORE_USER_INFO"), answers(answers));
        NdOverseasSdk.extraAction(activity, new Intent("SET_THIRD_LOGIN_TIME_OUT").putExtra("loginTimeOut", 7.5),
                answers(answers));
        assertEquals("[0:, 0:null]", answers.toString());
        assertEquals(7.5, appInfo.getLoginTimeOut(), 0);

        Intent ask = new Intent("SHOW_CONFIRM_DIALOG").putExtra("title", "Title").putExtra("content", "Sure?")
                .putExtra("cancelText", "No").putExtra("confirmText", "Yes");
        NdOverseasSdk.extraAction(activity, ask, answers(answers));
        ConfirmDialog confirm = current(ConfirmDialog.class);
        assertEquals("Sure?", text(confirm, Res.id.nd_tv_confirm_content));
        assertEquals("Yes", text(confirm, Res.id.nd_tv_confirm_btn_confirm));
        // Confirm answers 0:null and cancel answers -12:null; subList(2, 4) picks these two
        // answers out from after the first two.
        click(confirm, Res.id.nd_tv_confirm_btn_confirm);
        NdOverseasSdk.extraAction(activity, ask, answers(answers));
        click(current(ConfirmDialog.class), Res.id.nd_tv_confirm_btn_cancel);
        assertEquals("[0:null, -12:null]", answers.subList(2, 4).toString());

        // With default guest login, a device without saved accounts logs in as a guest at once.
        answers.clear();
        // The analytics listener writes every event into the same answers list as text, so later
        // entries may be JSON event strings.
        NdOverseasSdk.extraAction(activity, new Intent("SET_ANALY_EVENT_LISTENER"), answers(answers));
        NdOverseasSdk.extraAction(activity, new Intent("SET_DEFAULT_GUEST_LOGIN")
                .putExtra("defaultGuestLogin", true), answers(answers));
        // With the screenshot turned off, only the bind prompt stands between the guest login and
        // its result.
        appInfo.setShowGuestScreenshot(false);
        try {
            NdOverseasSdk.login(activity, listener);
            await(() -> DialogManager.getCurrentDialog() instanceof ConfirmDialog);
            click(current(ConfirmDialog.class), Res.id.nd_tv_confirm_btn_cancel);
            awaitResults(1);
            NdUserInfo guest = NdOverseasSdk.getUserInfo();
            assertEquals("101:" + guest.getUserName(), results.get(0));
            // Every analytics event reached the listener, the login among them.
            assertTrue(answers.toString(), answers.contains("0:null") && answers.stream().anyMatch(a ->
                    a.contains("\"eventType\":\"loginEvent\"") && a.contains(guest.getUin())));
        } finally {
            // Removed in finally so that a failed assertion does not leave the listener writing
            // into this list during later tests.
            SdkManager.getInstance().setAnalyticsEventListener(null);
        }
        answers.clear();
        // Now that a user is logged in, the same action answers a JSON object holding the user
        // name.
        NdOverseasSdk.extraAction(activity, new Intent("ACTION_MORE_USER_INFO"), answers(answers));
        assertTrue(answers.get(0), answers.get(0).startsWith("0:{")
                && answers.get(0).contains(NdOverseasSdk.getUserInfo().getUserName()));
        // Without a cached list the bound platforms are fetched (BindList, act 83).
        NdOverseasSdk.extraAction(activity, new Intent("GET_HAS_BIND_THIRD_PLATFORM_LIST"), answers(answers));
        // This answer comes from the server, so the test waits for it; a user with nothing bound
        // gets an empty list.
        await(() -> answers.size() == 2);
        assertEquals("0:[]", answers.get(1));
    }

    // ---------------------------------------------------------------- pay

    private final List<String> payments = new ArrayList<>();
    /**
     * Records "state:message"; PayState prints as names such as Fail, Cancel and Success.
     */
    private final NdPayCallBack payListener = new NdPayCallBack() {
        @Override
        public void onComplete(ChargeInfo chargeInfo, PayState state, int code, String msg) {
            payments.add(state + ":" + msg);
        }
    };

    private NdPayInfo payInfo(String product) {
        NdPayInfo payInfo = new NdPayInfo();
        // nanoTime gives each order its own serial within the run.
        payInfo.setCooOrderSerial("coo" + System.nanoTime());
        payInfo.setProductId(product);
        payInfo.setProductName("Gems");
        payInfo.setProductPrice(499);
        payInfo.setProductCount(1);
        return payInfo;
    }

    @Test
    public void payNeedsALoginThenOrdersAndOpensBillingBehindTheLoadingDialog() {
        // Without a login, pay fails at once with the not-logged-in message, before any order or
        // dialog.
        NdOverseasSdk.pay(activity, payInfo("gem"), payListener);
        assertEquals("Fail:" + activity.getString(Res.string.nd_error_pay_without_login), payments.get(0));

        loginAs("pass1234");
        // Clears any earlier billing setup, such as products marked paid by another test.
        BillingClient.resetForTest();
        NdOverseasSdk.pay(activity, payInfo("gem"), payListener);
        // The loading dialog stays on top while the order is placed, and it is closed once the
        // billing result comes back.
        BaseDialog loading = DialogManager.getCurrentDialog();
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        await(() -> payments.size() == 2);
        // The billing stand-in answers unpaid.
        assertEquals("Cancel:" + activity.getString(com.nd.paysdk.R.string.nd_pay_play_canceled), payments.get(1));
        assertFalse(loading.isShowing());
    }

    @Test
    public void guestPaysOnlyWhenAllowedAndIsAskedToBindAfterPaying() {
        loginGuest();
        // With guest pay off, a guest is refused; with it on, a warning comes first, and its
        // cancel button is the one that goes on to pay.
        appInfo.setGuestPay(false);
        NdOverseasSdk.pay(activity, payInfo("gem"), payListener);
        assertEquals("Fail:" + activity.getString(Res.string.nd_error_pay_with_guest), payments.get(0));

        appInfo.setGuestPay(true);
        BillingClient.resetForTest();
        // Marks "gem" as paid, so this purchase succeeds.
        BillingClient.setPaidForTest("gem");
        NdOverseasSdk.pay(activity, payInfo("gem"), payListener);
        ConfirmDialog warning = current(ConfirmDialog.class);
        assertEquals(activity.getString(Res.string.nd_alert_pay_content), text(warning, Res.id.nd_tv_confirm_content));
        // "Continue" pays; once paid, binding is offered again ("bind" opens the user center).
        click(warning, Res.id.nd_tv_confirm_btn_cancel);
        await(() -> payments.size() == 2);
        assertTrue(payments.get(1), payments.get(1).startsWith("Success:"));
        ConfirmDialog later = current(ConfirmDialog.class);
        // After success, a prompt offers binding: its cancel button reads the "later bind" text
        // and its confirm button opens the user center.
        assertEquals(activity.getString(Res.string.nd_pay_later_bind), text(later, Res.id.nd_tv_confirm_btn_cancel));
        click(later, Res.id.nd_tv_confirm_btn_confirm);
        current(UserCenterDialog.class);
    }

    // ---------------------------------------------------------------- switch account, logout

    @Test
    public void userCenterSwitchesToAnotherSavedAccountThenLogout() {
        String other = savedAccount("pass1234");
        String current = newName();
        final int[] code = {Integer.MIN_VALUE};
        // Logs in a second account, which becomes the current one and the newer one, so other sits
        // at row 1 of the list.
        RequestFacade.passwordLogin(activity, current, "pass5678", new NdCallbackListener<Void>() {
            @Override
            public void callback(int c, Void result) {
                code[0] = c;
            }
        });
        await(() -> code[0] != Integer.MIN_VALUE);

        NdOverseasSdk.openUserCenter(activity, listener);
        UserCenterDialog center = current(UserCenterDialog.class);
        assertEquals(current, text(center, Res.id.nd_uc_tv_username));
        // Switch account opens the fast login list from the user center.
        click(center, Res.id.nd_uc_tv_switch_account);
        FastLoginListDialog fast = current(FastLoginListDialog.class);
        click(fast, Res.id.nd_iv_extra_action);
        ListView list = fast.findViewById(Res.id.lv_nd_fast_login_list);
        assertEquals(other, ((Account) list.getAdapter().getItem(1)).getName());
        // Selecting row 1 makes it the account the login button uses.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        click(fast, Res.id.nd_btn_login);
        awaitResults(1);
        assertEquals("101:" + other, results.get(0));
        assertEquals(other, NdOverseasSdk.getUserInfo().getUserName());

        // After logout the user is null and the stored auto-login token reads as an empty string.
        NdOverseasSdk.logout(activity, true);
        assertNull(NdOverseasSdk.getUserInfo());
        assertEquals("", PrefsStore.getAutoToken(activity));
    }

    // ---------------------------------------------------------------- bind email

    @Test
    public void bindEmailSendsACodeAndBindsWithTheRightOne() {
        loginGuest();

        NdOverseasSdk.openUserCenter(activity, listener);
        click(current(UserCenterDialog.class), Res.id.nd_uc_layout_bind_email_info);
        BindEmailDialog bind = current(BindEmailDialog.class);
        ((CheckBox) bind.findViewById(Res.id.nd_cb_agreement)).setChecked(true);

        // A malformed address is refused locally with a toast and sends nothing.
        type(bind, Res.id.nd_et_bind_mail, "not-an-email");
        click(bind, Res.id.nd_btn_send_mail_verify_code);
        assertToast(Res.string.nd_error_mail_format_invalid);

        String email = "guest" + (++names) + "@mail.example";
        type(bind, Res.id.nd_et_bind_mail, email);
        click(bind, Res.id.nd_btn_send_mail_verify_code);
        // AccountApiHandler keeps the code it issued for each email; the wait ends once that code
        // exists and the success toast shows.
        await(() -> AccountApiHandler.verifyCode(email) != null
                && activity.getString(Res.string.nd_success_send_verify_code).equals(lastToast()));
        // After a send, the button is disabled and shows a countdown starting at 60.
        Button send = bind.findViewById(Res.id.nd_btn_send_mail_verify_code);
        assertFalse(send.isEnabled());
        assertEquals(activity.getString(Res.string.nd_timer_count_down, 60), send.getText().toString());

        String right = AccountApiHandler.verifyCode(email);
        // Picks a six-digit code other than the right one: if the right code is 000000, 000001 is
        // used instead.
        type(bind, Res.id.nd_et_mail_verify_code, right.equals("000000") ? "000001" : "000000");
        click(bind, Res.id.nd_btn_bind_mail);
        // The wrong code brings the server's toast and keeps the bind dialog open.
        await(() -> "wrong verify code".equals(lastToast()));
        assertTrue(bind.isShowing());

        type(bind, Res.id.nd_et_mail_verify_code, right);
        click(bind, Res.id.nd_btn_bind_mail);
        awaitResults(1);
        NdUserInfo user = NdOverseasSdk.getUserInfo();
        // A bind reports 102 with the user name, the email is set on the user, and the user center
        // stays open.
        assertEquals("102:" + user.getUserName(), results.get(0));
        assertEquals(email, user.getEmail());
        assertTrue(current(UserCenterDialog.class).isShowing());
    }
}
