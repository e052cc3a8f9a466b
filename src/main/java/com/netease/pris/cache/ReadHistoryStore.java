/*
 * Records two read histories through the content resolver of ShareTextHelper's context, and reads
 * them back. Every method does nothing, or returns null, when that context is missing.
 * recordSubscribe and save each insert one row stamped with the current time, and the two query
 * methods sort by that stamp. openBookHistory and openArticleHistory go through trim, which cuts a
 * table to its newest MAX_HISTORY rows. Trimming happens only on those calls, so the tables can
 * grow past the limit in between.
 */
package com.netease.pris.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.provider.ReadHistoryArticleColumns;
import com.netease.pris.provider.ReadHistorySubscribeItemColumns;

/**
 * What was read lately: the books and sources opened (read_history_subscribe_item) and the
 * articles read (read_history_article), newest first. A second read of the same item replaces
 * the first. Cursors list the columns in the order ReadHistory reads them.
 */
public class ReadHistoryStore {

    /**
     * How many entries of each history are kept once its screen is opened.
     */
    static final int MAX_HISTORY = 100;

    /**
     * The column order is part of the cursor contract with its readers, so it must not be
     * reordered.
     */
    private static final String[] BOOK_PROJECTION = {"_id", "uid", "title", "b_author", "read_time"};

    private static final String[] ARTICLE_PROJECTION = {"_id", "uid", "title", "article_id", "read_time",
            "article_template", "article_mUrl"};

    private static ContentResolver resolver() {
        Context context = ShareTextHelper.getContext();
        return context != null ? context.getContentResolver() : null;
    }

    public static void recordSubscribe(Subscribe subscribe) {
        ContentResolver cr = resolver();
        if (cr == null || subscribe == null || subscribe.getId() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("uid", subscribe.getId());
        values.put("title", subscribe.getTitle());
        values.put("b_author", subscribe.getBookAuthor());
        values.put("read_time", System.currentTimeMillis());
        cr.insert(ReadHistorySubscribeItemColumns.CONTENT_URI, values);
    }

    public static void save(Subscribe subscribe, Article article) {
        ContentResolver cr = resolver();
        if (cr == null || article == null || article.getId() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        // An article read without a subscribe, or with one that has no id, is still stored, with
        // an empty uid.
        values.put("uid", subscribe != null && subscribe.getId() != null ? subscribe.getId() : "");
        values.put("title", article.getTitle());
        values.put("article_id", article.getId());
        values.put("read_time", System.currentTimeMillis());
        values.put("article_template", article.getTemplate());
        values.put("article_mUrl", article.getLink_Alernate());
        cr.insert(ReadHistoryArticleColumns.CONTENT_URI, values);
    }

    public static Cursor queryBookHistory() {
        ContentResolver cr = resolver();
        return cr == null ? null : cr.query(ReadHistorySubscribeItemColumns.CONTENT_URI, BOOK_PROJECTION,
                null, null, "read_time DESC");
    }

    public static Cursor queryArticleHistory() {
        ContentResolver cr = resolver();
        return cr == null ? null : cr.query(ReadHistoryArticleColumns.CONTENT_URI, ARTICLE_PROJECTION,
                null, null, "read_time DESC");
    }

    /**
     * Drops the books beyond the newest MAX_HISTORY before the history is shown.
     */
    public static void openBookHistory() {
        trim(ReadHistorySubscribeItemColumns.CONTENT_URI);
    }

    public static void openArticleHistory() {
        trim(ReadHistoryArticleColumns.CONTENT_URI);
    }

    private static void trim(android.net.Uri uri) {
        ContentResolver cr = resolver();
        if (cr == null) {
            return;
        }
        // With 150 rows, moveToPosition(99) lands on the 100th newest row, and its read_time
        // becomes the cutoff. With 100 rows or fewer, that move fails, the cutoff stays null, and
        // nothing is deleted.
        Cursor cursor = cr.query(uri, new String[] {"read_time"}, null, null, "read_time DESC");
        if (cursor == null) {
            return;
        }
        String oldestKept = null;
        try {
            if (cursor.moveToPosition(MAX_HISTORY - 1)) {
                oldestKept = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        if (oldestKept != null) {
            // Both sides are cast so the millisecond stamps compare as numbers even though the
            // cutoff is bound as a string. Rows that share the cutoff time are all kept, so
            // slightly more than MAX_HISTORY can remain.
            cr.delete(uri, "CAST(read_time AS INTEGER) < CAST(? AS INTEGER)", new String[] {oldestKept});
        }
    }
}
