package com.netease.pris.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.netease.pris.atom.data.SearchWord;
import com.netease.pris.provider.Search;

/**
 * The words an account searched for, newest first, kept in the search table with the kind of
 * search ("Subscribe", "Book", "Article") in its other column. Cursors have SearchWord's
 * projection.
 */
public class SearchHistoryStore {

    /**
     * Stores the word (again) as the newest of its kind.
     */
    public static void saveHistory(Context context, String account, String word, String type) {
        if (context == null || account == null || word == null || word.trim().length() == 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("content", word.trim());
        values.put("timestamp", System.currentTimeMillis());
        values.put("other", type);
        context.getContentResolver().insert(Search.CONTENT_URI, values);
    }

    public static void clearHistory(Context context, String account, String type) {
        if (context == null || account == null) {
            return;
        }
        context.getContentResolver().delete(Search.CONTENT_URI, "account=? AND other=?",
                new String[] {account, type});
    }

    /**
     * The account's words of one kind, newest first; limit 0 or less means all.
     */
    public static Cursor queryHistory(Context context, String account, String type, int limit) {
        if (context == null || account == null) {
            return null;
        }
        return context.getContentResolver().query(Search.CONTENT_URI, SearchWord.PROJECTION,
                "account=? AND other=?", new String[] {account, type}, order(limit));
    }

    /**
     * The account's words of every kind that start with the prefix (all words when it is null),
     * newest first; limit 0 or less means all.
     */
    public static Cursor querySearchHistory(Context context, String account, String prefix, int limit) {
        if (context == null || account == null) {
            return null;
        }
        if (prefix == null) {
            return context.getContentResolver().query(Search.CONTENT_URI, SearchWord.PROJECTION,
                    "account=?", new String[] {account}, order(limit));
        }
        return context.getContentResolver().query(Search.CONTENT_URI, SearchWord.PROJECTION,
                "account=? AND content LIKE ?", new String[] {account, prefix + "%"}, order(limit));
    }

    private static String order(int limit) {
        return limit > 0 ? "timestamp DESC LIMIT " + limit : "timestamp DESC";
    }
}
