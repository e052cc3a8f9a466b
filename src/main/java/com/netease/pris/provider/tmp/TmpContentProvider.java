/*
 * Serves the six tables of the temporary database under the tmp_auth authority. A static
 * UriMatcher turns a request URI into a code. Each CRUD method switches on that code to pick the
 * table, and id variants narrow the selection through appendIdSelection. All methods share the
 * dbHelper opened in onCreate. The rawquery URI makes query run the selection string as SQL.
 * Writes that change rows notify observers of the request URI, except deletes through
 * tmp_article_no_notify. Query registers each cursor on its request URI.
 */
package com.netease.pris.provider.tmp;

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
 * 临时ContentProvider
 * 
 * 
 */
public class TmpContentProvider extends ContentProvider {
	private static final int TMP_ARTICLE = 1;

	private static final int TMP_ARTICLE_ID = 2;

	private static final int TMP_SUBSCRIBE_ITEM = 3;

	private static final int TMP_SUBSCRIBE_ITEM_ID = 4;

	private static final int RAW_QUERY_ID = 0;

	private static final int TMP_SOCIAL_ITEM = 5;

	private static final int TMP_SOCIAL_ITEM_ID = 6;

	private static final int TMP_AD_ITEM = 7;

	private static final int TMP_AD_ITEM_ID = 8;

	private static final int TMP_ARTICLE_NO_NOTIFY_QUERY = 9;

	private static final int TMP_INFORMATION_FLOW_UUID_ITEM = 10;

	private static final int TMP_INFORMATION_FLOW_UUID_ITEM_ID = 11;

	private static final int TMP_INFORMATION_FLOW_REFRESH_TIME_ITEM = 12;

	private static final int TMP_INFORMATION_FLOW_REFRESH_TIME_ITEM_ID = 13;

	/**
	 * Each table has a collection path and a "/#" id path. Code 0 is rawquery, and code 9 is
	 * tmp_article_no_notify. An unmatched URI returns NO_MATCH, which every switch below skips.
	 */
	private static final UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

		uriMatcher.addURI("tmp_auth", "rawquery", RAW_QUERY_ID);

		uriMatcher.addURI("tmp_auth", "tmp_article", TMP_ARTICLE);
		uriMatcher.addURI("tmp_auth", "tmp_article/#",
				TMP_ARTICLE_ID);
		uriMatcher.addURI("tmp_auth", "tmp_article_no_notify",
				TMP_ARTICLE_NO_NOTIFY_QUERY);

		uriMatcher.addURI("tmp_auth", "tmp_subscribe_item",
				TMP_SUBSCRIBE_ITEM);
		uriMatcher.addURI("tmp_auth", "tmp_subscribe_item/#",
				TMP_SUBSCRIBE_ITEM_ID);

		uriMatcher
				.addURI("tmp_auth", "tmp_social_item", TMP_SOCIAL_ITEM);
		uriMatcher.addURI("tmp_auth", "tmp_social_item/#",
				TMP_SOCIAL_ITEM_ID);

		uriMatcher.addURI("tmp_auth", "tmp_ad_items",
				TMP_AD_ITEM);
		uriMatcher.addURI("tmp_auth", "tmp_ad_items/#",
				TMP_AD_ITEM_ID);
		
		uriMatcher.addURI("tmp_auth", "tmp_information_flow_uuid_items",
				TMP_INFORMATION_FLOW_UUID_ITEM);
		
		uriMatcher.addURI("tmp_auth", "tmp_information_flow_uuid_items/#",
				TMP_INFORMATION_FLOW_UUID_ITEM_ID);
		
		uriMatcher.addURI("tmp_auth", "tmp_information_flow_refresh_time_items",
				TMP_INFORMATION_FLOW_REFRESH_TIME_ITEM);
		
