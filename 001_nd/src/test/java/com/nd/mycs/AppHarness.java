package com.nd.mycs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;

import com.nd.common.AppPreferences;
import com.nd.common.LoadingSplash;
import com.nd.common.QuitGameDialog;
import com.nd.mycs.netstate.NetStateChangeReceiver;
import com.nd.overseas.dialog.DialogManager;
import com.nd.union.component.ComponentManager;
import com.nd.union.internal.SDKManager;
import com.nd.overseas.core.SdkManager;
import com.nd.union.UnionTests;

import org.egret.runtime.core.JNIShell;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Starts MainActivity as the system would and plays the game script's part through the engine stand-in. */
public final class AppHarness {
    private AppHarness() {
    }

    /** A fresh start (the app's singletons forgotten); agreed: the user agreement was accepted before. */
    public static MainActivity start(boolean agreed) throws Exception {
        // Every singleton the start creates is dropped, so each start runs as a new process.
        AppPreferences.destroy();
        forget(LoadingSplash.class, "instance");
        forget(QuitGameDialog.class, "instance");
        forget(SdkManager.class, "instance");
        ((List<?>) field(NetStateChangeReceiver.class, "observers").get(null)).clear();
        JNIShell.reset();
        SdkModel.clearLoginRet();
        // as in a new process: no union layer and no SDK dialogs left from before
        forget(SDKManager.class, "instance");
        forget(ComponentManager.class, "instance");
        DialogManager.clearDialogs();
        Context app = RuntimeEnvironment.getApplication();
        // as on a device: the app runs in the process named after its package (the SDK inits only there)
        app.getApplicationInfo().processName = app.getPackageName();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // GLES version 2.0, with the major number in the upper 16 bits.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        // Written with commit so MainActivity reads it in onCreate.
        app.getSharedPreferences("union_demo", Context.MODE_PRIVATE).edit().putBoolean("myh5_ua_agree", agreed).commit();
        // setup runs create, start and resume, as a launch does.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** An agreed start, the permissions answered, up to the SDK's login screens. */
    public static MainActivity startedToTheLogin() throws Exception {
        MainActivity activity = start(true);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Every result is 0, PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[request.requestedPermissions.length]);
        assertTrue(await(() -> DialogManager.getCurrentDialog() != null));
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (running the main looper, its clock along) until the check holds; false after the time is up. */
    public static boolean await(java.util.function.BooleanSupplier check) throws InterruptedException {
        // At most 200 rounds of 25 ms, about 5 seconds; the looper clock moves with them, so
        // delayed posts also run.
        for (int i = 0; i < 200 && !check.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
        }
        // Checked once more after the last round, so a late change still counts.
        return check.getAsBoolean();
    }

    /** The script calls module.method(args) through "NdJsBridge.callNative"; the answers it gets back. */
    public static List<JSONArray> script(String module, String method, Object... args) throws JSONException {
        // Only the calls made after this count are returned.
        int before = JNIShell.getJsCalls().size();
        JSONObject message = new JSONObject().put("module", module).put("method", method);
        JSONArray list = new JSONArray();
        for (Object arg : args) {
            // A null argument is passed as JSONObject.NULL, so the script sees a JSON null.
            list.put(arg == null ? JSONObject.NULL : arg);
        }
        // The message reads {"module":m,"method":f,"args":[...]}.
        JNIShell.callNative("NdJsBridge.callNative", message.put("args", list).toString());
        idle();
        return answersSince(before);
    }

    /**
     * The script calls account.login while the SDK's login screens show; the user logs in as a guest
     * there ({@link UnionTests#playGuestLogin}). Returns the script's answer.
     */
    public static JSONObject scriptLoginAsGuest() throws Exception {
        int before = JNIShell.getJsCalls().size();
        script("account", "login", "login");
        // The guest login is played until the script has an answer.
        UnionTests.playGuestLogin(() -> {
            try {
                return !answersSince(before).isEmpty();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        // An answer reads [callback name, result], so element 1 is the result object.
        return answersSince(before).get(0).getJSONObject(1);
    }

    /** The script calls that native code made since the given count, as the script reads them. */
    public static List<JSONArray> answersSince(int before) throws JSONException {
        List<JSONArray> answers = new ArrayList<>();
        List<String[]> calls = JNIShell.getJsCalls();
        // Only NdJsBridge.callJS calls carry answers to the script; other calls are skipped.
        for (String[] call : calls.subList(before, calls.size())) {
            if ("NdJsBridge.callJS".equals(call[0])) {
                answers.add(new JSONArray(call[1]));
            }
        }
        return answers;
    }

    static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        // The forgotten fields are private statics.
        field.setAccessible(true);
        return field;
    }

    private static void forget(Class<?> type, String name) throws Exception {
        field(type, name).set(null, null);
    }
}
