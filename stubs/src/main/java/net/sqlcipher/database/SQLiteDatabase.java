/*
 * Stand-in for SQLCipher's database (net.sqlcipher.database.SQLiteDatabase). The served SQLCipher
 * cannot load its native library on the JVM, so this hands every call on to
 * android.database.sqlite.SQLiteDatabase. The password is not applied: the data is NOT encrypted.
 */
package net.sqlcipher.database;

import android.content.Context;
import android.database.Cursor;

public class SQLiteDatabase {
    /** Only a parameter type here; cursors come from the wrapped database. */
    public interface CursorFactory {
    }

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    android.database.sqlite.SQLiteDatabase db() {
        return db;
    }

    /** SQLCipher loads its native libraries here; the wrapped database needs none. */
    public static void loadLibs(Context context) {
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }
}
