/*
 * Serves the offline off_article table to content resolver callers under the off_auth authority. A
 * static UriMatcher turns each request URI into a code. query, insert, update and delete switch on
 * that code, use the dbHelper opened in onCreate, and narrow single-row URIs through
 * appendIdSelection. The rawquery URI makes query run the selection string itself as SQL. Writes
 * that change rows notify observers of the request URI, and query registers its cursor on that
 * same URI so observers can re-query.
 */
package com.netease.pris.provider.offline;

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
 * 离线ContentProvider
 * 
 */
public class OfflineContentProvider extends ContentProvider {
	private static final int OFF_ARTICLE = 1;

	private static final int OFF_ARTICLE_ID = 2;

	private static final int RAW_QUERY_ID = 0;

	/**
	 * Maps rawquery to 0, off_article to 1 and off_article/<number> to 2. Other URIs get NO_MATCH,
	 * which no switch handles: insert then returns null and update and delete return 0.
	 */
	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("off_auth", "rawquery", RAW_QUERY_ID);
		uriMatcher.addURI("off_auth", "off_article", OFF_ARTICLE);
		uriMatcher.addURI("off_auth", "off_article/#",
				OFF_ARTICLE_ID);
	}

	/**
	 * Shared singleton helper from OfflineDatabaseHelper.getInstance; set back to null if opening
	 * the database in onCreate throws.
	 */
	private OfflineDatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		// 打开数据库
		try {
			dbHelper = OfflineDatabaseHelper.getInstance(getContext());
			// Opening the writable database here creates or upgrades the schema at provider start
			// instead of on the first request.
			dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			if (dbHelper != null) {
				dbHelper.close();
				dbHelper = null;
			}
		}

		// Returns true even when opening failed, so the provider still counts as loaded.
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		boolean useRawQuery = false;
		switch (uriMatcher.match(uri)) {
		case RAW_QUERY_ID:
			useRawQuery = true;
			break;
		case OFF_ARTICLE_ID:
			// Falls through to OFF_ARTICLE so the id-narrowed selection still reads from
			// off_article.
			selection = appendIdSelection(uri, selection);
		case OFF_ARTICLE:
			qb.setTables(OfflineDatabaseHelper.OFF_ARTICLE_TABLE);
			break;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		final Cursor c;
		if (useRawQuery) {
			// Here selection holds the whole SQL statement, and projection and sortOrder are not
			// applied.
			c = db.rawQuery(selection, selectionArgs);
		} else {
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
		}
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table;
		Uri gotUri;
		long id = 0;

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case OFF_ARTICLE:
			table = OfflineDatabaseHelper.OFF_ARTICLE_TABLE;
			// SQLiteDatabase.insert returns -1 on failure. A row whose (uid, sub_id_hash, a_hash)
			// already exists replaces the old row through the table's ON CONFLICT REPLACE key.
			id = db.insert(table, null, values);
			gotUri = OfflineArticleContract.articleUri;
			break;
		default:
			gotUri = null;
			table = null;
			break;
		}
		Uri newUri = null;
		if (id > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
			newUri = ContentUris.withAppendedId(gotUri, id);
		}
		return newUri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int ret = 0;

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case OFF_ARTICLE_ID:
			selection = appendIdSelection(uri, selection);
		case OFF_ARTICLE:
			ret = db.delete(OfflineDatabaseHelper.OFF_ARTICLE_TABLE, selection,
					selectionArgs);
			break;
		}

		// Observers hear of a delete when rows were removed; on SDK versions below 8 they are
		// notified even when nothing was deleted.
		if (ret > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		} else if (PrisDeviceInfo.getSdkVersion() < 8) {
			// 旧系统上即使没有删除任何行也通知
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int ret = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		switch (uriMatcher.match(uri)) {
		case OFF_ARTICLE_ID:
			selection = appendIdSelection(uri, selection);
		case OFF_ARTICLE:
			ret = db.update(OfflineDatabaseHelper.OFF_ARTICLE_TABLE, values,
					selection, selectionArgs);
			break;
		}

		if (ret > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return ret;
	}

	/**
	 * Joins the caller's selection with the id from path segment 1. For example, off_article/5
	 * with "read = 1" gives "(read = 1) AND _id = 5", and a null or empty selection gives "_id =
	 * 5". The parentheses keep an OR in the caller's clause from bypassing the id filter.
	 */
	private static String appendIdSelection(Uri uri, String selection) {

		if (!TextUtils.isEmpty(selection)) {
			selection = "(" + selection + ") AND ";
		}
		String idSelection = "_id = " + uri.getPathSegments().get(1);

		return selection != null ? selection + idSelection : idSelection;
	}
}
