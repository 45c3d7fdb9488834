/*
 * Stores analytics events in an encrypted SQLCipher database. A single process-wide instance holds
 * two tables of the same shape: table_analytics for events waiting to be reported and
 * table_analytics_unfinish for events not yet finished. init must run before any database access
 * because it loads the SQLCipher native libraries, and every open passes the password that
 * getPassword derives once and then caches. Each write, read and delete runs on a worker thread
 * via ThreadUtils.runOnSubThread, takes the instance monitor, and reports through QueryCallback on
 * the UI thread. When the encrypted database is first created, rows from the older
 * AnalyticsDataHelper store are copied in and that store is then deleted.
 */
package com.nd.analytics.database;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.nd.analytics.constant.Constant;
import com.nd.analytics.model.entity.BaseEntity;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.model.entity.BatchEntity;
import com.nd.analytics.model.entity.CustomEntity;
import com.nd.analytics.model.entity.ExceptionEntity;
import com.nd.analytics.model.entity.LoginEntity;
import com.nd.analytics.model.entity.PageViewEntity;
import com.nd.analytics.model.entity.PurchaseEntity;
import com.nd.analytics.model.entity.RegisterEntity;
import com.nd.common.CommonUtils;
import com.nd.common.utils.AnaLogUtil;
import com.nd.overseas.util.ThreadUtils;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.json.JSONObject;

/**
 * Extends the SQLCipher open helper, so onCreate or onUpgrade runs when the database is opened
 * through getWritableDatabase or getReadableDatabase and the stored version differs from
 * DATABASE_VERSION.
 */
public class AnalyticsCipherDataHelper extends SQLiteOpenHelper {

    /**
     * Version 4 brought the extra_new column. Opening a database created at any lower version runs
     * onUpgrade, which adds that column to both tables.
     */
    private static final int DATABASE_VERSION = 4;
    /**
     * Serves as the log tag and also as the database file name, which the private constructor
     * passes to the superclass.
     */
    private static final String TAG = "AnalyticsCipherDB";
    /**
     * volatile makes the double-checked locking in getInstance work: no thread can see a reference
     * to an instance that is only partly constructed.
     */
    private static volatile AnalyticsCipherDataHelper mInstance;

    /**
     * Key characters fed to SHA-1 in getPassword. Their string form is also the password used when
     * the MD5 step yields an empty result.
     */
    private final char[] s_k = {
            '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'
    };

    /**
     * Cached database password, set on the first getPassword call and returned unchanged after
     * that, so the derivation runs at most once per instance.
     */
    private String password;

    // 由密钥字符的SHA-1与前后缀字节拼接后取MD5,作为数据库密码
    private synchronized String getPassword() {
        // The method is synchronized, so two threads opening the database at once cannot both
        // derive the password and race on this cache.
        if (!TextUtils.isEmpty(password))
            return password;

        // sha1ByByte returns null for an empty string or when hashing fails. appendBytes then
        // copies nothing, and those bytes keep their default value.
        byte[] sha1Bytes = sha1ByByte(new String(s_k));

        // 24 bytes hold the 2 prefix bytes (positions 0-1), then the 2 suffix bytes (positions
        // 2-3), then the 20-byte SHA-1 digest (positions 4-23).
        byte[] pwdCode = new byte[24];
        appendBytes(pwdCode, prefixBytes, 0);
        appendBytes(pwdCode, suffixBytes, prefixBytes.length);
        appendBytes(pwdCode, sha1Bytes, prefixBytes.length + suffixBytes.length);

        // The MD5 of all 24 bytes, as returned by CommonUtils.encryptionMD5, becomes the database
        // password.
        String pwd = CommonUtils.encryptionMD5(pwdCode);

        // If the MD5 helper returns null or an empty string, the raw key string is used instead,
        // so the password is never empty.
        if (TextUtils.isEmpty(pwd)) {
            password = new String(s_k);
        } else {
            password = pwd;
        }

        return password;
    }

