/*
 * Keeps per-account reading durations in a content-provider table. saveDurations inserts one row,
 * getDurations reads the account's rows back with their row ids, and deleteDurations removes rows
 * by those ids. A caller that deletes exactly the ids it read leaves rows saved in between
 * untouched.
 */
package com.netease.pris.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.netease.pris.atom.data.ReadBookDuration;
import com.netease.pris.provider.TmpReadBookDurationItemsColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * Reading times waiting to be uploaded, kept per account in tmp_read_book_duration_items until
 * the server has taken them.
 */
public class ReadDurationStore {

    /**
     * getDurations reads the cursor by index, so this column order must match the getInt,
     * getString and getLong positions there.
     */
    private static final String[] PROJECTION = {"_id", "book_id", "duration"};

    public static void saveDurations(Context context, String account, ReadBookDuration duration) {
        // A duration with no book id is dropped without notice, and no row is written.
        if (context == null || account == null || duration == null || duration.getBookId() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("account_name", account);
        values.put("book_id", duration.getBookId());
        values.put("duration", duration.getDuration());
        context.getContentResolver().insert(TmpReadBookDurationItemsColumns.CONTENT_URI, values);
    }

    /**
     * The account's stored reading times, oldest first, each with its row id.
     */
    public static List<ReadBookDuration> getDurations(Context context, String account) {
        List<ReadBookDuration> list = new ArrayList<ReadBookDuration>();
        if (context == null || account == null) {
            return list;
        }
        // The account filter keeps each account's rows apart.
        Cursor cursor = context.getContentResolver().query(TmpReadBookDurationItemsColumns.CONTENT_URI,
                PROJECTION, "account_name=?", new String[] {account}, "_id ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    list.add(new ReadBookDuration(cursor.getInt(0), cursor.getString(1), cursor.getLong(2)));
                }
            } finally {
                // Closing in finally releases the cursor even when building a ReadBookDuration
                // throws.
                cursor.close();
            }
        }
        return list;
    }

    public static void deleteDurations(Context context, String account, int[] ids) {
        if (context == null || account == null || ids == null) {
            return;
        }
        for (int id : ids) {
            // Each id is deleted with its own call, and the delete also matches the account, so an
            // id that belongs to another account removes nothing. An empty array deletes nothing.
            context.getContentResolver().delete(TmpReadBookDurationItemsColumns.CONTENT_URI,
                    "account_name=? AND _id=?", new String[] {account, String.valueOf(id)});
        }
    }
}
