/*
 * Drives the app's update check against a local HTTP server that serves a temporary folder, into
 * which each test writes appdb.json and the update package. Setup starts the server, points the
 * two system properties at it and launches MainActivity before the agreement, so the state machine
 * waits in the agreement state. check() then forces the appdb state and returns the state the
 * machine lands in. From there each test follows the update dialog, the install-permission screen
 * and the install intent, or asserts that a path which installs nothing ends in the agreement
 * state.
 */
package com.nd.mycs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.provider.Settings;

import com.nd.common.CommonUtils;
import com.nd.common.ResUtil;
import com.nd.states.StateConst;
import com.nd.states.StateMachineMgr;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.server.AppDbHandler;
import standin.server.StandInServer;

/** States 0 and 4: appdb.json from the stand-in server, then no update, an update or a forced one. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * A fresh folder for each test, so files one test writes or deletes never reach the next.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StandInServer server;
    private MainActivity activity;
    /**
     * The package served as new.apk: 7 bytes of UTF-8, so the size and MD5 written to appdb.json
     * describe exactly these bytes.
     */
    private final byte[] apk = "new app".getBytes(StandardCharsets.UTF_8);

    @Before
    public void serveTheUpdateFolder() throws Exception {
        // Port 0 lets the system pick a free port, which is why every URL is built from baseUrl().
        server = StandInServer.start(0);
        // Both properties are set before AppHarness.start launches the app; stop() clears them so
        // later test classes do not inherit them.
        System.setProperty("standin.androidapp.dir", folder.getRoot().getPath());
        System.setProperty("appdb.url", server.baseUrl() + AppDbHandler.PATH + "appdb.json");
        Files.write(new File(folder.getRoot(), "new.apk").toPath(), apk);
        // not agreed yet: the machine waits in state 1 with the agreement shown
        activity = AppHarness.start(false);
        SdkModel.XGChannelId = "";
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty("standin.androidapp.dir");
        System.clearProperty("appdb.url");
    }

    /**
     * Writes appdb.json as one object keyed by channel id. Its entry holds the version (appbin),
     * the force flag (appfup), the size and MD5 of apk, and a download_url pointing at new.apk on
     * the server. A second call replaces the file.
     */
    private void appDb(String channel, String appbin, boolean force, String md5) throws Exception {
        JSONObject entry = new JSONObject().put("appbin", appbin).put("appfup", force).put("size", apk.length)
                .put("md5", md5).put("download_url", server.baseUrl() + AppDbHandler.PATH + "new.apk");
        Files.write(new File(folder.getRoot(), "appdb.json").toPath(),
                new JSONObject().put(channel, entry).toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Enters state 0 and waits until the machine has moved on from it. */
    private int check() throws Exception {
        // Entering state 0 directly reruns the fetch while the machine is waiting in the agreement
        // state, so one test can check several appdb.json contents in turn.
        StateMachineMgr.getInstance().transitionTo(StateConst.STATE_GET_APPDB);
        // Polls until the machine leaves STATE_GET_APPDB; the state it lands in is the outcome of
        // the check.
        AppHarness.await(() -> StateMachineMgr.getInstance().getCurrentState() != StateConst.STATE_GET_APPDB);
        return StateMachineMgr.getInstance().getCurrentState();
    }

    @Test
    public void newerVersionOfTheDefaultChannelIsDownloadedCheckedAndInstalled() throws Exception {
        // This channel id matches no key in appdb.json, yet the update is still offered, so the
        // entry under the default channel is the one used.
        SdkModel.XGChannelId = "no-such-channel";
        appDb(SdkModel.XGDefaultChannelId, "1.0.1", false, CommonUtils.encryptionMD5(apk));

        assertEquals(StateConst.STATE_UPDATE_APP, check());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The size is shown in megabytes, apk.length / 1024 / 1024 = 7 / 1048576, about 0.0000067,
        // formatted by the update_desc resource.
        assertEquals(String.format(ResUtil.getResString("update_desc"), apk.length / 1024f / 1024f),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();

        // the install permission is asked for first; granted, the download starts
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The install permission is requested through the unknown-sources settings screen, started
        // for a result.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        // The settings intent also sits in the queue of started activities; taking it here leaves
        // the install intent as the next one to appear.
        assertEquals(settings, shadowOf(activity).getNextStartedActivity());
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        // Once the download is done and has passed its check, the install intent is the next
        // activity started.
        assertTrue(AppHarness.await(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // a file:// URI may not leave the app: the installer gets a content URI that it may read
        assertEquals("content", install.getData().getScheme());
        // Without the read grant the installer could not open the content URI it is handed.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading the content URI back through the resolver shows that the file behind it holds
        // the whole 7-byte download.
        try (Cursor file = activity.getContentResolver().query(install.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(apk.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void aDownloadFailingItsCheckGoesOnWithoutTheUpdate() throws Exception {
        // This MD5 is not the MD5 of apk, so the downloaded file fails its check.
        appDb(SdkModel.XGDefaultChannelId, "2.0", false, "0123456789abcdef0123456789abcdef");
        assertEquals(StateConst.STATE_UPDATE_APP, check());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);

        assertTrue(AppHarness.await(() -> ShadowToast.getLatestToast() != null));
        assertEquals(ResUtil.getResString("update_failed"), ShadowToast.getTextOfLatestToast());
        // After the failure the machine returns to the agreement, the state it was waiting in
        // before check().
        assertEquals(StateConst.STATE_USER_AGREEMENT, StateMachineMgr.getInstance().getCurrentState());
        // Only the settings intent was started; no install intent follows it.
        assertEquals(settings, shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void noUpdateLaterAndAFailedFetchAllGoOnToTheAgreement() throws Exception {
        // The test treats 1.0.0 as the installed version, so no dialog is shown even with appfup
        // set.
        appDb(SdkModel.XGDefaultChannelId, "1.0.0", true, "");
        // same version: straight on
        assertEquals(StateConst.STATE_USER_AGREEMENT, check());

        appDb(SdkModel.XGDefaultChannelId, "1.2", false, "");
        assertEquals(StateConst.STATE_UPDATE_APP, check());
        // The negative button declines the update, and the machine moves on to the agreement.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHarness.idle();
        assertEquals(StateConst.STATE_USER_AGREEMENT, StateMachineMgr.getInstance().getCurrentState());

        // With appdb.json gone the fetch fails, and that also ends in the agreement state.
        new File(folder.getRoot(), "appdb.json").delete();
        assertEquals(StateConst.STATE_USER_AGREEMENT, check());
    }

    @Test
    public void aForcedUpdateWithoutDownloadOnlyOffersToQuit() throws Exception {
        // This entry holds only a version and the force flag: no size, no MD5 and no download_url.
        Files.write(new File(folder.getRoot(), "appdb.json").toPath(), new JSONObject()
                .put(SdkModel.XGDefaultChannelId, new JSONObject().put("appbin", "3.0").put("appfup", true))
                .toString().getBytes(StandardCharsets.UTF_8));

        assertEquals(StateConst.STATE_UPDATE_APP, check());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Without a download, the forced dialog shows force_update instead of the size message and
        // cannot be dismissed by Back or an outside touch.
        assertEquals(ResUtil.getResString("force_update"), shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
    }
}
