/*
 * Wraps the writable SQLite database from DatabaseHelper behind a process-wide singleton and
 * supports batched uploads. New events are inserted with a null metrics_id;
 * markEventsWithMetricsId stamps all unstamped events with the ID of a new head_metrics row;
 * getPendingJson joins head and event JSON in ID order; and clearUploadedMetrics deletes stamped
 * events and all heads. Counters and flags live in the single information row. beginTransaction,
 * markTransactionSuccessful and endTransaction expose the database transaction to callers, and the
 * increment and clear methods open their own.
 */
package com.netease.mobidroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 客户端跟踪数据库
 *
 */
public final class TrackerDatabase {
    /**
     * Created once in the synchronized getInstance; the context from the first call is the one
     * used.
     */
    private static TrackerDatabase instance;
    private SQLiteDatabase database;

    private TrackerDatabase(Context context) {
        super();
        // Opening the writable database triggers onCreate or onUpgrade the first time it is
        // needed.
        this.database = new DatabaseHelper(context).getWritableDatabase();
    }

    public static synchronized TrackerDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new TrackerDatabase(context);
        }
        return instance;
    }

    static String toJsonDouble(String key, double value) {
        // For example, ("lat", 1.5) yields ,"lat":1.5 with a leading comma.
        return toJsonEntry(key, Double.toString(value), false);
    }

    /**
     * Quotes the key but not the value, and adds a leading comma unless isFirst is true;
     * toJsonLong("n", 5) yields ,"n":5.
     */
    private static String toJsonEntry(String key, String value, boolean isFirst) {
        StringBuilder sb = new StringBuilder();
        if (!isFirst) {
            sb.append(",");
        }
        sb.append(String.format("%s:%s", new Object[]{String.format("\"%s\"", new Object[]{key}), value}));
        return sb.toString();
    }

    static String toJsonLong(String key, long value) {
        return toJsonEntry(key, Long.toString(value), false);
    }

    static String toJsonString(String key, String value, boolean isFirst) {
        // A null value becomes a bare null literal; any other value is wrapped in quotes without
        // escaping, which is done separately by escapeJson.
        if (value == null) {
            value = "null";
        } else {
            value = String.format("\"%s\"", new Object[]{value});
        }
        return toJsonEntry(key, value, isFirst);
    }

    static String escapeJson(String value) {
        // Backslashes are replaced first so the backslashes added by the later replacements are
        // not doubled again.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'").replace("\n", "\\n").replace("\t", "\\t").replace("\b", "\\b").replace("\r", "\\r").replace("\f", "\\f");
    }

    final long insertHeadMetrics(String headMetrics, long uploadNum) {
        ContentValues values = new ContentValues();
        values.put("json_str", headMetrics);
        values.put("upload_num", Long.valueOf(uploadNum));
        // Returns the new row ID, or -1 if the insert fails.
        return this.database.insert("head_metrics", null, values);
    }

    final void markTransactionSuccessful() {
        this.database.setTransactionSuccessful();
    }

    final boolean updateLastSessionStart(long sessionID) {
        ContentValues values = new ContentValues();
        values.put("last_session_start", Long.valueOf(sessionID));
        // Returns false when no information row exists to update.
        return this.database.update("information", values, null, null) > 0;
    }

    final boolean updateAppKey(String appKey) {
        ContentValues values = new ContentValues();
        values.put("app_key", appKey);
        return this.database.update("information", values, null, null) > 0;
    }

    final long getDatabaseSize() {
        // Reports the size of the main database file on disk.
        return new File(this.database.getPath()).length();
    }

    final boolean markEventsWithMetricsId(long headMetricsID) {
        ContentValues values = new ContentValues();
        values.put("metrics_id", Long.valueOf(headMetricsID));
        // Uses >= 0, so the result is true even when no events were waiting to be stamped.
        return this.database.update("events", values, "metrics_id is NULL", null) >= 0;
    }

    final boolean updateLastCloseEventJson(String lastCloseEventJson) {
        ContentValues values = new ContentValues();
        values.put("last_close_event_json", lastCloseEventJson);
        return this.database.update("information", values, null, null) > 0;
    }

    final void beginTransaction() {
        this.database.beginTransaction();
    }

    final String getLastCloseEventJson() {
        String lastCloseEventJson = null;
        Cursor cursor = this.database.query("information", new String[]{"last_close_event_json"}, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                lastCloseEventJson = cursor.getString(0);
            }
            cursor.close();
        }
        // Reading clears the stored value in a separate statement, so each saved JSON is returned
        // at most once.
        updateLastCloseEventJson(null);
        return lastCloseEventJson;
    }

    final boolean insertEvent(String eventJsonStr) {
        ContentValues values = new ContentValues();
        values.put("json_str", eventJsonStr);
        if (this.database.insert("events", null, values) != -1) {
            return true;
        }
        return false;
    }

    final long getLastSessionStart() {
        long lastSessionStart = 0;
        Cursor cursor = this.database.query("information", new String[]{"last_session_start"}, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                lastSessionStart = cursor.getLong(0);
            }
            cursor.close();
        }
        return lastSessionStart;
    }

    /**
     * The increment and the read share one transaction so the value returned is the one this call
     * wrote; starting from 0, the first call returns 1.
     */
    final long incrementSessionNum() {
        long sessionNum = 0;
        this.database.beginTransaction();
        try {
            this.database.execSQL("UPDATE information SET last_session_num = (last_session_num + 1)");
            Cursor cursor = this.database.query("information", new String[]{"last_session_num"}, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    sessionNum = cursor.getLong(0);
                }
                cursor.close();
            }
            this.database.setTransactionSuccessful();
            return sessionNum;
        } finally {
            this.database.endTransaction();
        }
    }

    final void endTransaction() {
        this.database.endTransaction();
    }

    final long countUnuploadedEvents() {
        long count = 0;
        // Counts only events that no head_metrics row has stamped yet.
        Cursor cursor = this.database.rawQuery("select count(*) from events where metrics_id is NULL", null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getLong(0);
            }
            cursor.close();
        }
        return count;
    }

    final long incrementUploadNum() {
        long uploadNum = 0;
        this.database.beginTransaction();
        try {
            this.database.execSQL("UPDATE information SET last_upload_num = (last_upload_num + 1)");
            Cursor cursor = this.database.query("information", new String[]{"last_upload_num"}, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    uploadNum = cursor.getLong(0);
                }
                cursor.close();
            }
            this.database.setTransactionSuccessful();
            return uploadNum;
        } finally {
            this.database.endTransaction();
        }
    }

    final long getPersistedTime() {
        long persistedTime = 0;
        Cursor cursor = this.database.query("information", new String[]{"persisted_time"}, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                persistedTime = cursor.getLong(0);
            }
            cursor.close();
        }
        return persistedTime;
    }

    final String getPendingJson() {
        // Heads get sort key 0 and events get 1; ordering by ID and then by key puts each head
        // directly before its events, for example head 7 and then the events stamped 7. Unstamped
        // events have a NULL ID, and SQLite sorts NULL first. The strings are joined with no
        // separator.
        Cursor cursor = this.database.rawQuery("SELECT * FROM (SELECT h.json_str As 'json', h.metrics_id as 'id', 0 FROM head_metrics h UNION ALL SELECT e.json_str as 'json', e.metrics_id as 'id', 1 FROM events e) ORDER BY 2, 3", null);
        StringBuilder sb = new StringBuilder();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    sb.append(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return sb.toString();
    }

    final boolean clearUploadedMetrics() {
        this.database.beginTransaction();
        try {
            // Events that are still unstamped survive; both deletes commit together.
            this.database.delete("events", "metrics_id IS NOT NULL", null);
            this.database.delete("head_metrics", null, null);
            this.database.setTransactionSuccessful();
            return true;
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * 检测当前数据库是否激活
     */
    final boolean isActivated() {
        int isActivated = 0;
        Cursor cursor = this.database.query("information", new String[]{"activated"}, null, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            isActivated = cursor.getInt(0);
            cursor.close();
        }
        // Any stored value other than 1 counts as not activated.
        return isActivated == 1;
    }

    final boolean setActivated() {
        ContentValues values = new ContentValues();
        values.put("activated", Integer.valueOf(1));
        return this.database.update("information", values, null, null) > 0;
    }
}
