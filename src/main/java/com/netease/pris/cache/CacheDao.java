/*
 * Stores HTTP cache metadata for CacheRecord objects as rows in the CacheTabable content provider,
 * keyed by url and, optionally, by account. insertCache writes a row, and getCache reads the first
 * matching row back and resolves its cached file through CacheManager by path. touchCache
 * refreshes the path and timestamp of every row for a url. The data1 column holds "f" for offline
 * records, and the two purge methods split rows on that marker, optionally limited to rows older
 * than a cutoff timestamp.
 */
package com.netease.pris.cache;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.netease.Log.Logger;
import com.netease.net.cache.CacheRecord;
import com.netease.net.cache.CacheManager;
import com.netease.pris.provider.CacheTabable;

public class CacheDao {
	
	/**
	 * getCache reads values by position, so the order here is binding: index 4 must stay filepath,
	 * 11 must stay data1, and so on.
	 */
	public static String[] ALL_COLUMNS = {
		"_id","account","url","lastmodify","filepath","expiresstring",
		"expires","etag","encoding","contentlength","timestamp","data1"
	};
	private static String[] COUNT_PROJECTION = new String[] { "COUNT(*)" };
	private static String[] SUM_PROJECTION = new String[] {"SUM(contentlength)"};
	public static void touchCache(Context context, String url, CacheRecord en) {
		if (context == null) {
			return;
		}
		if(url == null){
			return;
		}
		ContentValues cv = new ContentValues();
		// This only ever sets the offline marker; a record that is not offline leaves any existing
		// data1 value as it was.
		if (en.isOffline()) {
			cv.put("data1", new String("f"));
		}
		cv.put("filepath", en.getEntry().getFilePath());
		// Refreshing the timestamp keeps recently used rows out of the time-limited purges in
		// deleteDownloaded and deleteUndownloaded.
		cv.put("timestamp", System.currentTimeMillis());
		context.getContentResolver().update(
				CacheTabable.CONTENT_URI,
				cv, 
				"url =?", new String[]{
					url
				});
	}
	public static CacheRecord getCache(Context context,String account,String url){
		CacheRecord entry = null;
		if(url == null)
			return entry;
		String where;
		String[] selectionArgs;
		// A null account matches the url under any account, and only the first returned row is
		// used.
		if(account == null){
			where = "url =?";
			selectionArgs = new String[]{url};
		}else{
			where = "account = ? AND url = ?";
			selectionArgs = new String[]{account, url};
		}
		Cursor cursor = context.getContentResolver().query(CacheTabable.CONTENT_URI,
				ALL_COLUMNS, 
				where, 
				selectionArgs,
				null);
		try{
			if(cursor != null && cursor.moveToFirst()){
				entry = new CacheRecord();
				entry.setEntry(CacheManager.getEntryByPath(cursor.getString(4)));
				entry.setLastModified(cursor.getString(3));
				entry.setETag(cursor.getString(7));
				entry.setExpireTime(cursor.getLong(6));
				entry.setExpires(cursor.getString(5));
				entry.setContentEncoding(cursor.getString(8));
				entry.setSize(cursor.getLong(9));
				entry.setId(cursor.getLong(0));
				// A null or empty data1 yields false.
				entry.setOffline("f".equals(cursor.getString(11)));
			}
		}finally{
			if(cursor != null)
				cursor.close();
		}
		return entry;
	}
	
	public static void insertCache(Context context,String account,String url,CacheRecord entry){
		if(url == null){
			return;
		}
		ContentValues values = new ContentValues();
		values.put("account", account);
		values.put("url", url);
		values.put("lastmodify",entry.getLastModified());
		values.put("filepath",entry.getEntry().getFilePath());
		values.put("expiresstring",entry.getExpires());
		values.put("expires",entry.getExpireTime());
		values.put("etag", entry.getETag());
		values.put("encoding", entry.getContentEncoding());
		values.put("contentlength",entry.getSize());
		// Stores an empty string rather than null so the row matches deleteUndownloaded's "data1
		// <> 'f'"; in SQL, a NULL compared with <> is not true, so such a row would be skipped.
		values.put("data1", entry.isOffline() ? "f" : "");
		context.getContentResolver().insert(
				CacheTabable.CONTENT_URI,
				values
				);
	}
	
	public static void deleteCache(Context context, String account, CacheRecord entry){
		// Deletes by row id appended to the URI; a null entry or a negative id only logs.
		if(entry != null && entry.getId()>=0)
		{
			context.getContentResolver().delete(ContentUris.withAppendedId(CacheTabable.CONTENT_URI, entry.getId()),"",null);
		}
		else
			Logger.d("delete cache", "" + (entry!=null?entry.getEntry() : ""));
	}
	
	public static void deleteUndownloaded(Context context, long timestamp){
		if (null == context) {
		    return;
		}
		String where = "data1 <> 'f'";
		where = buildTimeClause(where, timestamp);
		context.getContentResolver().delete(CacheTabable.CONTENT_URI,where,null);
	}
	
	public static void deleteDownloaded(Context context, long timestamp){
		if (context == null) {
		    return;
		}
		String where = "data1 = 'f'";
		where = buildTimeClause(where, timestamp);
		context.getContentResolver().delete(CacheTabable.CONTENT_URI,where,null);
	}
	
	private static String buildTimeClause(String where, long timestamp) {
		// Example: where "data1 = 'f'" with timestamp 1000 gives "data1 = 'f' AND timestamp <
		// 1000". A timestamp of zero or less leaves the clause unchanged, so every row matching
		// the data1 condition is deleted.
		if (timestamp > 0) {
			where = (TextUtils.isEmpty(where) ? "" : (where + " AND "));
			where += "timestamp < " + timestamp; 
		}
		return where;
	}
}
