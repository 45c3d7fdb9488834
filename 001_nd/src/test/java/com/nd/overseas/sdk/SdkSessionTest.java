/*
 * Robolectric tests of SDK init and of the different request types against a local StandInServer.
 * The requests covered are encrypted login, the compressed pay request, a session the server does
 * not know, the lifecycle hooks, and failed transports. setUp runs a full init for each test: it
 * repoints the properties, clears the cached address and session, marks the app as the main
 * process, and advances the looper clock past AppInit's 500 ms delay. Answer stores one callback's
 * code and value. Its await polls the main looper until the code arrives, so test code reads the
 * fields only after await returns.
 */
package com.nd.overseas.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.nd.overseas.account.AccountManager;
import com.nd.overseas.common.config.ServerAddress;
import com.nd.overseas.core.NdPayManager;
import com.nd.overseas.core.SdkConfig;
import com.nd.overseas.core.SdkManager;
import com.nd.overseas.dialog.DialogManager;
import com.nd.overseas.mvp.view.BaseDialog;
import com.nd.overseas.r.Res;
import com.nd.overseas.request.RequestFacade;
import com.nd.overseas.request.util.NdCryptoHelper;
import com.nd.overseas.request.util.NdErrorCode;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import standin.server.AnalyticsHandler;
import standin.server.StandInServer;

/** SDK init against the stand-in account API, and the session requests of each request type. */
@RunWith(RobolectricTestRunner.class)
public class SdkSessionTest {
    /**
     * This class's own server, started on the first setUp and reused by the later tests.
     */
    private static StandInServer server;

    /** Code and value of one request, once it answered. */
    static class Answer<T> extends NdCallbackListener<T> {
        /**
         * Boxed so that null means no answer yet, while 0 is a real code.
         */
        Integer code;
        T value;

        @Override
        public void callback(int code, T value) {
            this.code = code;
            this.value = value;
        }

