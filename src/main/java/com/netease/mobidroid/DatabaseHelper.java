/*
 * Creates and upgrades the SQLite file that TrackerDatabase opens. Schema version 2 has
 * head_metrics, events and an information table that holds one row, with later updates changing it
 * without a where clause. onCreate builds the version 2 schema directly, and onUpgrade takes a
 * version 1 file to version 2 by adding the activated column.
 */
package com.netease.mobidroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库的创建与升级
 * */
final class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // Raising the version number here makes SQLiteOpenHelper call onUpgrade with the old and
        // new numbers.
        super(context, "mobidroid.sqlite", null, 2);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        ContentValues values;
        // SQLite applies auto_vacuum only if it is set before any table is created, which is why
        // it comes first.
        db.execSQL("PRAGMA auto_vacuum = FULL;");
        db.execSQL("PRAGMA foreign_keys = ON;");
        db.execSQL("CREATE TABLE head_metrics (metrics_id INTEGER PRIMARY KEY AUTOINCREMENT, upload_num INTEGER, json_str TEXT)");
        db.execSQL("CREATE TABLE events (event_id INTEGER PRIMARY KEY AUTOINCREMENT, metrics_id INTEGER, json_str TEXT NOT NULL)");
        db.execSQL("CREATE TABLE information (scheme_version INTEGER PRIMARY KEY, last_upload_num INTEGER, last_session_num INTEGER, last_session_start INTEGER, last_close_event_id INTEGER, last_close_event_json TEXT, app_key CHAR(64), opt_out BOOLEAN, persisted_time INTEGER, activated BOOLEAN)");
        // Inserts the only row of information; scheme_version is the key, and the counters and
        // flags start at zero.
        db.execSQL("INSERT INTO information (scheme_version, last_upload_num, last_session_num, opt_out, persisted_time, activated) values (2, 0, 0, 0, 0, 0)");
        values = new ContentValues();
        // Stores seconds since the epoch, not milliseconds.
        values.put("persisted_time", Long.valueOf(System.currentTimeMillis() / 1000));    //当前秒数
        db.update("information", values, null, null);
    }

    
    /**
     * 数据库版本升级时，更新表结构
     * */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug(DatabaseHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + "...");
        // Only the step from version 1 is handled; the transaction makes the column add and both
        // updates happen together or not at all.
        if (oldVersion < 2) {
            try {
                db.beginTransaction();
                db.execSQL("ALTER TABLE information ADD activated BOOLEAN");
                db.execSQL("UPDATE information set activated = 0");
                db.execSQL("UPDATE information set scheme_version = 2");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }
}
