/*
 * Shared fixtures for the union tests. freshActivity starts one local HTTP server per JVM, points
 * the overseas, union and analytics URLs at it through system properties, and resets the union
 * singletons by reflection before building an Activity. initialised and guestLogin build on
 * freshActivity. Every wait goes through await, which pumps Robolectric's main looper, and Rec
 * stores each callback reply as a "code:data" string for comparison.
 */
package com.nd.union;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.nd.overseas.core.SdkManager;
import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.mvp.view.ConfirmDialog;
import com.nd.overseas.mvp.view.FastLoginListDialog;
import com.nd.overseas.mvp.view.LoginDialog;
import com.nd.overseas.mvp.view.ThirdLoginDialog;
import com.nd.overseas.r.Res;
import com.nd.union.component.ComponentManager;
import com.nd.union.internal.SDKManager;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.AnalyticsHandler;
import standin.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server and a fresh union layer with an Activity. */
public final class UnionTests {

    /**
     * Started on the first freshActivity and kept for the rest of the run; the system properties
     * are set only then.
     */
    static StandInServer server;

    private UnionTests() {
    }

    static Activity freshActivity() {
        if (server == null) {
            try {
                // Port 0 lets the server take any free port, which baseUrl then reports.
                server = StandInServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("overseas.api.baseUrl", server.baseUrl() + "/overseas");
            System.setProperty("union.apiHost", server.baseUrl());
            System.setProperty("analytics.url", server.baseUrl() + AnalyticsHandler.PATH);
        }
        // Nulls both singletons so the next getInstance builds new ones. Clearing the dialogs and
        // the SDK user as well means each test starts uninitialised and logged out.
        clearStatic(SDKManager.class, "instance");
        clearStatic(ComponentManager.class, "instance");
        DialogManager.clearDialogs();
        SdkManager.getInstance().setUserInfo(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK initialises only in the app's main process.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                        activity.getApplicationInfo().processName, android.os.Process.myPid(), null)));
        return activity;
    }

    /** A fresh union layer, initialised (code 0). */
    static Activity initialised() {
        Activity activity = freshActivity();
        Rec<Void> init = new Rec<>();
        UnionGameSDK.init(activity, init);
        await(init);
        // Checks that 0:null is among the recorded calls; the message prints all of them on
        // failure.
        assertTrue("init " + init.calls, init.calls.contains("0:null"));
        return activity;
    }

    /**
     * Plays the user through the SDK's login screens (no guest screenshot): other or account login, the
     * guest link, then "later" on the bind-your-email prompt (clicks 600 ms apart, past the SDK's
     * debounce). Returns once the callback answered.
     */
    static void guestLogin(Runnable start, Rec<?> login) {
        start.run();
        // Counts as done once any callback is recorded, whatever its code.
        playGuestLogin(() -> !login.calls.isEmpty());
    }

    /** The user's part of {@link #guestLogin} once the login screens show, until done holds. */
    public static void playGuestLogin(BooleanSupplier done) {
        // The guest screenshot is switched off so it does not appear among the screens handled
        // below.
        SdkManager.getInstance().getAppInfo().setShowGuestScreenshot(false);
        // Gives up after 15 s in total. Each round waits 600 ms, or until done, before clicking,
        // so each click comes at least 600 ms after the previous one.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            long step = System.currentTimeMillis() + 600;
            await(() -> done.getAsBoolean() || System.currentTimeMillis() > step);
            // Clicks according to the current dialog's type; any other dialog, or none, is left
            // alone until the next round.
            BaseDialog dialog = DialogManager.getCurrentDialog();
            if (dialog instanceof FastLoginListDialog) {
                dialog.findViewById(Res.id.tv_nd_other_login).performClick();
            } else if (dialog instanceof ThirdLoginDialog) {
                dialog.findViewById(Res.id.nd_user_login).performClick();
            } else if (dialog instanceof LoginDialog) {
                dialog.findViewById(Res.id.nd_tv_guest_link).performClick();
            } else if (dialog instanceof ConfirmDialog) {
                dialog.findViewById(Res.id.nd_tv_confirm_btn_cancel).performClick();
            }
        }
    }

    /**
     * Sets a static field to null by name, even a private one; a missing field surfaces as
     * IllegalStateException.
     */
    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits up to 10 s for the first callback.
     */
    static void await(Rec<?> rec) {
        await(() -> !rec.calls.isEmpty());
    }

    /**
     * Waits until a callback arrives or millis pass, within the 10 s cap, without failing. It lets
     * a dialog appear when no reply is due.
     */
    static void await(Rec<?> rec, long millis) {
        long end = System.currentTimeMillis() + millis;
        await(() -> !rec.calls.isEmpty() || System.currentTimeMillis() > end);
    }

    /** Runs the main looper (and its clock) until the condition holds, at most 10 s. */
    static void await(BooleanSupplier done) {
        // Each round advances the main looper's clock by 100 ms and runs what falls due, then
        // sleeps 5 ms in real time. On timeout it returns quietly, leaving the caller's assertion
        // to fail.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Records each callback as "code:data" and the message set with it. */
    static class Rec<T> extends UnionCallback<T> {
        final List<String> calls = new ArrayList<>();
        T data;

        @Override
        public void callback(int code, T data) {
            this.data = data;
            calls.add(code + ":" + data);
        }
    }
}
