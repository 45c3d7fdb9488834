/*
 * Runs a Google Play Billing purchase and makes sure each paid order reaches the game server.
 * pay() copies the charge parameters into static fields and connects the shared BillingClient. It
 * then checks owned purchases of the product, consuming or reporting any it finds, and looks up
 * the SKU details before launching the billing flow. Each purchase is first marked paid in a local
 * order store, then posted to a check URL through Request.notifyPaySuccess. Only after the server
 * answers success is the local record deleted and the purchase consumed (in-app) or acknowledged
 * (subscription). onResume reposts stored paid orders and sweeps owned purchases unless a
 * just-arrived purchase is still being posted; all state is static, so a second pay call
 * overwrites the fields of the first.
 */
package com.nd.paysdk.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.nd.overseas.util.ThreadUtils;
import com.nd.paysdk.NdPayCallBack;
import com.nd.paysdk.R;
import com.nd.paysdk.db.DBOrderInfo;
import com.nd.paysdk.db.OrderManager;
import com.nd.paysdk.model.ChargeData;
import com.nd.paysdk.model.GooglePlayPayInfo;
import com.nd.paysdk.model.PayState;
import com.nd.paysdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless apart from its static fields: every entry point is static and results go to
 * PayManager.onComplete, not to the callback passed to pay.
 */
public class GooglePlayPay {

    private static final String TAG = "GooglePlayPay";
    /**
     * Set by pay and postLocalPayOrder; used for resource strings and as the Activity that
     * launches the billing flow.
     */
    private static Context mContext;
    /**
     * These five are filled from GooglePlayPayInfo in pay(); they are written before the validity
     * check, so even a rejected call replaces the previous values.
     */
    private static String mProductId = "";
    private static String mOrderCode = "";
    private static String mSkuType = "";
    /**
     * Copied into every local order saved in saveLocalOrder, so later reposts of that order go to
     * the URL current when its flow was launched.
     */
    private static String mCheckUrl = "";
    private static String mAccountId = "";
    /**
     * Built lazily in initBillingClient and reused until onDestroy ends and nulls it.
     */
    private static BillingClient mBillingClient;
    /**
     * When true, onResume reposts stored paid orders. It is cleared when the listener sees a
     * PURCHASED purchase. It is set again when that purchase's post gets any answer, when there is
     * nothing to post, or on the next initBillingClient.
     */
    private static boolean mEnablePostOrderOnResume = true;

