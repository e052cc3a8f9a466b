/*
 * Reads and updates cached subscription rows through the subscribe content provider.
 * querySubscribes loads one account's rows plus the unsubscribed-type rows in seq order and turns
 * them into AtomEntry objects. It either parses each row's stored XML content or, when content
 * isn't wanted, builds a light entry from the id and title. Other methods stamp a refresh time,
 * delete an account's rows, or pass an offline-level change on to SubscribeDbManager.
 */
package com.netease.pris.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.ErrorNode;
import com.netease.pris.atom.SubscribeState;
import com.netease.pris.image.ScreenUtils;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.ProtocolCallback;
import com.netease.pris.protocol.ResponseBuilder;
import com.netease.pris.protocol.XmlParseHandler;
import com.netease.pris.provider.SubscribeTable;
import com.netease.service.task.ServiceFacade;

import java.util.LinkedList;

public class SubscribeCache {
	
	/**
	 * querySubscribes reads by index, so this order is fixed: 2 uid, 4 title, 6 seq (used as
	 * rank), 8 content, 9 refresh (used as last-modified), 10 off, 11 off_level (used as
	 * position).
	 */
	static String[] COLUMNS = {
		"_id", 
		"account", 
		"uid",
		"updated",
		"title",
		"type",
		"seq",
		"other",
		"content",
		"refresh",
		"off",
		"off_level",
		"e_type"
	};
	
	static String[] MAX_SEQ_COLUMNS = {
		"MAX(seq) AS max_seq"
	};
	
	/**
	 * Writes the current time into the refresh column of every row whose uid equals the entry id.
	 * It mirrors the same value into the entry, so the entry matches what a later reload reads
	 * from column 9.
	 */
	public static void updateRefreshTime(Context context, AtomEntry entry) {
		if (context == null || entry == null || TextUtils.isEmpty(entry.getEntryId())) {
			return;
		}
		long refresh = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("refresh", refresh);
		context.getContentResolver().update(
				SubscribeTable.CONTENT_URI, 
				values, 
				"uid= ?",
				new String[] { entry.getEntryId() });
		entry.setLastModified(refresh);
	}
	
	/**
	 * Appends every entry parsed from one row's XML, stamping each with that row's rank, time,
	 * offline flag and position. Parse errors are printed and swallowed, so entries added before a
	 * failure stay in the list.
	 */
	private static void parseEntriesInto(
			final LinkedList<AtomEntry> list, 
			String content, 
			final int rank,
			final long modified,
			final boolean off,
			final int position) {
		try {
			ResponseBuilder builder = new ResponseBuilder(new ProtocolCallback() {
				@Override
				public void onResponseParsed(FeedResponse resp) {
				}
				@Override
				public void onEntry(com.netease.pris.atom.AtomEntry entry) {
					entry.setSubscribeState(SubscribeState.ESubscribed);
					entry.setRank(rank);
					entry.setLastModified(modified);
					entry.setNeedUpdate(false);
					entry.setOffline(off);
					entry.setPosition(position);
					list.add(entry);
				}
				@Override
				public void onResponseStarted(FeedResponse resp) {
				}
				@Override
				public void onErrorNode(ErrorNode manager) {
				}});
			XmlParseHandler handler = new XmlParseHandler(builder);
			handler.parse(ScreenUtils.load(content));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	
	public static LinkedList<AtomEntry> getSubscribes(Context context, String account, boolean hasContent) {
		return querySubscribes(context, account, hasContent, false);
	}
	
	/**
	 * Returns null when the cursor is null, the query matches nothing, or any exception occurs. It
	 * never returns an empty list, so callers must check for null.
	 */
	public static LinkedList<AtomEntry> querySubscribes(Context context, String account, boolean hasContent, boolean filterEntryType) {
		// Rows of type TYPE_UNSUBSCRIBED match whatever their account. A null account is bound as
		// the string "null" by String.valueOf.
		String select = "(account = ? OR " + 
		"type = " + SubscribeTable.TYPE_UNSUBSCRIBED + ")";
		if (filterEntryType) {
			select += " AND e_type = 0";
		}
		Cursor cursor = context.getContentResolver().query(
				SubscribeTable.CONTENT_URI, 
				COLUMNS, 
				select, 
				new String[] { String.valueOf(account) }, 
				" seq ASC");
		if (cursor == null) {
			return null;
		}
		LinkedList<AtomEntry> list = null;
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			list = new LinkedList<AtomEntry>();
			
			int i = 0;
			do {
				String content = cursor.getString(8);
				int rank = cursor.getInt(6);
				long modified = cursor.getLong(9);
				boolean off = cursor.getInt(10) > 0;
				int position = cursor.getInt(11);
				
				// Rows with null content are skipped in both modes.
				if(content != null) {	
					if (hasContent) {
						parseEntriesInto(list, content, rank, modified, off, position);
						// reset() is called on whatever entry is now last in the list, which is
						// this row's last parsed entry when the row yielded one.
						if (list.size() > 0) {
							list.getLast().reset();
						}
					} else {
						AtomEntry entry = new AtomEntry();
						entry.setRank(rank);
						entry.setLastModified(modified);
						entry.setOffline(off);
						entry.setPosition(position);
						entry.setNeedUpdate(false);
						entry.setEntryId(cursor.getString(2));
						entry.setValue("title", cursor.getString(4));
						// Light entries without a uid are dropped.
						if (entry.getEntryId() != null) {
							list.add(entry);
						}
					}
					i++;
				}
			} while (cursor.moveToNext());
			// Every returned entry is marked subscribed, including light entries that never went
			// through the parse callback.
			for (AtomEntry entry : list) {
				entry.setSubscribeState(SubscribeState.ESubscribed);
			}
		} catch (Exception e) {
			list = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}




		
	/**
	 * A null account falls back to the current user name from ServiceFacade. A null context does
	 * nothing.
	 */
	public static void deleteByAccount(Context context, String account) {
		if (context == null) {
			return;
		}
		if (account == null) {
			account = ServiceFacade.getInstance().getUserName();
		}
		context.getContentResolver().delete(
				SubscribeTable.CONTENT_URI, 
				"account=?", 
				new String[] {account});
	}

	
	
	/**
	 * Uses the application context from ShareTextHelper and hands the uid and level to
	 * SubscribeDbManager.
	 */
	public static void updateOffLevel(String uid, int level) {
		Context context = ShareTextHelper.getContext();
		String account = ServiceFacade.getInstance().getUserName();
		SubscribeDbManager.updateOffLevel(context, uid, level);
	}


}
