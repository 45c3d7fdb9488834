/*
 * Robolectric tests of the user center screens and the web token page as NdOverseasSdk opens them.
 * setUp reuses DialogTest.startSdk, so requests go to the local server that DialogTest keeps.
 * DialogTest.current and DialogTest.await are used to find the shown dialog and to wait for
 * answers. The request method turns a listener-taking call into a wait for its code, and
 * loginGuest uses it to make a guest the current user. The cell method finds a platform's grid
 * cell. tearDown clears the dialogs and the current user, so login state does not carry into the
 * next test.
 */
package com.nd.overseas.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.FacebookStandIn;
import com.facebook.login.LoginManager;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.mvp.view.BindConfirmDialog;
import com.nd.overseas.mvp.view.UserCenterDialog;
import com.nd.overseas.mvp.view.WebTokenDialog;
import com.nd.overseas.mvp.view.lite.UserCenterLiteDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.overseas.sdk.NdUserInfo;
import com.nd.overseas.third.login.entity.Platform;
import com.nd.overseas.third.login.entity.ThirdLoginInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The user center and web page screens as NdOverseasSdk opens them. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private Activity activity;
    private final List<String> results = new ArrayList<>();
    /**
     * Records each answer as code, colon, result. Code 0 with an empty result gives "0:", which is
     * what the logged-out page test expects.
     */
    private final NdCallbackListener<String> pageListener = new NdCallbackListener<String>() {
        @Override
        public void callback(int code, String result) {
            results.add(code + ":" + result);
        }
    };

    @Before
    public void setUp() {
        activity = DialogTest.startSdk();
    }

    @After
    public void tearDown() {
        DialogManager.clearDialogs();
        // The user is reset here because some tests log in a guest or set one directly.
        SdkManager.getInstance().setUserInfo(null);
    }

    /**
     * Calls send with a listener that stores the answer code, then waits until the MIN_VALUE
     * sentinel is replaced. The Integer that send returns is ignored. The array is returned so
     * callers can read [0].
     */
    private static <T> int[] request(java.util.function.Function<NdCallbackListener<T>, Integer> send) {
        final int[] code = {Integer.MIN_VALUE};
        send.apply(new NdCallbackListener<T>() {
            @Override
            public void callback(int c, T result) {
                code[0] = c;
            }
        });
        DialogTest.await(() -> code[0] != Integer.MIN_VALUE);
        return code;
    }

    /** A guest logged in on the stand-in server. */
    private void loginGuest() {
        // Code 0 is expected, and afterwards the SDK's current user must be a guest.
        assertEquals(0, request((NdCallbackListener<Void> l) -> RequestFacade.guestLogin(activity, l))[0]);
        assertTrue(SdkManager.getInstance().getUserInfo().isGuest());
    }

    /**
     * Scans the adapter's items for the platform. It builds a fresh view with a null convertView,
     * so the cell reflects the adapter's current data. If the platform is missing, it fails with
     * an AssertionError.
     */
    private static View cell(GridView grid, Platform platform) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ThirdLoginInfo) grid.getAdapter().getItem(i)).getPlatform() == platform) {
                return grid.getAdapter().getView(i, null, grid);
            }
        }
        throw new AssertionError("no cell for " + platform);
    }

    @Test
    public void userCenterShowsTheGuestAndBindsAPlatformToIt() {
        // Puts both Google and Facebook in the grid, giving one cell that is bound later and one
        // that stays unbound.
        NdOverseasSdk.addDefaultThirdLoginList(activity, Platform.GOOGLE, Platform.FACEBOOK);
        loginGuest();
        final List<Integer> codes = new ArrayList<>();
        // Collects every code the user center reports. The test then waits for 100, which it
        // expects after the bind.
        NdOverseasSdk.openUserCenter(activity, new NdCallbackListener<NdUserInfo>() {
            @Override
            public void callback(int code, NdUserInfo result) {
                codes.add(code);
            }
        });
        UserCenterDialog center = DialogTest.current(UserCenterDialog.class);
        assertEquals(Res.drawable.nd_icon_uc_guest,
                shadowOf(((ImageView) center.findViewById(Res.id.nd_uc_iv_avatar)).getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(Res.string.nd_uc_guest_tip),
                ((TextView) center.findViewById(Res.id.nd_uc_tv_username)).getText().toString());

        // Binding Facebook from the grid (after the confirm); its screen answers through the Activity's result.
        GridView grid = center.findViewById(Res.id.nd_uc_gv_third_platform);
        // Sets the account the Facebook screen returns. It is cleared once the bind answers, so it
        // does not reach other tests.
        FacebookStandIn.setAccount("fb-1", "fb-token", "fb-nick");
        // Finds Facebook's position in the adapter, for the item click below.
        int facebook = 0;
        while (((ThirdLoginInfo) grid.getAdapter().getItem(facebook)).getPlatform() != Platform.FACEBOOK) {
            facebook++;
        }
        // Clicking the cell opens a BindConfirmDialog. Confirming it starts the Facebook screen
        // for a result, and that intent is handed straight back through onActivityResult with
        // RESULT_OK.
        grid.performItemClick(null, facebook, facebook);
        DialogTest.current(BindConfirmDialog.class).findViewById(Res.id.nd_tv_confirm_btn_confirm).performClick();
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        NdOverseasSdk.onActivityResult(activity, LoginManager.REQUEST_CODE, Activity.RESULT_OK, screen);
        DialogTest.await(() -> codes.contains(100));
        FacebookStandIn.setAccount(null, null, null);
        // The grid follows the bind list the user center asks the server for.
        DialogTest.await(() -> "fb-nick".equals(((TextView) cell(grid, Platform.FACEBOOK)
                .findViewById(Res.id.nd_tv_third_platform_nick)).getText().toString()));
        // The bound cell shows the Facebook icon and hides the bind label. The unbound Google cell
        // shows the bind label and hides the nick.
        View bound = cell(grid, Platform.FACEBOOK);
        assertEquals(Res.drawable.nd_icon_uc_facebook, shadowOf(((ImageView) bound
                .findViewById(Res.id.nd_iv_third_platform_icon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, bound.findViewById(Res.id.nd_tv_bind_platform).getVisibility());
        View unbound = cell(grid, Platform.GOOGLE);
        assertEquals(View.VISIBLE, unbound.findViewById(Res.id.nd_tv_bind_platform).getVisibility());
        assertEquals(View.GONE, unbound.findViewById(Res.id.nd_tv_third_platform_nick).getVisibility());
        // The game asks for the bound platforms.
        NdOverseasSdk.extraAction(activity, new Intent("GET_HAS_BIND_THIRD_PLATFORM_LIST"), pageListener);
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).matches("0:\\[\\{.*\"thirdNick\":\"fb-nick\".*\\}\\]"));
    }

    @Test
    public void liteAppGetsTheLiteUserCenter() {
        // Lite is set on the shared app info, and the finally block resets it so later tests get
        // the full user center.
        SdkManager.getInstance().getAppInfo().setLite(true);
        // The guest is set directly, with no server request, which is enough for the lite screen
        // to show the guest tip.
        NdUserInfo guest = new NdUserInfo();
        guest.setGuest(true);
        SdkManager.getInstance().setUserInfo(guest);
        try {
            NdOverseasSdk.openUserCenter(activity, new NdCallbackListener<NdUserInfo>() {
                @Override
                public void callback(int code, NdUserInfo result) {
                }
            });
            UserCenterLiteDialog lite = DialogTest.current(UserCenterLiteDialog.class);
            assertEquals(activity.getString(Res.string.nd_uc_guest_tip),
                    ((TextView) lite.findViewById(Res.id.nd_uc_tv_username)).getText().toString());
        } finally {
            SdkManager.getInstance().getAppInfo().setLite(false);
        }
    }

    @Test
    public void webTokenDialogLoggedInOpensThePageWithTheServerToken() {
        loginGuest();
        // When logged in, the page waits for a token from the server, so the test awaits the
        // listener before looking for the dialog.
        NdOverseasSdk.openWebTokenDialog(activity, "https://page.example/h5", "role=7", pageListener);
        DialogTest.await(() -> !results.isEmpty());
        WebTokenDialog page = DialogTest.current(WebTokenDialog.class);
        assertTrue(results.get(0).startsWith("0:"));
        WebView webView = (WebView) ((ViewGroup) page.findViewById(Res.id.nd_webview_container)).getChildAt(0);
        assertTrue(shadowOf(webView).getLastLoadedUrl().matches("https://page\\.example/h5\\?uin=\\w+&token=\\w+&role=7"));
    }

    @Test
    public void webTokenDialogLoggedOutOpensThePageWithTheGameParams() {
        // When logged out, no await is needed: by the time current has idled the looper, the
        // listener has answered with code 0 and an empty result.
        NdOverseasSdk.openWebTokenDialog(activity, "https://page.example/h5", "role=7", pageListener);
        WebTokenDialog page = DialogTest.current(WebTokenDialog.class);
        assertEquals("[0:]", results.toString());

        ViewGroup container = page.findViewById(Res.id.nd_webview_container);
        WebView webView = (WebView) container.getChildAt(0);
        assertEquals("https://page.example/h5?role=7", shadowOf(webView).getLastLoadedUrl());
        View main = page.findViewById(Res.id.nd_dialog_main);
        // The main view stays hidden and back stays disabled until the page reports it has
        // finished loading.
        assertEquals(View.GONE, main.getVisibility());
        assertFalse(page.findViewById(Res.id.nd_webview_back).isEnabled());

        // The finish callback is called through the shadow's WebViewClient. The looper is then
        // idled so the posted visibility change takes effect.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://page.example/h5?role=7");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, main.getVisibility());
    }
}
