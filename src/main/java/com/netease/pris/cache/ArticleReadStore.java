package com.netease.pris.cache;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.Article;
import com.netease.pris.provider.ArticleStatus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Per-account read status of articles, keyed by uid.
 */
public class ArticleReadStore {
    static String[] columns = new String[] {
            "_id", "account", "uid",
            "status", "timestamp", "other"
    };
    
    /**
     * Set read status for the specified articles according to the data in the
     * article status table
     * 
     * @param context
     * @param account
     * @param articles
     *            List of article to set read status
     */
    public static void markArticlesRead(Context context, String account, List<Article> articles) {
        // An empty list returns early, which also keeps the "in (" clause from being left empty.
        if (null == context || null == account || null == articles || articles.size() <= 0) {
            return;
        }
        
        // Builds "account = ? and uid in (?,?,?)" with one placeholder per article. Three articles
        // give four arguments, the first being the account.
        StringBuilder where = new StringBuilder();
        List<String> whereArgs = new ArrayList<String>();
        where.append("account").append(" = ? and ")
                .append("uid").append(" in (");
        whereArgs.add(account);
        for (Article article : articles) {
            where.append('?').append(',');
            whereArgs.add(String.valueOf(article.getId()));
        }
        
        where.deleteCharAt(where.length() - 1);
        where.append(')');
        
        Set<String> uids = new HashSet<String>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ArticleStatus.CONTENT_URI,
                    new String[] {
                        "uid"
                    }, where.toString(), whereArgs.toArray(new String[whereArgs.size()]), null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    do {
                        uids.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            }

            if (null != cursor) {
                cursor.close();           
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // Set read status
        for (Article article : articles) {
            if (uids.contains(article.getId())) {
                article.setRead(true);
            }
        }
    }
    
    /**
     * Returns a list of string that indicates all the UIDs with read status
     * from a given search list.
     * 
     * @param context
     *            The context
     * @param account
     *            The account to query with
     * @param items
     *            A list of entries to be searched from
     * @return A list of uids that are marked as read. An empty list means no
     *         item in the search list is read
     */
    public static List<String> queryReadUids(Context context, String account, List<AtomEntry> items) {
        // Returns an empty list for missing input and when the query fails.
        List<String> readUids;
        if (null == items || 0 == items.size() || TextUtils.isEmpty(account) 
                || null == context) {
            return new ArrayList<String>();
        }
        
        StringBuilder sb = new StringBuilder();
        List<String> selectionArgs = new ArrayList<String>();
        sb.append("account").append(" = ? and ")
                .append("uid").append(" in (");
        selectionArgs.add(account);
        for (int i = 0; i < items.size(); ++i) {
            AtomEntry entry = items.get(i);
            StringBuilder uid = new StringBuilder();
            // Special entries are looked up as "_sp" followed by the entry id, e.g. "_sp42".
            if (entry.isFlag100()) {
                uid.append("_sp");
            }
            uid.append(items.get(i).getEntryId());
            selectionArgs.add(uid.toString());
            sb.append('?');
            // The list is never empty here, so the last pass always closes the parenthesis.
            if (i != items.size() - 1) {
                sb.append(',');
            } else {
                sb.append(')');
            }
        }
        
        readUids = new ArrayList<String>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ArticleStatus.CONTENT_URI,
                    new String[] {
                        "uid"
                    }, sb.toString(), selectionArgs.toArray(new String[selectionArgs.size()]), null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    do {
                        readUids.add(cursor.getString(0));
                    } while (cursor.moveToNext());
                }
            }

            if (null != cursor) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return readUids;
    }
    
    /**
     * Add read status record to the table
     * 
     * @param context
     *            The context
     * @param account
     *            The account name
     * @param uid
     *            The uid of the item
     * @return True on succeed
     */
    public static boolean addReadRecord(Context context, String account, String uid) {
        // Every call inserts a new row with status 1. Success means a returned URI whose id parses
        // to 0 or more.
        boolean ret = false;
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(uid) && null != context) {
            ContentValues values = new ContentValues();
            values.put("account", account);
            values.put("uid", uid);
            values.put("status", 1);
            values.put("timestamp", System.currentTimeMillis());
            Uri ok = context.getContentResolver().insert(ArticleStatus.CONTENT_URI, values);
            try {
                ret = (null != ok && ContentUris.parseId(ok) >= 0) ? true : false;
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
            }
        }
        
        return ret;
    }
}
