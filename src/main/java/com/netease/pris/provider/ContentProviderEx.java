/*
 * Exposes the app's SQLite tables through the Android content provider interface under the
 * authority "pris", mapping URI paths to tables. A static UriMatcher turns each URI into an
 * integer code. Delete, insert, query and update each switch on that code. An item code narrows
 * the caller's selection to one _id through appendIdSelection, then falls through to its
 * collection code, which runs the table operation. All four operations reach the database through
 * getDatabase, which opens the shared helper lazily and retries after a failed open. Changed rows
 * trigger a notification on the request URI, and query cursors are bound to that URI so they can
 * see such changes.
 */
package com.netease.pris.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import com.netease.pris.image.PrisDeviceInfo;

/**
 * When no database can be opened, delete, insert and update return 0 or null before looking at the
 * URI. Otherwise, like query, they throw UnsupportedOperationException for a URI the matcher does
 * not recognise. getType returns null for every URI.
 */
public class ContentProviderEx extends ContentProvider {

    // Paths ending in "#" match a single row, selected by its _id.
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Code 0 is handled only by query, which runs the caller's selection string as a complete
        // SQL statement. Delete, insert and update throw for this URI.
        uriMatcher.addURI("pris", "rawquery", 0);
        uriMatcher.addURI("pris", "account", 1);
        uriMatcher.addURI("pris", "account/#", 2);
        uriMatcher.addURI("pris", "favorite", 3);
        uriMatcher.addURI("pris", "favorite/#", 4);
        uriMatcher.addURI("pris", "subscribe", 5);
        uriMatcher.addURI("pris", "subscribe/#", 6);
        uriMatcher.addURI("pris", "article_status", 7);
        uriMatcher.addURI("pris", "article_status/#", 8);
        uriMatcher.addURI("pris", "cachetabable", 9);
        uriMatcher.addURI("pris", "cachetabable/#", 10);
        uriMatcher.addURI("pris", "config", 13);
        uriMatcher.addURI("pris", "config/#", 14);
        uriMatcher.addURI("pris", "search", 11);
        uriMatcher.addURI("pris", "search/#", 12);
        uriMatcher.addURI("pris", "conver", 15);
        uriMatcher.addURI("pris", "conver/#", 16);
        uriMatcher.addURI("pris", "temp_search", 17);
        uriMatcher.addURI("pris", "temp_search/#", 18);
        uriMatcher.addURI("pris", "temp_article", 19);
        uriMatcher.addURI("pris", "temp_article/#", 20);
        uriMatcher.addURI("pris", "temp_comment", 21);
        uriMatcher.addURI("pris", "temp_comment/#", 22);
        uriMatcher.addURI("pris", "temp_subcribe", 23);
        uriMatcher.addURI("pris", "temp_subcribe/#", 24);
        
        uriMatcher.addURI("pris", "weibo_account", 25);
        uriMatcher.addURI("pris", "weibo_account/#", 26);
        uriMatcher.addURI("pris", "offline", 27);
        uriMatcher.addURI("pris", "offline/#", 28);
        uriMatcher.addURI("pris", "fonts", 29);
        uriMatcher.addURI("pris", "fonts/#", 30);
        // Codes 31 to 36 and 45 to 47 are not registered, so no URI produces them and no switch
        // branch handles them.
        uriMatcher.addURI("pris", "ads", 37);
        uriMatcher.addURI("pris", "ads/#", 38);

        uriMatcher.addURI("pris", "tmp_my_subscribe", 39);
        uriMatcher.addURI("pris", "tmp_my_subscribe/#", 40);

        uriMatcher.addURI("pris", "tmp_my_book", 41);
        uriMatcher.addURI("pris", "tmp_my_book/#", 42);
        uriMatcher.addURI("pris", "msgcenter", 43);
        uriMatcher.addURI("pris", "msgcenter/#", 44);

