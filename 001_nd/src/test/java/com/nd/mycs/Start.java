/*
 * Runs the app's start-up from end to end as a walkthrough that prints its progress instead of
 * asserting anything. A local server answers the account API, the union host and the analytics
 * reports. The agreement is accepted and every requested permission is granted. The run then waits
 * for the SDK login dialog and renders that window into a PNG. If the dialog appeared, it logs in
 * as a guest and waits for the analytics login event before printing the events received.
 */
package com.nd.mycs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.nd.common.ResUtil;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.states.StateMachineMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.stream.Collectors;

import standin.server.AccountApiHandler;
import standin.server.AnalyticsHandler;
import standin.server.StandInServer;

/**
 * The start (README): MainActivity under Robolectric with the stand-in server up. The user agrees and
 * answers the permissions, the state machine runs on to the SDK login; prints the state reached and
 * writes the window on top to target/start.png; then logs in as a guest there and prints the answer the
 * script's account.login gets. Not a test: run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        // Port 0 picks a free port; every property below is built from the resulting baseUrl().
        StandInServer server = StandInServer.start(0);
        System.setProperty("overseas.api.baseUrl", server.baseUrl() + AccountApiHandler.PATH);
        System.setProperty("union.apiHost", server.baseUrl());
        System.setProperty("analytics.url", server.baseUrl() + AnalyticsHandler.PATH);
        System.out.println("stand-in server on " + server.baseUrl());
        // false leaves the agreement unaccepted, so its dialog is the latest one shown.
        MainActivity activity = AppHarness.start(false);
        Dialog agreement = ShadowDialog.getLatestDialog();
        System.out.println("state " + StateMachineMgr.getInstance().getCurrentState() + ": user agreement");
        agreement.findViewById(ResUtil.getId("agreeButton")).performClick();
        AppHarness.idle();
        System.out.println("state " + StateMachineMgr.getInstance().getCurrentState() + ": permissions");
        // null when no permission was requested; in that case there is nothing to answer.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            // new int[n] is all zeros and PERMISSION_GRANTED is 0, so every requested permission
            // is answered as granted.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
        }
        // true once the latest dialog is the SDK's BaseDialog; it decides whether the guest login
        // below runs.
        boolean login = AppHarness.await(() -> ShadowDialog.getLatestDialog() instanceof BaseDialog);
        System.out.println("state reached: " + StateMachineMgr.getInstance().getCurrentState()
                + (login ? ", the SDK's login dialog " + ShadowDialog.getLatestDialog().getClass().getSimpleName() + " shows" : ""));
        // The window is measured at exactly 1080 pixels wide and at most 1920 high, laid out at
        // that size and drawn into a bitmap of the same size. The NATIVE graphics mode on the
        // class makes the drawing produce real pixels.
        View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
        Bitmap shot = Bitmap.createBitmap(window.getMeasuredWidth(), window.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The path is relative to the working directory, so a target folder must already exist
        // there or the stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
        if (login) {
            System.out.println("a guest login there answers the script's account.login: " + AppHarness.scriptLoginAsGuest());
            // Waits until the analytics server has received an event mentioning login_user, so the
            // list printed below includes it.
            AppHarness.await(() -> AnalyticsHandler.received().toString().contains("login_user"));
        }
        // Prints each received event as its event_id and target.
        System.out.println("analytics events the stand-in report server received: " + AnalyticsHandler.received().stream()
                .map(event -> event.optString("event_id") + " " + event.optString("target")).collect(Collectors.toList()));
        server.stop();
    }
}