    /**
     * The length of this array fixes the offset where suffixBytes is written. Changing its length
     * or its contents changes the derived password, and a database already encrypted with the old
     * password will no longer open.
     */
    private static final byte[] prefixBytes = new byte[]{
            0, 0
    };

    /**
     * Written straight after prefixBytes. As with the prefix, changing this array changes the
     * password of every database already on disk.
     */
    private static final byte[] suffixBytes = new byte[]{
            0, 0
    };

    /**
     * Hashes the UTF-8 bytes of data and returns the 20-byte SHA-1 digest. It returns null when
     * data is null or empty, or when any exception is thrown.
     */
    public static byte[] sha1ByByte(String data) {
        if (!TextUtils.isEmpty(data)) {
            try {
                MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
                messageDigest.update(data.getBytes("UTF-8"));
                return messageDigest.digest();
            } catch (Exception e) {

            }
        }
        return null;
    }

    /**
     * Copies appendBytes into baseBytes starting at index start, stopping at the end of whichever
     * array runs out first, so overflow is silently cut off. For example, with a 24-byte base,
     * start 23 and 2 bytes to append, only one byte is copied. It returns true if at least one
     * byte was copied and false if either array is null.
     */
    public static boolean appendBytes(byte[] baseBytes, byte[] appendBytes, int start) {
        boolean result = false;
        if (baseBytes != null && appendBytes != null) {
            int appendLength = appendBytes.length;
            int baseLength = baseBytes.length;
            for (int i = 0; i < appendLength && start < baseLength; i++, start++) {
                baseBytes[start] = appendBytes[i];
                result = true;
            }
        }
        return result;
    }

    /**
     * Codes passed as errorCode to QueryCallback.onFailure. The migration callbacks compare
     * against EMPTY_DATA so that an empty old store is logged at debug level rather than as a
     * warning.
     */
    public static interface ErrorCode {
        public static final int SUCCESS = 0;
        public static final int SQL_ERR = 1;
        public static final int EMPTY_DATA = 2;
        public static final int DATE_ERR = 3;
    }

    /**
     * Column names in a fixed order. The CREATE TABLE statements and the INSERT statement address
     * them by index, and getAnalyticsRecord matches each position against the AnalyticsDataHelper
     * FIELD_* constants, so reordering this list breaks all three.
     */
    static final List<String> columns = new ArrayList<String>();

    /**
     * The Context from the first getInstance call. It is used for logging, for loading the
     * SQLCipher libraries and for reaching the old AnalyticsDataHelper.
     */
    Context ctx;

    private static final int[] columnIndexes = {
            9,
            11,
            12,
            19,
            20,
            22,
    };

    static {
        //0
        columns.add("session_id");
        columns.add("event_id");

        columns.add("identity_code");
        columns.add("target");
        columns.add("extra");
        columns.add("begin_time");

        //6
        columns.add("end_time");
        columns.add("category");
        // extra_new is index 8, the last column, and is the same column that onUpgrade adds to
        // older databases.
        columns.add("extra_new");
    }

    /**
     * Largest number of rows one getAnalyticsRecord call returns; it is used as the LIMIT of the
     * query.
     */
    private static final int BATCH_UPLOAD_LIMIT_COUNT = 20;

    /**
     * Static and guarded by the class lock in init, so the native libraries load once per process
     * however many times init is called.
     */
    private static boolean mIsDbInited = false;