        uriMatcher.addURI("pris", "off_my_subscribe", 48);
        uriMatcher.addURI("pris", "off_my_subscribe/#", 49);
        // "simple" is a literal segment, and "#" matches only digits, so this path is code 50
        // rather than an item of off_my_subscribe. Only query accepts it.
        uriMatcher.addURI("pris", "off_my_subscribe/simple", 50);

        uriMatcher.addURI("pris", "mailPush", 51);
        uriMatcher.addURI("pris", "mailPush/#", 52);
        
        uriMatcher.addURI("pris", "social_local_msg", 53);
        uriMatcher.addURI("pris", "social_local_msg/#", 54);
        
        uriMatcher.addURI("pris", "account_sub_info", 55);
        uriMatcher.addURI("pris", "account_sub_info/#", 56);
        
        uriMatcher.addURI("pris", "headline", 57);
        uriMatcher.addURI("pris", "headline/#", 58);
        
        uriMatcher.addURI("pris", "alarms", 59);
        uriMatcher.addURI("pris", "alarms/#", 60);
        
        uriMatcher.addURI("pris", "read_history_article", 61);
        uriMatcher.addURI("pris", "read_history_article/#", 62);
        
        uriMatcher.addURI("pris", "read_history_subscribe_item", 63);
        uriMatcher.addURI("pris", "read_history_subscribe_item/#", 64);
        
        uriMatcher.addURI("pris", "tmp_read_book_duration_items", 65);
        uriMatcher.addURI("pris", "tmp_read_book_duration_items/#", 66);
        
        uriMatcher.addURI("pris", "tmp_shelf_book", 67);
        uriMatcher.addURI("pris", "tmp_shelf_book/#", 68);
        
