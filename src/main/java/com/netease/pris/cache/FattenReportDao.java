/*
 * Stores the chapters read in followed books for an account, returns them with their row ids, and
 * deletes them by those ids. The expected order is: save as chapters are read, read them all back
 * oldest first, report them, then delete the ids of the rows that were sent. Rows saved after the
 * read keep their own ids and stay until a later round.
 */
package com.netease.pris.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.netease.pris.atom.data.ReadBookFattenReport;
import com.netease.pris.provider.TmpReadBookFattenReportItemsColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * Chapters read in followed books, waiting to be reported, kept per account in
 * tmp_read_book_fatten_report_items until the server has taken them.
 */
public class FattenReportDao {

    /**
     * The column order must match the cursor indexes 0, 1 and 2 read in getFattenReports.
     */
    private static final String[] PROJECTION = {"_id", "book_id", "article_id"};

    public static void saveFattenReport(Context context, String account, ReadBookFattenReport report) {
        // A report missing its book id or article id is dropped without a trace, so no row is ever
        // stored with a null id.
        if (context == null || account == null || report == null || report.getBookId() == null
                || report.getArticleId() == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("account_name", account);
        values.put("book_id", report.getBookId());
        values.put("article_id", report.getArticleId());
        context.getContentResolver().insert(TmpReadBookFattenReportItemsColumns.CONTENT_URI, values);
    }

    /**
     * The account's stored reports, oldest first, each with its row id.
     */
    public static List<ReadBookFattenReport> getFattenReports(Context context, String account) {
        List<ReadBookFattenReport> list = new ArrayList<ReadBookFattenReport>();
        if (context == null || account == null) {
            // With no context or account, the result is an empty list, never null.
            return list;
        }
        Cursor cursor = context.getContentResolver().query(TmpReadBookFattenReportItemsColumns.CONTENT_URI,
                PROJECTION, "account_name=?", new String[] {account}, "_id ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // The _id is kept in the report so the caller can pass it back to
                    // deleteFattenReports once the server has taken it.
                    list.add(new ReadBookFattenReport(cursor.getInt(0), cursor.getString(1), cursor.getString(2)));
                }
            } finally {
                cursor.close();
            }
        }
        return list;
    }

    public static void deleteFattenReports(Context context, String account, int[] ids) {
        if (context == null || account == null || ids == null) {
            return;
        }
        // There is one delete per id. The account is part of the selection, so an id that belongs
        // to another account's row removes nothing, and an empty array deletes nothing.
        for (int id : ids) {
            context.getContentResolver().delete(TmpReadBookFattenReportItemsColumns.CONTENT_URI,
                    "account_name=? AND _id=?", new String[] {account, String.valueOf(id)});
        }
    }
}
