/*
 * Drives NdPaySdk.doPay end to end under Robolectric, using BillingClient's test hooks and a
 * StandInServer check endpoint. Each test sets the billing state through the BillingClient ForTest
 * methods, submits an order JSON built by order(), and waits for the NdPayCallBack, whose four
 * arguments are stored as one array in results. It then checks the server credit through
 * PayCheckHandler, the local order store through OrderManager, and whether the purchase is still
 * owned. setUp resets billing and initialises the SDK again, and tearDown destroys it and clears
 * the log path.
 */
package com.nd.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.nd.paysdk.db.OrderManager;
import com.nd.paysdk.model.ChargeInfo;
import com.nd.paysdk.model.INotifyUploadLog;
import com.nd.paysdk.model.PayState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.server.PayCheckHandler;
import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NdPaySdkTest {
    /**
     * One server serves the whole class. resumeResendsPaidOrderTheServerMissed starts a separate
     * one on a port of its own.
     */
    private static StandInServer server;
    /**
     * Gives each test a fresh folder for the pay log.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Activity activity;
    /**
     * Holds one array per callback, in the order chargeInfo, payState, code, msg, with callbacks
     * kept in arrival order.
     */
    private final List<Object[]> results = new ArrayList<>();
    private final NdPayCallBack callBack = new NdPayCallBack() {
        @Override
        public void onComplete(ChargeInfo chargeInfo, PayState payState, int code, String msg) {
            results.add(new Object[]{chargeInfo, payState, code, msg});
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // BillingClient's test state is static, so it is reset before each test's init.
        BillingClient.resetForTest();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NdPaySdk.init(activity, false);
    }

    @After
    public void tearDown() {
        // onDestroy ends the billing connection. Clearing the log path keeps later tests from
        // writing into a temporary folder that has already been removed.
        NdPaySdk.onDestroy();
        NdPaySdk.setLogPath(null);
    }

    @Test
    public void unpaidFlowEndsCanceled() throws Exception {
        // No paid flag is set, so the purchase ends as a user cancel, nothing stays owned and no
        // paid order is stored.
        NdPaySdk.doPay(activity, order("S1", "gem_1", "inapp", checkUrl()), callBack);

        await(() -> !results.isEmpty());
        assertResult(PayState.Cancel, BillingClient.BillingResponseCode.USER_CANCELED, activity.getString(R.string.nd_pay_play_canceled));
        assertEquals("S1", ((ChargeInfo) results.get(0)[0]).getOrderNo());
        assertNull(BillingClient.ownedForTest("gem_1"));
        assertTrue(OrderManager.getListPaid().isEmpty());
    }

    @Test
    public void paidPurchaseIsCreditedThenConsumed() throws Exception {
        BillingClient.setPaidForTest("gem_2");
        // SkuType is empty here, yet the purchase still ends consumed, as the last wait checks.
        NdPaySdk.doPay(activity, order("S2", "gem_2", "", checkUrl()), callBack);

        // The wait also covers the order row being removed from OrderManager, and not just the
        // callback.
        await(() -> !results.isEmpty() && OrderManager.getOrderItem("S2") == null);
        assertEquals(PayState.Success, results.get(0)[1]);
        assertTrue(PayCheckHandler.credited("S2"));
        // Consumption can finish after the callback, so it gets a wait of its own.
        await(() -> BillingClient.ownedForTest("gem_2") == null);
    }

    @Test
    public void paidSubscriptionIsAcknowledgedAndCannotBeBoughtAgain() throws Exception {
        BillingClient.setPaidForTest("vip");
        NdPaySdk.doPay(activity, order("S3", "vip", "subs", checkUrl()), callBack);
        // A subscription is acknowledged rather than consumed, so it stays owned.
        await(() -> BillingClient.ownedForTest("vip") != null && BillingClient.ownedForTest("vip").isAcknowledged());
        assertEquals(PayState.Success, results.get(0)[1]);
        assertTrue(PayCheckHandler.credited("S3"));

        results.clear();
        // A second order for the same owned subscription fails with code 7 and the already-owned
        // message.
        NdPaySdk.doPay(activity, order("S4", "vip", "subs", checkUrl()), callBack);
        await(() -> !results.isEmpty());
        assertResult(PayState.Fail, 7, activity.getString(R.string.nd_pay_play_item_already_owned));
    }

    @Test
    public void resumeResendsPaidOrderTheServerMissed() throws Exception {
        File logDir = folder.newFolder();
        NdPaySdk.setLogPath(logDir.getPath());
        // Starting and stopping a server yields a port with nothing listening, so the check
        // request for S5 cannot connect.
        StandInServer later = StandInServer.start(0);
        int port = later.port();
        later.stop();
        BillingClient.setPaidForTest("gem_5");
        NdPaySdk.doPay(activity, order("S5", "gem_5", "inapp", "http://127.0.0.1:" + port + PayCheckHandler.PATH), callBack);
        File log = new File(logDir, "ndpay.log");
        // The log line shows that success reached the caller even though the check failed. The
        // paid order stays in OrderManager and the purchase is not consumed.
        await(() -> log.exists() && read(log).contains("notifyPaySuccess->orderSerial=S5,payState=0"));
        assertEquals(PayState.Success, results.get(0)[1]);
        assertEquals(1, OrderManager.getListPaid().size());
        assertNotNull(BillingClient.ownedForTest("gem_5"));

        // Restarting on the same port makes the stored CheckUrl reachable again, and onResume then
        // resends the pending order until it is credited, removed and consumed.
        later = StandInServer.start(port);
        try {
            NdPaySdk.onResume(activity);
            await(() -> OrderManager.getOrderItem("S5") == null && BillingClient.ownedForTest("gem_5") == null);
            assertTrue(PayCheckHandler.credited("S5"));
        } finally {
            later.stop();
        }
    }

    @Test
    public void initWithAnotherApplicationContextClosesTheEarlierStore() {
        assertTrue(OrderManager.getListPaid().isEmpty());
        // Records the databases open after the first init, read reflectively through
        // getActiveDatabases.
        List<SQLiteDatabase> earlier = ReflectionHelpers.callStaticMethod(SQLiteDatabase.class, "getActiveDatabases");
        // The wrapper returns itself as its application context, so this init sees a different
        // context from the one used in setUp.
        NdPaySdk.init(new ContextWrapper(activity.getApplicationContext()) {
            @Override
            public Context getApplicationContext() {
                return this;
            }
        }, false);
        assertTrue(OrderManager.getListPaid().isEmpty());
        // The order database from the first init must now be closed. Only paths ending in
        // nd_pay_order.db are checked.
        for (SQLiteDatabase db : earlier) {
            assertFalse(db.getPath(), db.getPath().endsWith("nd_pay_order.db") && db.isOpen());
        }
    }

    @Test
    public void billingUnavailableFails() throws Exception {
        BillingClient.setResponseCodeForTest(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        NdPaySdk.doPay(activity, order("S6", "gem_6", "inapp", checkUrl()), callBack);

        await(() -> !results.isEmpty());
        assertResult(PayState.Fail, BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
                activity.getString(R.string.nd_pay_play_service_unavailable));
    }

    @Test
    public void droppedConnectionFailsThePaymentOnce() throws Exception {
        NdPaySdk.doPay(activity, order("S7", "gem_7", "inapp", checkUrl()), callBack);
        // Disconnects right after doPay. idle runs for a fixed 300 ms instead of await, so
        // assertResult's check for exactly one entry also catches a second failure report.
        BillingClient.disconnectForTest();

        idle(300);
        assertResult(PayState.Fail, -1, activity.getString(R.string.nd_pay_play_service_unavailable));
    }

    @Test
    public void badOrderDataFailsAndHandsOnThePayLog() throws Exception {
        final List<String> uploads = new ArrayList<>();
        NdPaySdk.setLogPath(folder.newFolder().getPath());
        NdPaySdk.setNotifyUploadLogListener(new INotifyUploadLog() {
            @Override
            public void upload(String reqName, String filePath, String orderSerial, String packName) {
                uploads.add(orderSerial + " " + new File(filePath).getName() + " " + packName);
            }
        });
        // A string that is not JSON fails with no ChargeInfo and code -1. An order with an empty
        // ProductId fails with its ChargeInfo parsed and code 0.
        NdPaySdk.doPay(activity, "no order", callBack);
        NdPaySdk.doPay(activity, order("S8", "", "inapp", checkUrl()), callBack);

        await(() -> results.size() == 2);
        NdPaySdk.setNotifyUploadLogListener(null);
        assertNull(results.get(0)[0]);
        assertEquals(PayState.Fail, results.get(0)[1]);
        assertEquals(-1, results.get(0)[2]);
        assertEquals(PayState.Fail, results.get(1)[1]);
        assertEquals(0, results.get(1)[2]);
        // Entry 1 holds the S8 upload: the order serial, the log file name ndpay.log and the
        // package name.
        assertEquals("S8 ndpay.log " + activity.getPackageName(), uploads.get(1));
    }

    @Test
    public void onDestroyEndsTheBillingConnection() throws Exception {
        NdPaySdk.doPay(activity, order("S9", "gem_9", "inapp", checkUrl()), callBack);
        await(() -> !results.isEmpty());
        // After a completed pay, exactly one billing connection is live.
        assertEquals(1, BillingClient.connectedForTest());

        NdPaySdk.onDestroy();
        assertEquals(0, BillingClient.connectedForTest());
    }

    private void assertResult(PayState state, int code, String msg) {
        // Requires exactly one callback, so a duplicate report also fails the assertion.
        assertEquals(1, results.size());
        assertEquals(state, results.get(0)[1]);
        assertEquals(code, results.get(0)[2]);
        assertEquals(msg, results.get(0)[3]);
    }

    private static String checkUrl() {
        return server.baseUrl() + PayCheckHandler.PATH;
    }

    private static String order(String orderNo, String sku, String skuType, String checkUrl) throws Exception {
        // Builds the order the SDK parses, with OrderNo at the top level and the product, order
        // code, sku type, check URL and account nested under PayParams.
        JSONObject payParams = new JSONObject().put("ProductId", sku).put("OrderCode", orderNo)
                .put("SkuType", skuType).put("CheckUrl", checkUrl).put("AccountId", "acc-1");
        return new JSONObject().put("OrderNo", orderNo).put("PayParams", payParams).toString();
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (Exception e) {
            // Any read error returns an empty string, so await keeps polling while the log file is
            // still being created.
            return "";
        }
    }

    private static void idle(long millis) throws InterruptedException {
        // Runs the main looper for a fixed stretch of real time instead of until a condition
        // holds. This suits checks that nothing more arrives.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // Idles before each check so posted callbacks can run, and fails once 5 s of real time
            // have passed.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }
}