        uriMatcher.addURI("pris", "tmp_read_book_fatten_report_items", 69);
        uriMatcher.addURI("pris", "tmp_read_book_fatten_report_items/#", 70);
    }

    /**
     * Helper returned by PrisDatabaseHelper.getInstance. It is null before the first open and
     * after an open that threw; getDatabase reads that null as a cue to try again.
     */
    private PrisDatabaseHelper dbHelper;

    /**
     * Returns true even when the first open fails, so the provider stays registered and each later
     * call retries the open through getDatabase.
     */
    @Override
    public boolean onCreate() {
        initDatabase();
        return true;
    }

    /**
     * Synchronized on the provider instance, like getDatabase, so provider calls arriving on
     * different threads cannot interleave while the dbHelper field is being set or cleared.
     */
    private synchronized boolean initDatabase() {
        boolean result = true;
        try {
            dbHelper = PrisDatabaseHelper.getInstance(getContext());
            // Asking for the writable database here makes the helper create or upgrade the schema
            // at start-up. An opening failure then surfaces as the caught SQLiteException instead
            // of inside a later call.
            dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            ex.printStackTrace();
            // Closing and clearing the helper leaves dbHelper null, which getDatabase treats as
            // "not yet opened" and answers by calling this method again.
            if (dbHelper != null) {
                dbHelper.close();
                dbHelper = null;
            }
            result = false;
        }
        return result;
    }

    /**
     * Reopens lazily: if a previous open failed, it runs initDatabase again before asking the
     * helper for the writable database.
     */
    private synchronized SQLiteDatabase getDatabase() {
        if (dbHelper == null) {
            initDatabase();
        }
        // Returns null when the retry also fails. Callers turn that into 0 rows, a null Uri or a
        // null cursor instead of throwing.
        return dbHelper == null ? null : dbHelper.getWritableDatabase();
    }

    @Override
    public int delete(Uri url, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getDatabase();
        // Checked before the URI is matched, so with no database even an unknown URI returns 0
        // instead of throwing.
        if (db == null) {
            return 0;
        }
        int result = 0;
        switch (uriMatcher.match(url)) {
            case 2:
                selection = appendIdSelection(url, selection);
            // A collection URI with a null selection passes a null where clause, which
            // SQLiteDatabase.delete treats as "delete every row in the table".
            case 1:
                result = db.delete("account", selection, selectionArgs);
                break;
            case 4:
                selection = appendIdSelection(url, selection);
            case 3:
                result = db.delete("favorite", selection, selectionArgs);
                break;
            case 6:
                selection = appendIdSelection(url, selection);
            case 5:
                result = db.delete("subscribe", selection, selectionArgs);
                break;
            case 8:
                selection = appendIdSelection(url, selection);
            case 7:
                result = db.delete("article_status", selection, selectionArgs);
                break;
            case 10:
                selection = appendIdSelection(url, selection);
            case 9:
                result = db.delete("cachetabable", selection, selectionArgs);
                break;
            case 12:
                selection = appendIdSelection(url, selection);
            case 11:
                result = db.delete("search", selection, selectionArgs);
                break;
            case 14:
                selection = appendIdSelection(url, selection);
            case 13:
                result = db.delete("config", selection, selectionArgs);
                break;
            case 16:
                selection = appendIdSelection(url, selection);
            case 15:
                result = db.delete("conver", selection, selectionArgs);
                break;
            case 18:
                selection = appendIdSelection(url, selection);
            case 17:
                result = db.delete("temp_search", selection, selectionArgs);
                break;
            case 20:
                selection = appendIdSelection(url, selection);
            case 19:
                result = db.delete("temp_article", selection, selectionArgs);
                break;
            case 22:
                selection = appendIdSelection(url, selection);
            case 21:
                result = db.delete("temp_comment", selection, selectionArgs);
                break;
            case 24:
                selection = appendIdSelection(url, selection);
            case 23:
                result = db.delete("temp_subcribe", selection, selectionArgs);
                break;
            case 26:
                selection = appendIdSelection(url, selection);
            case 25:
                result = db.delete("weibo_account", selection, selectionArgs);
                break;
            case 28:
                selection = appendIdSelection(url, selection);
            case 27:
                result = db.delete("offline", selection, selectionArgs);
                break;
            case 30:
                selection = appendIdSelection(url, selection);
            case 29:
                result = db.delete("fonts", selection, selectionArgs);
                break;
            case 38:
                selection = appendIdSelection(url, selection);
            case 37:
                result = db.delete("ads", selection, selectionArgs);
                break;
            case 40:
                selection = appendIdSelection(url, selection);
            case 39:
                result = db.delete("tmp_my_subscribe", selection, selectionArgs);
                break;
            case 42:
                selection = appendIdSelection(url, selection);
            case 41:
                result = db.delete("tmp_my_book", selection, selectionArgs);
                break;
            case 44:
                selection = appendIdSelection(url, selection);
            case 43:
                result = db.delete("msgcenter", selection, selectionArgs);
                break;
            case 49:
                selection = appendIdSelection(url, selection);
            case 48:
                result = db.delete("off_my_subscribe", selection, selectionArgs);
                break;
            case 52:
                selection = appendIdSelection(url, selection);
            case 51:
                result = db.delete("mailPush", selection, selectionArgs);
                break;
            case 54:
                selection = appendIdSelection(url, selection);
            case 53:
                result = db.delete("social_local_msg", selection, selectionArgs);
                break;
            case 56:
                selection = appendIdSelection(url, selection);
            case 55:
                result = db.delete("account_sub_info", selection, selectionArgs);
                break;
            case 58:
                selection = appendIdSelection(url, selection);
            case 57:
                result = db.delete("headline", selection, selectionArgs);
                break;
            case 60:
                selection = appendIdSelection(url, selection);
            case 59:
                result = db.delete("alarms", selection, selectionArgs);
                break;
            case 62:
                selection = appendIdSelection(url, selection);
            case 61:
                result = db.delete("read_history_article", selection, selectionArgs);
                break;
            case 64:
                selection = appendIdSelection(url, selection);
            case 63:
                result = db.delete("read_history_subscribe_item", selection, selectionArgs);
                break;
            case 66:
                selection = appendIdSelection(url, selection);
            case 65:
                result = db.delete("tmp_read_book_duration_items", selection, selectionArgs);
                break;
            case 68:
                selection = appendIdSelection(url, selection);
            case 67:
                result = db.delete("tmp_shelf_book", selection, selectionArgs);
                break;
            case 70:
                selection = appendIdSelection(url, selection);
            case 69:
                result = db.delete("tmp_read_book_fatten_report_items", selection, selectionArgs);
                break;
            // Also reached by rawquery (0) and off_my_subscribe/simple (50), which only query
            // accepts.
            default:
                throw new UnsupportedOperationException("Cannot delete that URI: " + url);
        }
        // Observers of the request URI are told only when at least one row was removed.
        if (result > 0) {
            getContext().getContentResolver().notifyChange(url, null);
        } else {
            // When PrisDeviceInfo.getApiLevel() is below 8, the change is also broadcast when
            // nothing matched.
            if (PrisDeviceInfo.getApiLevel() < 8) {
                getContext().getContentResolver().notifyChange(url, null);
            }
        }
        return result;

    }

    /**
     * No MIME types are declared; matched and unmatched URIs alike report null.
     */
    @Override
    public String getType(Uri url) {
        return null;
    }

    /**
     * Only collection codes are handled. An item URI such as account/5, rawquery or
     * off_my_subscribe/simple reaches the default branch and throws. Each branch records in tmpUri
     * the base URI that the returned row URI is built on.
     */
    @Override
    public Uri insert(Uri url, ContentValues initialValues) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return null;
        }
        Uri newUri = null;
        Uri tmpUri = null;
        long rowId = 0;
        // Each branch inserts the values as a single row. With null as the second argument of
        // db.insert, empty ContentValues cannot produce a row of NULLs; SQLite rejects the insert
        // and db.insert returns -1.
        switch (uriMatcher.match(url)) {
            case 1:
                rowId = db.insert("account", null, initialValues);
                tmpUri = Account.CONTENT_URI;
                break;
            case 3:
                rowId = db.insert("favorite", null, initialValues);
                tmpUri = Favorite.CONTENT_URI;
                break;
            case 5:
                rowId = db.insert("subscribe", null, initialValues);
                tmpUri = SubscribeTable.CONTENT_URI;
                break;
            case 7:
                rowId = db.insert("article_status", null, initialValues);
                tmpUri = ArticleStatus.CONTENT_URI;
                break;
            case 9:
                // When no timestamp is supplied, the current time in milliseconds is written into
                // initialValues itself, so the object passed in gains that key as a side effect.
                if (!initialValues.containsKey("timestamp")) {
                    initialValues.put("timestamp", System.currentTimeMillis());
                }
                rowId = db.insert("cachetabable", null, initialValues);
                tmpUri = CacheTabable.CONTENT_URI;
                break;
            case 11:
                rowId = db.insert("search", null, initialValues);
                tmpUri = Search.CONTENT_URI;
                break;
            case 13:
                rowId = db.insert("config", null, initialValues);
                tmpUri = Config.CONTENT_URI;
                break;
            case 15:
                rowId = db.insert("conver", null, initialValues);
                tmpUri = Conversation.CONTENT_URI;
                break;
            case 17:
                rowId = db.insert("temp_search", null, initialValues);
                tmpUri = TempSearchColumns.tempSearchUri;
                break;
            case 19:
                rowId = db.insert("temp_article", null, initialValues);
                tmpUri = TempArticle.CONTENT_URI;
                break;
            case 21:
                rowId = db.insert("temp_comment", null, initialValues);
                tmpUri = TempComment.CONTENT_URI;
                break;
            case 23:
                rowId = db.insert("temp_subcribe", null, initialValues);
                tmpUri = TempSubscribeColumns.tempSubscribeUri;
                break;
            case 25:
                rowId = db.insert("weibo_account", null, initialValues);
                tmpUri = WeiboAccount.CONTENT_URI;
                break;
            case 27:
                rowId = db.insert("offline", null, initialValues);
                tmpUri = Offline.CONTENT_URI;
                break;
            case 29:
                rowId = db.insert("fonts", null, initialValues);
                tmpUri = Fonts.CONTENT_URI;
                break;
            case 37:
                rowId = db.insert("ads", null, initialValues);
                tmpUri = Ads.CONTENT_URI;
                break;
            case 39:
                rowId = db.insert("tmp_my_subscribe", null, initialValues);
                tmpUri = TmpMySubscribeColumns.CONTENT_URI;
                break;
            case 41:
                rowId = db.insert("tmp_my_book", null, initialValues);
                tmpUri = TmpMyBookColumns.CONTENT_URI;
                break;
            case 43:
                rowId = db.insert("msgcenter", null, initialValues);
                tmpUri = MsgCenter.CONTENT_URI;
                break;
            case 48:
                rowId = db.insert("off_my_subscribe", null, initialValues);
                tmpUri = OffMySubscribeColumns.CONTENT_URI;
                break;
            case 51:
                rowId = db.insert("mailPush", null, initialValues);
                tmpUri = MailPush.CONTENT_URI;
                break;
            case 53:
                rowId = db.insert("social_local_msg", null, initialValues);
                tmpUri = SocialLocalMsg.CONTENT_URI;
                break;
            case 55:
                rowId = db.insert("account_sub_info", null, initialValues);
                tmpUri = AccountSubInfoColumns.CONTENT_URI;
                break;
            case 57:
                rowId = db.insert("headline", null, initialValues);
                tmpUri = HeadlineColumns.CONTENT_URI;
                break;
            case 59:
                rowId = db.insert("alarms", null, initialValues);
                // Alarms build the result on the request URI, not on a table constant, so the
                // returned URI is the request URI with the new row id appended.
                tmpUri = url;
                break;
            case 61:
                rowId = db.insert("read_history_article", null, initialValues);
                tmpUri = ReadHistoryArticleColumns.CONTENT_URI;
                break;
            case 63:
                rowId = db.insert("read_history_subscribe_item", null, initialValues);
                tmpUri = ReadHistorySubscribeItemColumns.CONTENT_URI;
                break;
            case 65:
                rowId = db.insert("tmp_read_book_duration_items", null, initialValues);
                tmpUri = TmpReadBookDurationItemsColumns.CONTENT_URI;
                break;
            case 67:
                rowId = db.insert("tmp_shelf_book", null, initialValues);
                // Like alarms, tmp_shelf_book appends the row id to the request URI itself.
                tmpUri = url;
                break;
            case 69:
                rowId = db.insert("tmp_read_book_fatten_report_items", null, initialValues);
                tmpUri = TmpReadBookFattenReportItemsColumns.CONTENT_URI;
                break;
            default:
                throw new UnsupportedOperationException("Cannot insert that URI: " + url);
        }
        // SQLiteDatabase.insert returns -1 when the row cannot be written. In that case no
        // notification is sent and the method returns null.
        if (rowId > 0) {
            getContext().getContentResolver().notifyChange(url, null);
            // The notification goes to the request URI, while the returned URI appends the new id
            // to tmpUri. For example, rowId 12 on the favorite branch gives Favorite.CONTENT_URI
            // followed by /12.
            newUri = ContentUris.withAppendedId(tmpUri, rowId);
        }
        return newUri;

    }

    /**
     * Chooses the table for a SQLiteQueryBuilder by URI code, with the same item-to-collection
     * fall-through as delete. The URI is matched before the database is opened, so an unsupported
     * URI throws even when no database is available.
     */
    @Override
    public Cursor query(Uri url, String[] projectionIn, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        boolean raw = false;
        switch (uriMatcher.match(url)) {
            case 2:
                selection = appendIdSelection(url, selection);
            case 1:
                qb.setTables("account");
                break;
            case 4:
                selection = appendIdSelection(url, selection);
            case 3:
                qb.setTables("favorite");
                break;
            case 6:
                selection = appendIdSelection(url, selection);
            case 5:
                qb.setTables("subscribe");
                break;
            case 8:
                selection = appendIdSelection(url, selection);
            case 7:
                qb.setTables("article_status");
                break;
            case 10:
                selection = appendIdSelection(url, selection);
            case 9:
                qb.setTables("cachetabable");
                break;
            case 14:
                selection = appendIdSelection(url, selection);
            case 13:
                qb.setTables("config");
                break;
            case 12:
                selection = appendIdSelection(url, selection);
            case 11:
                qb.setTables("search");
                break;
            case 16:
                selection = appendIdSelection(url, selection);
            case 15:
                qb.setTables("conver");
                break;
            case 18:
                selection = appendIdSelection(url, selection);
            case 17:
                qb.setTables("temp_search");
                break;
            case 20:
                selection = appendIdSelection(url, selection);
            case 19:
                qb.setTables("temp_article");
                break;
            case 22:
                selection = appendIdSelection(url, selection);
            case 21:
                qb.setTables("temp_comment");
                break;
            case 24:
                selection = appendIdSelection(url, selection);
            case 23:
                qb.setTables("temp_subcribe");
                break;
            // No table is set on this path. projectionIn and sortOrder are not used, and
            // selectionArgs become the bind arguments of the statement.
            case 0:
                // The selection is run as a raw SQL statement.
                raw = true;
                break;
            case 26:
                selection = appendIdSelection(url, selection);
            case 25:
                qb.setTables("weibo_account");
                break;
            case 28:
                selection = appendIdSelection(url, selection);
            case 27:
                qb.setTables("offline");
                break;
            case 30:
                selection = appendIdSelection(url, selection);
            case 29:
                qb.setTables("fonts");
                break;
            case 38:
                selection = appendIdSelection(url, selection);
            case 37:
                qb.setTables("ads");
                break;
            case 40:
                selection = appendIdSelection(url, selection);
            case 39:
                qb.setTables("tmp_my_subscribe");
                break;
            case 42:
                selection = appendIdSelection(url, selection);
            case 41:
                qb.setTables("tmp_my_book");
                break;
            case 44:
                selection = appendIdSelection(url, selection);
            case 43:
                qb.setTables("msgcenter");
                break;
            // Code 48 reads a left outer join of tmp_my_subscribe with off_my_subscribe, and code
            // 49 adds an _id test to that join. Insert, update and delete for these codes act on
            // off_my_subscribe alone.
            case 49:
                selection = appendIdSelection(url, selection);
            case 48:
                qb.setTables("tmp_my_subscribe left outer join off_my_subscribe");
                break;
            // Reads off_my_subscribe on its own, without the join used by code 48.
            case 50:
                qb.setTables("off_my_subscribe"); 
                break;
            case 52:
                selection = appendIdSelection(url, selection);
            case 51:
                qb.setTables("mailPush");
                break;
            case 54:
                selection = appendIdSelection(url, selection);
            case 53:
                qb.setTables("social_local_msg");
                break;
            case 56:
                selection = appendIdSelection(url, selection);
            case 55:
                qb.setTables("account_sub_info");
                break;
            case 58:
                selection = appendIdSelection(url, selection);
            case 57:
                qb.setTables("headline");
                break;
            case 60:
                selection = appendIdSelection(url, selection);
            case 59:
                qb.setTables("alarms");
                break;
            case 62:
                selection = appendIdSelection(url, selection);
            case 61:
                qb.setTables("read_history_article");
                break;
            case 64:
                selection = appendIdSelection(url, selection);
            case 63:
                qb.setTables("read_history_subscribe_item");
                break;
            case 66:
                selection = appendIdSelection(url, selection);
            case 65:    
                qb.setTables("tmp_read_book_duration_items");
                break;
            case 68:
                selection = appendIdSelection(url, selection);
            case 67:
                qb.setTables("tmp_shelf_book");
                break;
            case 70:
                selection = appendIdSelection(url, selection);
            case 69:
                qb.setTables("tmp_read_book_fatten_report_items");
                break;
            default:
                throw new UnsupportedOperationException("Cannot query that URI: " + url);
        }
        // On the raw path this string is the whole SQL statement. Otherwise it is the WHERE
        // clause, already carrying the _id test for item URIs.
        String finalQuery = selection;
        // Opened only after the URI has been accepted. A null database makes the method return a
        // null cursor.
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return null;
        }
        Cursor ret = null;
        // The raw path runs the statement as given. The builder path assembles SELECT from the
        // chosen table, the projection, the selection and the sort order.
        if (raw) {
            ret = db.rawQuery(finalQuery, selectionArgs);
        } else {
            // No GROUP BY or HAVING is applied. A null projectionIn selects all columns of the
            // table or join.
            ret = qb.query(db, projectionIn, finalQuery, selectionArgs, null, null, sortOrder);
        }
        // Binding the cursor to the request URI lets notifyChange calls for that URI mark the
        // cursor's data as changed, so whoever holds it can requery.
        ret.setNotificationUri(getContext().getContentResolver(), url);
        return ret;

    }

    /**
     * Uses the same item-to-collection fall-through as delete. The return value is the number of
     * rows SQLite changed, and a collection URI with a null selection updates every row of the
     * table.
     */
    @Override
    public int update(Uri url, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getDatabase();
        if (db == null) {
            return 0;
        }
        int result = 0;
        switch (uriMatcher.match(url)) {
            case 2:
                selection = appendIdSelection(url, selection);
            case 1:
                result = db.update("account", values, selection, selectionArgs);
                break;
            case 4:
                selection = appendIdSelection(url, selection);
            case 3:
                result = db.update("favorite", values, selection, selectionArgs);
                break;
            case 6:
                selection = appendIdSelection(url, selection);
            case 5:
                result = db.update("subscribe", values, selection, selectionArgs);
                break;
            case 8:
                selection = appendIdSelection(url, selection);
            case 7:
                result = db.update("article_status", values, selection, selectionArgs);
                break;
            case 10:
                selection = appendIdSelection(url, selection);
            case 9:
                // Code 10 also falls through to this point, so both item and collection updates of
                // cachetabable set timestamp to the current time unless the caller supplies it.
                // The column therefore tracks the last write rather than the insert. The key is
                // put into the caller's values object.
                if (!values.containsKey("timestamp")) {
                    values.put("timestamp", System.currentTimeMillis());
                }
                result = db.update("cachetabable", values, selection, selectionArgs);
                break;
            case 14:
                selection = appendIdSelection(url, selection);
            case 13:
                result = db.update("config", values, selection, selectionArgs);
                break;
            case 12:
                selection = appendIdSelection(url, selection);
            case 11:
                result = db.update("search", values, selection, selectionArgs);
                break;
            case 16:
                selection = appendIdSelection(url, selection);
            case 15:
                result = db.update("conver", values, selection, selectionArgs);
                break;
            case 18:
                selection = appendIdSelection(url, selection);
            case 17:
                result = db.update("temp_search", values, selection, selectionArgs);
                break;
            case 20:
                selection = appendIdSelection(url, selection);
            case 19:
                result = db.update("temp_article", values, selection, selectionArgs);
                break;
            case 22:
                selection = appendIdSelection(url, selection);
            case 21:
                result = db.update("temp_comment", values, selection, selectionArgs);
                break;
            case 24:
                selection = appendIdSelection(url, selection);
            case 23:
                result = db.update("temp_subcribe", values, selection, selectionArgs);
                break;
            case 26:
                selection = appendIdSelection(url, selection);
            case 25:
                result = db.update("weibo_account", values, selection, selectionArgs);
                break;
            case 28:
                selection = appendIdSelection(url, selection);
            case 27:
                result = db.update("offline", values, selection, selectionArgs);
                break;
            case 30:
                selection = appendIdSelection(url, selection);
            case 29:
                result = db.update("fonts", values, selection, selectionArgs);
                break;
            case 38:
                selection = appendIdSelection(url, selection);
            case 37:
                result = db.update("ads", values, selection, selectionArgs);
                break;
            case 40:
                selection = appendIdSelection(url, selection);
            case 39:
                result = db.update("tmp_my_subscribe", values, selection, selectionArgs);
                break;
            case 42:
                selection = appendIdSelection(url, selection);
            case 41:
                result = db.update("tmp_my_book", values, selection, selectionArgs);
                break;
            case 44:
                selection = appendIdSelection(url, selection);
            case 43:
                result = db.update("msgcenter", values, selection, selectionArgs);
                break;
            case 49:
                selection = appendIdSelection(url, selection);
            case 48:
                result = db.update("off_my_subscribe", values, selection, selectionArgs);
                break;
            case 52:
                selection = appendIdSelection(url, selection);
            case 51:
                result = db.update("mailPush", values, selection, selectionArgs);
                break;
            case 54:
                selection = appendIdSelection(url, selection);
            case 53:
                result = db.update("social_local_msg", values, selection, selectionArgs);
                break;
            case 56:
                selection = appendIdSelection(url, selection);
            case 55:
                result = db.update("account_sub_info", values, selection, selectionArgs);
                break;
            case 58:
                selection = appendIdSelection(url, selection);
            case 57:
                result = db.update("headline", values, selection, selectionArgs);
                break;
            case 60:
                selection = appendIdSelection(url, selection);
            case 59:
                result = db.update("alarms", values, selection, selectionArgs);
                break;
            case 62:
                selection = appendIdSelection(url, selection);
            case 61:
                result = db.update("read_history_article", values, selection, selectionArgs);
                break;
            case 64:
                selection = appendIdSelection(url, selection);
            case 63:
                result = db.update("read_history_subscribe_item", values, selection, selectionArgs);
                break;
            case 66:
                selection = appendIdSelection(url, selection);
            case 65:    
                result = db.update("tmp_read_book_duration_items", values, selection, selectionArgs);
                break;
            case 68:
                selection = appendIdSelection(url, selection);
            case 67:
                result = db.update("tmp_shelf_book", values, selection, selectionArgs);
                break;
            case 70:
                selection = appendIdSelection(url, selection);
            case 69:
                result = db.update("tmp_read_book_fatten_report_items", values, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Cannot update that URI: " + url);
        }
        // Unlike delete, there is no API-level case here: nothing is sent when no row changed.
        if (result > 0) {
            getContext().getContentResolver().notifyChange(url, null);
        }
        return result;

    }

    private static String appendIdSelection(Uri uri, String selection) {
        // The parentheses stop an OR in the caller's clause from escaping the AND. For example,
        // "a=1 OR b=2" becomes "(a=1 OR b=2) AND _id = 5" rather than a clause that matches every
        // row with b=2.
        if (!(TextUtils.isEmpty(selection))) {
            selection = "(" + selection + ") AND ";
        }
        // Every caller is an item case whose pattern has exactly two segments ending in "#", which
        // matches only digits. Index 1 therefore exists and holds a number, which is placed into
        // the SQL as is.
        String tmp = "_id = " + uri.getPathSegments().get(1);
        // An empty selection skipped the wrapping above, so "" plus the id test yields just the id
        // test, the same result as a null selection.
        selection = (null != selection) ? selection + tmp : tmp;
        return selection;
    }
}
