/*
 * Robolectric tests that open the SDK's own dialogs through DialogLauncher and DialogManager, then
 * check the shown dialog's views and the listener calls it makes. Before each test, startSdk
 * starts the SDK on a new Activity. The first call also starts one local StandInServer, kept in a
 * static field, and the SDK's system properties are pointed at it. The await method pumps the main
 * looper until a condition holds. The current method runs pending main-thread work, then asserts
 * the class and visibility of the dialog DialogManager holds. Callback labels are gathered in
 * calls and compared through its string form, and tearDown clears every dialog so the next test
 * only sees its own.
 */
package com.nd.overseas.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nd.overseas.core.SdkManager;
import com.nd.overseas.dialog.DialogLauncher;
import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.mvp.view.AlertDialog;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.mvp.view.ConfirmDialog;
import com.nd.overseas.mvp.view.LoadingDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.sdk.NdAppInfo;
import com.nd.overseas.sdk.NdCallbackListener;
import com.nd.overseas.sdk.NdOverseasSdk;
import com.nd.overseas.ui.widget.listener.AlertCancelListener;
import com.nd.overseas.ui.widget.listener.AlertListener;

import standin.server.AnalyticsHandler;
import standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The SDK's own dialogs as DialogLauncher and DialogManager build them. */
@RunWith(RobolectricTestRunner.class)
public class DialogTest {

    /**
     * Shared by every test that calls startSdk, ScreensTest included; it is created once and then
     * reused.
     */
    private static StandInServer server;

    /** Starts the SDK on a new Activity, its account API pointed at the loopback stand-in server. */
    static Activity startSdk() {
        if (server == null) {
            try {
                // Port 0 lets the system pick a free port, which baseUrl then reports.
                server = StandInServer.start(0);
            } catch (IOException e) {
                // Wrapped as unchecked because startSdk declares no checked exception.
                throw new IllegalStateException(e);
            }
        }
        // Other test classes point the SDK at their own servers: point it back at this one.
        System.setProperty("overseas.api.baseUrl", server.baseUrl() + "/overseas");
        System.setProperty("analytics.url", server.baseUrl() + AnalyticsHandler.PATH);
        // Clears the address held in the SDK config together with the properties above, so a value
        // left by an earlier test is not reused.
        SdkManager.getInstance().getConfig().baseUrl = null;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK initialises only in the app's main process, as the process list names it.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                activity.getApplicationInfo().processName, android.os.Process.myPid(), null);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        NdAppInfo appInfo = new NdAppInfo();
        appInfo.setAppId(1);
        appInfo.setAppKey("key");
        // MIN_VALUE is only a sentinel that no real answer uses. If init answers with a non-zero
        // code, await below fails after its rounds run out.
        final int[] session = {Integer.MIN_VALUE};
        NdOverseasSdk.init(activity, appInfo, new NdCallbackListener<Void>() {
            @Override
            public void callback(int code, Void result) {
                session[0] = code;
            }
        });
        await(() -> session[0] == 0);
        return activity;
    }