		uriMatcher.addURI("tmp_auth", "tmp_information_flow_refresh_time_items/#",
				TMP_INFORMATION_FLOW_REFRESH_TIME_ITEM_ID);
	}

	/**
	 * Singleton helper from TmpDatabaseHelper.getInstance; set back to null when opening the
	 * database throws.
	 */
	private TmpDatabaseHelper dbHelper;

	@Override
	public boolean onCreate() {
		// 打开数据库
		try {
			dbHelper = TmpDatabaseHelper.getInstance(getContext());
			// Forces create or upgrade of tmp_pris.db when the provider starts, so onUpgrade's
			// drop and recreate runs here.
			dbHelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			ex.printStackTrace();
			if (dbHelper != null) {
				dbHelper.close();
				dbHelper = null;
			}
		}

		// Returns true even after a failed open.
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
		// Falls through twice: the id-narrowed selection reaches the shared setTables call for
		// tmp_article.
		case TMP_ARTICLE_ID:
			selection = appendIdSelection(uri, selection);
		case TMP_ARTICLE:
		// The no-notify URI reads tmp_article the same way as TMP_ARTICLE; only delete treats it
		// differently.
		case TMP_ARTICLE_NO_NOTIFY_QUERY:
			qb.setTables(TmpDatabaseHelper.TMP_ARTICLE_TABLE);
			break;
		case TMP_SUBSCRIBE_ITEM:
			qb.setTables(TmpDatabaseHelper.TMP_SUBSCRIBE_ITEM_TABLE);
			break;
		// Unlike the article, uuid and refresh-time cases, the subscribe, social and ad id cases
		// set their table inline instead of falling through.
		case TMP_SUBSCRIBE_ITEM_ID:
			selection = appendIdSelection(uri, selection);
			qb.setTables(TmpDatabaseHelper.TMP_SUBSCRIBE_ITEM_TABLE);
			break;
		case TMP_SOCIAL_ITEM:
			qb.setTables(TmpDatabaseHelper.TMP_SOCIAL_ITEM_TABLE);
			break;
		case TMP_SOCIAL_ITEM_ID:
			selection = appendIdSelection(uri, selection);
			qb.setTables(TmpDatabaseHelper.TMP_SOCIAL_ITEM_TABLE);
			break;
		case TMP_AD_ITEM:
			qb.setTables(TmpDatabaseHelper.TMP_AD_ITEMS_TABLE);
			break;
		case TMP_AD_ITEM_ID:
			selection = appendIdSelection(uri, selection);
			qb.setTables(TmpDatabaseHelper.TMP_AD_ITEMS_TABLE);
			break;
		case TMP_INFORMATION_FLOW_UUID_ITEM_ID:
			selection = appendIdSelection(uri, selection);
		case TMP_INFORMATION_FLOW_UUID_ITEM:
			qb.setTables(TmpDatabaseHelper.TMP_INFORMATION_FLOW_UUID_ITEMS_TABLE);
			break;
		case TMP_INFORMATION_FLOW_REFRESH_TIME_ITEM_ID:
			selection = appendIdSelection(uri, selection);
		case TMP_INFORMATION_FLOW_REFRESH_TIME_ITEM:
			qb.setTables(TmpDatabaseHelper.TMP_INFORMATION_FLOW_REFRESH_TIME_ITEMS_TABLE);
			break;
		}
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		final Cursor c;
		if (useRawQuery) {
			// The selection string is the full SQL statement here; projection and sortOrder are
			// not applied.
			c = db.rawQuery(selection, selectionArgs);
		} else {
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
		}
		// Observers of this URI re-query after a notifyChange from any write to the same URI.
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
		// Only the six collection URIs insert. Id paths, tmp_article_no_notify and unmatched URIs
		// reach default, keeping id 0 and returning null.
		switch (uriMatcher.match(uri)) {
		case TMP_ARTICLE:
			table = TmpDatabaseHelper.TMP_ARTICLE_TABLE;
			// tmp_article's unique key uses ON CONFLICT IGNORE, so a repeated (uid, sub_id_hash)
			// keeps the stored row. The other tables use REPLACE, which swaps in the new row.
			id = db.insert(table, null, values);
			gotUri = TmpArticleContract.articleUri;
			break;
		case TMP_SUBSCRIBE_ITEM:
			table = TmpDatabaseHelper.TMP_SUBSCRIBE_ITEM_TABLE;
			id = db.insert(table, null, values);
			gotUri = TmpSubscribeItemContract.subscribeItemUri;
			break;
		case TMP_SOCIAL_ITEM:
			table = TmpDatabaseHelper.TMP_SOCIAL_ITEM_TABLE;
			id = db.insert(table, null, values);
			gotUri = TmpSocialItemContract.socialItemUri;
			break;
		case TMP_AD_ITEM:
			table = TmpDatabaseHelper.TMP_AD_ITEMS_TABLE;
			id = db.insert(table, null, values);
			gotUri = TmpAdItemsContract.adItemsUri;
			break;
		case TMP_INFORMATION_FLOW_UUID_ITEM:
			table = TmpDatabaseHelper.TMP_INFORMATION_FLOW_UUID_ITEMS_TABLE;
			id = db.insert(table, null, values);
			gotUri = TmpUuidItemsContract.uuidItemsUri;
			break;
		case TMP_INFORMATION_FLOW_REFRESH_TIME_ITEM:
			table = TmpDatabaseHelper.TMP_INFORMATION_FLOW_REFRESH_TIME_ITEMS_TABLE;
			id = db.insert(table, null, values);
			gotUri = TmpRefreshTimeContract.refreshTimeItemsUri;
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
		// The code is kept after the switch so the notification step can recognise the no-notify
		// URI.
		int flag = uriMatcher.match(uri);
		switch (flag) {
		case TMP_ARTICLE_ID:
			selection = appendIdSelection(uri, selection);
		case TMP_ARTICLE:
		case TMP_ARTICLE_NO_NOTIFY_QUERY:
			ret = db.delete(TmpDatabaseHelper.TMP_ARTICLE_TABLE, selection,
					selectionArgs);
			break;
		case TMP_SUBSCRIBE_ITEM_ID:
			selection = appendIdSelection(uri, selection);
		case TMP_SUBSCRIBE_ITEM:
			ret = db.delete(TmpDatabaseHelper.TMP_SUBSCRIBE_ITEM_TABLE,
					selection, selectionArgs);
			break;
		case TMP_SOCIAL_ITEM_ID:
			selection = appendIdSelection(uri, selection);
		case TMP_SOCIAL_ITEM:
			ret = db.delete(TmpDatabaseHelper.TMP_SOCIAL_ITEM_TABLE, selection,
					selectionArgs);
			break;
		case TMP_AD_ITEM_ID:
			selection = appendIdSelection(uri, selection);
		case TMP_AD_ITEM:
			ret = db.delete(TmpDatabaseHelper.TMP_AD_ITEMS_TABLE, selection,
					selectionArgs);
			break;
		case TMP_INFORMATION_FLOW_UUID_ITEM_ID:
			selection = appendIdSelection(uri, selection);
		case TMP_INFORMATION_FLOW_UUID_ITEM:
			ret = db.delete(TmpDatabaseHelper.TMP_INFORMATION_FLOW_UUID_ITEMS_TABLE,
					selection, selectionArgs);
			break;
		case TMP_INFORMATION_FLOW_REFRESH_TIME_ITEM_ID:
			selection = appendIdSelection(uri, selection);
		case TMP_INFORMATION_FLOW_REFRESH_TIME_ITEM:
			ret = db.delete(TmpDatabaseHelper.TMP_INFORMATION_FLOW_REFRESH_TIME_ITEMS_TABLE,
					selection, selectionArgs);
			break;
		}

		// Deletes through tmp_article_no_notify never notify, so tmp_article can be cleared
		// without waking observers. Every other code notifies when rows were removed, and on SDK
		// versions below 8 it also notifies when none were.
		if (flag != TMP_ARTICLE_NO_NOTIFY_QUERY) {
			if (ret > 0) {
				getContext().getContentResolver().notifyChange(uri, null);
			} else if (PrisDeviceInfo.getSdkVersion() < 8) {
				// 旧系统上即使没有删除任何行也通知
				getContext().getContentResolver().notifyChange(uri, null);
			}
		}
		return ret;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int ret = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The update switch lists six table pairs but not tmp_article_no_notify; that URI and
		// unmatched ones return 0 without writing.
		switch (uriMatcher.match(uri)) {
		case TMP_ARTICLE_ID:
			selection = appendIdSelection(uri, selection);
		case TMP_ARTICLE:
			ret = db.update(TmpDatabaseHelper.TMP_ARTICLE_TABLE, values,
					selection, selectionArgs);
			break;
		case TMP_SUBSCRIBE_ITEM_ID:
			selection = appendIdSelection(uri, selection);
		case TMP_SUBSCRIBE_ITEM:
			ret = db.update(TmpDatabaseHelper.TMP_SUBSCRIBE_ITEM_TABLE, values,
					selection, selectionArgs);
			break;
		case TMP_SOCIAL_ITEM_ID:
			selection = appendIdSelection(uri, selection);
		case TMP_SOCIAL_ITEM:
			ret = db.update(TmpDatabaseHelper.TMP_SOCIAL_ITEM_TABLE, values,
					selection, selectionArgs);
			break;
		case TMP_AD_ITEM_ID:
			selection = appendIdSelection(uri, selection);
		case TMP_AD_ITEM:
			ret = db.update(TmpDatabaseHelper.TMP_AD_ITEMS_TABLE, values,
					selection, selectionArgs);
			break;
		case TMP_INFORMATION_FLOW_UUID_ITEM_ID:
			selection = appendIdSelection(uri, selection);
		case TMP_INFORMATION_FLOW_UUID_ITEM:
			ret = db.update(TmpDatabaseHelper.TMP_INFORMATION_FLOW_UUID_ITEMS_TABLE, values,
					selection, selectionArgs);
			break;
		case TMP_INFORMATION_FLOW_REFRESH_TIME_ITEM_ID:
			selection = appendIdSelection(uri, selection);
		case TMP_INFORMATION_FLOW_REFRESH_TIME_ITEM:
			ret = db.update(TmpDatabaseHelper.TMP_INFORMATION_FLOW_REFRESH_TIME_ITEMS_TABLE, values,
					selection, selectionArgs);
			break;
		}

		// Notifies only when at least one row changed.
		if (ret > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return ret;
	}

	/**
	 * Joins the caller's selection with the id in path segment 1. For example, tmp_social_item/3
	 * with "type = 2" gives "(type = 2) AND _id = 3", and a null or empty selection gives "_id =
	 * 3".
	 */
	private static String appendIdSelection(Uri uri, String selection) {

		if (!TextUtils.isEmpty(selection))
			selection = "(" + selection + ") AND ";
		String idSelection = "_id = " + uri.getPathSegments().get(1);

		return selection != null ? selection + idSelection : idSelection;
	}
}
