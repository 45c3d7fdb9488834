/*
 * Stores analytics events in a local SQLite database and reads them back as entity objects, with
 * every database call run on a worker thread. Callers add events to a finished table or an
 * unfinished table, each row holding an event's fixed fields plus a JSON text of its type-specific
 * fields. Reads rebuild each row into its entity subclass from the event id, and deletes remove
 * rows by the ids that inserts and reads put on the entities. The worker-thread steps that add,
 * read and delete by event type lock the helper instance, and their outcomes reach the caller's
 * callback on the UI thread.
 */
package com.nd.analytics.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.nd.analytics.constant.Constant;
import com.nd.analytics.constant.ConstantParam;
import com.nd.analytics.model.entity.BaseEntity;
import com.nd.analytics.model.entity.BaseSingleEntity;
import com.nd.analytics.model.entity.BatchEntity;
import com.nd.analytics.model.entity.CustomEntity;
import com.nd.analytics.model.entity.ExceptionEntity;
import com.nd.analytics.model.entity.FirstOpenEntity;
import com.nd.analytics.model.entity.LoginEntity;
import com.nd.analytics.model.entity.PageViewEntity;
import com.nd.analytics.model.entity.PurchaseEntity;
import com.nd.analytics.model.entity.RegisterEntity;
import com.nd.analytics.model.entity.SessionEndEntity;
import com.nd.analytics.model.entity.SessionStartEntity;
import com.nd.common.utils.AnaLogUtil;
import com.nd.overseas.util.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsDataHelper extends SQLiteOpenHelper {
	/**
	 * Context given to the first getInstance call; used for logging and for locating the database
	 * file.
	 */
	private Context ctx;
	private static final String TAG = "AnalyticsDB";

	// Column codes of the cipher store's reader: DEF_VALUE + n stands for the nth of its columns.
	static final int DEF_VALUE = 0;
	static final int FIELD_SESSION_ID = DEF_VALUE + 1;
	static final int FIELD_EVENT_ID = DEF_VALUE + 2;
	static final int FIELD_IDENTITY_CODE = DEF_VALUE + 3;
	static final int FIELD_TARGET = DEF_VALUE + 4;
	static final int FIELD_EXTRA = DEF_VALUE + 5;
	static final int FIELD_BEGIN_TIME = DEF_VALUE + 6;
	static final int FIELD_END_TIME = DEF_VALUE + 7;
	static final int FIELD_CATEGORY = DEF_VALUE + 8;
	static final int FIELD_EXTRA_NEW = DEF_VALUE + 9;

	/**
	 * Receives the outcome of an asynchronous operation, always delivered on the UI thread by the
	 * code in this class.
	 */
	public interface QueryCallback<T> {
		void onSuccess(T data);
		void onFailure(int errorCode, String info);
	}

	/**
	 * Codes passed to QueryCallback.onFailure: SQL_ERR when a statement throws, EMPTY_DATA when a
	 * read finds no rows.
	 */
	public interface ErrorCode {
		int SUCCESS = 0;
		int SQL_ERR = 1;
		int EMPTY_DATA = 2;
		int DATE_ERR = 3;
	}

	/**
	 * Single shared helper, created lazily by getInstance.
	 */
	private static AnalyticsDataHelper mInstance = null;
	private final static int DATABASE_VERSION = 3;
	/**
	 * Column names in schema order; SQL text and bind arrays refer to them by index, so the order
	 * here must match the insert and read code.
	 */
	private static final List<String> columns = new ArrayList<>();

	static {
		columns.add("session_id");
		columns.add("event_id");
		columns.add("identity_code");
		columns.add("target");
		columns.add("extra");
		columns.add("begin_time");
		columns.add("end_time");
		columns.add("category");
	}

	/**
	 * Only the first call creates the helper and keeps its context; the ctx passed to any later
	 * call is ignored.
	 */
	public static AnalyticsDataHelper getInstance(Context ctx) {
		if (mInstance == null) {
			synchronized (AnalyticsDataHelper.class) {
				if (mInstance == null) {
					mInstance = new AnalyticsDataHelper(ctx);
				}
			}
		}
		return mInstance;
	}

	private AnalyticsDataHelper(Context ctx, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(ctx, name, factory, version);
		this.ctx = ctx;
	}

	private AnalyticsDataHelper(Context ctx) {
		this(ctx, "AnalyticsDB", null, DATABASE_VERSION);
	}

	/**
	 * Only logs the version change; neither table is altered, so schema changes need code here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		AnaLogUtil.d(ctx, TAG, "数据库版本更新:" + oldVersion + "->" + newVersion);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createAnalyticsDataTable(db);
	}

	/**
	 * Creates both tables with identical columns so a row can hold the same event in either table;
	 * only begin_time and end_time are integers, the rest text defaulting to ''.
	 */
	private void createAnalyticsDataTable(SQLiteDatabase db) {
		final String tab_analytics = "create table table_analytics(id integer primary key autoincrement,"
				+ columns.get(0) + " varchar(50) not null default '',"
				+ columns.get(1) + " varchar(36) not null default '',"
				+ columns.get(2) + " varchar(50) not null default '',"
				+ columns.get(3) + " varchar(255) not null default '',"
				+ columns.get(4) + " varchar(255) not null default '',"
				+ columns.get(5) + " integer not null default '0',"
				+ columns.get(6) + " integer not null default '0',"
				+ columns.get(7) + " varchar(32) not null default '');";
		db.execSQL(tab_analytics);
		final String tab_analytics_unfinish = "create table table_analytics_unfinish(id integer primary key autoincrement,"
				+ columns.get(0) + " varchar(50) not null default '',"
				+ columns.get(1) + " varchar(36) not null default '',"
				+ columns.get(2) + " varchar(50) not null default '',"
				+ columns.get(3) + " varchar(255) not null default '',"
				+ columns.get(4) + " varchar(255) not null default '',"
				+ columns.get(5) + " integer not null default '0',"
				+ columns.get(6) + " integer not null default '0',"
				+ columns.get(7) + " varchar(32) not null default '');";
		db.execSQL(tab_analytics_unfinish);
	}

	/**
	 * Queues an insert into the finished-events table; see addAnalyticsRecord.
	 */
	public void addEvent(final BaseEntity entity, final QueryCallback<Void> callback) {
		addAnalyticsRecord("table_analytics", entity, callback);
	}

	/**
	 * Queues an insert into the table for events not yet finished.
	 */
	public void addUnFinishEvent(final BaseEntity entity, final QueryCallback<Void> callback) {
		addAnalyticsRecord("table_analytics_unfinish", entity, callback);
	}

	/**
	 * Runs the insert on a worker thread: a single entity is inserted and its result reported,
	 * while a batch has each of its events inserted in turn.
	 */
	private void addAnalyticsRecord(final String tableName, final BaseEntity entity, final QueryCallback<Void> callback) {
		ThreadUtils.runOnSubThread(new Runnable() {
			@Override
			public void run() {
				// Locking the helper keeps this insert and its last_insert_rowid lookup from
				// interleaving with other locked reads and writes.
				synchronized (AnalyticsDataHelper.this) {
					if(entity instanceof BaseSingleEntity){
						int result = addSingleEntity((BaseSingleEntity) entity);
						if(result == ErrorCode.SUCCESS){
							onSuccess();
						}else{
							onFailure(result,"");
						}
					}else if(entity instanceof BatchEntity){
						// A null or empty batch inserts nothing.
						List<BaseSingleEntity> lists = ((BatchEntity)entity).getEvents();
						if(lists != null && lists.size() > 0){
							for (BaseSingleEntity singleEntity : lists){
								addSingleEntity(singleEntity);
							}
						}
					}
				}
			}

			// Returns ErrorCode.SUCCESS or SQL_ERR and, on success, sets the entity's id to the
			// new row id so the entity can later be deleted by id.
			private int addSingleEntity(BaseSingleEntity entity){
				Cursor cursor = null;
				String eventId = entity.getEventId();

				AnaLogUtil.d(ctx, TAG, "add event with type:" + eventId);

				Map<String, Object> map = new HashMap<String, Object>();

				// Every row's JSON keeps the entity's own extra string under the key "extra", next
				// to the type-specific keys added below.
				map.put("extra" , entity.getExtra());

				String target = "";
				// Stays -1 for an unknown event id, which stores the row with an empty target and
				// no type-specific keys.
				int flag = -1;

				// Maps the event id string to a flag that picks which subclass fields are saved
				// below.
				switch (eventId){
					case "page_view":
						flag = 2;
						break;
					case "reg_user":
						flag = 1;
						break;
					case "error":
						flag = 8;
						break;
					case "in_app_purchase":
						flag = 3;
						break;
					case "login_user":
						flag = 0;
						break;
					case "advanced_event":
						flag = 7;
						break;
					case "session_start":
						flag = 4;
						break;
					case "session_end":
						flag = 5;
						break;
					case "first_open":
						flag = 6;
					default:
						break;
				}

				// Only page_view sets end_time; every other event stores 0.
				long end_time = 0;
				switch (flag){
					case 0:
						target = ((LoginEntity)entity).getUserId();
						break;
					case 1:
						target = ((RegisterEntity)entity).getUserId();
						map.put("source", ((RegisterEntity)entity).getSource());
						break;
					case 2:
						PageViewEntity pageViewEntity = ((PageViewEntity)entity);
						target = pageViewEntity.getPageName();
						end_time = pageViewEntity.getTimeStampEnd();
						map.put("duration", pageViewEntity.getDuration());
						break;
					case 3:
						PurchaseEntity purchaseEntity = ((PurchaseEntity)entity);
						target = purchaseEntity.getOrderId();
						map.put("userId", purchaseEntity.getUserId());
						map.put("purchaseType", purchaseEntity.getPurchaseType());
						map.put("amount", purchaseEntity.getAmount());
						break;
					case 4:
						break;
					case 5:
						break;
					case 6:
						break;
					case 7:
						CustomEntity customEntity = ((CustomEntity)entity);
						target = customEntity.getEventCode();
						map.put("eventName", customEntity.getEventName());
						break;
					case 8:
						ExceptionEntity exceptionEntity = ((ExceptionEntity)entity);
						target = exceptionEntity.getFile();
						map.put("errorType", exceptionEntity.getErrorType());
						map.put("extSdk", exceptionEntity.getExternalSdkVersion());
						map.put("logLevel", exceptionEntity.getLogLevel());
					default:
						break;
				}

				// For example, a page_view with page name "home" and duration 1200 stores target
				// "home", its end timestamp in end_time, and JSON holding the keys extra, duration
				// and extSid.
				map.put("extSid",entity.getExternalSdkSessionId());

				// The reader parses this text back with the same keys, so key names here and in
				// getAnalyticsRecord must change together.
				String extra = new JSONObject(map).toString();

				String ret = null;
				long timestamp = 0;

				String sessionId = entity.getSessionId();
				String identityCode = entity.getIdentityCode();
				timestamp = entity.getTimestamp();
				String category = entity.getCategory();
				// A null category is stored as the text "null"; getAnalyticsRecord turns that text
				// back into null.
				if (category == null) category = "null";

				try {
					// Values go through bind arguments, so text from entities is not spliced into
					// the SQL; only the table name is concatenated.
					String sql = "insert into " + tableName + " ("
							+ columns.get(0) + "," + columns.get(1) + ","
							+ columns.get(2) + "," + columns.get(3) + ","
							+ columns.get(4) + "," + columns.get(5) + "," + columns.get(6) + "," + columns.get(7)
							+ ") values(?,?,?,?,?,?,?,?);";
					// Argument order follows the columns list; formatNullToEmpty keeps null text
					// out of the not-null columns.
					Object[] bindArgs = {
							formatNullToEmpty(sessionId), formatNullToEmpty(eventId), formatNullToEmpty(identityCode),
							formatNullToEmpty(target), formatNullToEmpty(extra), timestamp, end_time, formatNullToEmpty(category)
					};
					getWritableDatabase().execSQL(sql, bindArgs);

					// last_insert_rowid() is per connection and returns the same value on every
					// row of this select, so reading the first row gives the id just inserted.
					cursor = getReadableDatabase().rawQuery("select last_insert_rowid() from " + tableName, new String[] {});
					if (cursor != null && cursor.moveToFirst()) {
						entity.setId(cursor.getInt(0));
						AnaLogUtil.d(ctx, TAG, "table=" + tableName + ",recordId=" + entity.getId());
					}

					ret = "success";
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				// ret stays null only when the insert or lookup threw.
				if (ret == null) {
					return ErrorCode.SQL_ERR;
				}

				return ErrorCode.SUCCESS;
			}

			private void onSuccess() {
				// Posting to the UI thread lets callers update views directly; a null callback
				// makes the result silent.
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onSuccess(null);
						}
					}
				});
			}

			private void onFailure(final int errorCode, final String info) {
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onFailure(errorCode, info);
						}
					}
				});
			}
		});
	}

	/**
	 * Maps both null and "" to "", so a stored empty string and a missing value read back the
	 * same.
	 */
	private String formatNullToEmpty(String source){
		return TextUtils.isEmpty(source)? "" : source;
	}

	public void deleteEvents(final List<BaseSingleEntity> entitys) {
		deleteEvents("table_analytics", entitys);
	}

	public void deleteUnFinishEvents(final List<BaseSingleEntity> entitys) {
		deleteEvents("table_analytics_unfinish", entitys);
	}

	/**
	 * Builds one statement deleting all given ids; for ids 3, 7 and 9 it runs delete from <table>
	 * where id in(3,7,9). A null or empty list does nothing.
	 */
	private void deleteEvents(final String tableName, final List<BaseSingleEntity> entitys) {
		ThreadUtils.runOnSubThread(new Runnable() {
			@Override
			public void run() {
				if (entitys != null && entitys.size() > 0) {
					// Ids are entity ids, set after an insert or a read; they are ints, so
					// concatenating them into the SQL yields only digits and commas.
					String idstr = "";
					for (BaseSingleEntity entity : entitys) {
						if (idstr.length() > 0) {
							idstr += ",";
						}
						idstr += entity.getId();
					}
					String sqlDel = "delete from " + tableName + " where id in(" + idstr + ")";
					AnaLogUtil.d(ctx, TAG, "sqlDel=" + sqlDel);
					// Only the execution holds the lock; the id string is built outside it.
					synchronized (AnalyticsDataHelper.this) {
						getWritableDatabase().execSQL(sqlDel);
					}
				}
			}

			private void onSuccess() {
			}

			private void onFailure(int errorCode, String info) {
			}
		});
	}

	/**
	 * Removes every unfinished row whose event_id equals eventType and reports success or SQL_ERR
	 * with the exception message.
	 */
	public void deleteUnFinishEventByEventType(final String eventType, final QueryCallback<Void> callback) {
		ThreadUtils.runOnSubThread(new Runnable() {
			@Override
			public void run() {
				synchronized (AnalyticsDataHelper.this) {
					try {
						// Bound as an argument, so any event type text matches literally.
						String sql = "delete from table_analytics_unfinish where event_id=?;";
						AnaLogUtil.d(ctx, TAG, "deleteUnFinishEventByEventType sql:" + sql);
						getWritableDatabase().execSQL(sql, new Object[] {eventType});
					} catch (Exception e) {
						onFailure(AnalyticsDataHelper.ErrorCode.SQL_ERR, e.getMessage());
						return;
					}
					onSuccess();
				}
			}

			private void onSuccess() {
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onSuccess(null);
						}
					}
				});
			}

			private void onFailure(final int errorCode, final String info) {
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onFailure(errorCode, info);
						}
					}
				});
			}
		});
	}

	/**
	 * Reads every row of tableName on a worker thread and returns them as entities, or EMPTY_DATA
	 * when the table has no rows, or SQL_ERR when the query fails.
	 */
	private void getAnalyticsRecord(final String tableName, final QueryCallback<List<BaseSingleEntity>> callback) {
		ThreadUtils.runOnSubThread(new Runnable() {
			@Override
			public void run() {
				synchronized (AnalyticsDataHelper.this) {
					// On the finished table, session_start rows are deleted before the read, so
					// they are never returned from it; a failed delete is logged and the read
					// still runs.
					if ("table_analytics".equals(tableName)) {
						// 删除全部 session_start 记录
						try {
							String sqlDel = "delete from " + tableName + " where " + "event_id='session_start';";
							AnaLogUtil.d(ctx, TAG, "sql=" + sqlDel);
							getWritableDatabase().execSQL(sqlDel);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// Rows come back in no declared order, since the query has no order by.
					String sql = "select * from " + tableName + ";";
					Cursor cur = null;
					try {
						cur = getReadableDatabase().rawQuery(sql, new String[] {});
						AnaLogUtil.d(ctx, TAG, "sql=" + sql);
						AnaLogUtil.d(ctx, TAG, "getCount=" + (cur != null ? cur.getCount() : 0));
						// Column indexes are looked up once by name, so they hold even if columns
						// are added to the tables.
						if (cur != null && cur.getCount() > 0) {
							List<BaseSingleEntity> entities = new ArrayList<BaseSingleEntity>();
							int idColumnIndex = cur.getColumnIndex("id");
							int sessionIdColumnIndex = cur.getColumnIndex(columns.get(0));
							int eventIdColumnIndex = cur.getColumnIndex(columns.get(1));
							int identityCodeColumnIndex = cur.getColumnIndex(columns.get(2));
							int targetColumnIndex = cur.getColumnIndex(columns.get(3));
							int extraColumnIndex = cur.getColumnIndex(columns.get(4));
							int beginColumnIndex = cur.getColumnIndex(columns.get(5));
							int endColumnIndex = cur.getColumnIndex(columns.get(6));
							int categoryColumnIndex = cur.getColumnIndex(columns.get(7));

							while (cur.moveToNext()) {
								try {
									int recordId = cur.getInt(idColumnIndex);
									String sessionId = cur.getString(sessionIdColumnIndex);
									String eventId = cur.getString(eventIdColumnIndex);
									String identityCode = cur.getString(identityCodeColumnIndex);
									String target = cur.getString(targetColumnIndex);
									String extra = cur.getString(extraColumnIndex);
									long begin_time = cur.getLong(beginColumnIndex);
									String category = cur.getString(categoryColumnIndex);
									String record = "";

									// Builds a debug line of all columns; index 0 is the id
									// column, read as an int.
									for (int i = 0; i < cur.getColumnCount(); i++) {
										if (i == 0) {
											record += cur.getColumnName(i) + "=" + cur.getInt(i) + ",";
										} else {
											record += cur.getColumnName(i) + "=" + cur.getString(i) + ",";
										}
									}
									AnaLogUtil.d(ctx, TAG, "record:" + record);

									// Undoes the "null" text written for a null category.
									category = TextUtils.equals("null", category) ? null : category;
									// Rows with an empty session id or identity code take the
									// values current at read time, not those in force when the
									// event happened.
									if (TextUtils.isEmpty(sessionId)) {
										sessionId = ConstantParam.sessionId;
									}
									if (TextUtils.isEmpty(identityCode)) {
										identityCode = ConstantParam.identityCode;
									}

									// Unparseable JSON falls back to an empty object, so all opt
									// lookups below return their defaults instead of failing the
									// row.
									JSONObject jsonObject;
									try {
										jsonObject = new JSONObject(extra);
									} catch (JSONException e) {
										e.printStackTrace();
										jsonObject = new JSONObject();
									}

									BaseSingleEntity entity = null;
									// Recreates the subclass for each known event id and fills its
									// fields from target, end_time and the JSON keys written by
									// addSingleEntity.
									switch (eventId){
										case "login_user":
											entity = new LoginEntity();
											((LoginEntity)entity).setUserId(target);
											break;
										case "reg_user":
											entity = new RegisterEntity();
											((RegisterEntity)entity).setUserId(target);
											((RegisterEntity)entity).setSource(jsonObject.optString("source",""));
											break;
										case "page_view":
											entity = new PageViewEntity();
											long end_time2 = cur.getLong(endColumnIndex);
											((PageViewEntity)entity).setPageName(target);
											((PageViewEntity)entity).setTimeStampEnd(end_time2);
											((PageViewEntity)entity).setDuration(jsonObject.optLong("duration",0));
											break;
										case "in_app_purchase":
											entity = new PurchaseEntity();
											((PurchaseEntity)entity).setOrderId(target);
											((PurchaseEntity)entity).setUserId(jsonObject.optString("userId", ""));
											((PurchaseEntity)entity).setPurchaseType(jsonObject.optString("purchaseType", ""));
											((PurchaseEntity)entity).setAmount(jsonObject.optString("amount", "0"));
											break;
										case "advanced_event":
											entity = new CustomEntity();
											((CustomEntity)entity).setEventCode(target);
											((CustomEntity)entity).setEventName(jsonObject.optString("eventName",""));
											break;
										case "session_start":
											entity = new SessionStartEntity();
											break;
										case "session_end":
											entity = new SessionEndEntity();
											break;
										case "first_open":
											entity = new FirstOpenEntity();
											break;
										case "error":
											entity = new ExceptionEntity();
											((ExceptionEntity)entity).setFile(target);
											((ExceptionEntity)entity).setErrorType(jsonObject.optInt("errorType", Constant.ERROR_TYPE_EXCEPTION));
											((ExceptionEntity)entity).setExternalSdkVersion(jsonObject.optString("extSdk"));
											((ExceptionEntity)entity).setLogLevel(jsonObject.optInt("logLevel", 0));
										default:
											break;
									}

									// Rows with an unknown event id are logged and skipped; an
									// exception in any row skips only that row.
									if (entity != null) {
										entity.setId(recordId);
										entity.setEventId(eventId);
										entity.setSessionId(sessionId);
										entity.setIdentityCode(identityCode);
										entity.setTimestamp(begin_time);
										entity.setAppId(ConstantParam.app_id);
										entity.setCategory(category);
										// Restores the entity's own extra string from the nested
										// key, defaulting to "{}".
										entity.setExtra(jsonObject.optString("extra","{}"));
										entity.setExternalSdkSessionId(jsonObject.optString("extSid", ""));
										entities.add(entity);
										AnaLogUtil.d(ctx, TAG, "add entity eventId=" + eventId);
									} else {
										AnaLogUtil.e(ctx, TAG, "entity is null, eventId=" + eventId);
									}
								} catch (Exception e) {
									AnaLogUtil.e(ctx, TAG, e.getMessage());
									e.printStackTrace();
								}
							}
							// Success is reported even if every row was skipped, in which case the
							// list is empty.
							onSuccess(entities);
							return;
						} else {
							onFailure(AnalyticsDataHelper.ErrorCode.EMPTY_DATA, "empty data");
						}
					} catch (Exception e) {
						AnaLogUtil.e(ctx, TAG, e.getMessage());
						e.printStackTrace();
						onFailure(AnalyticsDataHelper.ErrorCode.SQL_ERR, e.getMessage());
					} finally {
						// The cursor is closed on every path, including the early return after
						// success.
						if (cur != null) {
							cur.close();
						}
					}
				}
			}

			// Entities reach the caller on the UI thread.
			private void onSuccess(final List<BaseSingleEntity> entities) {
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onSuccess(entities);
						}
					}
				});
			}

			private void onFailure(final int errorCode, final String info) {
				ThreadUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.onFailure(errorCode, info);
						}
					}
				});
			}
		});
	}

	public void getEvents(final QueryCallback<List<BaseSingleEntity>> callback) {
		getAnalyticsRecord("table_analytics", callback);
	}

	public void getUnFinishEvents(final QueryCallback<List<BaseSingleEntity>> callback) {
		getAnalyticsRecord("table_analytics_unfinish", callback);
	}



	/**
	 * Checks the database file itself, so this works before the helper has opened a connection.
	 */
	public boolean existsDb() {
		return ctx.getDatabasePath("AnalyticsDB").exists();
	}

	/**
	 * Deletes the database file when it exists; the file is not recreated here.
	 */
	public void deleteDb() {
		File dbfile = ctx.getDatabasePath("AnalyticsDB");
		if (dbfile.exists()) {
			dbfile.delete();
		}
	}
}
