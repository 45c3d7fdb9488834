package com.nd.analytics.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.nd.analytics.constant.Constant;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.database.AnalyticsCipherDataHelper;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.model.entity.CustomEntity;
import com.nd.analytics.model.entity.ExceptionEntity;
import com.nd.analytics.model.entity.FirstOpenEntity;
import com.nd.analytics.model.entity.LoginEntity;
import com.nd.analytics.model.entity.PageViewEntity;
import com.nd.analytics.model.entity.PurchaseEntity;
import com.nd.analytics.sdk.config.AnalyConfig;
import com.nd.common.HttpUtil;
import com.nd.common.config.AppSettings;
import com.nd.common.utils.AnaLogUtil;
import com.nd.overseas.util.ThreadUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Entry of the analytics SDK, reached by name from com.nd.overseas.analy.AnalyticsHelper. Each
 * event becomes its entity and is stored in the encrypted store (AnalyticsCipherDataHelper); once
 * stored, and at init for what an earlier run left, the stored events are posted to the report
 * address and the rows the server took are deleted, while a failed send keeps them for the next
 * time. A page view is kept as an unfinished event from its start until its end. The sessionId
 * that callers pass is the reporting SDK's session id; the entities also carry this run's own
 * session id and the install's identity code.
 */
public class NdAnalytics {
    private static final String PREFS_NAME = "nd_analytics";
    private static final String KEY_IDENTITY_CODE = "identity_code";
    /** Settings key of the report address; empty: the Constant address of the config's env. */
    private static final String KEY_REPORT_URL = "analytics.url";

    private static AnalyConfig sConfig;
    /** Started page views by category and page name, until their end. */
    private static final Map<String, PageViewEntity> sOpenPages = new HashMap<String, PageViewEntity>();
    /** One report runs at a time; one asked for meanwhile runs after it. */
    private static boolean sReporting;
    /**
     * Both flags are read and written only under the NdAnalytics.class lock.
     */
    private static boolean sReportAgain;
    /**
     * Ids of rows the server took. Their delete runs later on another thread, so a read soon after
     * may still hold them; a read that no longer holds them forgets them.
     */
    private static final Set<Integer> sReportedIds =
            Collections.synchronizedSet(new HashSet<Integer>());

    public static void init(Context context, AnalyConfig config) {
        Context app = context.getApplicationContext();
        sConfig = config;
        ConstantParam.app_id = readMetaData(app, Constant.META_DATA_APP_ID);
        // A new session id on every init, so a second init starts a new session.
        ConstantParam.sessionId = UUID.randomUUID().toString();
        // The identity code is made on the first start of the install and kept.
        SharedPreferences prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String identityCode = prefs.getString(KEY_IDENTITY_CODE, null);
        // No saved identity code means a first open. Clearing the app's data makes the next start
        // a first open again.
        boolean firstOpen = identityCode == null;
        if (firstOpen) {
            identityCode = UUID.randomUUID().toString();
            // apply writes in the background, but the value is already in memory for this run.
            prefs.edit().putString(KEY_IDENTITY_CODE, identityCode).apply();
        }
        ConstantParam.identityCode = identityCode;
        AnaLogUtil.d(app, Constant.LOG_TAG, "init env=" + config.getEnv()
                + ", sdk=" + config.getExternalSdkVersion() + ", first open=" + firstOpen);
        if (firstOpen) {
            // Opening the store on the first start also moves the rows of an older plain store in.
            BaseSingleEntity entity = fill(new FirstOpenEntity(), null,
                    config.getExternalSdkSessionId(), null);
            store(app, entity);
        }
        // Sends rows an earlier run left, even when nothing new was stored.
        report(app);
    }

    public static void loginEvent(Context context, String userId, String category, String sessionId,
                                  String extra) {
        LoginEntity entity = new LoginEntity();
        entity.setUserId(userId);
        store(context, fill(entity, category, sessionId, extra));
    }

    public static void pageViewStart(Context context, String category, String pageName,
                                     String sessionId, String extra) {
        PageViewEntity entity = new PageViewEntity();
        entity.setPageName(pageName);
        fill(entity, category, sessionId, extra);
        // A second start of the same category and page replaces the first here, so its end
        // measures from the later start.
        synchronized (sOpenPages) {
            sOpenPages.put(pageKey(category, pageName), entity);
        }
        // Goes to the store as unfinished rather than through store, so no report is started here.
        getStore(context).addUnFinishEvent(entity, null);
    }

