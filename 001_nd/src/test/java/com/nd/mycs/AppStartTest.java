/*
 * Drives MainActivity from a fresh start through its states: the agreement dialog, the permission
 * request, then the SDK login, with the game script's calls played through the engine bridge by
 * AppHarness. Each test starts its own local server and points the account API and report URLs at
 * it through system properties, which are cleared afterwards. The script's login is followed along
 * several paths: a guest login, a saved guest after a logout, a wrong then a right password, and
 * an SDK init that cannot reach the server; the agreement's links are checked too.
 */
package com.nd.mycs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nd.common.AppPreferences;
import com.nd.common.ResUtil;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.mvp.view.ConfirmDialog;
import com.nd.overseas.mvp.view.FastLoginListDialog;
import com.nd.overseas.mvp.view.UserCenterDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.states.StateConst;
import com.nd.states.StateMachineMgr;
import com.nd.union.UnionTests;

import org.egret.runtime.core.JNIShell;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.AccountApiHandler;
import standin.server.AnalyticsHandler;
import standin.server.StandInServer;

/** The start: engine and bridge up, then state 1 (agreement), 2 (permissions), 3 (SDK login). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * A new server for each test.
     */
    private StandInServer server;

    @Before
    public void pointTheAccountServerAtTheStandIn() throws Exception {
        server = StandInServer.start(0);
        // Set before the start, so the SDK's init already uses the local server.
        System.setProperty("overseas.api.baseUrl", server.baseUrl() + AccountApiHandler.PATH);
        System.setProperty("analytics.url", server.baseUrl() + AnalyticsHandler.PATH);
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("overseas.api.baseUrl");
        System.clearProperty("analytics.url");
    }

    @Test
    public void firstStartAsksForTheAgreementThenThePermissionsThenShowsTheLoginAndTheUserCenter() throws Exception {
        // false: the agreement was not accepted before, so the start stops at the agreement state.
        MainActivity activity = AppHarness.start(false);

        // The engine is loaded with the game URL, and the bridge has the appStatus module.
        assertEquals("https://game.example/index.html", JNIShell.getGameUrl());
        assertNotNull(MainActivity.jsBridge.getModule("appStatus"));
        assertEquals(StateConst.STATE_USER_AGREEMENT, StateMachineMgr.getInstance().getCurrentState());
        Dialog agreement = ShadowDialog.getLatestDialog();
        TextView text = agreement.findViewById(ResUtil.getId("contentTextView"));
        // The dialog text must hold the ua_desc1 string, looked up by name through ResUtil.
        assertTrue(text.getText().toString().contains(activity.getString(ResUtil.getStringId("ua_desc1"))));

        // Agreeing is stored in AppPreferences and moves the start on to the permission request.
        agreement.findViewById(ResUtil.getId("agreeButton")).performClick();
        AppHarness.idle();

        assertTrue(AppPreferences.getInstance(activity).isAgreeUserAgreement());
        assertEquals(StateConst.STATE_REQ_PERMISSION, StateMachineMgr.getInstance().getCurrentState());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request carries the activity's own request code, which the answer below passes back.
        assertEquals(MainActivity.REQUEST_CODE_PERMISSIONS, request.requestCode);

        // answered, even with everything denied, the start goes on to the SDK login
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        // The state changes with the permission answer itself; only the dialog has to be awaited.
        assertEquals(StateConst.STATE_SDK_LOGIN, StateMachineMgr.getInstance().getCurrentState());
        // the SDK init answers, and the SDK's login dialog comes up
        assertTrue(AppHarness.await(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // the script asks for the login; a guest login on the SDK's screens answers it
        JSONObject login = AppHarness.scriptLoginAsGuest();
        // The account answered is the SDK's uin and is also kept in SdkModel.loginAccountId.
        assertEquals("ok", login.getString("loginRet"));
        assertEquals(SdkManager.getInstance().getUserInfo().getUin(), login.getString("account"));
        assertEquals(login.getString("account"), SdkModel.loginAccountId);

        // the script opens the user center; closed without a change, the script is told false
        int before = JNIShell.getJsCalls().size();
        AppHarness.script("account", "openUserCenterForOversea", "u");
        assertTrue(DialogManager.getCurrentDialog() instanceof UserCenterDialog);
        // Confirming without a change closes the center, and the script is answered false.
        DialogManager.getCurrentDialog().findViewById(Res.id.nd_uc_btn_confirm).performClick();
        AppHarness.idle();
        // Each bridge answer is an array of the callback path and the value.
        assertEquals("[[\"NdJsBridge.callback.u\",false]]", AppHarness.answersSince(before).toString());
        // opened again, the guest switches account (confirming the guest's loss): true
        int again = JNIShell.getJsCalls().size();
        AppHarness.script("account", "openUserCenterForOversea", "w");
        // Switching shows the confirm about losing the guest; its confirm starts a new login,
        // which playGuestLogin completes.
        DialogManager.getCurrentDialog().findViewById(Res.id.nd_uc_tv_switch_account).performClick();
        AppHarness.idle();
        DialogManager.getCurrentDialog().findViewById(Res.id.nd_tv_confirm_btn_confirm).performClick();
        // Done once any bridge call came after the count taken before the switch.
        UnionTests.playGuestLogin(() -> JNIShell.getJsCalls().size() > again);
        assertEquals("[[\"NdJsBridge.callback.w\",true]]", AppHarness.answersSince(again).toString());
    }

    @Test
    public void afterALogoutTheScriptsLoginShowsTheLoginScreen() throws Exception {
        AppHarness.startedToTheLogin();
        String account = AppHarness.scriptLoginAsGuest().getString("account");
        // After the logout the guest stays saved, and the fast-login list shows it.
        AppHarness.script("account", "logout", "o");

        int before = JNIShell.getJsCalls().size();
        AppHarness.script("account", "login", "l");
        assertTrue(AppHarness.await(() -> DialogManager.getCurrentDialog() instanceof FastLoginListDialog));
        BaseDialog fast = DialogManager.getCurrentDialog();
        // The modal background is visible, and the script gets no answer while the list shows.
        assertEquals(View.VISIBLE, fast.findViewById(Res.id.nd_dialog_modal_bg).getVisibility());
        assertTrue(AppHarness.answersSince(before).isEmpty());
        // the player picks the saved guest
        fast.findViewById(Res.id.nd_btn_login).performClick();
        // then "later" on the prompt to bind an email
        assertTrue(AppHarness.await(() -> DialogManager.getCurrentDialog() instanceof ConfirmDialog));
        DialogManager.getCurrentDialog().findViewById(Res.id.nd_tv_confirm_btn_cancel).performClick();
        assertTrue(AppHarness.await(() -> JNIShell.getJsCalls().size() > before));
        JSONObject login = AppHarness.answersSince(before).get(0).getJSONObject(1);
        assertEquals("ok", login.getString("loginRet"));
        // The same account as before the logout.
        assertEquals(account, login.getString("account"));
    }

    @Test
    public void aWrongPasswordAnswersTheScriptsLoginWithTheErrorThenTheRightOneLogsIn() throws Exception {
        MainActivity activity = AppHarness.startedToTheLogin();
        // an account saved here by an earlier password login (act 89 registers it), then logged out
        String name = "player" + System.nanoTime() % 100000;
        // MIN_VALUE means no answer yet; 0 is the success the wait below expects.
        int[] code = {Integer.MIN_VALUE};
        RequestFacade.passwordLogin(activity, name, "pass1234", new NdCallbackListener<Void>() {
            @Override
            public void callback(int c, Void result) {
                code[0] = c;
            }
        });
        assertTrue(AppHarness.await(() -> code[0] == 0));
        // Logged out, the account stays in the saved list that the script's login shows.
        NdOverseasSdk.logout(activity);

        int before = JNIShell.getJsCalls().size();
        AppHarness.script("account", "login", "l");
        assertTrue(AppHarness.await(() -> DialogManager.getCurrentDialog() instanceof FastLoginListDialog));
        // Other login opens the password screen with the saved name filled in.
        DialogManager.getCurrentDialog().findViewById(Res.id.tv_nd_other_login).performClick();
        AppHarness.idle();
        BaseDialog login = DialogManager.getCurrentDialog();
        assertEquals(name, ((EditText) login.findViewById(Res.id.nd_et_login_account)).getText().toString());
        ((EditText) login.findViewById(Res.id.nd_et_login_password)).setText("wrong999");
        login.findViewById(Res.id.nd_tv_confirm_btn_confirm).performClick();
        assertTrue(AppHarness.await(() -> JNIShell.getJsCalls().size() > before));
        // The wrong password answers the pending script login with "error", and the dialog stays
        // open for another try.
        assertEquals("error", AppHarness.answersSince(before).get(0).getJSONObject(1).getString("loginRet"));
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());

        ((EditText) login.findViewById(Res.id.nd_et_login_password)).setText("pass1234");
        login.findViewById(Res.id.nd_tv_confirm_btn_confirm).performClick();
        // The right password logs in, but the script's earlier login was already answered, so it
        // asks again (id "m") and gets the account from the idle in script.
        assertTrue(AppHarness.await(() -> NdOverseasSdk.getUserInfo() != null));
        // the script asks again and gets the account
        JSONObject again = AppHarness.script("account", "login", "m").get(0).getJSONObject(1);
        assertEquals("ok", again.getString("loginRet"));
        assertEquals(NdOverseasSdk.getUserInfo().getUin(), again.getString("account"));
    }

    @Test
    public void aFailedSdkInitAnswersTheScriptsLoginWithTheError() throws Exception {
        // the account server cannot be reached
        System.setProperty("overseas.api.baseUrl", "http://127.0.0.1:1" + AccountApiHandler.PATH);
        MainActivity activity = AppHarness.start(true);
        int before = JNIShell.getJsCalls().size();
        // Asked before the permissions are answered; once the init fails, the test expects the
        // answer "error".
        AppHarness.script("account", "login", "l");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        assertTrue(AppHarness.await(() -> JNIShell.getJsCalls().size() > before));
        assertEquals("error", AppHarness.answersSince(before).get(0).getJSONObject(1).getString("loginRet"));
    }

    @Test
    public void thePhrasesOfTheAgreementOpenTheirTexts() throws Exception {
        AppHarness.start(false);
        Dialog agreement = ShadowDialog.getLatestDialog();
        TextView text = agreement.findViewById(ResUtil.getId("contentTextView"));
        // The agreement text has two clickable phrases; the second opens the privacy policy.
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        links[1].onClick(text);
        AppHarness.idle();

        TextView detail = ShadowDialog.getLatestDialog().findViewById(ResUtil.getId("detailTextView"));
        assertTrue(detail.getText().toString().startsWith("Privacy Policy"));
        // Opening a text leaves the start in the agreement state.
        assertEquals(StateConst.STATE_USER_AGREEMENT, StateMachineMgr.getInstance().getCurrentState());
    }
}
