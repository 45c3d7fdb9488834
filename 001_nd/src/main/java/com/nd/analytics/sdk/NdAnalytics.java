package com.nd.analytics.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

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
import com.nd.common.utils.AnaLogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Entry of the analytics SDK, reached by name from com.nd.overseas.analy.AnalyticsHelper. Each
 * event becomes its entity and is stored in the encrypted store (AnalyticsCipherDataHelper), where
 * it waits to be read, reported and deleted. A page view is kept as an unfinished event from its
 * start until its end. The sessionId that callers pass is the reporting SDK's session id; the
 * entities also carry this run's own session id and the install's identity code.
 */
public class NdAnalytics {
    private static final String PREFS_NAME = "nd_analytics";
    private static final String KEY_IDENTITY_CODE = "identity_code";

    private static AnalyConfig sConfig;
    /** Started page views by category and page name, until their end. */
    private static final Map<String, PageViewEntity> sOpenPages = new HashMap<String, PageViewEntity>();

    public static void init(Context context, AnalyConfig config) {
        Context app = context.getApplicationContext();
        sConfig = config;
        ConstantParam.app_id = readMetaData(app, Constant.META_DATA_APP_ID);
        ConstantParam.sessionId = UUID.randomUUID().toString();
        // The identity code is made on the first start of the install and kept.
        SharedPreferences prefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String identityCode = prefs.getString(KEY_IDENTITY_CODE, null);
        boolean firstOpen = identityCode == null;
        if (firstOpen) {
            identityCode = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_IDENTITY_CODE, identityCode).apply();
        }
        ConstantParam.identityCode = identityCode;
        AnaLogUtil.d(app, Constant.LOG_TAG, "init env=" + config.getEnv()
                + ", sdk=" + config.getExternalSdkVersion() + ", first open=" + firstOpen);
        if (firstOpen) {
            // Opening the store on the first start also moves the rows of an older plain store in.
            BaseSingleEntity entity = fill(new FirstOpenEntity(), null,
                    config.getExternalSdkSessionId(), null);
            getStore(app).addEvent(entity, null);
        }
    }

    public static void loginEvent(Context context, String userId, String category, String sessionId,
                                  String extra) {
        LoginEntity entity = new LoginEntity();
        entity.setUserId(userId);
        getStore(context).addEvent(fill(entity, category, sessionId, extra), null);
    }

    public static void pageViewStart(Context context, String category, String pageName,
                                     String sessionId, String extra) {
        PageViewEntity entity = new PageViewEntity();
        entity.setPageName(pageName);
        fill(entity, category, sessionId, extra);
        synchronized (sOpenPages) {
            sOpenPages.put(pageKey(category, pageName), entity);
        }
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
            start = sOpenPages.remove(pageKey(category, pageName));
        }
        if (start == null) {
            AnaLogUtil.w(context, Constant.LOG_TAG, "page view end without start: " + pageName);
            return;
        }
        PageViewEntity entity = new PageViewEntity();
        entity.setPageName(pageName);
        fill(entity, category, sessionId, extra);
        long end = entity.getTimestamp();
        entity.setTimestamp(start.getTimestamp());
        entity.setTimeStampEnd(end);
        entity.setDuration(end - start.getTimestamp());
        AnalyticsCipherDataHelper store = getStore(context);
        store.addEvent(entity, null);
        store.deleteUnFinishEvents(Collections.<BaseSingleEntity>singletonList(start));
    }

    public static void purchaseEvent(Context context, String orderId, String userId, String amount,
                                     String purchaseType, String category, String sessionId,
                                     String extra) {
        PurchaseEntity entity = new PurchaseEntity();
        entity.setOrderId(orderId);
        entity.setUserId(userId);
        entity.setAmount(amount);
        entity.setPurchaseType(purchaseType);
        getStore(context).addEvent(fill(entity, category, sessionId, extra), null);
    }

    public static void customiseEvent(Context context, String eventCode, String eventName,
                                      String sessionId, String extra, String category) {
        CustomEntity entity = new CustomEntity();
        entity.setEventCode(eventCode);
        entity.setEventName(eventName);
        getStore(context).addEvent(fill(entity, category, sessionId, extra), null);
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
        entity.setExternalSdkVersion(sConfig != null ? sConfig.getExternalSdkVersion() : null);
        getStore(context).addEvent(fill(entity, message, sessionId(), extra), null);
    }

    private static String sessionId() {
        return sConfig != null ? sConfig.getExternalSdkSessionId() : null;
    }

    private static <T extends BaseSingleEntity> T fill(T entity, String category, String sessionId,
                                                       String extra) {
        entity.setSessionId(ConstantParam.sessionId);
        entity.setExternalSdkSessionId(sessionId);
        entity.setIdentityCode(ConstantParam.identityCode);
        entity.setAppId(ConstantParam.app_id);
        entity.setCategory(category);
        entity.setExtra(extra);
        entity.setTimestamp(System.currentTimeMillis());
        return entity;
    }

    private static AnalyticsCipherDataHelper getStore(Context context) {
        AnalyticsCipherDataHelper store =
                AnalyticsCipherDataHelper.getInstance(context.getApplicationContext());
        store.init();
        return store;
    }

    private static String pageKey(String category, String pageName) {
        return category + "/" + pageName;
    }

    private static String readMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            Object value = metaData == null ? null : metaData.get(name);
            return value == null ? "" : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