    /**
     * Stores the page view from its start to now and drops its unfinished row. An end without a
     * start (e.g. a second end of the same page) records nothing.
     */
    public static void pageViewEnd(Context context, String category, String pageName,
                                   String sessionId, String extra) {
        PageViewEntity start;
        synchronized (sOpenPages) {
            // Removed under the lock, so two ends of the same page cannot both find the start.
            start = sOpenPages.remove(pageKey(category, pageName));
        }
        if (start == null) {
            AnaLogUtil.w(context, Constant.LOG_TAG, "page view end without start: " + pageName);
            return;
        }
        // The fresh entity takes this call's session id, category and extra; only the begin time
        // comes from the start. E.g. start at 1000 and end at 4500 give begin 1000, end 4500 and
        // duration 3500.
        PageViewEntity entity = new PageViewEntity();
        entity.setPageName(pageName);
        fill(entity, category, sessionId, extra);
        long end = entity.getTimestamp();
        entity.setTimestamp(start.getTimestamp());
        entity.setTimeStampEnd(end);
        entity.setDuration(end - start.getTimestamp());
        store(context, entity);
        getStore(context).deleteUnFinishEvents(Collections.<BaseSingleEntity>singletonList(start));
    }

    public static void purchaseEvent(Context context, String orderId, String userId, String amount,
                                     String purchaseType, String category, String sessionId,
                                     String extra) {
        PurchaseEntity entity = new PurchaseEntity();
        entity.setOrderId(orderId);
        entity.setUserId(userId);
        entity.setAmount(amount);
        entity.setPurchaseType(purchaseType);
        store(context, fill(entity, category, sessionId, extra));
    }

    public static void customiseEvent(Context context, String eventCode, String eventName,
                                      String sessionId, String extra, String category) {
        CustomEntity entity = new CustomEntity();
        entity.setEventCode(eventCode);
        entity.setEventName(eventName);
        store(context, fill(entity, category, sessionId, extra));
    }

    /**
     * Stores an error: its stack trace as the file, errorType one of Constant.ERROR_TYPE_*, code
     * as the log level, and message (where it happened) as the category.
     */
    public static void exceptionEvent(Context context, Throwable cause, int errorType, int code,
                                      String message, String extra) {
        ExceptionEntity entity = new ExceptionEntity();
        if (cause != null) {
            StringWriter trace = new StringWriter();
            cause.printStackTrace(new PrintWriter(trace));
            entity.setFile(trace.toString());
        }
        entity.setErrorType(errorType);
        entity.setLogLevel(code);
        // Before init there is no config, so the version stays null.
        entity.setExternalSdkVersion(sConfig != null ? sConfig.getExternalSdkVersion() : null);
        // Callers pass no session id here, so it comes from the config and is null before init.
        store(context, fill(entity, message, sessionId(), extra));
    }