        /**
         * Polls with a 15 s deadline, idling the looper and sleeping 5 ms between checks. It
         * returns this so calls can chain, as in answer.await().code.
         */
        Answer<T> await() {
            long end = System.currentTimeMillis() + 15000;
            while (code == null) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("no answer");
                }
                ShadowLooper.idleMainLooper();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            return this;
        }
    }

    private Activity activity;
    private Answer<Void> init;

    @Before
    public void setUp() throws IOException {
        if (server == null) {
            server = StandInServer.start(0);
        }
        // The SDK keeps the address it read first and the session of the server it last talked to.
        System.setProperty("overseas.api.baseUrl", server.baseUrl() + "/overseas");
        System.setProperty("analytics.url", server.baseUrl() + AnalyticsHandler.PATH);
        SdkManager.getInstance().getConfig().baseUrl = null;
        // Cleared so that init must open a new session on this server.
        SdkManager.getInstance().setSessionId(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK initialises in the app's main process only.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Collections.singletonList(new ActivityManager.RunningAppProcessInfo(
                        activity.getApplicationInfo().processName, android.os.Process.myPid(), null)));
        NdAppInfo appInfo = new NdAppInfo();
        appInfo.setAppId(1);
        appInfo.setAppKey("key");
        init = new Answer<>();
        NdOverseasSdk.init(activity, appInfo, init);
        // AppInit is sent 500 ms after init, from the SDK's own thread.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        // Blocks until init answers. The tests read its code from the init field.
        init.await();
    }

    /**
     * Logs in with passwordLogin and waits for the answer. The tests expect code 0 for a name not
     * used before, and that user becomes the current user.
     */
    private Answer<Void> register(String name, String password) {
        Answer<Void> answer = new Answer<>();
        RequestFacade.passwordLogin(activity, name, password, answer);
        return answer.await();
    }

    @Test
    public void initOpensASessionAndFinishes() {
        assertEquals(Integer.valueOf(0), init.code);
        SdkConfig config = SdkManager.getInstance().getConfig();
        assertFalse(TextUtils.isEmpty(SdkManager.getInstance().getSessionId()));
        assertFalse(TextUtils.isEmpty(config.serverTime));
        assertTrue(config.initialized);
        // The server's AnalyFlag turns analytics on, and the init-finish listener started them.
        assertTrue(SdkManager.getInstance().isConfigEnabled());
        // An identity code saved in the "nd_analytics" preferences shows that analytics actually
        // started.
        assertNotNull(activity.getSharedPreferences("nd_analytics", 0).getString("identity_code", null));
        // The first AppInit carried the default key; the server's key was saved and used instead.
        assertNotEquals(ServerAddress.getDefaultPublicKey(), NdCryptoHelper.getPublicKeyString(activity));
    }

    @Test
    public void encryptedLoginChecksThePassword() {
        assertEquals(Integer.valueOf(0), register("bob", "secret1").code);
        NdUserInfo user = SdkManager.getInstance().getUserInfo();
        assertEquals("bob", user.getUserName());
        assertFalse(TextUtils.isEmpty(user.getUin()));
        // The sign saved with the account after login, reused below for the automatic login.
        String sign = AccountManager.getAccount(activity, "bob").getSign();
        assertFalse(TextUtils.isEmpty(sign));

        Answer<Void> wrong = new Answer<>();
        // The two false flags make this an ordinary login. The server's refusal text is expected
        // to come back as the listener's result.
        RequestFacade.login(activity, wrong, "bob", "secret2", false, false);
        assertNotEquals(Integer.valueOf(0), wrong.await().code);
        assertEquals("wrong password", wrong.getResult());

        // The saved sign logs in when the login is an automatic one.
        Answer<Void> auto = new Answer<>();
        RequestFacade.login(activity, auto, "bob", sign, false, true);
        assertEquals(Integer.valueOf(0), auto.await().code);
        assertEquals("bob", SdkManager.getInstance().getUserInfo().getUserName());
    }

    @Test
    public void compressedPayRequestCreatesTheOrder() throws Exception {
        register("carol", "secret1");
        // Price 499 and count 2 are sent with the order. Setting the count to 0 below must make
        // the server refuse it.
        NdPayInfo payInfo = new NdPayInfo();
        payInfo.setCooOrderSerial("coo-1");
        payInfo.setProductId("gem1");
        payInfo.setProductName("Gems");
        payInfo.setProductPrice(499);
        payInfo.setProductCount(2);
        Answer<String> order = new Answer<>();
        RequestFacade.pay(activity, payInfo, "google_play", activity.getPackageName(), order);
        assertEquals(Integer.valueOf(0), order.await().code);
        // The answer value is JSON text. Its PayParams CheckUrl points at the local server, so it
        // begins with the loopback address.
        JSONObject payParams = new JSONObject(order.value).getJSONObject("PayParams");
        assertEquals("gem1", payParams.getString("ProductId"));
        assertTrue(payParams.getString("CheckUrl").startsWith("http://127.0.0.1:"));

        payInfo.setProductCount(0);
        Answer<String> refused = new Answer<>();
        RequestFacade.pay(activity, payInfo, "google_play", activity.getPackageName(), refused);
        assertNotEquals(Integer.valueOf(0), refused.await().code);
        // A refused order gives a non-zero code and no value.
        assertNull(refused.value);
    }

    @Test
    public void unknownSessionReInitsAndTellsTheListener() {
        register("dave", "secret1");
        final boolean[] told = {false};
        NdOverseasSdk.setSessionInvalidListener(new OnSessionInvalidListener() {
            @Override
            public void onSessionInvalid() {
                told[0] = true;
            }
        });
        // A session id the server does not know. updateUserInfo must answer SESSIONID_INVALID, and
        // then the SDK runs its own re-init.
        SdkManager.getInstance().getUserInfo().setSessionId("expired");
        Answer<Void> update = new Answer<>();
        RequestFacade.updateUserInfo(activity, update);
        assertEquals(Integer.valueOf(NdErrorCode.ND_COM_PLATFORM_ERROR_SESSIONID_INVALID), update.await().code);
        long end = System.currentTimeMillis() + 15000;
        // Idles the looper with no sleep for up to 15 s, until the invalid-session listener has
        // run.
        while (!told[0] && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue(told[0]);
        // After the re-init, the current user is cleared and the SDK holds a new session id.
        assertNull(SdkManager.getInstance().getUserInfo());
        assertNotEquals("expired", SdkManager.getInstance().getSessionId());
    }

    @Test
    public void lifecycleHooksRunTheirOwnHandling() {
        // Runs first so the pay module holds a Play connection. The count is captured to check
        // that onStart leaves it unchanged.
        NdPayManager.postLocalPayOrder(activity);
        int connected = BillingClient.connectedForTest();
        DialogManager.showLoading(activity);
        BaseDialog loading = DialogManager.getCurrentDialog();
        // Start keeps the pay module's Play connection; pause hides the loading.
        SdkManager.getInstance().onStart(activity);
        assertEquals(connected, BillingClient.connectedForTest());
        SdkManager.getInstance().onPause(activity);
        assertFalse(loading.isShowing());
    }

    /**
     * Sets the config address directly, then sends bindList. Any transport failure must give code
     * -2 with the nd_net_error text as the result.
     */
    private void assertNetworkError(String baseUrl) {
        SdkManager.getInstance().getConfig().baseUrl = baseUrl;
        Answer<Void> answer = new Answer<>();
        RequestFacade.bindList(activity, answer, "nobody");
        assertEquals(Integer.valueOf(-2), answer.await().code);
        assertEquals(activity.getString(Res.string.nd_net_error), answer.getResult());
    }

    @Test
    public void failedTransportIsANetworkError() throws IOException {
        // Port 1 on loopback, where the connection is expected to fail.
        assertNetworkError("http://127.0.0.1:1/overseas");

        // A loopback server with two paths. /status answers 500 with no body, since -1 means no
        // response body. /html answers 200 with HTML instead of JSON. Both must also end as
        // network errors.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/status", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        broken.createContext("/html", exchange -> {
            byte[] body = "<html>gateway</html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broken.start();
        try {
            String url = "http://127.0.0.1:" + broken.getAddress().getPort();
            assertNetworkError(url + "/status");
            assertNetworkError(url + "/html");
        } finally {
            // Stopped at once in finally, even when an assertion above fails.
            broken.stop(0);
        }
    }
}
