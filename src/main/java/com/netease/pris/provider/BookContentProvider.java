/*
 * Exposes one SQLite database, opened through BookDatabaseHelper, as a ContentProvider over seven
 * tables plus a raw-SQL query path. Every operation maps the incoming URI to a numeric code with
 * the shared static UriMatcher, picks the table from that code, and for an id URI narrows the
 * caller's selection with buildSingleIdSelection. Insert, update and delete notify observers of
 * the URI when rows change, and query cursors are registered against that URI so they hear those
 * notifications.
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

public class BookContentProvider extends ContentProvider {
	/**
	 * Codes follow one scheme: 0 is the raw query, each table's base path is an odd code, and its
	 * "/#" single-row path is the next even code, which lets the switches fall through from the
	 * even case into the odd one.
	 */
	private static final UriMatcher uriMatcher;
	private BookDatabaseHelper dbHelper;

	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);		
		// Only query handles this code; delete, insert and update reject it with
		// UnsupportedOperationException.
		uriMatcher.addURI("book_authority", "rawquery_book", 0);

		uriMatcher.addURI("book_authority", "Book", 1);
		uriMatcher.addURI("book_authority", "Book/#", 2);
		uriMatcher.addURI("book_authority", "BookTocCatalog", 3);
		uriMatcher.addURI("book_authority", "BookTocCatalog/#", 4);
		uriMatcher.addURI("book_authority", "BookSection", 11);
		uriMatcher.addURI("book_authority", "BookSection/#", 12);
        uriMatcher.addURI("book_authority", "BookMarks", 5);
        uriMatcher.addURI("book_authority", "BookMarks/#", 6);
        uriMatcher.addURI("book_authority", "BookTags", 7);
        uriMatcher.addURI("book_authority", "BookTags/#", 8);
        uriMatcher.addURI("book_authority", "BookBlocks", 9);
        uriMatcher.addURI("book_authority", "BookBlocks/#", 10);
        uriMatcher.addURI("book_authority", "BookBaoYue", 13);
        uriMatcher.addURI("book_authority", "BookBaoYue/#", 14);
	}
	
	/**
	 * When opening the database throws SQLiteException, the error is printed, the helper is
	 * closed, and true is still returned; each later operation calls getWritableDatabase again
	 * before touching the database.
	 */
	@Override
	public boolean onCreate() {
		try {
			this.dbHelper = BookDatabaseHelper.getInstance(getContext());
			this.dbHelper.getWritableDatabase();
            return true;
		} catch (SQLiteException e) {
			e.printStackTrace();
            if (this.dbHelper != null) {
                this.dbHelper.close();
            }
		}
        return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		switch (uriMatcher.match(uri)) {
			// Each even case deliberately has no break: it first adds the row id to the selection,
			// then falls into the odd case below to run against the same table.
			case 2 :
				selection = buildSingleIdSelection(uri, selection);
			case 1 :
				count = db.delete("Book", selection, selectionArgs);
				break;
			case 4 :
				selection = buildSingleIdSelection(uri, selection);
			case 3 :
				count = db.delete("BookTocCatalog", selection, selectionArgs);
				break;
			case 6 :
				selection = buildSingleIdSelection(uri, selection);
			case 5 :
				count = db.delete("BookMarks", selection, selectionArgs);
				break;
			case 8 :
				selection = buildSingleIdSelection(uri, selection);
			case 7 :
				count = db.delete("BookTags", selection, selectionArgs);
				break;
			case 10 :
				selection = buildSingleIdSelection(uri, selection);
			case 9 :
				count = db.delete("BookBlocks", selection, selectionArgs);
				break;
			case 12 :
				selection = buildSingleIdSelection(uri, selection);
			case 11 :
				count = db.delete("BookSection", selection, selectionArgs);
				break;
			case 14 :
				selection = buildSingleIdSelection(uri, selection);
			case 13 :
				count = db.delete("BookBaoYue", selection, selectionArgs);
                break;
			default :
				throw new UnsupportedOperationException("Cannot delete that URI: " + uri);
		}

		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		} else {
            if (PrisDeviceInfo.getSdkVersion() < 8) {
                // on older platform versions notify even when nothing was reported deleted
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }
		
		return count;		
	}

	@Override
	public String getType(Uri uri) {
		return null;
    }	

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		// Despite its name, this holds the row id returned by SQLiteDatabase.insert, which is -1
		// on failure, so only a positive id counts as a successful insert.
		long count = 0L;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Uri uriInserted = null;
		
		// Only the odd table codes are accepted here; inserting at a "/#" URI throws.
		switch (uriMatcher.match(uri)) {
			case 1 :
				count = db.insert("Book", null, initialValues);
				uriInserted = BookTable.CONTENT_URI;
				break;
			case 3 :
				count = db.insert("BookTocCatalog", null, initialValues);
				uriInserted = BookTocCatalog.CONTENT_URI;
				break;
			case 5 :
				count = db.insert("BookMarks", null, initialValues);
				uriInserted = BookMarks.CONTENT_URI;
				break;
			case 7 :
				count = db.insert("BookTags", null, initialValues);
				uriInserted = BookTags.CONTENT_URI;
				break;
			case 9 :
				count = db.insert("BookBlocks", null, initialValues);
				uriInserted = BookBlocks.CONTENT_URI;
				break;
			case 11 :
				count = db.insert("BookSection", null, initialValues);
				uriInserted = BookSection.CONTENT_URI;
				break;
			case 13 :
				count = db.insert("BookBaoYue", null, initialValues);
				uriInserted = BookBaoYue.CONTENT_URI;
				break;
			default :
				throw new UnsupportedOperationException("Cannot insert that URI: " + uri);
		}

		Uri itemUri = null;
		if (count > 0L) {
			getContext().getContentResolver().notifyChange(uri, null);
			// The new item URI is built from the table's own CONTENT_URI, not the request URI; for
			// example, inserting into Book with a returned id of 42 yields BookTable.CONTENT_URI
			// with "/42" appended. On failure the method returns null and sends no notification.
			itemUri = ContentUris.withAppendedId(uriInserted, count);
		}
		
		return itemUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		boolean rawQuery = false;
		switch (uriMatcher.match(uri)) {
			// For this code the selection argument is the full SQL statement, passed to rawQuery
			// with selectionArgs; projection and sortOrder are ignored.
			case 0 :
				rawQuery = true;
				break;
			case 2 :
				selection = buildSingleIdSelection(uri, selection);				
			case 1 :
				qb.setTables("Book");
				break;
			case 4 :
				selection = buildSingleIdSelection(uri, selection);
			case 3 :
				qb.setTables("BookTocCatalog");
				break;
			case 6 :
				selection = buildSingleIdSelection(uri, selection);
			case 5 :
				qb.setTables("BookMarks");
				break;
			case 8 :
				selection = buildSingleIdSelection(uri, selection);
			case 7 :
				qb.setTables("BookTags");
				break;
			case 10 :
				selection = buildSingleIdSelection(uri, selection);
			case 9 :
				qb.setTables("BookBlocks");
				break;
			case 12 :
				selection = buildSingleIdSelection(uri, selection);
			case 11 :
				qb.setTables("BookSection");
				break;
			case 14 :
				selection = buildSingleIdSelection(uri, selection);
			case 13 :
				qb.setTables("BookBaoYue");
				break;
			default :
				throw new UnsupportedOperationException("Cannot query that URI: " + uri);			
		}

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		Cursor c = null;
		if (rawQuery){
			c = db.rawQuery(selection, selectionArgs);
		}else{
			c = qb.query(db, projection, selection, selectionArgs, null, null,
					sortOrder);
		}
		// Registering the request URI means a later notifyChange on that same URI from insert,
		// update or delete tells this cursor's observers to re-query.
		c.setNotificationUri(getContext().getContentResolver(), uri);	           
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		
		int count = 0;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		
		// Unlike delete and query, there are no even-code cases here, so updating a single-row
		// "/#" URI throws; callers must target the table URI and put the id in the selection.
		switch (uriMatcher.match(uri)) {
			case 1 : 
				count = db.update("Book", values, selection, selectionArgs);
				break;
			case 3 :
				count = db.update("BookTocCatalog", values, selection,
						selectionArgs);
				break;
			case 5 :
				count = db.update("BookMarks", values, selection,
						selectionArgs);
				break;
			case 7 :
				count = db.update("BookTags", values, selection,
						selectionArgs);
				break;
			case 9 :
				count = db.update("BookBlocks", values, selection,
						selectionArgs);
				break;
			case 11 :
				count = db.update("BookSection", values, selection,
						selectionArgs);
				break;
			case 13 :
				count = db.update("BookBaoYue", values, selection,
						selectionArgs);
				break;
			default :
				throw new UnsupportedOperationException("Cannot update that URI: " + uri);
		}
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return count;
	}

	/**
	 * Combines the caller's selection with the id taken from the second path segment; for example,
	 * "title = ?" on Book/5 becomes "(title = ?) AND _id = 5". A null or empty selection yields
	 * just "_id = 5". The parentheses stop an OR in the caller's clause from escaping the id
	 * condition.
	 */
	private static String buildSingleIdSelection(Uri uri, String selection) {
		if (!TextUtils.isEmpty(selection)) {
			selection = "(" + selection + ") AND ";
		}
		// The id segment is always numeric here, because only URIs matched by a "#" pattern reach
		// this method.
		String idSelection = "_id = " + uri.getPathSegments().get(1);
		return selection != null ? selection + idSelection : idSelection;
	}
}
