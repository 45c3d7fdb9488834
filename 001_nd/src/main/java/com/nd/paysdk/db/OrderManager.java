package com.nd.paysdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local order table, kept in a database so that orders paid in an earlier run can still be
 * reported. Rows are keyed by the server's order serial. NdPaySdk opens it with init(Context).
 */
public class OrderManager {
    private static final String DB_NAME = "nd_pay_order.db";
    private static final String TABLE = "pay_order";
    private static final String WHERE_ORDER = "order_serial=?";
    /**
     * This is compared by identity in init to tell whether the helper belongs to another context.
     */
    private static Context sContext;
    private static SQLiteOpenHelper sHelper;

    public static synchronized void init(Context context) {
        // The application context is the same for every Activity of the app. Repeated init calls
        // therefore keep the open helper instead of reopening it.
        Context appContext = context.getApplicationContext();
        if (sHelper == null || sContext != appContext) {
            if (sHelper != null) {
                // The store of the earlier application context is closed before it is opened anew.
                sHelper.close();
            }
            sContext = appContext;
            // SQLiteOpenHelper opens the file lazily, on the first getWritableDatabase or
            // getReadableDatabase call. onCreate runs then.
            sHelper = new SQLiteOpenHelper(appContext, DB_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // Because order_serial is the primary key, CONFLICT_REPLACE in insert replaces
                    // by order serial, and getOrderItem finds at most one row.
                    db.execSQL("CREATE TABLE " + TABLE + " (order_serial TEXT PRIMARY KEY, coo_order_serial TEXT,"
                            + " purchase_data TEXT, purchase_sign TEXT, check_url TEXT, pay_state INTEGER)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    // Version 1 is the only schema.
                }
            };
        }
    }

    /** A row with the same order serial is replaced. */
    public static synchronized void insert(DBOrderInfo info) {
        ContentValues values = new ContentValues();
        values.put("order_serial", key(info.getOrderSerial()));
        values.put("coo_order_serial", info.getCooOrderSerial());
        values.put("purchase_data", info.getPurchaseData());
        values.put("purchase_sign", info.getPurchaseSign());
        values.put("check_url", info.getCheckUrl());
        values.put("pay_state", info.getPayState());
        // A replace writes every column anew. Inserting an order that is already paid with
        // pay_state 0 puts it back to unpaid.
        sHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Marks the row of orderSerial paid with the purchase; does nothing when there is no such row. */
    public static synchronized void updatePaid(String cooOrderSerial, String orderSerial, String purchaseData, String purchaseSign, int payState) {
        ContentValues values = new ContentValues();
        values.put("coo_order_serial", cooOrderSerial);
        values.put("purchase_data", purchaseData);
        values.put("purchase_sign", purchaseSign);
        values.put("pay_state", payState);
        // check_url is left unchanged, keeping the value written by insert.
        sHelper.getWritableDatabase().update(TABLE, values, WHERE_ORDER, new String[]{key(orderSerial)});
    }

    public static synchronized DBOrderInfo getOrderItem(String orderSerial) {
        List<DBOrderInfo> rows = query(WHERE_ORDER, key(orderSerial));
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The rows that are paid and not yet confirmed by the check server. */
    public static synchronized List<DBOrderInfo> getListPaid() {
        // The bound text "1" is compared as a number against the INTEGER column, so it matches
        // rows stored with 1.
        return query("pay_state=?", "1");
    }

    public static synchronized void delete(String orderSerial) {
        sHelper.getWritableDatabase().delete(TABLE, WHERE_ORDER, new String[]{key(orderSerial)});
    }

    /**
     * This method is not synchronized itself. It is only called from synchronized methods.
     */
    private static List<DBOrderInfo> query(String where, String arg) {
        List<DBOrderInfo> rows = new ArrayList<>();
        Cursor cursor = sHelper.getReadableDatabase().query(TABLE, null, where, new String[]{arg}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                DBOrderInfo info = new DBOrderInfo();
                info.setOrderSerial(cursor.getString(cursor.getColumnIndexOrThrow("order_serial")));
                info.setCooOrderSerial(cursor.getString(cursor.getColumnIndexOrThrow("coo_order_serial")));
                info.setPurchaseData(cursor.getString(cursor.getColumnIndexOrThrow("purchase_data")));
                info.setPurchaseSign(cursor.getString(cursor.getColumnIndexOrThrow("purchase_sign")));
                info.setCheckUrl(cursor.getString(cursor.getColumnIndexOrThrow("check_url")));
                info.setPayState(cursor.getInt(cursor.getColumnIndexOrThrow("pay_state")));
                rows.add(info);
            }
        } finally {
            // The cursor is closed even when a missing column makes getColumnIndexOrThrow throw.
            cursor.close();
        }
        return rows;
    }

    /** A purchase without an order serial matches no row (SQLite binds no null). */
    private static String key(String orderSerial) {
        // As a result, a null serial and an empty serial address the same row.
        return orderSerial == null ? "" : orderSerial;
    }
}