    /** Runs the main looper until the condition holds (server answers arrive on it). */
    static void await(BooleanSupplier condition) {
        // The loop runs at most 500 rounds of 20 ms looper time plus 20 ms of real sleep, about 10
        // s of each. The sleep gives the server and background threads time to answer before the
        // next idle.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            // Advancing the clock lets the SDK's delayed session start run too.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // Makes a timeout fail the test, rather than returning as if the condition held.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Idles the main looper first, so a dialog posted for showing is shown. The class check is
     * exact equality, so a subclass of the asked type fails. The result is cast to the asked type
     * for the test's use.
     */
    static <T extends BaseDialog> T current(Class<T> type) {
        ShadowLooper.idleMainLooper();
        BaseDialog dialog = DialogManager.getCurrentDialog();
        assertEquals(type, dialog.getClass());
        assertTrue(dialog.isShowing());
        return type.cast(dialog);
    }

    private Activity activity;
    /**
     * Listener labels in call order, compared through toString, such as "[confirm, cancel]".
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = startSdk();
    }

    @After
    public void tearDown() {
        // Without this, a dialog left open would still be current in the next test.
        DialogManager.clearDialogs();
    }

    @Test
    public void alertButtonClosesThenConfirms() {
        // Title 0 and button 0: the assertions expect the title view to be hidden and the button
        // to fall back to the nd_confirm text.
        DialogLauncher.showAlert(activity, 0, Res.string.nd_guest_login_reminder, 0, () -> calls.add("confirm"));
        AlertDialog alert = current(AlertDialog.class);
        assertEquals(View.GONE, alert.findViewById(Res.id.nd_tv_dialog_title).getVisibility());
        assertEquals(activity.getString(Res.string.nd_guest_login_reminder),
                ((TextView) alert.findViewById(Res.id.nd_tv_confirm_content)).getText().toString());
        TextView button = alert.findViewById(Res.id.nd_tv_confirm_btn_confirm);
        assertEquals(activity.getString(Res.string.nd_confirm), button.getText().toString());

        // One click must both close the alert and call the confirm listener exactly once.
        button.performClick();
        assertFalse(alert.isShowing());
        assertEquals("[confirm]", calls.toString());
    }

    @Test
    public void alertClosesWithoutItsButtonOnlyWhenTheListenerAllows() {
        // isCancelable returning false must keep the alert open when back is pressed.
        DialogLauncher.showAlert(activity, Res.string.nd_link_account, Res.string.nd_alert_bind_mail_content,
                Res.string.nd_alert_bind_mail_confirm_tip, new AlertCancelListener() {
                    @Override
                    public boolean isCancelable() {
                        return false;
                    }

                    @Override
                    public void onConfirm() {
                        calls.add("confirm");
                    }
                });
        AlertDialog forced = current(AlertDialog.class);
        assertEquals(activity.getString(Res.string.nd_link_account),
                ((TextView) forced.findViewById(Res.id.nd_tv_dialog_title)).getText().toString());
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        // Closed by hand, so the next current call finds the second alert and not this one.
        forced.closeDialog();

        // This listener keeps isCancelable as it is and returns true from onCancel. Pressing back
        // closes the alert and records only "cancel".
        DialogLauncher.showAlert(activity, 0, Res.string.nd_guest_login_reminder, Res.string.nd_confirm,
                new AlertCancelListener() {
                    @Override
                    public boolean onCancel() {
                        calls.add("cancel");
                        return true;
                    }

                    @Override
                    public void onConfirm() {
                        calls.add("confirm");
                    }
                });
        AlertDialog cancelable = current(AlertDialog.class);
        cancelable.onBackPressed();
        assertFalse(cancelable.isShowing());
        // The forced alert's onConfirm never ran, so "cancel" is the only entry.
        assertEquals("[cancel]", calls.toString());
    }

    @Test
    public void dialogLeftOnAnotherActivityClosesWhenItsKindOpensAgain() {
        // A second Activity. The alert shown on it is the stale one that the next alert of the
        // same kind must close.
        Activity earlier = Robolectric.buildActivity(Activity.class).setup().get();
        DialogLauncher.showAlert(earlier, 0, Res.string.nd_guest_login_reminder, 0, () -> calls.add("old"));
        AlertDialog stale = current(AlertDialog.class);
        // Opening the same kind on another Activity closes the stale alert. Only the new listener
        // answers the click, so calls reads "[new]".
        DialogLauncher.showAlert(activity, 0, Res.string.nd_guest_login_reminder, 0, () -> calls.add("new"));
        AlertDialog alert = current(AlertDialog.class);
        assertFalse(stale.isShowing());
        alert.findViewById(Res.id.nd_tv_confirm_btn_confirm).performClick();
        assertEquals("[new]", calls.toString());

        // The same rule for the loading dialog: the new one belongs to the new Activity, and the
        // old one is closed.
        DialogManager.showLoading(earlier);
        LoadingDialog staleLoading = current(LoadingDialog.class);
        DialogManager.showLoading(activity);
        assertFalse(staleLoading.isShowing());
        assertEquals(activity, current(LoadingDialog.class).getActivityContext());
    }

    @Test
    public void confirmDialogReportsEachButton() {
        // One listener is shared by all three confirms, so its labels build up across them.
        AlertListener listener = new AlertListener() {
            @Override
            public void onConfirm() {
                calls.add("confirm");
            }

            @Override
            public void onCancel() {
                calls.add("cancel");
            }
        };
        // With a non-zero title the title layout is visible. With title 0, as below, it is hidden.
        DialogLauncher.showConfirm(activity, Res.string.nd_link_account, Res.string.nd_alert_pay_content,
                Res.string.nd_pay_continue, Res.string.nd_pay_bind, listener);
        ConfirmDialog confirm = current(ConfirmDialog.class);
        assertEquals(View.VISIBLE, confirm.findViewById(Res.id.nd_layout_login_title).getVisibility());
        confirm.findViewById(Res.id.nd_tv_confirm_btn_confirm).performClick();
        assertFalse(confirm.isShowing());

        DialogLauncher.showConfirm(activity, 0, Res.string.nd_alert_pay_content,
                Res.string.nd_pay_continue, Res.string.nd_pay_bind, listener);
        ConfirmDialog second = current(ConfirmDialog.class);
        assertEquals(View.GONE, second.findViewById(Res.id.nd_layout_login_title).getVisibility());
        // The cancel button reports onCancel, after the first dialog's confirm, giving "[confirm,
        // cancel]".
        second.findViewById(Res.id.nd_tv_confirm_btn_cancel).performClick();
        assertEquals("[confirm, cancel]", calls.toString());

        // A confirm without a message opens with empty text.
        DialogLauncher.showConfirm(activity, "Title", null, null, null, listener);
        assertEquals("", ((TextView) current(ConfirmDialog.class).findViewById(Res.id.nd_tv_confirm_content))
                .getText().toString());
    }

    @Test
    public void confirmOpensBeforeTheSdkIsInitialised() throws Exception {
        // Reflection saves SdkManager's private appInfo and sets it to null, as if init had not
        // run. The finally block puts it back for the tests that follow.
        Field appInfo = SdkManager.class.getDeclaredField("appInfo");
        appInfo.setAccessible(true);
        Object initialised = appInfo.get(SdkManager.getInstance());
        appInfo.set(SdkManager.getInstance(), null);
        try {
            // The action name and the "content" extra select the confirm dialog and its message.
            // No listener is passed.
            NdOverseasSdk.extraAction(activity, new Intent("SHOW_CONFIRM_DIALOG").putExtra("content", "Sure?"), null);
            assertEquals("Sure?", ((TextView) current(ConfirmDialog.class)
                    .findViewById(Res.id.nd_tv_confirm_content)).getText().toString());
        } finally {
            appInfo.set(SdkManager.getInstance(), initialised);
        }
    }

    @Test
    public void loadingDialogShowsASpinnerUntilClosed() {
        DialogManager.showLoading(activity);
        LoadingDialog loading = current(LoadingDialog.class);
        ViewGroup content = loading.findViewById(android.R.id.content);
        // The last child of the content view is expected to be the overlay, with a ProgressBar as
        // its first child.
        ViewGroup overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(overlay.getChildAt(0) instanceof ProgressBar);

        // closeLoading alone must hide the dialog found above.
        DialogManager.closeLoading();
        assertFalse(loading.isShowing());
    }
}