    private AnalyticsCipherDataHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        ctx = context;
    }

    /**
     * Double-checked locking creates the instance once. Only the Context from the first call is
     * kept; later calls ignore their argument.
     */
    public static AnalyticsCipherDataHelper getInstance(Context context) {
        if (mInstance == null) {
            synchronized (AnalyticsCipherDataHelper.class) {
                if (mInstance == null) {
                    mInstance = new AnalyticsCipherDataHelper(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Must be called before the first database open. Later calls do nothing.
     */
    public void init() {
        synchronized (AnalyticsCipherDataHelper.class) {
            if (!mIsDbInited) {
                // SQLCipher needs its native libraries loaded before any SQLiteDatabase is opened.
                SQLiteDatabase.loadLibs(ctx);
                mIsDbInited = true;
            }
        }
    }

    /**
     * No cursor factory is given, and the file name is TAG at version DATABASE_VERSION.
     */
    private AnalyticsCipherDataHelper(Context context) {
        this(context, TAG, null, DATABASE_VERSION);
    }

    /**
     * Every write path opens the database through this overload, which always supplies the derived
     * password.
     */
    private SQLiteDatabase getWritableDatabase() {
        return getWritableDatabase(getPassword());
    }

    /**
     * Read counterpart of the method above, also keyed with getPassword.
     */
    final SQLiteDatabase getReadableDatabase() {
        return getReadableDatabase(getPassword());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AnaLogUtil.d(ctx, TAG, "数据库版本更新:" + oldVersion + "->" + newVersion);
        // One check covers every version below 4. Both ALTERs share one try, so if the first
        // throws, the second is skipped. The exception is logged and not rethrown, so the version
        // still moves to 4.
        if (oldVersion < 4) {
            try {
                // The '' default fills extra_new in existing rows, which is why getAnalyticsRecord
                // only lets a non-empty extra_new replace extra.
                db.execSQL("ALTER TABLE table_analytics ADD COLUMN extra_new text not null default ''");
                db.execSQL("ALTER TABLE table_analytics_unfinish ADD COLUMN extra_new text not null default ''");
                AnaLogUtil.d(ctx, TAG, "新增extra_new字段成功");
            } catch (Exception e) {
                AnaLogUtil.e(ctx, TAG, e.getMessage());
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the encrypted database file is first created, so the migration
        // below happens once per install.
        createAnalyticsDataTable(db);
        // Starts an asynchronous chain: old pending events, then old unfinished events, then
        // deletion of the old database.
        migrateEvents();
    }

    /**
     * Does nothing unless the old unencrypted store exists. Each step is started from the callback
     * of the previous step, so unfinished events are migrated only after the pending-event read
     * has reported back.
     */
    public void migrateEvents() {
        AnalyticsDataHelper mAnalyticsDataHelper = AnalyticsDataHelper.getInstance(ctx);
        if (mAnalyticsDataHelper.existsDb()) {
            mAnalyticsDataHelper.getEvents(new AnalyticsDataHelper.QueryCallback<List<BaseSingleEntity>>() {
                @Override
                public void onSuccess(List<BaseSingleEntity> result) {
                    // The rows are copied into a List<BaseEntity> because Java generics are
                    // invariant, so a List<BaseSingleEntity> cannot be passed to addEventList
                    // directly.
                    if (null != result && !result.isEmpty()) {
                        List<BaseEntity> entities = new ArrayList<BaseEntity>();
                        for (BaseSingleEntity entity : result) {
                            entities.add(entity);
                        }
                        // The callback is null, so the outcome of this write is not reported. The
                        // write is queued on a worker thread and may still be running when
                        // migrateUnFinishEvent starts.
                        addEventList(entities, null);
                    }
                    //未完成的事件
                    migrateUnFinishEvent();
                }

                @Override
                public void onFailure(int errorCode, String error) {
                    // On failure too, the chain continues to the unfinished table, so one failed
                    // read does not stop the rest of the migration.
                    if (errorCode == ErrorCode.EMPTY_DATA) {
                        AnaLogUtil.d(ctx, Constant.LOG_TAG, "无待上报数据");
                    } else {
                        AnaLogUtil.w(ctx, Constant.LOG_TAG, "数据库读取记录失败:" + error);
                    }
                    //未完成的事件
                    migrateUnFinishEvent();
                }
            });
        }
    }

    // 迁移未完成事件表
    private void migrateUnFinishEvent() {
        AnalyticsDataHelper mAnalyticsDataHelper = AnalyticsDataHelper.getInstance(ctx);
        // Reads the old unfinished-event table the same way and adds what it finds to
        // table_analytics_unfinish.
        mAnalyticsDataHelper.getUnFinishEvents(new AnalyticsDataHelper.QueryCallback<List<BaseSingleEntity>>() {
            @Override
            public void onSuccess(List<BaseSingleEntity> result) {
                if (null != result && !result.isEmpty()) {
                    List<BaseEntity> entities = new ArrayList<BaseEntity>();
                    for (BaseSingleEntity entity : result) {
                        entities.add(entity);
                    }
                    addUnFinishEventList(entities, null);
                }
                // 删除旧数据
                AnalyticsDataHelper mAnalyticsDataHelper = AnalyticsDataHelper.getInstance(ctx);
                // deleteDb runs on both the success path and the failure path, so the old store is
                // removed whether or not this last read worked.
                mAnalyticsDataHelper.deleteDb();
            }

            @Override
            public void onFailure(int errorCode, String error) {
                if (errorCode == ErrorCode.EMPTY_DATA) {
                    AnaLogUtil.d(ctx, Constant.LOG_TAG, "无待上报数据");
                } else {
                    AnaLogUtil.w(ctx, Constant.LOG_TAG, "数据库读取记录失败:" + error);
                }
                // 删除旧数据
                AnalyticsDataHelper mAnalyticsDataHelper = AnalyticsDataHelper.getInstance(ctx);
                mAnalyticsDataHelper.deleteDb();
            }
        });
    }

    /**
     * Builds both tables with the same columns, taking the names from the columns list. Every
     * column is NOT NULL with a default, which is why inserts turn null strings into empty
     * strings.
     */
    private void createAnalyticsDataTable(SQLiteDatabase db) {
        // 创建 上报事件表
        String createReportTableSql = "create table table_analytics("
                + "id integer primary key autoincrement,"
                + columns.get(0) + " varchar(50) not null default '',"// field_name session_id
                + columns.get(1) + " varchar(36) not null default '',"// field_name event_id
                + columns.get(2) + " varchar(50) not null default '',"// field_name identity_code
                + columns.get(3) + " varchar(255) not null default '',"// field_name target
                + columns.get(4) + " varchar(255) not null default '',"// field_name extra
                + columns.get(5) + " integer not null default '0',"// field_name begin_time
                + columns.get(6) + " integer not null default '0',"// field_name end_time
                + columns.get(7) + " varchar(32) not null default ''," // field_name category
                + columns.get(8) + " text not null default ''" // field_name extra_new
                + ");";

        db.execSQL(createReportTableSql);

        // 创建 未完成的事件表
        String createUnFinishReportTableSql = "create table table_analytics_unfinish("
                + "id integer primary key autoincrement,"
                + columns.get(0) + " varchar(50) not null default ''," // field_name session_id
                + columns.get(1) + " varchar(36) not null default ''," // field_name event_id
                + columns.get(2) + " varchar(50) not null default ''," // field_name identity_code
                + columns.get(3) + " varchar(255) not null default ''," // field_name target
                + columns.get(4) + " varchar(255) not null default ''," // field_name extra
                + columns.get(5) + " integer not null default '0'," // field_name begin_time
                + columns.get(6) + " integer not null default '0'," // field_name end_time
                + columns.get(7) + " varchar(32) not null default ''," // field_name category
                + columns.get(8) + " text not null default ''" // field_name extra_new
                + ");";

        // This table has the same schema so that a row can move between the two tables without any
        // change of shape.
        db.execSQL(createUnFinishReportTableSql);
    }

    /**
     * Turns both null and "" into "", so the NOT NULL text columns never receive a null.
     */
    private String formatNullToEmpty(String data) {
        return (TextUtils.isEmpty(data)) ? "" : data;
    }

    /**
     * 添加上报事件
     */
    public void addEvent(final BaseEntity event, final QueryCallback<Void> callback) {
        // Wraps the one event in a list so that the single-event path and the list path share
        // addAnalyticsRecord.
        List<BaseEntity> events = new ArrayList<BaseEntity>();
        events.add(event);
        addEventList(events, callback);
    }

    /**
     * 添加未完成上报事件
     */
    public void addUnFinishEvent(final BaseEntity event, final QueryCallback<Void> callback) {
        List<BaseEntity> events = new ArrayList<BaseEntity>();
        events.add(event);
        addUnFinishEventList(events, callback);
    }

    /**
     * 添加上报事件列表
     */
    public void addEventList(final List<BaseEntity> events, final QueryCallback<Void> callback) {
        addAnalyticsRecord("table_analytics", events, callback);
    }

    /**
     * 添加未完成上报事件列表
     */
    public void addUnFinishEventList(final List<BaseEntity> events, final QueryCallback<Void> callback) {
        addAnalyticsRecord("table_analytics_unfinish", events, callback);
    }

    /**
     * 添加数据记录
     */
    private void addAnalyticsRecord(final String tableName, final List<BaseEntity> events, final QueryCallback<Void> callback) {
        // 异步执行
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                // Each addSingleEntity returns 0 or 1, and these results are ORed together. One
                // failed row makes the whole call report SQL_ERR, while the rows that succeeded
                // stay written. For example, results 0, 1, 0 give a code of 1.
                int code = 0;
                // The lock is held across the whole list, so events from other threads are not
                // interleaved with this batch. The nested synchronized in addSingleEntity
                // re-enters the same monitor, and Java monitors are reentrant, so it does not
                // deadlock.
                synchronized (AnalyticsCipherDataHelper.this) {
                    for (BaseEntity entity : events) {
                        // A BatchEntity is flattened into its single events. An entity of any
                        // other type is skipped without changing the code.
                        if (entity instanceof BaseSingleEntity) { // 处理单个事件
                            code |= addSingleEntity((BaseSingleEntity) entity);
                        } else if (entity instanceof BatchEntity) { // 处理批量事件
                            BatchEntity mBatchEntity = (BatchEntity) entity;
                            List<BaseSingleEntity> mEvents = mBatchEntity.getEvents();
                            if (mEvents != null && mEvents.size() > 0) {
                                for (BaseSingleEntity singleEntity : mEvents) {
                                    code |= addSingleEntity(singleEntity);
                                }
                            }
                        }
                    }
                }
                if (code != 0) {
                    onFailure(ErrorCode.SQL_ERR, "数据库写入失败");
                    return;
                }
                onSuccess();
            }

            /**
             * 写入单个事件数据
             *
             * @param entity BaseSingleEntity
             * @return 0成功,1失败
             */
            private int addSingleEntity(BaseSingleEntity entity) {
                // Gathers the shared fields, adds the fields specific to the event type, and
                // stores everything in one row. It also writes the new row id back into the
                // entity.
                String sessionId = entity.getSessionId();
                String eventType = entity.getEventId();
                AnaLogUtil.d(ctx, AnalyticsCipherDataHelper.TAG, "add event with type:" + eventType);
                String identityCode = entity.getIdentityCode();
                String target = "";
                long beginTime = entity.getTimestamp();
                long endTime = 0;
                // Every value collected here is serialised into a single JSON string stored in
                // extra_new. The entity's original extra value sits under the key "extra".
                Map<String, Object> query = new HashMap<String, Object>();
                query.put("extra", entity.getExtra());//把原来的extra收进来
                //根据不同事件,获取target和end_time
                switch (eventType) {
                    case "session_start": {
                        break;
                    }
                    case "session_end": {
                        break;
                    }
                    case "first_open": {
                        break;
                    }
                    // For page_view, for example, target holds the page name, end_time holds the
                    // end timestamp, and the JSON gains a "duration" key.
                    case "page_view": {
                        PageViewEntity newEntity = (PageViewEntity) entity;
                        target = newEntity.getPageName();
                        endTime = newEntity.getTimeStampEnd();
                        query.put("duration", newEntity.getDuration());
                        break;
                    }
                    case "advanced_event": {
                        CustomEntity newEntity = (CustomEntity) entity;
                        target = newEntity.getEventCode();
                        query.put("eventName", newEntity.getEventName());
                        break;
                    }
                    case "reg_user": {
                        RegisterEntity newEntity = (RegisterEntity) entity;
                        target = newEntity.getUserId();
                        query.put("source", newEntity.getSource());
                        break;
                    }
                    case "login_user": {
                        LoginEntity newEntity = (LoginEntity) entity;
                        target = newEntity.getUserId();
                        break;
                    }
                    case "error": {
                        ExceptionEntity newEntity = (ExceptionEntity) entity;
                        target = newEntity.getFile();
                        query.put("errorType", newEntity.getErrorType());
                        query.put("extSdk", newEntity.getExternalSdkVersion());
                        query.put("logLevel", newEntity.getLogLevel());
                        break;
                    }
                    case "in_app_purchase": {
                        PurchaseEntity newEntity = (PurchaseEntity) entity;
                        target = newEntity.getOrderId();
                        query.put("userId", newEntity.getUserId());
                        query.put("purchaseType", newEntity.getPurchaseType());
                        query.put("amount", newEntity.getAmount());
                        break;
                    }
                    // For unlisted event ids and the session and first_open events, only the
                    // shared fields are stored, with an empty target and an end_time of 0.
                    default: {
                        break;
                    }
                }
                // extSid is added for every event type, after the switch.
                query.put("extSid", entity.getExternalSdkSessionId());
                String extra = new JSONObject(query).toString();
                String category = entity.getCategory();
                // A null category is stored as the literal text "null". formatNullToEmpty would
                // otherwise have turned it into "".
                if (category == null) {
                    category = "null";
                }
                synchronized (AnalyticsCipherDataHelper.this) {
                    Cursor cursor = null;
                    try {
                        // 插入数据
                        String sqlInsert = "insert into " + tableName + " ("
                                + columns.get(0) + "," // field_name session_id
                                + columns.get(1) + "," // field_name event_id
                                + columns.get(2) + "," // field_name identity_code
                                + columns.get(3) + "," // field_name target
                                + columns.get(4) + "," // field_name extra
                                + columns.get(5) + "," // field_name begin_time
                                + columns.get(6) + "," // field_name end_time
                                + columns.get(7) + "," // field_name category
                                + columns.get(8)       // field_name extra_new
                                + ") values(?,?,?,?,?,?,?,?,?);";
                        // Values are bound as parameters, in the same order as the column list
                        // above.
                        getWritableDatabase().execSQL(sqlInsert, new Object[]{
                                formatNullToEmpty(sessionId),
                                formatNullToEmpty(eventType),
                                formatNullToEmpty(identityCode),
                                formatNullToEmpty(target),
                                "", // extra字段留空，数据存于extra_new
                                beginTime,
                                endTime,
                                formatNullToEmpty(category),
                                formatNullToEmpty(extra)
                        });

                        // 获取插入值的id
                        String sqlId = "select last_insert_rowid() from " + tableName;
                        // last_insert_rowid() is tied to the connection. Because the instance
                        // monitor is held, no other insert from this helper can run between the
                        // insert and this read. The query returns one identical row per table row,
                        // so reading the first row is enough.
                        cursor = getReadableDatabase().rawQuery(sqlId, new String[0]);
                        if (cursor != null && cursor.moveToFirst()) {
                            int recordId = cursor.getInt(0);
                            // The stored id is what deleteEvents later uses to remove this row.
                            entity.setId(recordId);
                            AnaLogUtil.d(ctx, TAG, "table=" + tableName + ",recordId=" + recordId);
                        }
                        return 0;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any exception, from the open, the insert or the id lookup, counts as a
                        // failure of this row only.
                        return 1;
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                }
            }

            // Posts the result to the UI thread. If callback is null, nothing is reported.
            private void onFailure(final int errorCode, final String message) {
                // 在主线程中回调
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(errorCode, message);
                        }
                    }
                });
            }

            private void onSuccess() {
                // 在主线程中回调
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * 删除table_analytics中的记录
     */
    public void deleteEvents(final List<BaseSingleEntity> events) {
        deleteEvents("table_analytics", events);
    }

    /**
     * 删除未完成
     */
    public void deleteUnFinishEvents(final List<BaseSingleEntity> events) {
        deleteEvents("table_analytics_unfinish", events);
    }

    /**
     * 删除数据记录
     */
    private void deleteEvents(final String tableName, final List<BaseSingleEntity> events) {
        // There is no callback: the caller cannot learn whether the delete ran.
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                // A null or empty list leaves the table unchanged.
                if (events != null && events.size() > 0) {
                    String ids = "";
                    for (BaseSingleEntity info : events) {
                        if (ids.length() > 0) {
                            ids += ",";
                        }
                        // Joins the ids with commas. For example, ids 3, 7 and 12 give "delete
                        // from table_analytics where id in(3,7,12)".
                        ids += info.getId();
                    }

                    String sqlDel = "delete from " + tableName + " where id in(" + ids + ")";
                    AnaLogUtil.d(ctx, TAG, "sqlDel=" + sqlDel);
                    synchronized (AnalyticsCipherDataHelper.this) {
                        // 执行删除操作
                        getWritableDatabase().execSQL(sqlDel);
                    }
                }
            }

            private void onFailure(final int errorCode, final String message) {
            }

            private void onSuccess() {
            }
        });
    }


    /**
     * 通过EventType删除未完成事件
     * 表：table_analytics_unfinish
     *
     * @param eventType 事件类型
     */
    public void deleteUnFinishEventByEventType(final String eventType, final QueryCallback<Void> callback) {
        // 异步执行
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                synchronized (AnalyticsCipherDataHelper.this) {
                    try {
                        // Matches on event_id (columns index 1), so every unfinished row with that
                        // event id is removed, not just one.
                        String sqlDel = "delete from table_analytics_unfinish"
                                + " where " + columns.get(1) + "=?;";
                        AnaLogUtil.d(ctx, TAG, "deleteUnFinishEventByEventType sql:" + sqlDel + ", eventType=" + eventType);
                        SQLiteDatabase mSqlDatabase = getWritableDatabase();
                        // The event id is bound as a parameter instead of being concatenated into
                        // the SQL.
                        mSqlDatabase.execSQL(sqlDel, new Object[]{eventType});
                    } catch (Exception e) {
                        onFailure(ErrorCode.SQL_ERR, e.getMessage());
                        return;
                    }
                    onSuccess();
                }
            }

            private void onFailure(final int errorCode, final String message) {
                // 在主线程中回调
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(errorCode, message);
                        }
                    }
                });
            }

            private void onSuccess() {
                // 在主线程中回调
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                });
            }
        });
    }

    /**
     * 读数据 返回list集合
     */
    private void getAnalyticsRecord(final String tableName, final QueryCallback<List<BaseSingleEntity>> callback) {
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                // Selects rows whose begin_time is before the current time in milliseconds, at
                // most BATCH_UPLOAD_LIMIT_COUNT of them. For example, with 50 eligible rows, 20
                // are returned and the other 30 remain for later calls. Rows stamped in the future
                // are left out.
                String sqlQuery = "select * from " + tableName +
                        " where " +
                        columns.get(5) +
                        "<" +
                        System.currentTimeMillis() +
                        " limit " +
                        BATCH_UPLOAD_LIMIT_COUNT +
                        ";";
                List<BaseSingleEntity> result = new ArrayList<BaseSingleEntity>();
                synchronized (AnalyticsCipherDataHelper.this) {
                    Cursor mCursor = null;
                    try {
                        // 执行获取操作
                        mCursor = getReadableDatabase().rawQuery(sqlQuery, new String[0]);
                        if (null == mCursor) {
                            onFailure(ErrorCode.SQL_ERR, "数据库修改失败:获取Cursor失败");
                            return;
                        }
                        while (mCursor.moveToNext()) {
                            // Every row is rebuilt as a plain BaseSingleEntity, whatever its event
                            // id, so fields specific to a type come back only through target and
                            // extra.
                            BaseSingleEntity data = new BaseSingleEntity();
                            data.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
                            // index starts at DEF_VALUE and is incremented before each column, so
                            // column i (counting from 0) is compared as DEF_VALUE + 1 + i against
                            // the FIELD_* constants. The switch depends on those constants
                            // following the same order as columns.
                            int index = AnalyticsDataHelper.DEF_VALUE;
                            for (String mColumn : columns) {
                                index++;
                                // Every column is first read as a string. The two time columns are
                                // then read again as longs.
                                String value = mCursor.getString(mCursor.getColumnIndex(mColumn));
                                switch (index) {
                                    case AnalyticsDataHelper.FIELD_SESSION_ID:
                                        data.setSessionId(value);
                                        break;

                                    case AnalyticsDataHelper.FIELD_EVENT_ID:
                                        data.setEventId(value);
                                        break;
                                    case AnalyticsDataHelper.FIELD_IDENTITY_CODE:
                                        data.setIdentityCode(value);
                                        break;
                                    case AnalyticsDataHelper.FIELD_TARGET:
                                        data.setTarget(value);
                                        break;
                                    case AnalyticsDataHelper.FIELD_EXTRA:
                                        data.setExtra(value);
                                        break;
                                    case AnalyticsDataHelper.FIELD_BEGIN_TIME:
                                        long beginTime = mCursor.getLong(mCursor.getColumnIndex(mColumn));
                                        data.setBeginTimestamp(beginTime);
                                        break;
                                    case AnalyticsDataHelper.FIELD_END_TIME:
                                        long endTime = mCursor.getLong(mCursor.getColumnIndex(mColumn));
                                        data.setEndTimestamp(endTime);
                                        break;
                                    case AnalyticsDataHelper.FIELD_CATEGORY:
                                        data.setCategory(value);
                                        break;
                                    // extra_new is read after extra and replaces it, except in
                                    // upgraded rows, whose extra_new default is '' and whose data
                                    // stays in extra.
                                    case AnalyticsDataHelper.FIELD_EXTRA_NEW:
                                        if (!TextUtils.isEmpty(value))
                                            data.setExtra(value);
                                        break;
                                }
                            }

                            result.add(data);
                        }
                        // A table with no matching rows still succeeds, with an empty list;
                        // EMPTY_DATA is not reported from here.
                        onSuccess(result);
                    } catch (Exception e) {
                        // Any exception while reading is reported as SQL_ERR with the exception
                        // message. The cursor is closed in finally on every path.
                        onFailure(ErrorCode.SQL_ERR, e.getMessage());
                    } finally {
                        if (mCursor != null)
                            mCursor.close();
                    }
                }
            }

            private void onFailure(final int errorCode, final String message) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(errorCode, message);
                        }
                    }
                });
            }

            private void onSuccess(final List<BaseSingleEntity> result) {
                // 在主线程中回调
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * 从table_analytics取出待上报记录
     */
    public void getEvents(final QueryCallback<List<BaseSingleEntity>> callback) {
        // Returns pending events, through the callback on the UI thread. Once they are uploaded,
        // the caller deletes them with deleteEvents, using the ids filled in here.
        getAnalyticsRecord("table_analytics", callback);
    }

    /**
     * 从table_analytics_unfinish取出待上报记录
     */
    public void getUnFinishEvents(final QueryCallback<List<BaseSingleEntity>> callback) {
        getAnalyticsRecord("table_analytics_unfinish", callback);
    }

    /**
     * Result interface for this class's asynchronous operations. Each method here invokes it on
     * the UI thread, and a null callback is allowed.
     */
    public interface QueryCallback<T> {

        void onSuccess(T result);

        void onFailure(int errorCode, String errorMsg);
    }
}
