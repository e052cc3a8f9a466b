/*
 * Reads and writes the latest-chapter fields (l_u_cdesc, l_u_cid, l_u_count, l_u_ctime) of Book
 * rows keyed by account name and book id. Writes go straight to the writable database as one
 * compiled UPDATE reused for every item inside a transaction, while reads go through the BookTable
 * content provider with BookChapterInfo.Projection. Cursors from queryChapters and
 * queryUpdatedChapters are returned open, and the caller must close them.
 */
package com.netease.pris.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.netease.pris.atom.data.BookChapterInfo;
import com.netease.pris.provider.BookTable;
import com.netease.pris.provider.BookDatabaseHelper;

import java.util.List;

public class BookChapterStore {
    /**
     * Only existing rows are updated; a book with no row for this account is not added. An
     * exception is swallowed before setTransactionSuccessful, so the transaction rolls back and
     * none of the list is saved.
     */
    public static void saveChapterInfos(Context context, String accountName, List<BookChapterInfo> infos) {
        if (null == context || null == accountName || null == infos) {
            return;
        }
        
        SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        SQLiteStatement stmt = null;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append(" UPDATE ").append("Book")
              .append(" SET ")
              .append("l_u_cdesc").append("=?,")
              .append("l_u_cid").append("=?,")
              .append("l_u_count").append("=?,")
              .append("l_u_ctime").append("=?")
              .append(" WHERE ")
              .append("account_name").append("=?")
              .append(" AND ")
              .append("book_id").append("=?");
            
            stmt = db.compileStatement(sb.toString());
            for (BookChapterInfo info : infos) {
                // All six parameters are rebound on each pass, replacing the previous item's
                // values. The order must match the placeholders: description, chapter id, new
                // count, update time, account, book id.
                bindNullableString(stmt, 1, info.getChapter());
                bindNullableString(stmt, 2, info.getChapterId());
                stmt.bindLong(3, info.getNewCount());
                stmt.bindLong(4, info.getUpdate());
                bindNullableString(stmt, 5, accountName);
                bindNullableString(stmt, 6, info.getBookId());
                
                stmt.execute();
            }
            
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (null != stmt) {
                stmt.close();
            }
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise
            // everything written in this batch is discarded.
            db.endTransaction();
        }
    }
    
    public static BookChapterInfo queryChapterInfo(Context context, String accountName, String uid) {
        BookChapterInfo info = null;
        if (null == context || null == accountName || null == uid) {
            return null;
        }
        
        Cursor cursor = context.getContentResolver().query(BookTable.CONTENT_URI,
                BookChapterInfo.Projection, "account_name=? AND book_id=?",
                new String[] {
                        accountName, uid
                }, null);
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                info = new BookChapterInfo(cursor);
            }
            
            cursor.close();
        }
        
        return info;
    }
    
    public static Cursor queryChapters(Context context, String accountName) {
        Cursor cursor = null;
        
        if (null == context || null == accountName) {
            return null;
        }
        cursor = context.getContentResolver().query(BookTable.CONTENT_URI, BookChapterInfo.Projection,
                "account_name=?", new String[] {
                    accountName
                }, null);
        
        return cursor;
    }
    
    public static Cursor queryUpdatedChapters(Context context, String accountName) {
        Cursor cursor = null;
        
        if (null == context || null == accountName) {
            return null;
        }
        cursor = context.getContentResolver()
                .query(BookTable.CONTENT_URI, BookChapterInfo.Projection,
                        "account_name=? AND l_u_count>0",
                        new String[] {
                            accountName
                        }, null);
        
        return cursor;
    }
    
    /**
     * bindString rejects null, so null values are bound as SQL NULL instead.
     */
    private static void bindNullableString(SQLiteStatement stmt, int idx, String val) {
        if (null == val) {
            stmt.bindNull(idx);
        } else {
            stmt.bindString(idx, val);
        }
    }
}