    /**
     * Receives the billing flow result; only the first purchase in the list is examined. Mapping:
     * OK with PURCHASED gives Success, OK with PENDING gives Paying, OK with another state or an
     * empty list gives Fail, USER_CANCELED gives Cancel, and every other code gives Fail.
     */
    private static PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            LogUtil.d(TAG, "onPurchasesUpdated->code=" + billingResult.getResponseCode() + ",msg=" + getPlayErrorMsg(billingResult.getResponseCode()));
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if (purchases != null && purchases.size() > 0) {
                    Purchase purchase = purchases.get(0);
                    LogUtil.d(TAG, "onPurchasesUpdated->getPurchaseState=" + purchase.getPurchaseState() + ",purchase=" + purchase.toString());
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // Cleared before the post so an onResume arriving while the post is in
                        // flight does not send the same order a second time.
                        stopPostOrderOnResume();
                        // Must run before the post: postLocalPayOrderItemInner reads the record
                        // back from the store by the order code this writes under.
                        updateOrderPaid(purchase.getOrderId(), getDeveloperPayload(purchase), purchase.getOriginalJson(), purchase.getSignature());
                        // Passing true lets notifyPaySuccess consume or acknowledge the purchase
                        // once the server confirms it.
                        postLocalPayOrderItemInner(mContext, purchase, true, mSkuType);
                        // Success is reported at once, without waiting for the server answer to
                        // the post above.
                        PayManager.onComplete(PayState.Success, billingResult.getResponseCode(), getPlayErrorMsg(billingResult.getResponseCode()) + ",gporder=" + purchase.getOrderId());
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                        PayManager.onComplete(PayState.Paying, billingResult.getResponseCode(), getResString(R.string.nd_pay_order_paying));
                    } else {
                        PayManager.onComplete(PayState.Fail, billingResult.getResponseCode(), getPlayErrorMsg(billingResult.getResponseCode()));
                    }
                } else {
                    PayManager.onComplete(PayState.Fail, billingResult.getResponseCode(), getPlayErrorMsg(billingResult.getResponseCode()));
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                PayManager.onComplete(PayState.Cancel, billingResult.getResponseCode(), getPlayErrorMsg(billingResult.getResponseCode()));
            } else {
                PayManager.onComplete(PayState.Fail, billingResult.getResponseCode(), getPlayErrorMsg(billingResult.getResponseCode()));
            }
        }
    };

    /**
     * Returns an empty string until pay or postLocalPayOrder has stored a context.
     */
    private static String getResString(int id) {
        if (mContext != null) {
            return mContext.getString(id);
        }
        return "";
    }

    /**
     * Public entry; the context must be an Activity because launchBillingFlow casts it. The
     * callback argument is not used here.
     */
    public static void pay(final Context context, final ChargeData chargeData, NdPayCallBack ndPayCallBack) {
        mContext = context;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pay(context, chargeData);
            }
        });
    }

    /**
     * Any exception thrown while reading the parameters or starting the client is reported as Fail
     * with code -1 and the exception message.
     */
    private static void pay(Context context, ChargeData chargeData) {
        try {
            GooglePlayPayInfo googlePlayPayInfo = new GooglePlayPayInfo(chargeData.getChargeInfo().getPayParams());
            mProductId = googlePlayPayInfo.getProductId();
            mOrderCode = googlePlayPayInfo.getOrderCode();
            mSkuType = googlePlayPayInfo.getSkuType();
            mCheckUrl = googlePlayPayInfo.getCheckUrl();
            mAccountId = googlePlayPayInfo.getAccountId();
            LogUtil.d(TAG, "pay->productId=" + mProductId + "&orderCode=" + mOrderCode + "&productType=" + mSkuType + "&accountId=" + mAccountId + "&checkUrl=" + mCheckUrl);
            // Rejected parameters fail with code 0 before any billing connection is made.
            if (googlePlayPayInfo.invalid()) {
                PayManager.onComplete(PayState.Fail, 0, "Parameter error:productId or orderCode is empty");
                return;
            }
            initBillingClient(context, true);
        } catch (Exception e) {
            PayManager.onComplete(PayState.Fail, -1, e.getMessage());
        }
    }

    /**
     * doPay is true from pay(), meaning clear leftovers and then buy; it is false from
     * postLocalPayOrder, meaning only sweep owned purchases.
     */
    private static void initBillingClient(final Context context, final boolean doPay) {
        // Re-enables resume posting on every connection attempt, so a flag left cleared by an
        // earlier purchase does not stay cleared.
        resumePostOrderOnResume();
        if (mBillingClient == null) {
            // Pending purchases are enabled so the listener can receive the PENDING state handled
            // above.
            mBillingClient = BillingClient.newBuilder(context).setListener(mPurchasesUpdatedListener).enablePendingPurchases().build();
        }

        // An already connected client is reused; otherwise confirmPay waits for setup.
        if (mBillingClient.isReady()) {
            confirmPay(doPay);
        } else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    LogUtil.d(TAG, "onBillingSetupFinished->code=" + billingResult.getResponseCode() + ",msg=" + getPlayErrorMsg(billingResult.getResponseCode()));
                    confirmPay(doPay);
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Reported as Fail in both modes, including a background sweep started from
                    // onResume.
                    PayManager.onComplete(PayState.Fail, -1, getResString(R.string.nd_pay_play_service_unavailable));
                }
            });
        }
    }

    /**
     * The sweep queries in-app items first, then subscriptions, each through a blocking query.
     */
    private static void confirmPay(boolean canPay) {
        if (canPay) {
            consumePurchaseAndPay();
        } else {
            queryPurchasesUnNotify(BillingClient.SkuType.INAPP);
            queryPurchasesUnNotify(BillingClient.SkuType.SUBS);
        }
    }

    /**
     * An empty product type from the parameters falls back to in-app.
     */
    private static void consumePurchaseAndPay() {
        final String skuType;
        if (TextUtils.isEmpty(mSkuType)) {
            skuType = BillingClient.SkuType.INAPP;
        } else {
            skuType = mSkuType;
        }
        // The answer is moved to the UI thread before it is acted on or the billing flow is
        // launched.
        mBillingClient.queryPurchasesAsync(skuType, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(final BillingResult billingResult, final List<Purchase> purchases) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (billingResult != null
                                && purchases != null) {
                            // Only the first owned purchase containing the current product id is
                            // handled, and the method then returns. With no match or a null list,
                            // control reaches the launch at the end.
                            for (Purchase purchase : purchases) {
                                if (purchase.getSkus() != null &&
                                        purchase.getSkus().size() > 0 &&
                                        purchase.getSkus().contains(mProductId)) {
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        // An unacknowledged paid subscription is posted with
                                        // consume enabled, so it is acknowledged after server
                                        // success. It is reported as Paying and no new flow
                                        // starts. An acknowledged one falls through and a new flow
                                        // is launched.
                                        if (BillingClient.SkuType.SUBS.equals(skuType)) {
                                            if (!purchase.isAcknowledged()) {
                                                updateOrderPaid(purchase.getOrderId(), getDeveloperPayload(purchase), purchase.getOriginalJson(), purchase.getSignature());
                                                postLocalPayOrderItemInner(mContext, purchase, true, skuType);
                                                PayManager.onComplete(PayState.Paying, 0, getResString(R.string.nd_pay_order_paying));
                                                return;
                                            }
                                        } else {
                                            // A paid in-app item is posted with consume disabled
                                            // because this method consumes it itself just below.
                                            updateOrderPaid(purchase.getOrderId(), getDeveloperPayload(purchase), purchase.getOriginalJson(), purchase.getSignature());
                                            postLocalPayOrderItemInner(mContext, purchase, false, skuType);
                                        }
                                    }
                                    LogUtil.d(TAG, "consumeAsync->skuType=" + skuType + ",productId=" + mProductId + ",state=" + purchase.getPurchaseState());
                                    if (BillingClient.SkuType.SUBS.equals(skuType)) {
                                        launchBillingFlow(mContext, mProductId, skuType, mOrderCode, mAccountId);
                                    } else {
                                        // A leftover paid in-app item of the same product is
                                        // consumed first so it can be bought again; the flow
                                        // launches in the callback whatever the consume result. An
                                        // unpaid item, for example a pending one, launches
                                        // straight away.
                                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                            mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeResponseListener() {
                                                @Override
                                                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                                    LogUtil.d(TAG, "consumeAsync->onConsumeResponse:code=" + billingResult.getResponseCode()
                                                            + ",msg=" + getPlayErrorMsg(billingResult.getResponseCode())
                                                            + ",s=" + purchaseToken);
                                                    launchBillingFlow(mContext, mProductId, skuType, mOrderCode, mAccountId);
                                                }
                                            });
                                        } else {
                                            launchBillingFlow(mContext, mProductId, skuType, mOrderCode, mAccountId);
                                        }
                                    }
                                    return;
                                }
                            }
                        }
                        // Reached when nothing matches, e.g. the user owns no purchase of this
                        // product, or the query returned null.
                        launchBillingFlow(mContext, mProductId, skuType, mOrderCode, mAccountId);
                    }
                });
            }
        });
    }

    /**
     * Blocking sweep used on resume that never calls PayManager. Each paid in-app purchase, and
     * each paid subscription not yet acknowledged, is marked paid and posted with consume enabled.
     */
    private static void queryPurchasesUnNotify(String skuType) {
        if (mBillingClient != null) {
            Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(skuType);
            if (purchasesResult != null && purchasesResult.getPurchasesList() != null) {
                LogUtil.d(TAG, "queryPurchasesUnNotify->skyType=" + skuType + ",purchases size=" + purchasesResult.getPurchasesList().size());
                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                    LogUtil.d(TAG, "queryPurchasesUnNotify->getPurchaseState=" + purchase.getPurchaseState() + ",purchase=" + purchase.toString());
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (BillingClient.SkuType.SUBS.equals(skuType)) {
                            if (!purchase.isAcknowledged()) {
                                updateOrderPaid(purchase.getOrderId(), getDeveloperPayload(purchase), purchase.getOriginalJson(), purchase.getSignature());
                                postLocalPayOrderItemInner(mContext, purchase, true, skuType);
                            }
                        } else {
                            updateOrderPaid(purchase.getOrderId(), getDeveloperPayload(purchase), purchase.getOriginalJson(), purchase.getSignature());
                            postLocalPayOrderItemInner(mContext, purchase, true, skuType);
                        }
                    }
                }
            }
        }
    }

    /**
     * The server confirms only when payState is 1 and the message equals "Successfull" ignoring
     * case. Any other answer keeps the local record for the next resume sweep. On success the
     * record is deleted, and if callGPConsume is set and the purchase is still PURCHASED, it is
     * consumed or acknowledged.
     */
    private static void notifyPaySuccess(final Purchase purchase, final boolean callGPConsume, final String checkUrl, String cooOrderSerial, String orderSerial, String purchaseData, String purchaseSign, final String skuType) {
        Request.notifyPaySuccess(mContext, checkUrl, cooOrderSerial, orderSerial, purchaseData, purchaseSign, new Request.RequestCallback() {
            @Override
            public void onResult(int payState, String payMsg, String orderSerial) {
                // Resume posting is re-enabled on every answer, success or not, ending the pause
                // set by the purchase listener.
                resumePostOrderOnResume();
                if (payState == 1 && "Successfull".equalsIgnoreCase(payMsg)) {
                    LogUtil.d(TAG, "Purchase is gas. Starting gas consumption.");
                    // Deleted by the order serial the server returns, not the one sent.
                    removeLocalOrder(orderSerial);
                    if (callGPConsume) {
                        try {
                            if (mBillingClient != null
                                    && purchase != null
                                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                // The SKU is read only for the log lines; it stays empty when the
                                // purchase lists none.
                                String sku = "";
                                if (purchase.getSkus() != null && purchase.getSkus().size() > 0) {
                                    sku = purchase.getSkus().get(0);
                                }
                                // Subscriptions are acknowledged rather than consumed so the user
                                // keeps owning them; an already acknowledged one is left alone.
                                if (BillingClient.SkuType.SUBS.equals(skuType)) {
                                    if (!purchase.isAcknowledged()) {
                                        final String purchaseSku = sku;
                                        mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new AcknowledgePurchaseResponseListener() {
                                            @Override
                                            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                LogUtil.d(TAG, "acknowledgePurchase->onAcknowledgePurchaseResponse:code=" + billingResult.getResponseCode()
                                                        + ",msg=" + billingResult.getDebugMessage()
                                                        + ",sku=" + purchaseSku
                                                        + ",orderId=" + purchase.getOrderId());
                                            }
                                        });
                                    }
                                } else {
                                    final String purchaseSku = sku;
                                    mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), new ConsumeResponseListener() {
                                        @Override
                                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                            LogUtil.d(TAG, "consumeAsync->onConsumeResponse:code=" + billingResult.getResponseCode()
                                                    + ",msg=" + billingResult.getDebugMessage()
                                                    + ",sku=" + purchaseSku
                                                    + ",orderId=" + purchase.getOrderId());
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            // A failure while starting the consume or acknowledge is printed and
                            // swallowed; the local record is already gone by then.
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    private static void resumePostOrderOnResume() {
        mEnablePostOrderOnResume = true;
    }

    private static void stopPostOrderOnResume() {
        mEnablePostOrderOnResume = false;
    }

    /**
     * Looks up details for the single product and launches the purchase screen. A null client
     * returns without any PayManager result. An empty detail list fails with "SKU(id) not found"
     * and code 0, and a non-OK code fails with that code.
     */
    private static void launchBillingFlow(final Context context, String productId, String skuType, final String orderCode, final String accountId) {
        if (mBillingClient == null) {
            return;
        }
        try {
            LogUtil.d(TAG, "launchBillingFlow->sku=" + productId + ",skuType=" + skuType + ",orderCode=" + orderCode + ",accountId=" + accountId);

            List<String> skuList = new ArrayList<>();
            skuList.add(productId);
            SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
            mBillingClient.querySkuDetailsAsync(skuDetailsParams, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    int size = 0;
                    if (skuDetailsList != null) {
                        size = skuDetailsList.size();
                    }
                    LogUtil.d(TAG, "querySkuDetailsAsync->onSkuDetailsResponse:code=" + billingResult.getResponseCode()
                            + ",size=" + size
                            + ",msg=" + getPlayErrorMsg(billingResult.getResponseCode()));

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        if (size > 0) {
                            SkuDetails skuDetails = skuDetailsList.get(0);
                            LogUtil.d(TAG, skuDetails.toString());
                            // A record holding only the order code, with payState 0, exists before
                            // the purchase screen opens. This lets updateOrderPaid find it later
                            // and set the Google order id, data, signature and state 1.
                            saveLocalOrder("", orderCode, "", "", 0);
                            // The order code goes in as the profile id; getDeveloperPayload reads
                            // it back from the purchase to find the local record.
                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .setObfuscatedAccountId(accountId)
                                    .setObfuscatedProfileId(orderCode)
                                    .build();
                            mBillingClient.launchBillingFlow(((Activity) context), billingFlowParams);
                        } else {
                            PayManager.onComplete(PayState.Fail, 0, "SKU(" + productId + ") not found");
                        }
                    } else {
                        PayManager.onComplete(PayState.Fail, billingResult.getResponseCode(), getPlayErrorMsg(billingResult.getResponseCode()));
                    }
                }
            });

        } catch (Exception e) {
            // Only exceptions raised while building the request are caught here; nothing is
            // reported to PayManager.
            e.printStackTrace();
        }
    }

    /**
     * Only logs; purchase results arrive through the billing listener instead.
     */
    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "onActivityResult:requestCode=" + requestCode + ",resultCode=" + resultCode);
    }

    /**
     * Nulling the client makes the next initBillingClient build a fresh one; the other static
     * fields are kept.
     */
    public static void onDestroy(Context context) {
        if (mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Skipped while a purchase from the listener is still being posted, so that order is not sent
     * twice.
     */
    public static void onResume(Context context) {
        LogUtil.d(TAG, "onResume->mEnablePostOrderOnResume=" + mEnablePostOrderOnResume);
        if (mEnablePostOrderOnResume) {
            postLocalPayOrder(context);
        }
    }

    private static void removeLocalOrder(String orderSerial) {
        LogUtil.d(TAG, "removeLocalOrder->orderSerial=" + orderSerial);
        OrderManager.delete(orderSerial);
    }

    /**
     * Writes a new row whose check URL is the current mCheckUrl.
     */
    private static void saveLocalOrder(String cooOrderSerial, String orderSerial, String purchaseData, String purchaseSign, int payState) {
        LogUtil.d(TAG, "saveLocalOrder->orderSerial=" + orderSerial + ",gpOrderId=" + cooOrderSerial);
        DBOrderInfo dbOrderInfo = new DBOrderInfo();
        dbOrderInfo.setCooOrderSerial(cooOrderSerial);
        dbOrderInfo.setOrderSerial(orderSerial);
        dbOrderInfo.setPurchaseData(purchaseData);
        dbOrderInfo.setPurchaseSign(purchaseSign);
        dbOrderInfo.setCheckUrl(mCheckUrl);
        dbOrderInfo.setPayState(payState);
        OrderManager.insert(dbOrderInfo);
    }

    /**
     * Sets the record to state 1 by order serial; the first argument is the Google order id.
     */
    private static void updateOrderPaid(String cooOrderSerial, String orderSerial, String purchaseData, String purchaseSign) {
        LogUtil.d(TAG, "updateOrderPaid->orderSerial=" + orderSerial + ",gpOrderId=" + cooOrderSerial);
        OrderManager.updatePaid(cooOrderSerial, orderSerial, purchaseData, purchaseSign, 1);
    }

    /**
     * A null purchase or no stored record for its order code posts nothing. The flag is re-enabled
     * in both cases because notifyPaySuccess, which normally sets it back, is not reached.
     */
    private static void postLocalPayOrderItemInner(Context context, Purchase purchase, boolean callGPConsume, String skuType) {
        if (purchase == null) {
            resumePostOrderOnResume();
            return;
        }
        LogUtil.d(TAG, "postLocalPayOrderItemInner->orderSerial=" + getDeveloperPayload(purchase));
        DBOrderInfo order = OrderManager.getOrderItem(getDeveloperPayload(purchase));
        if (order != null) {
            notifyPaySuccess(purchase, callGPConsume, order.getCheckUrl(), order.getCooOrderSerial(), order.getOrderSerial(), order.getPurchaseData(), order.getPurchaseSign(), skuType);
        } else {
            resumePostOrderOnResume();
            LogUtil.d(TAG, "postLocalPayOrderItemInner->order is null");
        }
    }

    /**
     * Posts every stored paid order independently and deletes each one the server confirms. Failed
     * posts stay stored for the next call. No consume happens here; the purchase sweep in
     * initBillingClient handles the billing side.
     */
    private static void postLocalPayOrderAllInner(Context context) {
        List<DBOrderInfo> listOrder = OrderManager.getListPaid();
        if (listOrder != null && listOrder.size() > 0) {
            for (DBOrderInfo order : listOrder) {
                Request.notifyPaySuccess(context, order.getCheckUrl(), order.getCooOrderSerial(), order.getOrderSerial(), order.getPurchaseData(), order.getPurchaseSign(), new Request.RequestCallback() {
                    @Override
                    public void onResult(int payState, String payMsg, String orderSerial) {
                        if (payState == 1 && "Successfull".equalsIgnoreCase(payMsg)) {
                            // 从数据库中删除
                            OrderManager.delete(orderSerial);
                        }
                    }
                });
            }
        }
    }

    /**
     * Stored paid orders are posted first, then the client connects and sweeps owned purchases of
     * both types.
     */
    public static void postLocalPayOrder(Context context) {
        mContext = context;
        postLocalPayOrderAllInner(mContext);
        initBillingClient(context, false);
    }

    /**
     * Finds the order code of a purchase: the developer payload if non-empty, else the profile id
     * from its account identifiers, set to the order code at launch. Otherwise, and for a null
     * purchase, it falls back to the current mOrderCode.
     */
    private static String getDeveloperPayload(Purchase purchase) {
        if (purchase != null) {
            if (!TextUtils.isEmpty(purchase.getDeveloperPayload())) {
                return purchase.getDeveloperPayload();
            } else if (purchase.getAccountIdentifiers() != null) {
                return purchase.getAccountIdentifiers().getObfuscatedProfileId();
            } else {
                return mOrderCode;
            }
        } else {
            return mOrderCode;
        }
    }

    /**
     * Turns a billing response code into a message. For example, 7 gives the already-owned string,
     * 2 and 3 share the unavailable string, 5 and 6 share the service-error string, 0 gives "OK",
     * and any unlisted code gives "UNKOWN ERROR". Before a context is stored, every
     * resource-backed case yields an empty string.
     */
    private static String getPlayErrorMsg(int playCode) {
        String errMsg;
        switch (playCode) {
            case -3: // 连接超时
                errMsg = getResString(R.string.nd_pay_play_service_time_out);
                break;
            case -2: // 功能不可用
                errMsg = getResString(R.string.nd_pay_play_feature_not_supported);
                break;
            case -1: // 服务断开
                errMsg = getResString(R.string.nd_pay_play_service_disconnected);
                break;
            case 0: // 成功
                errMsg = "OK";
                break;
            case 1: // 用户取消
                errMsg = getResString(R.string.nd_pay_play_canceled);
                break;
            case 2: // 网络连接不可用
            case 3:
                errMsg = getResString(R.string.nd_pay_play_service_unavailable);
                break;
            case 4: // 商品不可用
                errMsg = getResString(R.string.nd_pay_play_item_unavailable);
                break;
            case 5: // 提供的参数无效
            case 6: // 应用程序错误
                errMsg = getResString(R.string.nd_pay_play_service_error);
                break;
            case 7: // 已经拥有这个商品
                errMsg = getResString(R.string.nd_pay_play_item_already_owned);
                break;
            case 8: // 不拥有此商品
                errMsg = getResString(R.string.nd_pay_play_item_not_owned);
                break;
            default: // 未定义
                errMsg = "UNKOWN ERROR";
                break;
        }
        return errMsg;
    }
}
