/*
 * Checks the analytics SDK end to end under Robolectric. Events recorded through NdAnalytics are
 * read back from the encrypted store, and page views stay in the unfinished table until they end.
 * Rows of the plain store and of a version-3 file are carried over. Sends either reach the local
 * report server and leave the store, or fail at a server answering 503 and keep their rows. Before
 * each test the store singletons and report flags are reset, and analytics.url points at the
 * refusing server, so rows stay unless a test points it elsewhere.
 */
package com.nd.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.nd.mycs.AppHarness;

import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.database.AnalyticsCipherDataHelper;
import com.nd.analytics.database.AnalyticsDataHelper;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.model.entity.LoginEntity;
import com.nd.analytics.model.entity.PageViewEntity;
import com.nd.analytics.sdk.NdAnalytics;
import com.nd.analytics.sdk.config.AnalyConfig;
import com.nd.overseas.core.SdkManager;
import com.sun.net.httpserver.HttpServer;

import standin.server.AccountApiHandler;
import standin.server.AnalyticsHandler;
import standin.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class NdAnalyticsTest {
    /**
     * Local server with the account and report handlers, started once for the whole class and
     * shared by every test.
     */
    private static StandInServer server;
    /** A report server that takes nothing (HTTP 503), and the bodies sent to it. */
    private static HttpServer refusing;
    /**
     * Copy-on-write because the server's handler thread adds bodies while test threads stream over
     * the list in await.
     */
    private static final List<String> refused = new CopyOnWriteArrayList<>();

    private Context context;

    @BeforeClass
    public static void startServers() throws Exception {
        server = StandInServer.start(0);
        // Bound to loopback on port 0, so the system picks a free port, which refusingUrl reads
        // back; a backlog of 0 means the system default.
        refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            // The body is kept before the answer, so a test can see which rows a failed send
            // carried.
            refused.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // 503 with length -1 sends no body; the SDK sees a failed send and keeps its rows.
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        refusing.start();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Resets before as well as after each test, so the first test of the run starts from the
        // same state as the others.
        forgetStores();
        // The sends fail, so the rows stay for the store's own tests.
        System.setProperty("analytics.url", refusingUrl());
    }

    /** As in a new process: no store open and no report under way. */
    @After
    public void forgetStores() {
        // Nulling the singletons makes the next getInstance open the database again, as after a
        // restart; sReporting false lets a new report start, and the id set is emptied.
        ReflectionHelpers.setStaticField(AnalyticsCipherDataHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(AnalyticsDataHelper.class, "mInstance", null);
        ReflectionHelpers.setStaticField(NdAnalytics.class, "sReporting", false);
        ((Set<?>) ReflectionHelpers.getStaticField(NdAnalytics.class, "sReportedIds")).clear();
    }

    private static String refusingUrl() {
        // The handler is bound at "/", so this path, like any other, reaches it.
        return "http://127.0.0.1:" + refusing.getAddress().getPort() + "/v3/";
    }

    /** The events the stand-in report server received for this target. */
    private static List<JSONObject> received(String eventId, String target) {
        List<JSONObject> found = new ArrayList<>();
        // Looks through every event the server has received in the run, so tests use distinct
        // targets (kept-user, next-user, the login's uin) to count only their own.
        for (JSONObject event : AnalyticsHandler.received()) {
            if (eventId.equals(event.optString("event_id")) && target.equals(event.optString("target"))) {
                found.add(event);
            }
        }
        return found;
    }

    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // AppHarness.await polls at most 200 times, 25 ms apart, advancing the main looper each
        // time, so this fails after about five seconds.
        assertTrue("timed out", AppHarness.await(done));
    }

    private void init() {
        AnalyConfig config = new AnalyConfig();
        // init stores these; purchaseEvent later expects "sdk-session" back as extSid in the row's
        // extra.
        config.setExternalSdkVersion("2.3.8");
        config.setExternalSdkSessionId("sdk-session");
        NdAnalytics.init(context, config);
    }

    private AnalyticsCipherDataHelper store() {
        return AnalyticsCipherDataHelper.getInstance(context);
    }

    /** Reads the store (callbacks come on the main looper) until the rows satisfy the condition. */
    private List<BaseSingleEntity> readUntil(boolean unfinished, Predicate<List<BaseSingleEntity>> done)
            throws InterruptedException {
        // Five seconds for the whole polling, checked only after a read that did not match, so a
        // matching first read never looks at the clock.
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            AtomicReference<List<BaseSingleEntity>> rows = new AtomicReference<>();
            AnalyticsCipherDataHelper.QueryCallback<List<BaseSingleEntity>> callback =
                    new AnalyticsCipherDataHelper.QueryCallback<List<BaseSingleEntity>>() {
                        @Override
                        public void onSuccess(List<BaseSingleEntity> result) {
                            rows.set(result);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            // A failed read counts as no rows, so the wait below ends and the
                            // predicate decides whether to read again.
                            rows.set(new ArrayList<>());
                        }
                    };
            // true reads the table of open page views; false reads the finished events.
            if (unfinished) {
                store().getUnFinishEvents(callback);
            } else {
                store().getEvents(callback);
            }
            // The callback comes through the main looper, which runs only when idled here; the 5
            // ms sleep gives the query time to post its answer.
            while (rows.get() == null) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            if (done.test(rows.get())) {
                return rows.get();
            }
            // Passes while time remains and the loop reads again; once the deadline has gone by,
            // the test fails with this message.
            assertTrue("store never reached the expected rows", System.currentTimeMillis() < deadline);
        }
    }

    private static List<BaseSingleEntity> ofType(List<BaseSingleEntity> rows, String eventId) {
        List<BaseSingleEntity> found = new ArrayList<>();
        for (BaseSingleEntity row : rows) {
            if (eventId.equals(row.getEventId())) {
                found.add(row);
            }
        }
        return found;
    }

    @Test
    public void recordedEventIsReadBackWithItsFields() throws Exception {
        init();
        // Two rows come from this: the purchase and a first_open row for the first start, so the
        // read waits for both rather than racing the second insert.
        NdAnalytics.purchaseEvent(context, "order-1", "user-9", "998", "PAY", "pay", "sdk-session",
                "{\"roleId\":\"r1\"}");

        List<BaseSingleEntity> rows = readUntil(false,
                r -> ofType(r, "in_app_purchase").size() == 1 && ofType(r, "first_open").size() == 1);
        BaseSingleEntity row = ofType(rows, "in_app_purchase").get(0);
        assertEquals("order-1", row.getTarget());
        assertEquals("pay", row.getCategory());
        // The row's session is the SDK's own ConstantParam.sessionId; the caller's "sdk-session"
        // lands in extra as extSid.
        assertEquals(ConstantParam.sessionId, row.getSessionId());
        assertEquals(ConstantParam.identityCode, row.getIdentityCode());
        assertTrue(row.getTimestamp() > 0);
        // Extra is a JSON string holding the purchase fields; the caller's extra is kept inside it
        // as the raw string under "extra".
        JSONObject extra = new JSONObject(row.getExtra());
        assertEquals("user-9", extra.getString("userId"));
        assertEquals("998", extra.getString("amount"));
        assertEquals("PAY", extra.getString("purchaseType"));
        assertEquals("{\"roleId\":\"r1\"}", extra.getString("extra"));
        assertEquals("sdk-session", extra.getString("extSid"));
        assertEquals("the first start is recorded", 1, ofType(rows, "first_open").size());
    }

    @Test
    public void pageViewIsUnfinishedUntilItsEnd() throws Exception {
        init();
        // A start writes an open row to the unfinished table, so the finished events show no
        // page_view yet.
        NdAnalytics.pageViewStart(context, "login", "LoginDialog", "sdk-session", null);
        List<BaseSingleEntity> open = readUntil(true, r -> ofType(r, "page_view").size() == 1);
        assertEquals("LoginDialog", open.get(0).getTarget());

        // At least 20 ms between start and end gives the duration check below its lower bound.
        Thread.sleep(20);
        NdAnalytics.pageViewEnd(context, "login", "LoginDialog", "sdk-session", null);
        // The second end has no open row left to match, and the test expects it to record nothing.
        NdAnalytics.pageViewEnd(context, "login", "LoginDialog", "sdk-session", null);

        BaseSingleEntity view = ofType(readUntil(false, r -> !ofType(r, "page_view").isEmpty()),
                "page_view").get(0);
        assertEquals("LoginDialog", view.getTarget());
        // The finished row keeps the start's timestamp, and the end time is start plus duration:
        // started at 1000 with a duration of 25, the end is 1025.
        assertEquals(open.get(0).getTimestamp(), view.getTimestamp());
        long duration = new JSONObject(view.getExtra()).getLong("duration");
        assertTrue(duration >= 20);
        assertEquals(view.getTimestamp() + duration, view.getEndTimestamp());
        // The end takes the row out of the unfinished table, which must become empty.
        readUntil(true, r -> r.isEmpty());
        assertEquals("a second end records nothing", 1,
                ofType(readUntil(false, r -> true), "page_view").size());
    }

    @Test
    public void deleteEventsRemovesWhatWasRead() throws Exception {
        init();
        NdAnalytics.loginEvent(context, "user-1", "login", "sdk-session", null);
        NdAnalytics.customiseEvent(context, "guest_click", "Guest", "sdk-session", null, "login");
        // Three rows: login_user, the custom guest_click and first_open.
        List<BaseSingleEntity> read = readUntil(false, r -> r.size() == 3);

        store().deleteEvents(ofType(read, "login_user"));

        // Two left: the custom event and first_open.
        List<BaseSingleEntity> left = readUntil(false, r -> ofType(r, "login_user").isEmpty());
        assertEquals(2, left.size());
    }

    @Test
    public void firstOpenMovesRowsOfThePlainStore() throws Exception {
        // Rows written straight into the plain store before init, with fixed timestamps to show
        // that the move keeps them.
        LoginEntity old = new LoginEntity();
        old.setUserId("old-user");
        old.setTimestamp(1000);
        PageViewEntity oldOpen = new PageViewEntity();
        oldOpen.setPageName("OldPage");
        oldOpen.setTimestamp(2000);
        AnalyticsDataHelper plain = AnalyticsDataHelper.getInstance(context);
        // Counts successful inserts; their callbacks run only when the main looper is idled, so
        // the loop below idles until both have come.
        AtomicReference<Integer> stored = new AtomicReference<>(0);
        AnalyticsDataHelper.QueryCallback<Void> counted = new AnalyticsDataHelper.QueryCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                stored.set(stored.get() + 1);
            }

            @Override
            public void onFailure(int errorCode, String info) {
            }
        };
        plain.addEvent(old, counted);
        plain.addUnFinishEvent(oldOpen, counted);
        while (stored.get() < 2) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // The plain database file must exist for init to have something to move.
        assertTrue(plain.existsDb());

        // The test expects init to copy the plain rows into the encrypted store and then delete
        // the plain database.
        init();

        BaseSingleEntity moved = ofType(readUntil(false, r -> !ofType(r, "login_user").isEmpty()),
                "login_user").get(0);
        assertEquals("old-user", moved.getTarget());
        // Timestamp 1000 is kept as set, not replaced by the time of the move.
        assertEquals(1000, moved.getTimestamp());
        BaseSingleEntity movedOpen = readUntil(true, r -> !r.isEmpty()).get(0);
        assertEquals("OldPage", movedOpen.getTarget());
        // The plain file may be deleted after the rows appear, so the read repeats until it is
        // gone.
        readUntil(false, r -> !plain.existsDb());
        assertFalse(plain.existsDb());
    }

    @Test
    public void rowsOfAStoreBeforeVersion4KeepTheirExtraAfterTheUpgrade() throws Exception {
        // Creates the store's file with plain SQLiteDatabase in the version-3 layout, both tables
        // alike, with one finished login row.
        SQLiteDatabase old = context.openOrCreateDatabase("AnalyticsCipherDB", 0, null);
        for (String table : new String[]{"table_analytics", "table_analytics_unfinish"}) {
            old.execSQL("create table " + table + "(id integer primary key autoincrement, session_id,"
                    + " event_id, identity_code, target, extra, begin_time, end_time, category)");
        }
        old.execSQL("insert into table_analytics (event_id, target, extra, begin_time)"
                + " values ('login_user', 'old-user', '{\"extSid\":\"s1\"}', 1000)");
        // Version 3 makes the next open of the store run its upgrade to the current version.
        old.setVersion(3);
        old.close();

        // No init here: getInstance alone opens and upgrades the file.
        BaseSingleEntity row = readUntil(false, r -> !r.isEmpty()).get(0);
        assertEquals("old-user", row.getTarget());
        // The extra must come through the upgrade unchanged.
        assertEquals("{\"extSid\":\"s1\"}", row.getExtra());
    }

    @Test
    public void theAppsEventsReachTheReportServerAndLeaveTheStore() throws Exception {
        // Both the account API and the report URL point at the local server; only the account URL
        // is cleared in finally, as setUp sets analytics.url again.
        System.setProperty("overseas.api.baseUrl", server.baseUrl() + AccountApiHandler.PATH);
        System.setProperty("analytics.url", server.baseUrl() + AnalyticsHandler.PATH);
        try {
            // the app starts to the SDK's login screens (its init turns analytics on) ...
            AppHarness.startedToTheLogin();
            // ... and the script's login is answered by a guest login on those screens
            assertEquals("ok", AppHarness.scriptLoginAsGuest().getString("loginRet"));
        } finally {
            System.clearProperty("overseas.api.baseUrl");
        }
        // The guest login's uin is the target of its login_user event.
        String uin = SdkManager.getInstance().getUserInfo().getUin();
        await(() -> received("login_user", uin).size() == 1);
        assertEquals(ConstantParam.identityCode, received("login_user", uin).get(0).getString("identity_code"));
        // Once sent and accepted, the rows are gone from the store.
        readUntil(false, List::isEmpty);
    }

    @Test
    public void aFailedSendKeepsTheRowsForTheNextSend() throws Exception {
        init();
        // The first send goes to the refusing server and fails.
        NdAnalytics.loginEvent(context, "kept-user", "login", "sdk-session", null);
        // Waits until a body with kept-user was refused, then checks that its row is still stored.
        await(() -> refused.stream().anyMatch(body -> body.contains("kept-user")));
        readUntil(false, r -> ofType(r, "login_user").size() == 1);

        // Points later sends at the local server; the next event starts a send that carries the
        // kept row as well.
        System.setProperty("analytics.url", server.baseUrl() + AnalyticsHandler.PATH);
        NdAnalytics.loginEvent(context, "next-user", "login", "sdk-session", null);
        await(() -> received("login_user", "next-user").size() == 1);
        // Exactly once: the kept row goes out with the next send and is not duplicated.
        assertEquals(1, received("login_user", "kept-user").size());
        readUntil(false, List::isEmpty);
    }
}