    /** Stores the event, then reports what the store holds. */
    private static void store(Context context, BaseSingleEntity entity) {
        // The callback can outlive the caller, so it holds only the application context.
        final Context app = context.getApplicationContext();
        getStore(app).addEvent(entity, new AnalyticsCipherDataHelper.QueryCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                report(app);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // A failed store is only logged. The event is lost and no report starts.
                AnaLogUtil.w(app, Constant.LOG_TAG, "event not stored: " + errorMsg);
            }
        });
    }

    /**
     * Reads the stored events (at most one batch), posts them to the report address and deletes
     * their rows once the server took them; after that the next batch follows.
     */
    private static void report(final Context context) {
        // Only one read-send-delete cycle runs at a time. A request made during one sets
        // sReportAgain and returns.
        synchronized (NdAnalytics.class) {
            if (sReporting) {
                sReportAgain = true;
                return;
            }
            sReporting = true;
            // Cleared at the start, because this cycle's read sees every row stored before it.
            sReportAgain = false;
        }
        final AnalyticsCipherDataHelper store = getStore(context);
        store.getEvents(new AnalyticsCipherDataHelper.QueryCallback<List<BaseSingleEntity>>() {
            @Override
            public void onSuccess(List<BaseSingleEntity> result) {
                final List<BaseSingleEntity> events = new ArrayList<BaseSingleEntity>();
                Set<Integer> read = new HashSet<Integer>();
                for (BaseSingleEntity event : result) {
                    read.add(event.getId());
                    // Skips rows already sent whose delete has not landed yet, so nothing is
                    // posted twice. retainAll then forgets ids the read no longer returns, which
                    // keeps the set small.
                    if (!sReportedIds.contains(event.getId())) {
                        events.add(event);
                    }
                }
                sReportedIds.retainAll(read);
                // Nothing new to send, so the cycle ends as not sent and repeats only if another
                // report was asked for meanwhile.
                if (events.isEmpty()) {
                    reported(context, false);
                    return;
                }
                // send blocks on HTTP, so it runs off the thread that delivered the read.
                ThreadUtils.runOnSubThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean sent = send(context, events);
                        if (sent) {
                            for (BaseSingleEntity event : events) {
                                // Ids are marked before the delete, so a read that races the
                                // delete skips them.
                                sReportedIds.add(event.getId());
                            }
                            store.deleteEvents(events);
                        }
                        // After a failed send, the rows wait for the next event or init.
                        reported(context, sent);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                reported(context, false);
            }
        });
    }

    private static void reported(Context context, boolean sent) {
        boolean again;
        synchronized (NdAnalytics.class) {
            sReporting = false;
            // A successful send always repeats. The store drains batch by batch until a read finds
            // nothing new or a send fails.
            again = sent || sReportAgain;
        }
        if (again) {
            report(context);
        }
    }

    /** Posts the app id and the events as one JSON body; true when the server took them. */
    private static boolean send(Context context, List<BaseSingleEntity> events) {
        // Any failure, including an HTTP status outside 2xx, returns false and leaves the rows for
        // a later report.
        String url = reportUrl();
        try {
            JSONArray batch = new JSONArray();
            for (BaseSingleEntity event : events) {
                // Each event carries its row id, and the app id is sent once per body.
                batch.put(new JSONObject()
                        .put("id", event.getId())
                        .put("session_id", event.getSessionId())
                        .put("event_id", event.getEventId())
                        .put("identity_code", event.getIdentityCode())
                        .put("target", event.getTarget())
                        .put("extra", event.getExtra())
                        .put("begin_time", event.getTimestamp())
                        .put("end_time", event.getEndTimestamp())
                        .put("category", event.getCategory()));
            }
            JSONObject body = new JSONObject().put("app_id", ConstantParam.app_id).put("events", batch);
            HttpUtil.post(url, "application/json; charset=utf-8",
                    body.toString().getBytes(StandardCharsets.UTF_8));
            AnaLogUtil.d(context, Constant.LOG_TAG, "reported " + events.size() + " events to " + url);
            return true;
        } catch (Exception e) {
            AnaLogUtil.w(context, Constant.LOG_TAG, "report to " + url + " failed, kept: " + e);
            return false;
        }
    }

    /** The settings' analytics.url, else the address of the config's env. */
    private static String reportUrl() {
        String url = AppSettings.get(KEY_REPORT_URL);
        if (!TextUtils.isEmpty(url)) {
            return url;
        }
        // Before init, with no config, the overseas production address is used.
        switch (sConfig != null ? sConfig.getEnv() : Constant.ENV_OVERSEAS_PRODUCT) {
            case Constant.ENV_INLAND_PRODUCT:
                return Constant.INLAND_PRODUCT_URL;
            case Constant.ENV_SANDBOX:
                return Constant.SANDBOX_URL;
            // Any env not matched above, an unknown one included, gets the overseas address.
            default:
                return Constant.OVERSEAS_PRODUCT_URL;
        }
    }

    private static String sessionId() {
        return sConfig != null ? sConfig.getExternalSdkSessionId() : null;
    }

    private static <T extends BaseSingleEntity> T fill(T entity, String category, String sessionId,
                                                       String extra) {
        // Every entity takes this run's session id, identity code and app id, which are null until
        // init.
        entity.setSessionId(ConstantParam.sessionId);
        entity.setExternalSdkSessionId(sessionId);
        entity.setIdentityCode(ConstantParam.identityCode);
        entity.setAppId(ConstantParam.app_id);
        entity.setCategory(category);
        entity.setExtra(extra);
        // The call time. pageViewEnd overwrites it with the start's time.
        entity.setTimestamp(System.currentTimeMillis());
        return entity;
    }

    private static AnalyticsCipherDataHelper getStore(Context context) {
        AnalyticsCipherDataHelper store =
                AnalyticsCipherDataHelper.getInstance(context.getApplicationContext());
        // Called on every access, not only once at NdAnalytics.init.
        store.init();
        return store;
    }

    /**
     * A null part becomes "null", e.g. category null and page "Home" give "null/Home".
     */
    private static String pageKey(String category, String pageName) {
        return category + "/" + pageName;
    }

    private static String readMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            // A missing entry gives "", not null. A numeric value becomes its text, e.g. 12345
            // gives "12345".
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
