/*
 * Stand-in for Google Play Billing 4.x (com.android.billingclient.api): not the real library, and no
 * store behind it. It answers unpaid: every product exists, but a billing flow ends as canceled by the
 * user and nothing is owned. Only a test's own call (setPaidForTest) lets the next flow for a product
 * end paid; that purchase is then owned until it is consumed (in-app) and shows as acknowledged
 * (subscriptions). Listeners are called on the main looper, as the library does.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class BillingClient {
    /** Owned purchases by token: the purchase JSON and its sku type. */
    private static final Map<String, Object[]> OWNED = new LinkedHashMap<>();
    private static final Set<String> PAID = new HashSet<>();
    private static final List<BillingClient> CONNECTED = new ArrayList<>();
    private static int sResponseCode = BillingResponseCode.OK;
    private static int sOrderCount;

    private final PurchasesUpdatedListener listener;
    private BillingClientStateListener stateListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is dropped here, and the build below also accepts a null listener, where the
     * library's build throws on a null context or listener.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook: the next billing flow for this product ends paid. */
    public static synchronized void setPaidForTest(String sku) {
        PAID.add(sku);
    }

    /** Test hook: every call answers this code (as when Play is unavailable); OK restores the normal answers. */
    public static synchronized void setResponseCodeForTest(int code) {
        sResponseCode = code;
    }

    /** Test hook: the service drops every connected client. */
    public static synchronized void disconnectForTest() {
        for (final BillingClient client : new ArrayList<>(CONNECTED)) {
            client.endConnection();
            post(new Runnable() {
                @Override
                public void run() {
                    client.stateListener.onBillingServiceDisconnected();
                }
            });
        }
    }

    /** Test hook: the owned purchase of this product, or null. */
    public static synchronized Purchase ownedForTest(String sku) {
        for (Object[] owned : OWNED.values()) {
            JSONObject json = (JSONObject) owned[0];
            if (sku.equals(json.optString("productId"))) {
                return purchase(json);
            }
        }
        return null;
    }

    /** Test hook: how many clients are connected. */
    public static synchronized int connectedForTest() {
        return CONNECTED.size();
    }

    /** Test hook: forgets what was set, owned and connected. */
    public static synchronized void resetForTest() {
        OWNED.clear();
        PAID.clear();
        CONNECTED.clear();
        sResponseCode = BillingResponseCode.OK;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        synchronized (BillingClient.class) {
            stateListener = listener;
            ready = sResponseCode == BillingResponseCode.OK;
            if (ready && !CONNECTED.contains(this)) {
                CONNECTED.add(this);
            }
        }
        final BillingResult result = result(sResponseCode);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result);
            }
        });
    }

    public void endConnection() {
        synchronized (BillingClient.class) {
            ready = false;
            CONNECTED.remove(this);
        }
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final int code = code();
        final List<Purchase> purchases = code == BillingResponseCode.OK ? owned(skuType) : new ArrayList<Purchase>();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result(code), purchases);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(code() == BillingResponseCode.OK ? owned(skuType) : null);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final int code = code();
        final List<SkuDetails> details = new ArrayList<>();
        if (code == BillingResponseCode.OK) {
            for (String sku : params.skus) {
                details.add(new SkuDetails(sku, params.type));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(code), code == BillingResponseCode.OK ? details : null);
            }
        });
    }

    /** The flow's result goes to the PurchasesUpdatedListener; the return value says whether it started. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = code();
        final List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            String sku = params.skuDetails.sku;
            if (code == BillingResponseCode.OK && ownedForTest(sku) != null) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            } else if (code == BillingResponseCode.OK && PAID.remove(sku)) {
                purchases.add(buy(activity.getPackageName(), params));
            }
        }
        final int flowCode = code == BillingResponseCode.OK && purchases.isEmpty() ? BillingResponseCode.USER_CANCELED : code;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(result(flowCode), purchases.isEmpty() ? null : purchases);
            }
        });
        return result(code);
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        int code = code();
        synchronized (BillingClient.class) {
            Object[] owned = OWNED.get(params.purchaseToken);
            if (code == BillingResponseCode.OK && (owned == null || !SkuType.INAPP.equals(owned[1]))) {
                code = BillingResponseCode.ITEM_NOT_OWNED;
            } else if (code == BillingResponseCode.OK) {
                OWNED.remove(params.purchaseToken);
            }
        }
        final BillingResult result = result(code);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(result, params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        int code = code();
        synchronized (BillingClient.class) {
            Object[] owned = OWNED.get(params.purchaseToken);
            if (code == BillingResponseCode.OK && owned == null) {
                code = BillingResponseCode.ITEM_NOT_OWNED;
            } else if (code == BillingResponseCode.OK) {
                put((JSONObject) owned[0], "acknowledged", true);
            }
        }
        final BillingResult result = result(code);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    private int code() {
        synchronized (BillingClient.class) {
            if (sResponseCode != BillingResponseCode.OK) {
                return sResponseCode;
            }
            return ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        }
    }

    private static synchronized List<Purchase> owned(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        for (Object[] owned : OWNED.values()) {
            if (owned[1].equals(skuType)) {
                purchases.add(purchase((JSONObject) owned[0]));
            }
        }
        return purchases;
    }

    private static Purchase buy(String packageName, BillingFlowParams params) {
        JSONObject json = new JSONObject();
        String token = UUID.randomUUID().toString();
        put(json, "orderId", "GPA.STANDIN-" + (++sOrderCount));
        put(json, "packageName", packageName);
        put(json, "productId", params.skuDetails.sku);
        put(json, "purchaseTime", System.currentTimeMillis());
        put(json, "purchaseState", 0);
        put(json, "purchaseToken", token);
        put(json, "obfuscatedAccountId", params.accountId);
        put(json, "obfuscatedProfileId", params.profileId);
        put(json, "quantity", 1);
        put(json, "acknowledged", false);
        OWNED.put(token, new Object[]{json, params.skuDetails.type});
        return purchase(json);
    }

    /**
     * The signature is the Base64 SHA-256 digest of the JSON, not an RSA signature made by Play,
     * so a check against the app's Play public key fails.
     */
    private static Purchase purchase(JSONObject json) {
        String text = json.toString();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return new Purchase(text, Base64.encodeToString(digest, Base64.NO_WRAP));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "stand-in billing: code " + code);
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * This switches nothing on. The library's build throws unless this was called, and no
         * purchase here is ever pending, since buy always writes purchase state 0.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * Only some of the library's response codes are declared, and those kept have the library's
     * values.
     */
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
