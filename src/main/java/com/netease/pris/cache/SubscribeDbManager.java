/*
 * Static helpers that read and write an account's subscription rows (tmp_my_subscribe), book rows
 * (tmp_my_book) and shelf-book rows (tmp_shelf_book). Single-row work goes through the content
 * resolver. Bulk work opens the writable database from PrisDatabaseHelper, compiles one
 * SQLiteStatement, rebinds it for each item inside one transaction, and then calls notifyChange on
 * the table's URI so observing cursors reload. Many writes are mirrored into the in-memory
 * DataCenter so the cached objects and the stored rows stay in step. Selections are built by
 * prefixing small filter helpers, such as the one that hides the reserved uids -3 and -4, and id
 * lists are spliced into IN clauses after each id is escaped with quoteLiteral. Deleting books
 * also runs notifyDeletedSubscribes, which removes each book's dependent records and starts
 * background cleanup.
 */
package com.netease.pris.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.image.ImageCache;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.BlogSource;
import com.netease.pris.atom.ErrorElement;
import com.netease.pris.atom.SubscribeState;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.DataSubCenter;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.manager.TocCache;
import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.book.model.BookDownloadInfo;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.pris.provider.PrisDatabaseHelper;
import com.netease.pris.provider.TmpMyBookColumns;
import com.netease.pris.provider.TmpMySubscribeColumns;
import com.netease.pris.provider.TmpShelfBookColumns;
import com.netease.service.task.ServiceFacade;
import com.netease.settings.AppPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers share no instance state; the tables behind the URIs and
 * PrisDatabaseHelper are the state shared between calls.
 */
public class SubscribeDbManager {
	private static Map<String, Float> floatCache = new HashMap<String, Float>();

	/**
	 * Wraps each AtomEntry in a new Subscribe and keeps the input order. A null argument returns
	 * null rather than an empty list, while an empty argument returns an empty LinkedList, so
	 * callers must handle both cases.
	 */
	public static List<Subscribe> toSubscribeList(List<AtomEntry> entries) {
		List<Subscribe> list = null;
		if (entries != null) {
			list = new LinkedList<Subscribe>();
			for (final AtomEntry atom : entries) {
				list.add(new Subscribe(atom));
			}
		}
		return list;
	}

	/**
	 * Scans an account's subscription cursor for the reserved uids -3 and -4 and inserts whichever
	 * is missing, returning true when rows were written so the caller can requery. The cursor must
	 * be non-null and expose uid and seq columns. It is left past its last row, not closed.
	 * Example: a cursor holding uids -3 and 12 leaves only -4 in the set, so exactly one row is
	 * inserted.
	 */
	public static boolean ensureDefaultSubscribes(Cursor cursor, int actions, String account) {
		// The set starts with both reserved ids, and ids found in the cursor are removed; whatever
		// remains after the scan is what still has to be created.
		final HashSet<String> astEntries = new HashSet<String>();
		astEntries.add("-3");
		astEntries.add("-4");
		boolean refresh = false;
		if (cursor.moveToFirst()) {
			int minSeq = 0;
			int idColumn = cursor.getColumnIndex("uid");
			int seqColumn = cursor.getColumnIndex("seq");
			do {
				String id = cursor.getString(idColumn);
				int seq = cursor.getInt(seqColumn);
				minSeq = Math.min(minSeq, seq);
				if (!TextUtils.isEmpty(id)) {
					// Only uids starting with a minus sign are removed from the set; removing a
					// value the set does not hold has no effect, so other negative uids are
					// harmless.
					if (id.charAt(0) == '-') {
						astEntries.remove(id);
					}
				}
			} while (cursor.moveToNext());
			// If both reserved uids were found the set is empty, and insertDefaultSubscribes
			// returns false without opening the database.
			refresh = insertDefaultSubscribes(null, account, 0, astEntries);
		} else {
			// An empty cursor means neither reserved row exists, so both are inserted.
			refresh = insertDefaultSubscribes(null, account, 0, astEntries);
		}
		return refresh;
	}

	/**
	 * Inserts one tmp_my_subscribe row for each reserved uid left in subscribes, with a fixed
	 * title, subscribed=1, status=0 and gp=-1. When db is given, the caller owns the transaction
	 * and this method neither commits it nor ends it. Otherwise it opens the writable database and
	 * runs its own transaction. The method returns true only when every insert ran without
	 * throwing, and in that case it also marks the account in AppPrefs.
	 */
	private static boolean insertDefaultSubscribes(SQLiteDatabase db, String account, int actions, HashSet<String> subscribes) {
		boolean refresh = false;
		if (!subscribes.isEmpty()) {
			List<Subscribe> list = new LinkedList<Subscribe>();
			if (subscribes.contains("-3")) {
				Subscribe offlineSubscribe = new Subscribe("-3", "\u79bb\u7ebf\u9605\u8bfb");
				// The pre-decrement changes actions itself: with actions 0, this row gets seq -1
				// and actions becomes -1, which the next row then reads.
				offlineSubscribe.setSeq(--actions);
				list.add(offlineSubscribe);
			}
			if (subscribes.contains("-4")) {
				Subscribe recentReadSubscribe = new Subscribe("-4", "\u6700\u8fd1\u9605\u8bfb");
				// actions - 1 does not change actions. Continuing the example, this row gets -2,
				// so when both rows are added -4 sorts ahead of -3 under seq ASC. If only -4 is
				// missing, actions is still 0 and the row gets -1.
				recentReadSubscribe.setSeq(actions - 1);
				list.add(recentReadSubscribe);
			}
			boolean outerTransation = false;
			Context context = ShareTextHelper.getContext();
			// outerTransation records whether the caller supplied db. Only a transaction opened
			// here is marked successful and ended below, so the caller's transaction boundaries
			// stay with the caller.
			if (db != null) {
				outerTransation = true;
			} else {
				db = PrisDatabaseHelper.getInstance(context).getWritableDatabase();
				db.beginTransaction();
				outerTransation = false;
			}

			SQLiteStatement statement = null;

			// Any exception from compiling or executing is printed and swallowed, and refresh
			// stays false. With a self-owned transaction, reaching endTransaction without
			// setTransactionSuccessful rolls back every row already inserted, so either both
			// reserved rows land or neither does.
			try {
				final String tmpTable = "tmp_my_subscribe";
				StringBuilder insertCommand = new StringBuilder();
				insertCommand.append(" INSERT INTO ").append(tmpTable).append("(").append("account").append(",")
						.append("uid").append(",").append("title").append(",")
						.append("seq").append(",").append("subscribed").append(",")
						.append("status").append(",").append("gp").append(")")
						.append(" VALUES(").append("?,?,?,?,?,?,?").append(");");
				// The statement is compiled once and rebound for each row. Binding starts at index
				// 1 each time, so every placeholder is overwritten before each execute.
				statement = db.compileStatement(insertCommand.toString());
				for (final Subscribe subscribe : list) {
					int colId = 1;
					statement.bindString(colId++, account);
					statement.bindString(colId++, subscribe.getId());
					statement.bindString(colId++, subscribe.getTitle());
					statement.bindLong(colId++, subscribe.getSeq());
					// These three values are fixed for reserved rows: subscribed 1, status 0 and
					// group -1, whatever the Subscribe object holds.
					statement.bindLong(colId++, 1);
					statement.bindLong(colId++, 0);
					statement.bindLong(colId++, -1);
					statement.execute();
				}
				if (!outerTransation) {
					db.setTransactionSuccessful();
				}
				refresh = true;
			} catch (Exception exception) {
				exception.printStackTrace();
			} finally {
				if (statement != null) {
					statement.close();
				}
				if (!outerTransation) {
					db.endTransaction();
				}
			}

			if (refresh) {
				// This runs only after the transaction committed, so the preference is never
				// marked for a failed insert.
				AppPrefs.markAccountPref(account);
			}
		}
		return refresh;
	}

	/**
	 * Writes the refresh time and slogan back to the table that matches the type. Book or magazine
	 * rows in tmp_my_book get only refresh, and only when updateRefreshTime is set. Other types,
	 * except special topics, get slogan in tmp_my_subscribe and, when updateRefreshTime is set,
	 * also refresh with need_update reset to 0. Special topics are not written at all. The account
	 * is always the current user name. The method does nothing when context is null.
	 */
	public static void updateSloganOrRefresh(Context context, Subscribe subscribe, boolean updateRefreshTime) {
		if (context != null) {
			ContentValues values = new ContentValues();
			if (subscribe.isBookOrMagazine()) {
				if (updateRefreshTime) {
					values.put("refresh", subscribe.getRefreshTime());
					context.getContentResolver().update(TmpMyBookColumns.CONTENT_URI, values, "uid=? AND account=?", new String[] { subscribe.getId(), ServiceFacade.getInstance().getUserName() });
				}
			} else if (!subscribe.isSpecialTopic()) {
				// The ContentValues is built fresh for this branch, so a book never carries a
				// slogan into tmp_my_book.
				values.put("slogan", subscribe.getSloganString());
				if (updateRefreshTime) {
					values.put("refresh", subscribe.getRefreshTime());
					values.put("need_update", 0);
				}
				// The in-memory slogan time is updated before the row, and only on this non-book
				// branch.
				DataCenter.updateSloganTime(subscribe);
				context.getContentResolver().update(TmpMySubscribeColumns.CONTENT_URI, values, "uid=? AND account=?", new String[] { subscribe.getId(), ServiceFacade.getInstance().getUserName() });
			}
		}
	}

	/**
	 * Sets new_a_count on one subscription row of the given account and mirrors the count into
	 * DataCenter first. It uses the shared context from ShareTextHelper rather than a
	 * caller-supplied one, so the context must already be set up there.
	 */
	public static void updateNewArticleCountForAccount(String account, Subscribe subscribe, int newCount) {
		Context context = ShareTextHelper.getContext();
		ContentValues values = new ContentValues();
		values.put("new_a_count", newCount);
		DataCenter.updateNewArticleCount(subscribe, newCount);
		context.getContentResolver().update(TmpMySubscribeColumns.CONTENT_URI, values, "account=? AND uid=?", new String[] { account, subscribe.getId() });
	}

	/**
	 * Passes no article id and time 0, so only last_otime is written and new_a_count is left as it
	 * is.
	 */
	public static void updateLastOpen(Context context, Subscribe subscribe) {
		updateLastOpenInfo(context, subscribe, null, 0);
	}

	/**
	 * Stamps last_otime with the current wall-clock time in milliseconds for the current user.
	 * Local books and book-status entries update tmp_my_book. Everything else updates
	 * tmp_my_subscribe and, when an article id is given, also records that id, the article time if
	 * it is positive, and a new_a_count of 0 in both the row and DataCenter.
	 */
	public static void updateLastOpenInfo(Context context, Subscribe subscribe, String articleId, long articleTime) {
		long lastOpenTime = System.currentTimeMillis();
		ContentValues values = new ContentValues();
		values.put("last_otime", lastOpenTime);
		String account = ServiceFacade.getInstance().getUserName();
		if (subscribe.isLocalBook() || subscribe.isBookStatus()) {
			context.getContentResolver().update(TmpMyBookColumns.CONTENT_URI, values, "uid=? and account=?", new String[] { subscribe.getId(), account });
		} else {
			if (!TextUtils.isEmpty(articleId)) {
				// A non-positive articleTime leaves last_o_atime as stored rather than overwriting
				// it with 0.
				if (articleTime > 0) {
					values.put("last_o_atime", articleTime);
				}
				values.put("last_o_aid", articleId);
				values.put("new_a_count", 0);
				DataCenter.updateNewArticleCount(subscribe, articleId, 0);
			}
			context.getContentResolver().update(TmpMySubscribeColumns.CONTENT_URI, values, "uid=? and account=?", new String[] { subscribe.getId(), account });
		}
	}

	/**
	 * Looks up the stored row matching the subscription's id and returns a Subscribe built from
	 * it. It returns the argument itself when nothing matches or when context or subscribe is
	 * null, so a non-null input always gives a non-null result. Local books go through
	 * findLocalBook, which queries the current user rather than account. Books and magazines read
	 * tmp_my_book, and everything else reads tmp_my_subscribe.
	 */
	public static Subscribe findSubscribe(Context context, String account, Subscribe subscribe) {
		Subscribe findedSubscribe = null;
		if (context != null && subscribe != null) {
			// A null account is looked up as the anonymous user.
			if (account == null) {
				account = ProtocolRequestFactory.anonymousUser;
			}
			if (subscribe.isLocalBook()) {
				findedSubscribe = findLocalBook(subscribe.getId());
			} else if (subscribe.isBookOrMagazine()) {
				Cursor cursor = context.getContentResolver().query(TmpMyBookColumns.CONTENT_URI, Subscribe.MyBookProjection, "account=? AND uid=?", new String[] { account, subscribe.getId() }, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						// Throughout this class, the boolean cursor constructor is called with
						// true for MyBookProjection rows and with false for MySubscribeProjection
						// rows.
						findedSubscribe = new Subscribe(cursor, true);
					}
					// The cursor is closed on both the hit and the miss path before the method
					// returns.
					cursor.close();
				}
			} else {
				Cursor cursor = context.getContentResolver().query(TmpMySubscribeColumns.CONTENT_URI, Subscribe.MySubscribeProjection, "account=? AND uid=?", new String[] { account, subscribe.getId() }, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						findedSubscribe = new Subscribe(cursor, false);
					}
					cursor.close();
				}
			}
		}
		return findedSubscribe != null ? findedSubscribe : subscribe;
	}

	/**
	 * Performs the same tmp_my_subscribe lookup as the last branch of findSubscribe, but for any
	 * type. It returns null, not the argument, when no row matches or when context or subscribe is
	 * null.
	 */
	public static Subscribe findMySubscribe(Context context, String account, Subscribe subscribe) {
		Subscribe findedSubscribe = null;
		if (context != null && subscribe != null) {
			if (account == null) {
				account = ProtocolRequestFactory.anonymousUser;
			}
			Cursor cursor = context.getContentResolver().query(TmpMySubscribeColumns.CONTENT_URI, Subscribe.MySubscribeProjection, "account=? AND uid=?", new String[] { account, subscribe.getId() }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					findedSubscribe = new Subscribe(cursor, false);
				}
				cursor.close();
			}
		}
		return findedSubscribe;
	}

	/**
	 * Reads one book row by uid for the account, which defaults to anonymous when null, using
	 * MyBookProjection. Returns null when the row is missing or when context or id is null.
	 */
	public static Subscribe findBookByUid(Context context, String account, String id) {
		Subscribe findedSubscribe = null;
		if (context != null && id != null) {
			if (account == null) {
				account = ProtocolRequestFactory.anonymousUser;
			}
			Cursor cursor = context.getContentResolver().query(TmpMyBookColumns.CONTENT_URI, Subscribe.MyBookProjection, "account=? AND uid=?", new String[] { account, id }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					findedSubscribe = new Subscribe(cursor, true);
				}
				cursor.close();
			}
		}
		return findedSubscribe;
	}

	/**
	 * Like findBookByUid, but it reads the wider ALLBookProjection with cursor version 2 and
	 * always uses the current user's account.
	 */
	public static Subscribe findBookInfo(Context context, String uid) {
		Subscribe findedSubscribe = null;
		if (context != null && uid != null) {
			Cursor cursor = context.getContentResolver().query(TmpMyBookColumns.CONTENT_URI, Subscribe.ALLBookProjection, "account=? AND uid=?", new String[] { ServiceFacade.getInstance().getUserName(), uid }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					findedSubscribe = new Subscribe(cursor, 2);
				}
				cursor.close();
			}
		}
		return findedSubscribe;
	}

	/**
	 * Reads one tmp_shelf_book row for the current user. In this class, cursor version 16 is used
	 * only with ALLShelfBookProjection. Returns null on a miss or when context or uid is null.
	 */
	public static Subscribe findShelfBook(Context context, String uid) {
		Subscribe subscribe = null;
		if (context != null && uid != null) {
			Cursor cursor = context.getContentResolver().query(TmpShelfBookColumns.CONTENT_URI, Subscribe.ALLShelfBookProjection, "account=? AND uid=?", new String[] { ServiceFacade.getInstance().getUserName(), uid }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					subscribe = new Subscribe(cursor, 16);
				}
				cursor.close();
			}
		}
		return subscribe;
	}

	/**
	 * Returns the account's subscription cursor, ordered by status descending and then seq
	 * ascending, after making sure the two reserved rows exist. The caller owns the returned
	 * cursor and must close it.
	 */
	public static Cursor querySubscribeCursor(Context context, String account) {
		Cursor cursor = null;
		if (context != null) {
			// wrapSortOrder and wrapCursor hand back their input, so the order string and the
			// cursor reach the caller as built here.
			cursor = context.getContentResolver().query(TmpMySubscribeColumns.CONTENT_URI, Subscribe.MySubscribeProjection, "account=?", new String[] { account }, wrapSortOrder("status DESC,seq ASC ", Subscribe.MySubscribeProjection));
			// ensureDefaultSubscribes leaves the cursor past its last row. When it inserted rows,
			// requery reloads the same cursor so the new reserved rows appear without a second
			// query.
			if (ensureDefaultSubscribes(cursor, 4, account)) {
				cursor.requery();
			}
			cursor = wrapCursor(cursor, Subscribe.MySubscribeProjection);
		}
		return cursor;

	}

	/**
	 * Counts the account's subscription rows, leaving out the reserved -3 and -4, using COUNT(*)
	 * as the single projected column. Returns 0 when context is null, when there is no cursor, or
	 * when the cursor is empty.
	 */
	public static int countSubscribes(Context context, String account) {
		int count = 0;
		if (context != null) {
			Cursor cursor = context.getContentResolver().query(TmpMySubscribeColumns.CONTENT_URI, new String[] { "COUNT(*)" }, excludeDefaultFilter("account=?"), new String[] { account }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * With include set, counts every tmp_my_book row of the account; otherwise it counts only rows
	 * whose b_type is NULL or 0. Example: rows with b_type NULL, 0 and 2 count as 3 with include
	 * and as 2 without.
	 */
	private static int countBooksFiltered(Context context, String account, boolean include) {
		int count = 0;
		if (context != null) {
			String selection;
			if (include) {
				selection = "account=?";
			} else {
				selection = nonBookFilter("account=?");
			}
			Cursor cursor = context.getContentResolver().query(TmpMyBookColumns.CONTENT_URI, new String[] { "COUNT(*)" }, selection, new String[] { account }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Always passes false, so book rows with a non-zero b_type are not counted.
	 */
	public static int countBooks(Context context, String account) {
		return countBooksFiltered(context, account, false);
	}

	/**
	 * The sum of countSubscribes and countBooks, so reserved subscription rows and book rows with
	 * a non-zero b_type are both left out.
	 */
	public static int countAllSubscribes(Context context, String account) {
		int count = 0;
		count += countSubscribes(context, account);
		count += countBooks(context, account);
		return count;
	}

	/**
	 * Builds one Subscribe per row with the given version and always closes the cursor. Returns
	 * null for a null cursor and also for an empty one, so callers never receive an empty list.
	 */
	private static LinkedList<Subscribe> toSubscribeListFromCursor(Cursor cursor, int version) {
		LinkedList<Subscribe> subscribeList = null;
		if (cursor != null) {
			subscribeList = new LinkedList<Subscribe>();
			if (cursor.moveToFirst()) {
				do {
					subscribeList.add(new Subscribe(cursor, version));
				} while (cursor.moveToNext());
			}
			cursor.close();
			if (subscribeList.size() <= 0) {
				subscribeList = null;
			}
		}
		return subscribeList;
	}

	/**
	 * Returns the account's subscriptions whose custom column equals customId, ordered by status
	 * descending and then seq ascending. Unlike querySubscribeList, this method adds no
	 * reserved-uid filter. Returns null when no row matches.
	 */
	public static List<Subscribe> findCustomSubscribes(Context context, String account, String customId) {
		LinkedList<Subscribe> subscribeList = null;
		if (context != null) {
			if (account == null) {
				account = ProtocolRequestFactory.anonymousUser;
			}
			Cursor cursor = context.getContentResolver().query(TmpMySubscribeColumns.CONTENT_URI, Subscribe.SimpleSubscribeProjection, "account=? AND custom=?", new String[] { account, customId }, "status DESC,seq ASC ");
			subscribeList = toSubscribeListFromCursor(cursor, 4);
		}
		return subscribeList;
	}

	public static List<Subscribe> findSimpleSubscribes(Context context, String account) {
		// Version 4 is used with SimpleSubscribeProjection here and in findCustomSubscribes; the
		// result covers every non-reserved row of the account.
		return querySubscribeListAll(context, account, Subscribe.SimpleSubscribeProjection, 4);
	}

	public static LinkedList<Subscribe> findUpdateArticleSubscribes(Context context, String account) {
		// Version 9 goes with SimpleUpdateArticleProjection in both update-article lookups.
		return querySubscribeListAll(context, account, Subscribe.SimpleUpdateArticleProjection, 9);
	}

	public static LinkedList<Subscribe> findUpdateArticleSubscribesByUid(Context context, String account, Subscribe subscribe) {
		// The uid is escaped into the SQL text as a literal, while account stays a bound argument.
		// The result holds only rows with that uid, or is null when there are none.
		return querySubscribeList(context, account, Subscribe.SimpleUpdateArticleProjection, 9, "uid=" + quoteLiteral(subscribe.getId()));
	}

	/**
	 * Composes the selection as filterWhere AND account=? and then prefixes the reserved-uid
	 * exclusion. Example: a filterWhere of uid='7' yields (uid NOT IN ('-3','-4'))  AND uid='7'
	 * AND account=?. A null filterWhere leaves only the account clause behind the exclusion.
	 */
	private static LinkedList<Subscribe> querySubscribeList(Context context, String account, String[] columns, int version, String filterWhere) {
		LinkedList<Subscribe> subscribeList = null;
		if (context != null) {
			if (account == null) {
				account = ProtocolRequestFactory.anonymousUser;
			}
			String selection = "account=?";
			if (filterWhere != null) {
				selection = filterWhere + " AND " + selection;
			}
			Cursor cursor = context.getContentResolver().query(TmpMySubscribeColumns.CONTENT_URI, columns, excludeDefaultFilter(selection), new String[] { account }, "status DESC,seq ASC ");
			subscribeList = toSubscribeListFromCursor(cursor, version);
		}
		return subscribeList;
	}

	private static LinkedList<Subscribe> querySubscribeListAll(Context context, String account, String[] columns, int version) {
		return querySubscribeList(context, account, columns, version, null);
	}

	/**
	 * Returns every tmp_my_book row of the account with ALLBookProjection, ordered by status
	 * descending and then seq ascending. identityFilter, wrapSortOrder and wrapCursor pass their
	 * input through, so rows of every b_type are included. The caller closes the cursor.
	 */
	public static Cursor queryAllBookCursor(Context context, String account) {
		Cursor cursor = null;
		if (context != null) {
			cursor = context.getContentResolver().query(TmpMyBookColumns.CONTENT_URI, Subscribe.ALLBookProjection, identityFilter("account=?"), new String[] { account }, wrapSortOrder("status DESC,seq ASC ", Subscribe.ALLBookProjection));

			cursor = wrapCursor(cursor, Subscribe.ALLBookProjection);
		}
		return cursor;
	}

	/**
	 * Indexes the account's book rows by uid; a later row with the same uid replaces an earlier
	 * one. Returns an empty map, never null, when the query yields nothing.
	 */
	public static HashMap<String, Subscribe> mapAllBooksById(Context context, String account) {
		Cursor cursor = queryAllBookCursor(context, account);
		HashMap<String, Subscribe> map = new HashMap<String, Subscribe>();
		if (cursor != null) {
			synchronized (map) {
				if (cursor.moveToFirst()) {
					do {
						Subscribe subscribe = new Subscribe(cursor, 2);
						map.put(subscribe.getId(), subscribe);
					} while (cursor.moveToNext());
				}
			}
			// This method took ownership of the cursor from queryAllBookCursor, so it closes it
			// here after copying every row.
			cursor.close();
		}
		return map;
	}

	/**
	 * Returns the account's shelf rows with the highest order_id first. The caller closes the
	 * cursor.
	 */
	public static Cursor queryShelfBookCursor(Context context, String account) {
		Cursor cursor = null;
		if (context != null) {
			cursor = context.getContentResolver().query(TmpShelfBookColumns.CONTENT_URI, Subscribe.ALLShelfBookProjection, identityFilter("account=?"), new String[] { account }, wrapSortOrder("order_id DESC", Subscribe.ALLShelfBookProjection));
			cursor = wrapCursor(cursor, Subscribe.ALLShelfBookProjection);
		}
		return cursor;
	}

	/**
	 * Returns every tmp_my_book row of every account, with no selection and no ordering. Account
	 * is appended as an extra last column so readers can tell rows of different accounts apart.
	 */
	public static Cursor queryAllBookCursorWithAccount(Context context) {
		Cursor cursor = null;
		if (context != null) {
			// The array gets one extra slot, which is filled with account after the projection is
			// copied, so account sits at index ALLBookProjection.length.
			String[] columns = new String[Subscribe.ALLBookProjection.length + 1];
			System.arraycopy(Subscribe.ALLBookProjection, 0, columns, 0, Subscribe.ALLBookProjection.length);
			columns[Subscribe.ALLBookProjection.length] = "account";
			cursor = context.getContentResolver().query(TmpMyBookColumns.CONTENT_URI, columns, null, null, null);
		}
		return cursor;
	}

	/**
	 * Returns the current user's book rows with b_type greater than 0, ordered by seq ascending.
	 * Unlike most lookups here, no rows give an empty list; null comes back only when the query
	 * yields no cursor.
	 */
	public static LinkedList<Subscribe> findAllBooks() {
		Context context = ShareTextHelper.getContext();
		String account = ServiceFacade.getInstance().getUserName();
		Cursor cursor = context.getContentResolver().query(TmpMyBookColumns.CONTENT_URI, Subscribe.ALLBookProjection, bookFilter("account=?"), new String[] { account }, "seq ASC ");
		LinkedList<Subscribe> subList = null;
		if (cursor != null) {
			subList = new LinkedList<Subscribe>();
			if (cursor.moveToFirst()) {
				do {
					subList.add(new Subscribe(cursor, 2));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return subList;
	}

	/**
	 * Reads the same rows as findAllBooks and converts each to BookDownloadInfo. The size of each
	 * entry is read from the file at its path, and File.length gives 0 when no file exists there.
	 */
	public static LinkedList<BookDownloadInfo> findAllLocalBooks() {
		Context context = ShareTextHelper.getContext();
		String account = ServiceFacade.getInstance().getUserName();
		Cursor cursor = context.getContentResolver().query(TmpMyBookColumns.CONTENT_URI, Subscribe.ALLBookProjection, bookFilter("account=?"), new String[] { account }, "seq ASC ");
		LinkedList<BookDownloadInfo> subList = null;
		if (cursor != null) {
			subList = new LinkedList<BookDownloadInfo>();
			if (cursor.moveToFirst()) {
				do {
					BookDownloadInfo info = BookDownloadInfo.fromSubscribe(new Subscribe(cursor, 2));
					info.size = new File(info.path).length();
					subList.add(info);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return subList;
	}

	/**
	 * Passes no extra filter; queryBookList still adds nonBookFilter, so only rows with b_type
	 * NULL or 0 come back.
	 */
	public static LinkedList<Subscribe> findSimpleBooks(Context context, String account) {
		return queryBookList(context, account, null, Subscribe.SimpleBookProjection, 5);
	}

	public static LinkedList<Subscribe> findSimpleBooksUnfiltered(Context context, String account) {
		// identityFilter(null) returns null, so this runs the same query as findSimpleBooks.
		return queryBookList(context, account, identityFilter(null), Subscribe.SimpleBookProjection, 5);
	}

	/**
	 * Builds account=? AND filterWhere, prefixes nonBookFilter, and maps each row with the given
	 * version. Returns null when context is null or no rows match.
	 */
	private static LinkedList<Subscribe> queryBookList(Context context, String account, String filterWhere, String[] columns, int version) {
		LinkedList<Subscribe> subList = null;
		if (context != null) {
			if (account == null) {
				account = ProtocolRequestFactory.anonymousUser;
			}
			String selection = "account=?";
			if (filterWhere != null) {
				// Example: a filterWhere of mime='x' gives a final selection of (b_type IS NULL OR
				// b_type=0) AND account=? AND mime='x'.
				selection += (" AND " + filterWhere);
			}
			Cursor cursor = context.getContentResolver().query(TmpMyBookColumns.CONTENT_URI, columns, nonBookFilter(selection), new String[] { account }, "status DESC,seq ASC ");
			if (cursor != null) {
				subList = new LinkedList<Subscribe>();
				if (cursor.moveToFirst()) {
					do {
						subList.add(new Subscribe(cursor, version));
					} while (cursor.moveToNext());
				}
				cursor.close();
				if (subList.size() <= 0) {
					subList = null;
				}
			}
		}
		return subList;
	}

	/**
	 * Returns the account's book rows whose mime equals the argument, of any b_type, built with
	 * version 5 and ordered by status descending and then seq ascending. Returns null when none
	 * match.
	 */
	public static LinkedList<Subscribe> findBooksByMime(Context context, String account, String mime) {
		LinkedList<Subscribe> subList = null;
		if (context != null) {
			if (account == null) {
				account = ProtocolRequestFactory.anonymousUser;
			}
			Cursor cursor = context.getContentResolver().query(TmpMyBookColumns.CONTENT_URI, Subscribe.SimpleBookProjection, "account=? AND mime=?", new String[] { account, mime }, "status DESC,seq ASC ");
			if (cursor != null) {
				subList = new LinkedList<Subscribe>();
				if (cursor.moveToFirst()) {
					do {
						subList.add(new Subscribe(cursor, 5));
					} while (cursor.moveToNext());
				}
				cursor.close();
				if (subList.size() <= 0) {
					subList = null;
				}
			}
		}
		return subList;
	}

	/**
	 * Fetches book rows for the listed uids in one IN query; null entries in uids are skipped when
	 * the list is built. Returns null, never an empty list, when nothing is left after the read.
	 * If every uid is null the IN list is empty, which SQLite accepts and which matches no row.
	 */
	public static LinkedList<Subscribe> findBooksByUids(Context context, String account, List<String> uids) {
		LinkedList<Subscribe> subList = null;
		if (context != null && uids != null && uids.size() > 0) {
			if (account == null) {
				account = ProtocolRequestFactory.anonymousUser;
			}
			StringBuilder idBuilder = new StringBuilder();
			for (String uid : uids) {
				if (uid != null) {
					// quoteLiteral doubles embedded quotes, so each id stays a single SQL string
					// literal inside the IN list.
					idBuilder.append(quoteLiteral(uid));
					idBuilder.append(",");
				}
			}
			if (idBuilder.length() > 0) {
				// Removes the trailing comma the loop leaves after the last id.
				idBuilder.deleteCharAt(idBuilder.length() - 1);
			}
			Cursor cursor = context.getContentResolver().query(TmpMyBookColumns.CONTENT_URI, Subscribe.SimpleBookProjection, "account=? AND uid IN (" + idBuilder.toString() + ")", new String[] { account }, null);
			if (cursor != null) {
				LinkedList<Subscribe> books = new LinkedList<Subscribe>();
				if (cursor.moveToFirst()) {
					do {
						Subscribe subscribe = new Subscribe(cursor, 5);
						// books stored on the SD card are left out
						if (!subscribe.isLocalSDCardBook()) {
							books.add(subscribe);
						}
					} while (cursor.moveToNext());
				}
				cursor.close();
				if (books.size() > 0) {
					subList = books;
				}
			}
		}
		return subList;
	}

	/**
	 * Sets offline on every subscription row of the current user, including the reserved -3 and -4
	 * rows, unlike the per-uid version below.
	 */
	public static void updateOfflineForAll(Context context, boolean offline) {
		if (context != null) {
			ContentValues values = new ContentValues();
			values.put("offline", offline);
			context.getContentResolver().update(TmpMySubscribeColumns.CONTENT_URI, values, "account=?", new String[] { ServiceFacade.getInstance().getUserName() });
		}
	}

	/**
	 * Sets the offline flag for one uid of the current user; the reserved rows never match because
	 * of excludeDefaultFilter.
	 */
	public static void updateOffline(Context context, String id, boolean offline) {
		if (context != null && id != null) {
			ContentValues values = new ContentValues();
			values.put("offline", offline);
			context.getContentResolver().update(TmpMySubscribeColumns.CONTENT_URI, values, excludeDefaultFilter("uid=? AND account=?"), new String[] { id, ServiceFacade.getInstance().getUserName() });
		}
	}

	public static void updateOffLevel(Context context, String id, int level) {
		// Only levels 0, 1 and 2 are written; any other level, and a null context or id, leaves
		// the row unchanged without any signal to the caller.
		if (context != null && id != null && level >= 0 && level < 3) {
			ContentValues values = new ContentValues();
			values.put("off_level", level);
			context.getContentResolver().update(TmpMySubscribeColumns.CONTENT_URI, values, excludeDefaultFilter("uid=? AND account=?"), new String[] { id, ServiceFacade.getInstance().getUserName() });
		}
	}

	/**
	 * Passes false, so page_url is kept and DataCenter gets the plain refresh-time update.
	 */
	public static void updateSubscribeRefresh(Context context, Subscribe subscribe) {
		updateSubscribeRefresh(context, subscribe, false);
	}

	/**
	 * Writes the refresh time to the current user's row in the table that matches the type.
	 * Non-book rows also get need_update reset to 0 and, when changeNextUrl is set, page_url from
	 * getPage2Url. DataCenter is updated afterwards for both types, using the call that also
	 * carries the next url when changeNextUrl is set.
	 */
	public static void updateSubscribeRefresh(Context context, Subscribe subscribe, boolean changeNextUrl) {
		if (context != null && subscribe != null && subscribe.getId() != null) {
			ContentValues values = new ContentValues();
			if (subscribe.isBookOrMagazine()) {
				values.put("refresh", subscribe.getRefreshTime());
				context.getContentResolver().update(TmpMyBookColumns.CONTENT_URI, values, "uid=? AND account=?", new String[] { subscribe.getId(), ServiceFacade.getInstance().getUserName() });
			} else {
				values.put("refresh", subscribe.getRefreshTime());
				values.put("need_update", 0);
				if (changeNextUrl) {
					values.put("page_url", subscribe.getPage2Url());
				}
				context.getContentResolver().update(TmpMySubscribeColumns.CONTENT_URI, values, "uid=? AND account=?", new String[] { subscribe.getId(), ServiceFacade.getInstance().getUserName() });
			}
			if (changeNextUrl) {
				DataCenter.updateRefreshTimeAndNextUrl(subscribe);
			} else {
				DataCenter.updateRefreshTime(subscribe);
			}
		}
	}

	/**
	 * Only non-book rows store page_url in the table, but DataCenter.updateNextUrl runs for books
	 * as well, so the cached object changes either way.
	 */
	public static void updateNextUrl(Context context, Subscribe subscribe) {
		if (context != null && subscribe != null && subscribe.getId() != null) {
			ContentValues values = new ContentValues();
			if (!subscribe.isBookOrMagazine()) {
				values.put("page_url", subscribe.getPage2Url());
				context.getContentResolver().update(TmpMySubscribeColumns.CONTENT_URI, values, "uid=? AND account=?", new String[] { subscribe.getId(), ServiceFacade.getInstance().getUserName() });
			}
			DataCenter.updateNextUrl(subscribe);
		}
	}

	/**
	 * Runs a single aggregate projection over the account's rows in uri and returns the first
	 * column as an int. Returns 0 when there is no cursor, no row, or an exception. For an account
	 * with no rows MAX or MIN yields NULL, which the cursor's getInt reads as 0.
	 */
	private static int queryIntColumn(Context context, Uri uri, String column, String account, String selection) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { column }, "account=?", new String[] { account }, null);
		int seq = 0;
		try {
			if (cursor != null && cursor.moveToFirst()) {
				seq = cursor.getInt(0);
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return seq;
	}

	/**
	 * The largest seq among the account's subscription rows; insertSubscribes counts up from here
	 * for multi-row inserts.
	 */
	private static int queryMaxSeq(Context context, String account) {
		return queryIntColumn(context, TmpMySubscribeColumns.CONTENT_URI, "MAX(seq) AS max_seq", account, "account=?");
	}

	/**
	 * The book-table counterpart of queryMaxSeq, used by insertMyBooks when several items are
	 * inserted.
	 */
	private static int queryMaxSeqBook(Context context, String account) {
		return queryIntColumn(context, TmpMyBookColumns.CONTENT_URI, "MAX(seq) AS max_seq", account, "account=?");
	}

	/**
	 * The smallest subscription seq; a single insert goes one below it so the new row sorts first.
	 */
	private static int queryMinSeq(Context context, String account) {
		return queryIntColumn(context, TmpMySubscribeColumns.CONTENT_URI, "MIN(seq) AS min_seq", account, "account=?");
	}

	/**
	 * The smallest book seq, read by insertMyBook and by insertMyBooks for a single item.
	 */
	private static int queryMinSeqBook(Context context, String account) {
		return queryIntColumn(context, TmpMyBookColumns.CONTENT_URI, "MIN(seq) AS min_seq", account, "account=?");
	}

	/**
	 * Converts feed entries to Subscribe objects and splits them. Books and magazines go to
	 * tmp_my_book and, with addItToShelf, also to tmp_shelf_book; every other entry goes to
	 * tmp_my_subscribe. Observers are notified with the number of books and magazines even when
	 * that number is 0. A null account becomes the current user.
	 */
	public static void addSubscribes(Context context, String account, Collection<AtomEntry> entries, boolean markState, boolean addItToShelf) {
		if (context != null && entries != null && entries.size() > 0) {
			if (account == null) {
				account = ServiceFacade.getInstance().getUserName();
			}
			List<Subscribe> subList = new LinkedList<Subscribe>();
			List<Subscribe> simpleBookList = new LinkedList<Subscribe>();
			int count = 0;
			for (AtomEntry atomEntry : entries) {
				Subscribe subscribe = new Subscribe(atomEntry);
				subscribe.getPinyin();
				if (subscribe.isBookOrMagazine()) {
					++count;
					// Books are converted for the shelf and tagged DataCategory.Book before they
					// are inserted.
					subscribe.convertShelfData();
					subscribe.setDataCategory(DataCategory.Book);
					simpleBookList.add(subscribe);
				} else {
					subList.add(subscribe);
				}
			}

			if (subList.size() > 0) {
				insertSubscribes(context, account, subList, markState);
			}

			if (simpleBookList.size() > 0) {
				// insertMyBooks does not touch DataCenter. Books reach DataCenter here only
				// through insertShelfBooks, and only when markState is set.
				insertMyBooks(context, account, simpleBookList, markState);
				if (addItToShelf) {
					insertShelfBooks(context, account, simpleBookList, markState);

				}
			}

			ServiceFacade.getInstance().notifyObservers(count);
		}
	}

	/**
	 * Applies the same split as addSubscribes to Subscribe objects that are already built. Each
	 * item's category is first set to dataCategory, and books and magazines are then switched to
	 * DataCategory.Book. The method uses the shared context and notifies observers only when at
	 * least one book or magazine was seen.
	 */
	public static void saveSubscribes(String account, DataCategory dataCategory, Collection<Subscribe> entries, boolean markState, boolean addItToShelf) {
		if (entries != null && entries.size() > 0) {
			Context context = ShareTextHelper.getContext();
			if (account == null) {
				account = ServiceFacade.getInstance().getUserName();
			}

			List<Subscribe> subList = new LinkedList<Subscribe>();
			List<Subscribe> simpleBookList = new LinkedList<Subscribe>();
			int count = 0;
			for (Subscribe subscribe : entries) {
				subscribe.getPinyin();
				subscribe.setDataCategory(dataCategory);
				if (subscribe.isBookOrMagazine()) {
					++count;
					subscribe.convertShelfData();
					subscribe.setDataCategory(DataCategory.Book);
					simpleBookList.add(subscribe);
				} else {
					subList.add(subscribe);
				}
			}
			if (subList.size() > 0) {
				insertSubscribes(context, account, subList, markState);
			}

			if (simpleBookList.size() > 0) {
				insertMyBooks(context, account, simpleBookList, markState);
				if (addItToShelf) {
					insertShelfBooks(context, account, simpleBookList, markState);
				}
			}
			if (count > 0)
				ServiceFacade.getInstance().notifyObservers(count);

		}
	}

	/**
	 * insert or update All books info
	 */
	public static void saveBookList(String account, List<Subscribe> subscribes) {
		// Every item is tagged DataCategory.Book and written to tmp_my_book whatever its type.
		// Neither the shelf table nor DataCenter is touched, and a null account is replaced inside
		// insertMyBooks.
		final Context context = ShareTextHelper.getContext();
		if (context != null && subscribes != null) {
			List<Subscribe> simpleBookList = new LinkedList<Subscribe>();
			for (Subscribe subscribe : subscribes) {
				subscribe.getPinyin();
				subscribe.setDataCategory(DataCategory.Book);
				simpleBookList.add(subscribe);
			}
			insertMyBooks(context, account, simpleBookList, false);
		}
	}

	/**
	 * Writes subscription rows with INSERT OR REPLACE in one transaction, forcing subscribed=1,
	 * status=0 and need_update=1 on each. When markState is set, the items are also added to
	 * DataCenter before the write. Nothing happens for a null context, a null list or an empty
	 * list.
	 */
	public static void insertSubscribes(Context context, String account, List<Subscribe> subscribes, boolean markState) {
		if (context != null && subscribes != null && subscribes.size() > 0) {
			if (account == null) {
				account = ServiceFacade.getInstance().getUserName();
			}
			if (markState) {
				DataCenter.addSubscribes(subscribes);
			}
			// A single item is placed first and several items are placed last. Example: with a
			// minimum seq of -5, one item gets -6 (base -7, then pre-incremented); with a maximum
			// of 10, three items get 11, 12 and 13 in list order.
			int baseSeq = subscribes.size() == 1 ? queryMinSeq(context, account) - 2 : queryMaxSeq(context, account);
			final String tmpTable = "tmp_my_subscribe";
			StringBuilder insertCommand = new StringBuilder();
			// The column list and the 33 placeholders must stay in the same order as the binds
			// below; adding a column means changing both together.
			insertCommand.append(" INSERT OR REPLACE INTO ").append(tmpTable).append("(").append("uid").append(",")
					.append("title").append(",").append("content").append(",").append("img").append(",")
					.append("img_thumb").append(",").append("img_state").append(",").append("e_style").append(",")
					.append("e_style_main").append(",").append("custom").append(",").append("custom_id").append(",")
					.append("link").append(",").append("subscribed").append(",").append("status").append(",")
					.append("rank").append(",").append("sub_count").append(",").append("summary").append(",")
					.append("update_freq").append(",").append("account").append(",").append("lastaid").append(",")
					.append("updated").append(",").append("need_update").append(",").append("seq").append(",")
					.append("offline").append(",").append("off_level").append(",").append("pinyin").append(",")
					.append("bg_color").append(",").append("img_logo").append(",").append("sub_title").append(",")
					.append("sub_type").append(",").append("config").append(",").append("gp").append(",")
					.append("gp_name").append(",").append("category").append(")").append(" VALUES(").append("?,?,?,?,")
					.append("?,?,?,?,").append("?,?,?,?,").append("?,?,?,?,").append("?,?,?,?,").append("?,?,?,?,")
					.append("?,?,?,?,").append("?,?,?,?,").append("?").append(");");

			SQLiteDatabase db = PrisDatabaseHelper.getInstance(context).getWritableDatabase();
			SQLiteStatement statement = db.compileStatement(insertCommand.toString());
			db.beginTransaction();
			// seq starts at baseSeq and is pre-incremented for each row, so the first row gets
			// baseSeq + 1.
			int seq = baseSeq;
			for (final Subscribe subscribe : subscribes) {
				// colId restarts at 1 for every row. A compiled statement keeps earlier bindings
				// until they are rebound, so each placeholder must be rebound for each row.
				int colId = 1;
				// uid
				bindStringOrNull(statement, colId++, subscribe.getId());
				// title
				bindStringOrNull(statement, colId++, subscribe.getTitle());
				// content
				bindStringOrNull(statement, colId++, subscribe.getContent());
				// icon
				bindStringOrNull(statement, colId++, subscribe.getLink_Conver());
				// icon thumb
				bindStringOrNull(statement, colId++, subscribe.getLink_ConverThumbnail());
				// image state
				statement.bindLong(colId++, subscribe.getLink_ConverState());
				// entry style
				bindStringOrNull(statement, colId++, subscribe.getEntry_Style());
				// entry main color
				statement.bindLong(colId++, subscribe.getEntryState());
				// customization type enum
				bindStringOrNull(statement, colId++, subscribe.getCustomization_TypeString());
				// customization id
				bindStringOrNull(statement, colId++, subscribe.getCustomization_Id());
				// link
				bindStringOrNull(statement, colId++, subscribe.getLink_Alernate());
				// subscribed
				statement.bindLong(colId++, 1);
				// status
				statement.bindLong(colId++, 0);
				// rank
				statement.bindDouble(colId++, subscribe.getRank());
				// subscribe_times
				statement.bindLong(colId++, subscribe.getSubscribe_Times());
				// summary
				bindStringOrNull(statement, colId++, subscribe.getSummary());
				// update_freq
				bindStringOrNull(statement, colId++, subscribe.getSubscribe_UpdateFrequency());
				// account
				statement.bindString(colId++, account);
				// laset aid
				bindStringOrNull(statement, colId++, subscribe.getLatestAid());
				// updated
				statement.bindLong(colId++, subscribe.getUpdated());
				// set update
				statement.bindLong(colId++, 1);
				// seq
				statement.bindLong(colId++, ++seq);
				// offline
				statement.bindLong(colId++, subscribe.isOffline() ? 1 : 0);
				// offlevel
				statement.bindLong(colId++, subscribe.getOfflineLevel());
				// pinyin
				bindStringOrNull(statement, colId++, subscribe.getPinyin());
				// bg color
				statement.bindLong(colId++, subscribe.getBgColor());
				// logo
				bindStringOrNull(statement, colId++, subscribe.getCoverLogo());
				// sub title
				bindStringOrNull(statement, colId++, subscribe.getSubTitle());
				// sub type
				statement.bindLong(colId++, subscribe.getSubType());
				// config
				statement.bindLong(colId++, subscribe.getConfig());
				// group id
				statement.bindLong(colId++, subscribe.getGroupId());
				// group name
				bindStringOrNull(statement, colId++, subscribe.getGroupName());
				// category for special topic
				bindStringOrNull(statement, colId++, subscribe.getCategory());

				statement.execute();
			}
			statement.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			// The batch went straight to the database rather than through the content resolver, so
			// this notifyChange is what makes cursors observing the subscription URI reload.
			context.getContentResolver().notifyChange(TmpMySubscribeColumns.CONTENT_URI, null);
		}
	}

	/**
	 * Updates existing rows only and never inserts. It tags every item with category, sends books
	 * and magazines to updateMyBooks and the rest to updateSubscribeRows, and then hands the full
	 * list to DataCenter. An item with no stored row for its uid and account matches nothing and
	 * leaves the tables unchanged.
	 */
	public static void updateSubscribesAll(Context context, DataCategory category, String account, List<Subscribe> subscribes) {
		if (context != null && subscribes != null) {
			List<Subscribe> subList = new LinkedList<Subscribe>();
			List<Subscribe> simpleBookList = new LinkedList<Subscribe>();
			for (Subscribe subscribe : subscribes) {
				subscribe.getPinyin();
				subscribe.setDataCategory(category);
				if (subscribe.isBookOrMagazine()) {
					simpleBookList.add(subscribe);
				} else {
					subList.add(subscribe);
				}
			}
			// Both helpers return at once for an empty list, so either half of the split may be
			// empty.
			updateSubscribeRows(context, account, subList);
			updateMyBooks(context, account, simpleBookList);
			DataCenter.updateSubscribes(category, subscribes);
		}
	}

	/**
	 * Runs an UPDATE of 23 columns for each item, matched by uid and account. seq, offline, group
	 * and account columns keep their stored values, status is reset to 0 and subscribed follows
	 * isSubscribed. One statement is used inside one transaction, and the subscription URI is
	 * notified afterwards.
	 */
	public static void updateSubscribeRows(Context context, String account, List<Subscribe> subscribes) {
		if (context != null && subscribes != null && subscribes.size() > 0) {
			if (account == null) {
				account = ServiceFacade.getInstance().getUserName();
			}
			final String tmpTable = "tmp_my_subscribe";

			StringBuilder insertCommand = new StringBuilder();
			insertCommand.append(" UPDATE ").append(tmpTable).append(" SET ").append("title").append("=?,")
					.append("content").append("=?,").append("img").append("=?,").append("img_thumb").append("=?,")
					.append("img_state").append("=?,").append("e_style").append("=?,").append("e_style_main")
					.append("=?,").append("custom").append("=?,").append("custom_id").append("=?,").append("link")
					.append("=?,").append("subscribed").append("=?,").append("status").append("=?,").append("rank")
					.append("=?,").append("sub_count").append("=?,").append("summary").append("=?,")
					.append("update_freq").append("=?,").append("pinyin").append("=?,").append("lastaid").append("=?,")
					.append("updated").append("=?,").append("bg_color").append("=?,").append("img_logo").append("=?,")
					.append("sub_title").append("=?,").append("config").append("=?")
					.append(" WHERE ").append("uid").append("=?").append(" AND ").append("account").append("=?").append(";");

			SQLiteDatabase db = PrisDatabaseHelper.getInstance(context).getWritableDatabase();
			SQLiteStatement statement = db.compileStatement(insertCommand.toString());
			db.beginTransaction();
			for (final Subscribe subscribe : subscribes) {
				int ix = 1;
				bindStringOrNull(statement, ix++, subscribe.getTitle());
				// content
				bindStringOrNull(statement, ix++, subscribe.getContent());
				// icon
				bindStringOrNull(statement, ix++, subscribe.getLink_Conver());
				// icon thumb
				bindStringOrNull(statement, ix++, subscribe.getLink_ConverThumbnail());
				// image state
				statement.bindLong(ix++, subscribe.getLink_ConverState());
				// entry style
				bindStringOrNull(statement, ix++, subscribe.getEntry_Style());
				// entry main color
				statement.bindLong(ix++, subscribe.getEntryState());
				// customization type enum
				bindStringOrNull(statement, ix++, subscribe.getCustomization_TypeString());
				// customization id
				bindStringOrNull(statement, ix++, subscribe.getCustomization_Id());
				// link
				bindStringOrNull(statement, ix++, subscribe.getLink_Alernate());
				// subscribed
				statement.bindLong(ix++, subscribe.isSubscribed() ? 1 : 0);
				// status
				statement.bindLong(ix++, 0);
				// rank
				statement.bindDouble(ix++, subscribe.getRank());
				// subscribe_times
				statement.bindLong(ix++, subscribe.getSubscribe_Times());
				// summary
				bindStringOrNull(statement, ix++, subscribe.getSummary());
				// update_freq
				bindStringOrNull(statement, ix++, subscribe.getSubscribe_UpdateFrequency());
				// pinyin
				bindStringOrNull(statement, ix++, subscribe.getPinyin());
				// laset aid
				bindStringOrNull(statement, ix++, subscribe.getLatestAid());
				// updated
				statement.bindLong(ix++, subscribe.getUpdated());
				// bg color
				statement.bindLong(ix++, subscribe.getBgColor());
				// logo
				bindStringOrNull(statement, ix++, subscribe.getCoverLogo());
				// sub title
				bindStringOrNull(statement, ix++, subscribe.getSubTitle());
				// config
				statement.bindLong(ix++, subscribe.getConfig());
				// where
				bindStringOrNull(statement, ix++, subscribe.getId());
				// The last two placeholders fill the WHERE clause, first uid and then account, so
				// the bind order above must match the SET list exactly.
				bindStringOrNull(statement, ix++, account);

				statement.execute();
			}
			statement.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			context.getContentResolver().notifyChange(TmpMySubscribeColumns.CONTENT_URI, null);
		}

	}

	/**
	 * Collects identifiers for the current user's book rows. Rows with no custom value contribute
	 * their uid, and rows with one contribute TocCache.fileHash of bl_path. The uid-based ids come
	 * first and the hashed ones follow. The list is never null.
	 */
	public static List<String> findSubscribeIds() {
		Context context = ShareTextHelper.getContext();
		String account = ServiceFacade.getInstance().getUserName();
		Cursor cursor = context.getContentResolver().query(TmpMyBookColumns.CONTENT_URI, new String[] { "uid" }, "account=? AND custom is null", new String[] { account }, null);
		List<String> subList = new LinkedList<String>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				do {
					subList.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}

		// A second query over the same table picks up the rows the first one skipped, so every
		// book row of the user contributes one identifier.
		cursor = context.getContentResolver().query(TmpMyBookColumns.CONTENT_URI, new String[] { "bl_path" }, "account=? AND custom is not null", new String[] { account }, null);
		if (cursor != null) {

			if (cursor.moveToFirst()) {
				do {
					subList.add(TocCache.fileHash(cursor.getString(0)));
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return subList;
	}

	/**
	 * Prefixes a clause that hides the reserved uids -3 and -4; a null filterWhere returns that
	 * clause alone. Example: account=? becomes (uid NOT IN ('-3','-4'))  AND account=?.
	 */
	private static String excludeDefaultFilter(String filterWhere) {
		String selection = "(uid NOT IN ('-3','-4')) ";
		if (filterWhere != null) {
			selection += (" AND " + filterWhere);
		}
		return selection;
	}

	/**
	 * Restricts a selection to rows with b_type greater than 0. Rows with b_type NULL or 0 are
	 * left to nonBookFilter, and negative values match neither helper.
	 */
	private static String bookFilter(String filterWhere) {
		String selection = "b_type>0";
		if (filterWhere != null) {
			selection += (" AND " + filterWhere);
		}
		return selection;
	}

	/**
	 * Returns its argument as it is, so a selection passed through it is unchanged and null stays
	 * null.
	 */
	private static String identityFilter(String filterWhere) {
		return filterWhere;
	}

	/**
	 * Prefixes a clause matching rows whose b_type is NULL or 0. The parentheses keep the OR from
	 * binding to the appended conditions.
	 */
	private static String nonBookFilter(String filterWhere) {
		String selection = "(b_type IS NULL OR b_type=0)";
		if (filterWhere != null) {
			selection += (" AND " + filterWhere);
		}
		return selection;

	}

	/**
	 * Loads one book row with b_type greater than 0 for the current user and fills three extra
	 * fields from columns appended after ALLBookProjection. Returns null for an empty id or when
	 * no row matches.
	 */
	public static Subscribe findLocalBook(String bookId) {
		Subscribe subscribe = null;
		if (!TextUtils.isEmpty(bookId)) {
			Context context = ShareTextHelper.getContext();
			String account = ServiceFacade.getInstance().getUserName();
			String[] projections = new String[Subscribe.ALLBookProjection.length + 3];
			int i = 0;
			for (; i < Subscribe.ALLBookProjection.length; ++i) {
				projections[i] = Subscribe.ALLBookProjection[i];
			}
			projections[i++] = "bc_url";
			projections[i++] = "bc_detail";
			projections[i++] = "last_otime";
			Cursor cursor = context.getContentResolver().query(TmpMyBookColumns.CONTENT_URI, projections, bookFilter("account=? AND uid=?"), new String[] { account, bookId }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					subscribe = new Subscribe(cursor, 2);
					// After the loop and the three appends, i equals the projection length plus 3,
					// so i-3, i-2 and i-1 index bc_url, bc_detail and last_otime.
					subscribe.setBookCustomHref(cursor.getString(i - 3));
					subscribe.setLocalBookDetail(cursor.getString(i - 2));
					subscribe.setBookLastOpenTime(cursor.getLong(i - 1));
				}
				cursor.close();
			}
		}
		return subscribe;
	}

	/**
	 * Inserts one book row through the content resolver, placed ahead of the others with a seq one
	 * below the account's current minimum. Example: a minimum of 3 gives 2, and an account with no
	 * rows gives -1 because the minimum reads as 0. The object's order is set to -10000 before any
	 * value is read.
	 */
	public static void insertMyBook(String account, Subscribe subscribe) {
		if (subscribe != null) {
			if (account == null) {
				account = ServiceFacade.getInstance().getUserName();
			}
			subscribe.setmOrder(-10000);
			LinkedList<Subscribe> subscribes = new LinkedList<Subscribe>();
			subscribes.add(subscribe);
			Context context = ShareTextHelper.getContext();
			subscribe.setSeq(queryMinSeqBook(context, account) - 1);
			ContentValues values = new ContentValues();
			values.put("account", account);
			values.put("uid", subscribe.getId());
			values.put("title", subscribe.getTitle());
			values.put("img_thumb", subscribe.getLink_ConverThumbnail());
			values.put("custom", subscribe.getCustomization_TypeString());
			values.put("bc_url", subscribe.getCustomization_SubHref());
			values.put("mime", subscribe.getBookMime());
			values.put("submime", subscribe.getBookSubMime());
			values.put("subscribed", subscribe.isSubscribed());
			values.put("book_state", subscribe.getBookState());
			values.put("b_sec_state", subscribe.getBookSecState());
			values.put("b_type", subscribe.getBookType());
			values.put("bl_path", subscribe.getBookPath());
			values.put("bc_detail", subscribe.getLocalBookDetail());
			values.put("seq", subscribe.getSeq());
			values.put("pinyin", subscribe.getPinyin());
			values.put("status", 0);
			context.getContentResolver().insert(TmpMyBookColumns.CONTENT_URI, values);
		}
	}

	public static void insertShelfBook(String account, Subscribe subscribe) {
		if (subscribe != null) {
			if (account == null) {
				account = ServiceFacade.getInstance().getUserName();
			}
			// The shelf entry is added to the in-memory DataCenter every time, before the row is
			// inserted, and is held as on the shelf.
			subscribe.setSubscribed(true);
			// The order value -10000, zone type 0 and small type -1 set on the object here are the
			// values later written to order_id, zone_type and b_small_type.
			subscribe.setmOrder(-10000);
			subscribe.setZoneType(0);
			subscribe.setBookSmallType(-1);
			LinkedList<Subscribe> subscribes = new LinkedList<Subscribe>();
			subscribes.add(subscribe);
			DataCenter.addSubscribes(subscribes);
			Context context = ShareTextHelper.getContext();
			ContentValues values = new ContentValues();
			values.put("account", account);
			values.put("uid", subscribe.getId());
			values.put("title", subscribe.getTitle());
			values.put("img", subscribe.getLink_Conver());
			values.put("b_author", subscribe.getBookAuthor());
			values.put("mime", subscribe.getBookMime());
			values.put("submime", subscribe.getBookSubMime());
			values.put("book_state", subscribe.getBookState());
			values.put("b_type", subscribe.getBookType());
			values.put("bl_path", subscribe.getBookPath());
			values.put("order_id", subscribe.getOrder());
			values.put("record_time", subscribe.getSubRecordTime());
			values.put("b_small_type", subscribe.getBookSmallType());
			values.put("zone_type", subscribe.getZoneType());
			context.getContentResolver().insert(TmpShelfBookColumns.CONTENT_URI, values);
		}
	}

	/**
	 * Copies every account's tmp_my_book rows into tmp_shelf_book once. INSERT OR IGNORE skips any
	 * row that would break a constraint of the shelf table instead of failing the whole statement.
	 * The stored updated value fills both local_update_time and update_time. A preference flag
	 * stops repeat runs.
	 */
	public static void copyMyBookToShelf() {

		if (AppPrefs.hasCopiedOldBooks()) {
			return;
		}

		final Context context = ShareTextHelper.getContext();
		SQLiteDatabase db = PrisDatabaseHelper.getInstance(context).getWritableDatabase();
		StringBuilder builder = new StringBuilder();
		builder.append("INSERT OR IGNORE INTO ").append("tmp_shelf_book").append('(').append("account").append(',')
				.append("uid").append(',').append("title").append(',').append("content").append(',').append("img")
				.append(',').append("b_author").append(',').append("gp_name").append(',').append("gp").append(',')
				.append("mime").append(',').append("submime").append(',').append("book_state").append(',')
				.append("b_type").append(',').append("bl_path").append(',').append("local_update_time").append(',')
				.append("update_time").append(')').append(" SELECT ").append("account").append(',').append("uid")
				.append(',').append("title").append(',').append("content").append(',').append("img").append(',')
				.append("b_author").append(',').append("gp_name").append(',').append("gp").append(',')
				.append("mime").append(',').append("submime").append(',').append("book_state").append(',')
				.append("b_type").append(',').append("bl_path").append(',').append("updated").append(',')
				.append("updated").append(" FROM ").append("tmp_my_book");

		db.beginTransaction();
		// A single INSERT ... SELECT copies all rows inside the transaction, so the copy is
		// applied as one unit.
		db.execSQL(builder.toString());
		db.setTransactionSuccessful();
		db.endTransaction();
		context.getContentResolver().notifyChange(TmpShelfBookColumns.CONTENT_URI, null);
		// The flag is set last, so an exception during the copy leaves it unset and the copy runs
		// again on the next call.
		AppPrefs.setCopiedOldBooks(true);

	}

	/**
	 * Copies the anonymous user's book rows with b_type greater than 0 into account, keeping every
	 * other listed column, through INSERT ... SELECT with the target account bound as the only
	 * placeholder. Rows that would break a constraint are skipped, and the source rows stay in
	 * place. A null or empty account does nothing.
	 */
	public static void copyLocalBooksForAccount(String account) {
		if (!TextUtils.isEmpty(account)) {
			final Context context = ShareTextHelper.getContext();
			SQLiteDatabase db = PrisDatabaseHelper.getInstance(context).getWritableDatabase();
			StringBuilder builder = new StringBuilder();
			builder.append("INSERT OR IGNORE INTO ").append("tmp_my_book").append('(').append("account").append(',')
					.append("uid").append(',').append("title").append(',').append("img_thumb").append(',')
					.append("custom").append(',').append("bc_url").append(',').append("mime").append(',')
					.append("submime").append(',').append("book_state").append(',').append("b_type").append(',')
					.append("seq").append(',').append("last_otime").append(',').append("bl_path").append(',')
					.append("bc_detail").append(',').append("status").append(',').append("pinyin").append(',')
					.append("gp").append(',').append("gp_name").append(',').append("e_style_main").append(')')
					.append(" SELECT ").append("?,").append("uid").append(',').append("title")
					.append(',').append("img_thumb").append(',').append("custom").append(',').append("bc_url")
					.append(',').append("mime").append(',').append("submime").append(',').append("book_state")
					.append(',').append("b_type").append(',').append("seq").append(',').append("last_otime").append(',')
					.append("bl_path").append(',').append("bc_detail").append(',').append("status").append(',')
					.append("pinyin").append(',').append("gp").append(',').append("gp_name").append(',')
					.append("e_style_main").append(" FROM ").append("tmp_my_book").append(" WHERE ").append("account")
					.append("='").append(ProtocolRequestFactory.anonymousUser).append('\'').append(" AND ").append("b_type")
					.append(">0");

			// The single statement runs in a transaction, and notifyChange follows because the
			// write bypassed the content resolver.
			db.beginTransaction();
			db.execSQL(builder.toString(), new Object[] { account });
			db.setTransactionSuccessful();
			db.endTransaction();
			context.getContentResolver().notifyChange(TmpMyBookColumns.CONTENT_URI, null);
		}
	}

	/**
	 * Applies the same pattern as copyLocalBooksForAccount to tmp_shelf_book. It copies all of the
	 * anonymous user's shelf rows, whatever their b_type, with the listed order, progress and
	 * baoyue columns.
	 */
	public static void copyShelfBooksForAccount(String account) {
		if (!TextUtils.isEmpty(account)) {
			final Context context = ShareTextHelper.getContext();
			SQLiteDatabase db = PrisDatabaseHelper.getInstance(context).getWritableDatabase();
			StringBuilder builder = new StringBuilder();
			builder.append("INSERT OR IGNORE INTO ").append("tmp_shelf_book").append('(').append("account").append(',')
					.append("uid").append(',').append("title").append(',').append("content").append(',').append("img")
					.append(',').append("b_author").append(',').append("gp_name").append(',').append("gp").append(',')
					.append("mime").append(',').append("submime").append(',').append("book_state").append(',')
					.append("b_type").append(',').append("bl_path").append(',').append("update_time").append(',')
					.append("b_large_type").append(',').append("update_title").append(',').append("total_count")
					.append(',').append("total_percent").append(',').append("read_count").append(',').append("order_id")
					.append(',').append("record_time").append(',').append("b_small_type").append(',')
					.append("integrity").append(',').append("source_type").append(',').append("by_book_count")
					.append(',').append("by_book_action").append(',').append("by_view_url").append(',')
					.append("by_del_url").append(',').append("by_info").append(',').append("by_nonce").append(',')
					.append("by_update").append(',').append("update_count").append(',').append("coner").append(',')
					.append("local_update_time").append(',').append("progress_time").append(',').append("zone_type")
					.append(')').append(" SELECT ").append("?,").append("uid").append(',')
					.append("title").append(',').append("content").append(',').append("img").append(',')
					.append("b_author").append(',').append("gp_name").append(',').append("gp").append(',')
					.append("mime").append(',').append("submime").append(',').append("book_state").append(',')
					.append("b_type").append(',').append("bl_path").append(',').append("update_time").append(',')
					.append("b_large_type").append(',').append("update_title").append(',').append("total_count")
					.append(',').append("total_percent").append(',').append("read_count").append(',').append("order_id")
					.append(',').append("record_time").append(',').append("b_small_type").append(',')
					.append("integrity").append(',').append("source_type").append(',').append("by_book_count")
					.append(',').append("by_book_action").append(',').append("by_view_url").append(',')
					.append("by_del_url").append(',').append("by_info").append(',').append("by_nonce").append(',')
					.append("by_update").append(',').append("update_count").append(',').append("coner").append(',')
					.append("local_update_time").append(',').append("progress_time").append(',').append("zone_type")
					.append(" FROM ").append("tmp_shelf_book").append(" WHERE ").append("account").append("='")
					.append(ProtocolRequestFactory.anonymousUser).append('\'');

			db.beginTransaction();
			db.execSQL(builder.toString(), new Object[] { account });
			db.setTransactionSuccessful();
			db.endTransaction();
			context.getContentResolver().notifyChange(TmpShelfBookColumns.CONTENT_URI, null);
		}
	}

	/**
	 * Deletes every book row with b_type greater than 0 whose bl_path equals bookPath, across all
	 * accounts. Uids are first grouped by account so notifyDeletedSubscribes can clean up each
	 * account's dependent data. Returns the current user's affected uids, or null when bookPath is
	 * null or none of that user's rows matched. Example: rows (a,1), (a,2) and (b,3) group as a ->
	 * [1,2] and b -> [3].
	 */
	public static List<String> removeBookByPath(String bookPath) {
		List<String> accountList = null;
		if (bookPath != null) {
			Context context = ShareTextHelper.getContext();
			String[] projections = { "uid", "account" };
			String[] args = { bookPath };
			String selection = "bl_path =?";
			Cursor cursor = context.getContentResolver().query(TmpMyBookColumns.CONTENT_URI, projections, bookFilter(selection), args, null);
			if (cursor != null) {
				Map<String, List<String>> affectedMap = new HashMap<String, List<String>>();
				if (cursor.moveToFirst()) {
					do {
						String uid = cursor.getString(0);
						String account = cursor.getString(1);
						List<String> uidList = affectedMap.get(account);
						if (uidList != null) {
							uidList.add(uid);
						} else {
							uidList = new LinkedList<String>();
							uidList.add(uid);
							affectedMap.put(account, uidList);
						}
					} while (cursor.moveToNext());
				}

				if (affectedMap.size() > 0) {
					// The delete reuses the query's selection and argument, so the rows removed
					// are the ones just grouped.
					context.getContentResolver().delete(TmpMyBookColumns.CONTENT_URI, bookFilter(selection), new String[] { bookPath });
					for (Map.Entry<String, List<String>> entry : affectedMap.entrySet()) {
						notifyDeletedSubscribes(context, entry.getKey(), entry.getValue());
					}
					// Other accounts are cleaned up as well, but only the current user's uid list
					// is returned to the caller.
					accountList = affectedMap.get(ServiceFacade.getInstance().getUserName());
				}

				cursor.close();
			}
		}
		return accountList;
	}

	/**
	 * Deletes only a row with b_type greater than 0 from tmp_my_book for the account and uid; rows
	 * with the same uid and another b_type stay. Dependent data is not removed here, and
	 * deleteSubscribe does that after calling this method.
	 */
	public static void deleteSubscribeByAccount(String account, Subscribe subscribe) {
		if (subscribe != null) {
			if (account == null) {
				account = ServiceFacade.getInstance().getUserName();
			}
			ShareTextHelper.getContext().getContentResolver().delete(TmpMyBookColumns.CONTENT_URI, bookFilter("account=? AND uid =?"), new String[] { account, subscribe.getId() });
		}
	}

	/**
	 * Applies the same b_type-filtered delete to tmp_shelf_book, without any dependent cleanup.
	 */
	public static void deleteShelfBook(String account, Subscribe subscribe) {
		if (subscribe != null) {
			if (account == null) {
				account = ServiceFacade.getInstance().getUserName();
			}
			ShareTextHelper.getContext().getContentResolver().delete(TmpShelfBookColumns.CONTENT_URI, bookFilter("account=? AND uid =?"), new String[] { account, subscribe.getId() });
		}
	}

	/**
	 * Writes book rows with INSERT OR REPLACE in one transaction, forcing subscribed=1 and
	 * status=0. Items whose isBaoyue returns true are skipped entirely. Nothing happens for a null
	 * context, a null list or an empty list.
	 */
	private static void insertMyBooks(Context context, String account, List<Subscribe> subscribes, boolean markState) {
		if (context != null && subscribes != null && subscribes.size() > 0) {
			if (account == null) {
				account = ServiceFacade.getInstance().getUserName();
			}
			// Example: one item with seq 0 and a minimum of 4 gets 3. Three items with seqs 0, 7
			// and 0 and a maximum of 20 get 21, 7 and 22.
			int baseSeq = subscribes.size() == 1 ? queryMinSeqBook(context, account) - 2 : queryMaxSeqBook(context, account);
			StringBuilder insertCommand = new StringBuilder();
			// There are 37 columns and 37 placeholders, and the binds below follow this column
			// order exactly.
			insertCommand.append(" INSERT OR REPLACE INTO ")
						 .append("tmp_my_book").append("(")
						 .append("uid").append(",")
						 .append("title").append(",")
						 .append("content").append(",")
						 .append("img").append(",")
						 .append("img_thumb").append(",")
						 .append("img_state").append(",")
						 .append("e_style").append(",")
						 .append("e_style_main").append(",")
						 .append("link").append(",")
						 .append("subscribed").append(",")
						 .append("status").append(",")
						 .append("rank").append(",")
						 .append("sub_count").append(",")
						 .append("summary").append(",")
						 .append("account").append(",")
						 .append("b_author").append(",")
						 .append("book_state").append(",")
						 .append("updated").append(",")
						 .append("seq").append(",")
						 .append("translator").append(",")
						 .append("mime").append(",")
						 .append("submime").append(",")
						 .append("buyhref").append(",")
						 .append("paydesc").append(",")
						 .append("pinyin").append(",")
						 .append("sub_type").append(",")
						 .append("config").append(",")
						 .append("baoyue_id").append(",")
						 .append("booklive_style").append(",")
						 .append("baoyue_free_id").append(",")
						 .append("access_times").append(",").append("gp").append(",").append("gp_name").append(",").append("b_sec_state").append(",")
						 .append("free_read_id").append(",")
						 .append("theme").append(",")
						 .append("click_count")
						 .append(")")
						 .append(" VALUES(")
						 .append("?,?,?,?,")
						 .append("?,?,?,?,")
						 .append("?,?,?,?,")
						 .append("?,?,?,?,")
						 .append("?,?,?,?,")
						 .append("?,?,?,?,")
						 .append("?,?,?,?,")
						 .append("?,?,?,?,")
						 .append("?,?,?,?,")
						 .append("?")
						 .append(");");

			SQLiteDatabase db = PrisDatabaseHelper.getInstance(context).getWritableDatabase();
			SQLiteStatement statement = db.compileStatement(insertCommand.toString());
			db.beginTransaction();
			for (final Subscribe subscribe : subscribes) {
				if (subscribe.isBaoyue()) {
					continue;
				}
				// Binding restarts at 1 for every item, so no value can carry over from the
				// previous row.
				int colId = 1;
				// uid
				bindStringOrNull(statement, colId++, subscribe.getId());
				// title
				bindStringOrNull(statement, colId++, subscribe.getTitle());
				// content
				bindStringOrNull(statement, colId++, subscribe.getContent());
				// icon
				bindStringOrNull(statement, colId++, subscribe.getLink_Conver());
				// icon thumb
				bindStringOrNull(statement, colId++, subscribe.getLink_ConverThumbnail());
				// image state
				statement.bindLong(colId++, subscribe.getLink_ConverState());
				// entry style
				bindStringOrNull(statement, colId++, subscribe.getEntry_Style());
				// entry main color
				statement.bindLong(colId++, subscribe.getEntryState());
				// link
				bindStringOrNull(statement, colId++, subscribe.getLink_Alernate());
				// subscribed
				statement.bindLong(colId++, 1);
				// status
				statement.bindLong(colId++, 0);
				// rank
				statement.bindDouble(colId++, subscribe.getRank());
				// subscribe_times
				statement.bindLong(colId++, subscribe.getSubscribe_Times());
				// summary
				bindStringOrNull(statement, colId++, subscribe.getSummary());
				// account
				statement.bindString(colId++, account);
				// author
				bindStringOrNull(statement, colId++, subscribe.getBookAuthor());
				// state
				statement.bindLong(colId++, subscribe.getBookState());
				// updated
				statement.bindLong(colId++, subscribe.getUpdated());
				// seq
				if (subscribe.getSeq() > 0) {
					statement.bindLong(colId++, subscribe.getSeq());
				} else {
					// baseSeq advances only for items without a positive seq of their own, so
					// numbering stays contiguous among those items.
					statement.bindLong(colId++, ++baseSeq);
				}
				// translator
				bindStringOrNull(statement, colId++, subscribe.getBookTranslator());
				// mime
				bindStringOrNull(statement, colId++, subscribe.getBookMime());
				// submime
				bindStringOrNull(statement, colId++, subscribe.getBookSubMime());
				// book buy link
				bindStringOrNull(statement, colId++, subscribe.getLink_BookBuyHardCopy());
				// book pay desc
				bindStringOrNull(statement, colId++, subscribe.getBookPayDesc());
				// pinyin
				bindStringOrNull(statement, colId++, subscribe.getPinyin());
				// sub type
				statement.bindLong(colId++, subscribe.getSubType());
				// config
				statement.bindLong(colId++, subscribe.getConfig());
				// baoyue id
				bindStringOrNull(statement, colId++, subscribe.getBookBaoYueId());
				// booklive style
				statement.bindLong(colId++, subscribe.getBookLiveStyle());
				// baoyue free id
				bindStringOrNull(statement, colId++, subscribe.getBookBaoYueFreeId());
				// access times
				statement.bindLong(colId++, subscribe.getAccessTimes());
				// group id
				statement.bindLong(colId++, subscribe.getGroupId());
				// group name
				bindStringOrNull(statement, colId++, subscribe.getGroupName());
				// sec state
				statement.bindLong(colId++, subscribe.getBookSecState());
				// free read id
				bindStringOrNull(statement, colId++, subscribe.getBookFreeReadId());
				// theme
				bindStringOrNull(statement, colId++, subscribe.getBookTheme());
				// click count
				bindStringOrNull(statement, colId++, subscribe.getSubscribe_ClicksCount());

				statement.execute();
			}
			statement.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			// Observers of the book URI are notified once, after the batch commits.
			context.getContentResolver().notifyChange(TmpMyBookColumns.CONTENT_URI, null);
		}
	}

	/**
	 * Writes shelf rows with INSERT OR REPLACE in one transaction, binding account first and then
	 * the shelf fields straight from each object. When markState is set, the items are added to
	 * DataCenter before the write. Unlike insertMyBooks, no item is skipped and no ordering value
	 * is computed, because order_id comes from getOrder.
	 */
	public static void insertShelfBooks(Context context, String account, List<Subscribe> subscribes, boolean markState) {
		if (context != null && subscribes != null && subscribes.size() > 0) {
			if (account == null) {
				account = ServiceFacade.getInstance().getUserName();
			}
			if (markState) {
				DataCenter.addSubscribes(subscribes);
			}
			StringBuilder insertCommand = new StringBuilder();
			insertCommand.append(" INSERT OR REPLACE INTO ").append("tmp_shelf_book").append("(").append("account").append(",")
					.append("uid").append(",").append("title").append(",").append("content").append(",").append("img").append(",")
					.append("b_author").append(",").append("gp_name").append(",").append("gp").append(",").append("mime").append(",")
					.append("submime").append(",").append("book_state").append(",").append("b_type").append(",")
					.append("update_time").append(",").append("b_large_type").append(",").append("update_title").append(",")
					.append("total_count").append(",").append("read_count").append(",").append("order_id").append(",")
					.append("record_time").append(",").append("b_small_type").append(",").append("integrity").append(",")
					.append("source_type").append(",").append("by_book_count").append(",").append("by_book_action").append(",")
					.append("by_view_url").append(",").append("by_del_url").append(",").append("by_info").append(",")
					.append("by_nonce").append(",").append("by_update").append(",").append("update_count").append(",")
					.append("coner").append(",").append("local_update_time").append(",").append("progress_time").append(",")
					.append("total_percent").append(",").append("zone_type").append(",").append("is_recommend_book").append(")")
					.append(" VALUES(").append("?,?,?,?,").append("?,?,?,?,").append("?,?,?,?,").append("?,?,?,?,")
					.append("?,?,?,?,").append("?,?,?,?,").append("?,?,?,?,").append("?,?,?,?,").append("?,?,?,?").append(");");

			SQLiteDatabase db = PrisDatabaseHelper.getInstance(context).getWritableDatabase();
			SQLiteStatement statement = db.compileStatement(insertCommand.toString());
			db.beginTransaction();
			for (final Subscribe subscribe : subscribes) {
				int colId = 1;
				// account is bound with bindString, so it must be non-null; the fallback above
				// makes sure of that.
				statement.bindString(colId++, account);
				// uid
				bindStringOrNull(statement, colId++, subscribe.getId());
				// title
				bindStringOrNull(statement, colId++, subscribe.getTitle());
				// content
				bindStringOrNull(statement, colId++, subscribe.getContent());
				// icon
				bindStringOrNull(statement, colId++, subscribe.getLink_Conver());
				// author
				bindStringOrNull(statement, colId++, subscribe.getBookAuthor());
				// group name
				bindStringOrNull(statement, colId++, subscribe.getGroupName());
				// group id
				statement.bindLong(colId++, subscribe.getGroupId());
				// mime
				bindStringOrNull(statement, colId++, subscribe.getBookMime());
				// submime
				bindStringOrNull(statement, colId++, subscribe.getBookSubMime());
				// state
				statement.bindLong(colId++, subscribe.getBookState());
				// book type
				statement.bindLong(colId++, subscribe.getBookType());
				// updated
				statement.bindLong(colId++, subscribe.getUpdateTime());
				// book large type
				bindStringOrNull(statement, colId++, subscribe.getBookLargeType());
				// update title
				bindStringOrNull(statement, colId++, subscribe.getUpdateTitle());
				// total count
				statement.bindLong(colId++, subscribe.getTotalCount());
				// read count
				statement.bindLong(colId++, subscribe.getReadCount());
				// order id
				statement.bindLong(colId++, subscribe.getOrder());
				// record time
				statement.bindLong(colId++, subscribe.getSubRecordTime());
				// small type
				statement.bindLong(colId++, subscribe.getBookSmallType());
				// integrity
				statement.bindLong(colId++, subscribe.getIntegrity());
				// source type
				statement.bindLong(colId++, subscribe.getSourceType());
				// by book count
				statement.bindLong(colId++, subscribe.getBaoyueCount());
				// by action
				statement.bindLong(colId++, subscribe.getBaoyueAction());
				// by view url
				bindStringOrNull(statement, colId++, subscribe.getBaoyueViewUrl());
				// by del url
				bindStringOrNull(statement, colId++, subscribe.getBaoyueDelUrl());
				// by info
				bindStringOrNull(statement, colId++, subscribe.getByInfo());
				// by nonce
				bindStringOrNull(statement, colId++, subscribe.getByNonce());
				// by update
				statement.bindLong(colId++, subscribe.getByUpdate());
				// update count
				statement.bindLong(colId++, subscribe.getUpdateCount());
				// corner
				statement.bindLong(colId++, subscribe.getCorner());
				// local update time
				statement.bindLong(colId++, subscribe.getLocalUpdateTime());
				// progess time
				statement.bindLong(colId++, subscribe.getProgressTime());
				// total percent
				statement.bindDouble(colId++, subscribe.getmTotalPercent());
				// zone type
				statement.bindLong(colId++, subscribe.getZoneType());
				// is recommend
				statement.bindLong(colId++, subscribe.getIsRecommendBook());
				statement.execute();
			}
			statement.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			context.getContentResolver().notifyChange(TmpShelfBookColumns.CONTENT_URI, null);
		}
	}

	/**
	 * Writes only is_recommend_book for one shelf row, keyed by the book's id. DataCenter is not
	 * touched here.
	 */
	public static void updateIsRecommend(String account, Book book) {
		Context context = ShareTextHelper.getContext();
		if (account == null) {
			account = ServiceFacade.getInstance().getUserName();
		}
		ContentValues values = new ContentValues();
		values.put("is_recommend_book", book.getIsRecommendBook());
		context.getContentResolver().update(TmpShelfBookColumns.CONTENT_URI, values, "account=? AND uid=?", new String[] { account, book.getId() });

	}

	/**
	 * Moves a shelf row to the book's group by writing gp, gp_name, zone_type and a b_small_type
	 * of 2. It then passes uid, book and 2 to DataCenter.updateLocalBookSyncState. The uid
	 * argument, not book.getId(), selects the row.
	 */
	public static void updateBookGroup(String account, String uid, Book book) {
		Context context = ShareTextHelper.getContext();
		if (account == null) {
			account = ServiceFacade.getInstance().getUserName();
		}
		ContentValues values = new ContentValues();
		values.put("b_small_type", 2);
		values.put("zone_type", book.getZoneType());
		values.put("gp", book.getGid());
		values.put("gp_name", book.getGroup());
		context.getContentResolver().update(TmpShelfBookColumns.CONTENT_URI, values, "account=? AND uid=?", new String[] { account, uid });
		DataCenter.updateLocalBookSyncState(uid, book, 2);

	}

	/**
	 * Recomputes book_state from the feed entry with Subscribe.parseBookState and writes it to the
	 * tmp_my_book row and to DataCenter; no other column changes.
	 */
	public static void saveAtomBook(Context context, String account, AtomEntry atomEntry) {
		if (context != null && atomEntry != null) {
			if (account == null) {
				account = ServiceFacade.getInstance().getUserName();
			}
			ContentValues values = new ContentValues();
			final int updatedState = Subscribe.parseBookState(atomEntry);
			values.put("book_state", updatedState);
			context.getContentResolver().update(TmpMyBookColumns.CONTENT_URI, values, "account=? AND uid=?", new String[] { account, atomEntry.getEntryId() });
			DataCenter.updateBookState(atomEntry.getEntryId(), updatedState);
		}
	}

	/**
	 * Works like saveAtomBook, but takes the state the Subscribe already holds instead of parsing
	 * an entry.
	 */
	public static void updateBookStateFromSubscribe(Context context, String account, Subscribe subscribe) {
		if (context != null && subscribe != null) {
			if (account == null) {
				account = ServiceFacade.getInstance().getUserName();
			}
			ContentValues values = new ContentValues();
			int updatedState = subscribe.getBookState();
			values.put("book_state", updatedState);
			context.getContentResolver().update(TmpMyBookColumns.CONTENT_URI, values, "account=? AND uid=?", new String[] { account, subscribe.getId() });
			DataCenter.updateBookState(subscribe.getId(), updatedState);
		}
	}

	/**
	 * Applies per-book extras from a JSON object. It first saves the two baoyue arrays and the
	 * freeRead object through BookDao. Then, if DataCenter holds the book, it compares each flag
	 * and id with the cached copy and collects the changed columns. Changed values are set on the
	 * argument and, for flags, also on the cached copy, and all changed columns go to tmp_my_book
	 * in one update. Nothing is written to the table when the book is not cached or nothing
	 * differs.
	 */
	public static void applyBookExtras(Subscribe subscribe, JSONObject jsonObject) {
		String monthBaoYueId = "";
		String freeBaoYueId = "";
		String bookFreeId = "";
		JSONArray monthBaoYueArray = jsonObject.optJSONArray("baoyue");
		if (monthBaoYueArray != null && monthBaoYueArray.length() > 0) {
			try {
				ArrayList<BaoyueInfo> monthBaoYueList = new ArrayList<BaoyueInfo>();
				JSONObject monthBaoYueObject = null;
				for (int i = 0; i < monthBaoYueArray.length(); ++i) {
					// Elements are cast to JSONObject; an element of another type raises
					// ClassCastException, which leaves this method because only JSONException is
					// caught.
					monthBaoYueObject = (JSONObject) monthBaoYueArray.get(i);
					BaoyueInfo baoyueInfo = new BaoyueInfo(monthBaoYueObject);
					monthBaoYueList.add(baoyueInfo);
				}
				// The whole list is saved before the id is read, and a JSONException inside the
				// loop skips both steps.
				BookDao.saveBaoyueInfos(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(), monthBaoYueList);
				// After the loop the variable holds the last array element, so the id kept comes
				// from the last entry.
				if (monthBaoYueObject != null) {
					monthBaoYueId = monthBaoYueObject.optString("id");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		JSONArray freeBaoyueArray = jsonObject.optJSONArray("freeBaoyue");
		if (freeBaoyueArray != null && freeBaoyueArray.length() > 0) {
			try {
				ArrayList<BaoyueInfo> freeBaoYueList = new ArrayList<BaoyueInfo>();
				JSONObject freeBaoYueObject = null;
				for (int i = 0; i < freeBaoyueArray.length(); ++i) {
					freeBaoYueObject = (JSONObject) freeBaoyueArray.get(i);
					BaoyueInfo baoyueInfo = new BaoyueInfo(freeBaoYueObject);
					freeBaoYueList.add(baoyueInfo);
				}
				BookDao.saveBaoyueInfos(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(), freeBaoYueList);
				if (freeBaoYueObject != null) {
					freeBaoYueId = freeBaoYueObject.optString("id");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		// freeRead is a single object. It is tied to this book with setBookId before saving, and
		// its book key becomes the free-read id.
		JSONObject bookFreeObject = jsonObject.optJSONObject("freeRead");
		if (bookFreeObject != null) {
			BaoyueInfo baoyueInfo = new BaoyueInfo(bookFreeObject);
			baoyueInfo.setBookId(subscribe.getId());
			BookDao.saveBaoyueInfo(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(), baoyueInfo);
			bookFreeId = baoyueInfo.getBookKey();
		}

		String bookTheme = jsonObject.optString("theme");

		// Comparisons use the DataCenter copy rather than the argument, so the argument may hold
		// stale values when it comes in.
		IGroupable groupable = DataCenter.getIGroupable(subscribe);
		if (groupable != null) {
			String account = ServiceFacade.getInstance().getUserName();
			Subscribe groupedSubscribe = groupable.getSubscribe();
			ContentValues values = new ContentValues();
			boolean update = false;
			boolean bookIsPerfect = groupedSubscribe.isBookPerfect();
			// Each flag flips only when it differs from the 0 or 1 in the JSON, and optInt gives 0
			// for a missing key. Example: a cached flag of true with concise 0 turns the flag
			// false and queues book_state.
			if ((bookIsPerfect ? 1 : 0) != jsonObject.optInt("concise")) {
				bookIsPerfect = !bookIsPerfect;
				groupedSubscribe.setBookPerfect(bookIsPerfect);
				subscribe.setBookPerfect(groupedSubscribe.isBookPerfect());
				values.put("book_state", groupedSubscribe.getBookState());
				update = true;
			}

			boolean bookFollow = groupedSubscribe.isBookFollow();
			if ((bookFollow ? 1 : 0) != jsonObject.optInt("follow")) {
				bookFollow = !bookFollow;
				groupedSubscribe.setBookFollow(bookFollow);
				subscribe.setBookFollow(groupedSubscribe.isBookFollow());
				// follow, auto and openComment all write b_sec_state. Each later put replaces the
				// earlier one with the state read after its own flip, so the final value reflects
				// every change.
				values.put("b_sec_state", groupedSubscribe.getBookSecState());
				update = true;
			}

			boolean isAutoBuy = groupedSubscribe.isAutoBuy();
			if ((isAutoBuy ? 1 : 0) != jsonObject.optInt("auto")) {
				isAutoBuy = !isAutoBuy;
				groupedSubscribe.setAutoBuy(isAutoBuy);
				subscribe.setAutoBuy(groupedSubscribe.isAutoBuy());
				values.put("b_sec_state", groupedSubscribe.getBookSecState());
				update = true;
			}

			boolean openBookComment = groupedSubscribe.isBookOpenComment();
			if ((openBookComment ? 1 : 0) != jsonObject.optInt("openComment")) {
				openBookComment = !openBookComment;
				groupedSubscribe.setBookOpenComment(openBookComment);
				subscribe.setBookOpenComment(groupedSubscribe.isBookOpenComment());
				values.put("b_sec_state", groupedSubscribe.getBookSecState());
				update = true;
			}

			// The topic link text is copied on every call and is never written to the table.
			groupedSubscribe.setBookTopicLinkText(jsonObject.optString("commentDesc"));
			subscribe.setBookTopicLinkText(groupedSubscribe.getBookTopicLinkText());

			boolean bookReduce = groupedSubscribe.hasBookReduce();
			if ((bookReduce ? 1 : 0) != jsonObject.optInt("reduce")) {
				bookReduce = !bookReduce;
				groupedSubscribe.setBookReduce(bookReduce);
				subscribe.setBookReduce(groupedSubscribe.hasBookReduce());
				values.put("book_state", groupedSubscribe.getBookState());
				update = true;
			}

			boolean bookShare = groupedSubscribe.hasBookShare();
			if ((bookShare ? 1 : 0) != jsonObject.optInt("share")) {
				bookShare = !bookShare;
				groupedSubscribe.setBookShare(bookShare);
				subscribe.setBookShare(groupedSubscribe.hasBookShare());
				values.put("book_state", groupedSubscribe.getBookState());
				update = true;
			}

			if (monthBaoYueId != null && !monthBaoYueId.equals(groupedSubscribe.getBookBaoYueId())) {
				// When the ids differ, only the argument gets the new id; the cached copy keeps
				// its old one while baoyue_id is queued for the row.
				subscribe.setBookBaoYueId(monthBaoYueId);
				values.put("baoyue_id", monthBaoYueId);
				update = true;
			}

			if (freeBaoYueId != null && !freeBaoYueId.equals(groupedSubscribe.getBookBaoYueFreeId())) {
				subscribe.setBookBaoYueFreeId(freeBaoYueId);
				values.put("baoyue_free_id", freeBaoYueId);
				update = true;
			}

			if (bookFreeId != null && !bookFreeId.equals(groupedSubscribe.getBookFreeReadId())) {
				subscribe.setBookFreeReadId(bookFreeId);
				values.put("free_read_id", bookFreeId);
				update = true;
			}

			if (bookTheme != null && !bookTheme.equals(groupedSubscribe.getBookTheme())) {
				subscribe.setBookTheme(bookTheme);
				values.put("theme", bookTheme);
				update = true;
			}

			// commentCount from the JSON is stored as access_times and, unlike the id fields, is
			// set on both objects.
			int accessTimes = jsonObject.optInt("commentCount");
			if (groupedSubscribe.getAccessTimes() != accessTimes) {
				subscribe.setAccessTimes(accessTimes);
				groupedSubscribe.setAccessTimes(accessTimes);
				values.put("access_times", accessTimes);
				update = true;
			}

			// One update carries every changed column, and the row is matched on the current user
			// and the book's uid.
			if (update) {
				ShareTextHelper.getContext().getContentResolver().update(TmpMyBookColumns.CONTENT_URI, values, "account=? AND uid=?", new String[] { account, subscribe.getId() });
			}
		}
	}

	/**
	 * Mirrors the new secondary state into DataCenter first and then writes b_sec_state to the
	 * current user's book row; nothing happens when the shared context is null.
	 */
	public static void updateBookSecState(Subscribe subscribe, int bookSecState) {
		Context context = ShareTextHelper.getContext();
		if (context != null) {
			DataCenter.updateBookSecState(subscribe, bookSecState);
			String account = ServiceFacade.getInstance().getUserName();
			ContentValues values = new ContentValues();
			values.put("b_sec_state", bookSecState);
			context.getContentResolver().update(TmpMyBookColumns.CONTENT_URI, values, "account=? AND uid=?", new String[] { account, subscribe.getId() });
		}
	}

	/**
	 * Runs an UPDATE of 31 columns for each book row, matched by uid and account, in one
	 * transaction. seq and group columns keep their stored values and status is reset to 0. Unlike
	 * insertMyBooks, no item is skipped.
	 */
	public static void updateMyBooks(Context context, String account, List<Subscribe> subscribes) {
		if (context != null && subscribes != null && subscribes.size() > 0) {
			if (account == null) {
				account = ServiceFacade.getInstance().getUserName();
			}
			final String tmpTable = "tmp_my_book";

			StringBuilder insertCommand = new StringBuilder();
			insertCommand.append(" UPDATE ").append(tmpTable).append(" SET ").append("title").append("=?,")
					.append("content").append("=?,").append("img").append("=?,").append("img_thumb").append("=?,")
					.append("img_state").append("=?,").append("e_style").append("=?,").append("e_style_main").append("=?,")
					.append("link").append("=?,").append("subscribed").append("=?,").append("status").append("=?,")
					.append("rank").append("=?,").append("sub_count").append("=?,").append("summary").append("=?,")
					.append("book_state").append("=?,").append("updated").append("=?,").append("b_author").append("=?,")
					.append("translator").append("=?,").append("mime").append("=?,").append("submime").append("=?,")
					.append("buyhref").append("=?,").append("pinyin").append("=?,").append("paydesc").append("=?,")
					.append("config").append("=?,").append("baoyue_id").append("=?,").append("booklive_style").append("=?,")
					.append("baoyue_free_id").append("=?,").append("access_times").append("=?,").append("b_sec_state").append("=?,")
					.append("free_read_id").append("=?,")
					.append("theme").append("=?,").append("click_count").append("=?")
					.append(" WHERE ").append("uid").append("=?").append(" AND ").append("account").append("=?").append(";");

			SQLiteDatabase db = PrisDatabaseHelper.getInstance(context).getWritableDatabase();
			SQLiteStatement statement = db.compileStatement(insertCommand.toString());
			db.beginTransaction();
			for (final Subscribe subscribe : subscribes) {
				int ix = 1;
				bindStringOrNull(statement, ix++, subscribe.getTitle());
				// content
				bindStringOrNull(statement, ix++, subscribe.getContent());
				// icon
				bindStringOrNull(statement, ix++, subscribe.getLink_Conver());
				// icon thumb
				bindStringOrNull(statement, ix++, subscribe.getLink_ConverThumbnail());
				// image state
				statement.bindLong(ix++, subscribe.getLink_ConverState());
				// entry style
				bindStringOrNull(statement, ix++, subscribe.getEntry_Style());
				// entry main color
				statement.bindLong(ix++, subscribe.getEntryState());
				// link
				bindStringOrNull(statement, ix++, subscribe.getLink_Alernate());
				// subscribed
				statement.bindLong(ix++, subscribe.isSubscribed() ? 1 : 0);
				// status
				statement.bindLong(ix++, 0);
				// rank
				statement.bindDouble(ix++, subscribe.getRank());
				// subscribe_times
				statement.bindLong(ix++, subscribe.getSubscribe_Times());
				// summary
				bindStringOrNull(statement, ix++, subscribe.getSummary());
				// state
				statement.bindLong(ix++, subscribe.getBookState());
				// updated
				statement.bindLong(ix++, subscribe.getUpdated());
				// author
				bindStringOrNull(statement, ix++, subscribe.getBookAuthor());
				// translator
				bindStringOrNull(statement, ix++, subscribe.getBookTranslator());
				// mime
				bindStringOrNull(statement, ix++, subscribe.getBookMime());
				// submime
				bindStringOrNull(statement, ix++, subscribe.getBookSubMime());
				// book buy link
				bindStringOrNull(statement, ix++, subscribe.getLink_BookBuyHardCopy());
				// pin yin
				bindStringOrNull(statement, ix++, subscribe.getPinyin());
				// book pay desc
				bindStringOrNull(statement, ix++, subscribe.getBookPayDesc());
				// config
				statement.bindLong(ix++, subscribe.getConfig());
				// baoyue id
				bindStringOrNull(statement, ix++, subscribe.getBookBaoYueId());
				// booklive style
				statement.bindLong(ix++, subscribe.getBookLiveStyle());
				// baoyue free id
				bindStringOrNull(statement, ix++, subscribe.getBookBaoYueFreeId());
				// access times
				statement.bindLong(ix++, subscribe.getAccessTimes());
				// sec state
				statement.bindLong(ix++, subscribe.getBookSecState());
				// free read id
				bindStringOrNull(statement, ix++, subscribe.getBookFreeReadId());
				// theme
				bindStringOrNull(statement, ix++, subscribe.getBookTheme());
				// click count
				bindStringOrNull(statement, ix++, subscribe.getSubscribe_ClicksCount());
				// bindString rejects null, so every item must have a non-null id, unlike the
				// nullable fields bound above.
				statement.bindString(ix++, subscribe.getId());
				statement.bindString(ix++, account);

				statement.execute();
			}
			statement.close();
			db.setTransactionSuccessful();
			db.endTransaction();
			context.getContentResolver().notifyChange(TmpMyBookColumns.CONTENT_URI, null);
		}

	}

	/**
	 * Escapes each non-null id and joins the results with commas. Example: [a, null, b'c] becomes
	 * 'a','b''c'. Returns an empty string when every id is null.
	 */
	protected static String joinQuoted(Collection<String> ids) {
		StringBuilder idBuilder = new StringBuilder();
		for (String id : ids) {
			if (id != null) {
				idBuilder.append(quoteLiteral(id));
				idBuilder.append(",");
			}
		}
		if (idBuilder.length() > 0)
			idBuilder.deleteCharAt(idBuilder.length() - 1);
		return idBuilder.toString();
	}

	/**
	 * Deletes subscription rows by uid for the account but never the reserved -3 or -4 rows. The
	 * URI is notified even when the id list came out empty, and cached images whose keys start
	 * with each id are cleared. No book cleanup runs here.
	 */
	public static void deleteSubscribesByUid(Context context, String account, Collection<String> ids) {
		if (context != null && ids != null && ids.size() > 0) {
			String idLine = joinQuoted(ids);
			if (idLine != null && idLine.length() > 0) {
				context.getContentResolver().delete(TmpMySubscribeColumns.CONTENT_URI, excludeDefaultFilter("account=? AND uid IN (" + idLine + ")"), new String[] { account });
			}
			context.getContentResolver().notifyChange(TmpMySubscribeColumns.CONTENT_URI, null);

			for (String id : ids) {
				ImageCache.deleteCachedPrefix(id);
			}
		}
	}

	/**
	 * Deletes book rows by uid for the account, which defaults to anonymous when null, whatever
	 * their b_type. It then runs the dependent cleanup for every id given and clears cached images
	 * for each id.
	 */
	public static void deleteBooksByUid(Context context, String account, Collection<String> ids) {
		if (context != null && ids != null && ids.size() > 0) {
			if (account == null) {
				account = ProtocolRequestFactory.anonymousUser;
			}
			String idLine = joinQuoted(ids);
			if (idLine != null && idLine.length() > 0) {
				context.getContentResolver().delete(TmpMyBookColumns.CONTENT_URI, "account=? AND uid IN (" + idLine + ")", new String[] { account });
				notifyDeletedSubscribes(context, account, ids);
			}

			for (String id : ids) {
				ImageCache.deleteCachedPrefix(id);
			}
		}
	}

	/**
	 * Applies the same pattern to tmp_shelf_book, and it also runs the full dependent cleanup for
	 * the given ids.
	 */
	public static void deleteShelfBooksByUid(Context context, String account, Collection<String> ids) {
		if (context != null && ids != null && ids.size() > 0) {
			if (account == null) {
				account = ProtocolRequestFactory.anonymousUser;
			}
			String idLine = joinQuoted(ids);
			if (idLine != null && idLine.length() > 0) {
				context.getContentResolver().delete(TmpShelfBookColumns.CONTENT_URI, "account=? AND uid IN (" + idLine + ")", new String[] { account });
				notifyDeletedSubscribes(context, account, ids);
			}

			for (String id : ids) {
				ImageCache.deleteCachedPrefix(id);
			}
		}
	}

	/**
	 * Deletes the row only when DataCenter has no groupable entry for the subscription; otherwise
	 * the call does nothing. Local books use the b_type-filtered delete, and other books and
	 * magazines are deleted by uid; both paths then run the dependent cleanup. Plain subscriptions
	 * are deleted without cleanup and never when they are reserved rows.
	 */
	public static void deleteSubscribe(Context context, String account, Subscribe subscribe) {
		if (context != null && subscribe != null) {
			if (account == null) {
				account = ProtocolRequestFactory.anonymousUser;
			}
			IGroupable groupable = DataCenter.getIGroupable(subscribe);
			if (groupable == null) {
				if (subscribe.isLocalBook()) {
					deleteSubscribeByAccount(account, subscribe);
					List<String> ids = new LinkedList<String>();
					ids.add(subscribe.getId());
					notifyDeletedSubscribes(context, account, ids);
				} else if (subscribe.isBookOrMagazine()) {
					context.getContentResolver().delete(TmpMyBookColumns.CONTENT_URI, "account=? AND uid=?", new String[] { account, subscribe.getId() });
					List<String> ids = new LinkedList<String>();
					ids.add(subscribe.getId());
					notifyDeletedSubscribes(context, account, ids);
				} else {
					context.getContentResolver().delete(TmpMySubscribeColumns.CONTENT_URI, excludeDefaultFilter("account=? AND uid=?"), new String[] { account, subscribe.getId() });
				}
			}
		}
	}

	/**
	 * Marks every entry subscribed without checking stored rows; a null response or null entry
	 * list is ignored.
	 */
	public static void markAllSubscribed(FeedResponse feedResponse) {
		if (feedResponse != null && feedResponse.entries != null) {
			for (AtomEntry atomEntry : feedResponse.entries) {
				atomEntry.setSubscribeState(SubscribeState.ESubscribed);
			}
		}
	}

	/**
	 * Delegates to refreshSubscribedState with the response's entries. feedResponse and its
	 * entries must be non-null, because only context is checked here.
	 */
	public static void syncSubscribedState(Context context, String account, FeedResponse feedResponse) {
		if (context != null) {
			refreshSubscribedState(context, account, feedResponse.entries);

		}
	}

	/**
	 * Marks feed entries subscribed or unsubscribed according to whether the account has a row for
	 * their id. If two entries share an id, the map keeps the last one, so only that entry is
	 * updated. Entries that never enter the map keep their current state.
	 */
	public static void refreshSubscribedState(Context context, String account, List<AtomEntry> atomEntryList) {
		if (context != null && atomEntryList.size() != 0) {
			if (account == null) {
				account = ServiceFacade.getInstance().getUserName();
			}
			final HashMap<String, AtomEntry> map = new HashMap<String, AtomEntry>();
			final StringBuilder subscribeBuilder = new StringBuilder();
			final StringBuilder bookBuilder = new StringBuilder();

			for (AtomEntry atomEntry : atomEntryList) {
				if (atomEntry != null) {
					BlogSource blogSource = atomEntry.getCustomizationType();
					// getCustomizationType must not return null, because switching on a null enum
					// throws NullPointerException.
					switch (blogSource) {
					// Entries of these two types are always looked up among books, even without a
					// subscribe href.
					case SinaIAsk:
					case BaiduWenku:
						bookBuilder.append(quoteLiteral(atomEntry.getEntryId())).append(",");
						map.put(atomEntry.getEntryId(), atomEntry);
						break;
					default:
						// Other entries are considered only when they have a subscribe href, and
						// isBookLike decides between the book table and the subscription table.
						if (atomEntry.hasSubscribeHref()) {
							map.put(atomEntry.getEntryId(), atomEntry);
							if (atomEntry.isBookLike()) {
								bookBuilder.append(quoteLiteral(atomEntry.getEntryId())).append(",");
							} else {
								subscribeBuilder.append(quoteLiteral(atomEntry.getEntryId())).append(",");
							}
						}
						break;
					}
				}
			}

			// An empty map means no entry qualified, so nothing is queried or changed.
			if (map.size() != 0) {
				if (subscribeBuilder.length() > 0) {
					subscribeBuilder.deleteCharAt(subscribeBuilder.length() - 1);
				}

				if (bookBuilder.length() > 0) {
					bookBuilder.deleteCharAt(bookBuilder.length() - 1);
				}

				if (subscribeBuilder.length() > 0) {
					Cursor cursor = context.getContentResolver().query(TmpMySubscribeColumns.CONTENT_URI, new String[] { "uid" }, "account=? AND uid IN " + "(" + subscribeBuilder.toString() + ")", new String[] { account }, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							do {
								// Found ids are removed from the map, so whatever is left after
								// both queries has no row in either table.
								AtomEntry atomEntry = map.remove(cursor.getString(0));
								if (atomEntry != null) {
									atomEntry.setSubscribeState(SubscribeState.ESubscribed);
								}
							} while (cursor.moveToNext());
						}
						cursor.close();
					}
				}

				if (bookBuilder.length() > 0) {
					Cursor cursor = context.getContentResolver().query(TmpMyBookColumns.CONTENT_URI, new String[] { "uid" }, "account=? AND uid IN " + "(" + bookBuilder.toString() + ")", new String[] { account }, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							do {
								AtomEntry atomEntry = map.remove(cursor.getString(0));
								if (atomEntry != null) {
									atomEntry.setSubscribeState(SubscribeState.ESubscribed);
								}
							} while (cursor.moveToNext());
						}
						cursor.close();
					}
				}

				// Entries that were looked up but not found are marked EUnSubscired.
				for (AtomEntry entry : map.values()) {
					entry.setSubscribeState(SubscribeState.EUnSubscired);
				}
			}
		}
	}

	/**
	 * Follows the same scheme as refreshSubscribedState for Subscribe objects, setting the
	 * subscribed flag. Here every non-null item enters the map, and isBookStatus chooses between
	 * the book table and the subscription table. subscribeList must be non-null.
	 */
	public static void refreshSubscribedStateList(Context context, String account, List<Subscribe> subscribeList) {
		if (context != null && subscribeList.size() != 0) {
			if (account == null) {
				account = ServiceFacade.getInstance().getUserName();
			}
			final HashMap<String, Subscribe> map = new HashMap<String, Subscribe>();
			final StringBuilder subscribeBuilder = new StringBuilder();
			final StringBuilder bookBuilder = new StringBuilder();

			for (Subscribe subscribe : subscribeList) {
				if (subscribe != null) {
					BlogSource blogSource = subscribe.getCustomizationType();
					switch (blogSource) {
					case SinaIAsk:
					case BaiduWenku:
						bookBuilder.append(quoteLiteral(subscribe.getId())).append(",");
						map.put(subscribe.getId(), subscribe);
						break;
					default:
						map.put(subscribe.getId(), subscribe);
						if (subscribe.isBookStatus()) {
							bookBuilder.append(quoteLiteral(subscribe.getId())).append(",");
						} else {
							subscribeBuilder.append(quoteLiteral(subscribe.getId())).append(",");
						}
						break;
					}
				}
			}

			if (map.size() != 0) {
				if (subscribeBuilder.length() > 0) {
					subscribeBuilder.deleteCharAt(subscribeBuilder.length() - 1);
				}

				if (bookBuilder.length() > 0) {
					bookBuilder.deleteCharAt(bookBuilder.length() - 1);
				}

				if (subscribeBuilder.length() > 0) {
					Cursor cursor = context.getContentResolver().query(TmpMySubscribeColumns.CONTENT_URI, new String[] { "uid" }, "account=? AND uid IN " + "(" + subscribeBuilder.toString() + ")", new String[] { account }, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							do {
								Subscribe subscribe = map.remove(cursor.getString(0));
								if (subscribe != null) {
									subscribe.setSubscribed(true);
								}
							} while (cursor.moveToNext());
						}
						cursor.close();
					}
				}

				if (bookBuilder.length() > 0) {
					Cursor cursor = context.getContentResolver().query(TmpMyBookColumns.CONTENT_URI, new String[] { "uid" }, "account=? AND uid IN " + "(" + bookBuilder.toString() + ")", new String[] { account }, null);
					if (cursor != null) {
						if (cursor.moveToFirst()) {
							do {
								Subscribe subscribe = map.remove(cursor.getString(0));
								if (subscribe != null) {
									subscribe.setSubscribed(true);
								}
							} while (cursor.moveToNext());
						}
						cursor.close();
					}
				}

				for (Subscribe subscribe : map.values()) {
					subscribe.setSubscribed(false);
				}
			}
		}
	}

	/**
	 * Loads rows for the given ids from tmp_my_book with version 5 when isBook is set, or from
	 * tmp_my_subscribe with version 4 otherwise, and returns them in a set. The set is empty,
	 * never null, when nothing matches. subscribeIds must be non-null, and a null id is quoted as
	 * the text null.
	 */
	public static HashSet<Subscribe> findSubscribesByUids(Context context, String account, Collection<String> subscribeIds, boolean isBook) {
		HashSet<Subscribe> subscribeSet = new HashSet<Subscribe>();
		if (context != null && subscribeIds.size() != 0) {
			if (account == null) {
				account = ServiceFacade.getInstance().getUserName();
			}
			final StringBuilder builder = new StringBuilder();
			for (String entryId : subscribeIds) {
				builder.append(quoteLiteral(entryId)).append(",");
			}
			// The size check guarantees at least one id was appended, so the builder always ends
			// with a comma to remove.
			builder.deleteCharAt(builder.length() - 1);
			if (isBook) {
				Cursor cursor = context.getContentResolver().query(TmpMyBookColumns.CONTENT_URI, Subscribe.SimpleBookProjection, "account=? AND uid IN " + "(" + builder.toString() + ")", new String[] { account }, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							Subscribe subscribe = new Subscribe(cursor, 5);
							subscribeSet.add(subscribe);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			} else {
				Cursor cursor = context.getContentResolver().query(TmpMySubscribeColumns.CONTENT_URI, Subscribe.SimpleSubscribeProjection, "account=? AND uid IN " + "(" + builder.toString() + ")", new String[] { account }, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						do {
							Subscribe subscribe = new Subscribe(cursor, 4);
							subscribeSet.add(subscribe);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}

		}
		return subscribeSet;
	}

	/**
	 * Rewrites seq, gp and gp_name for each listed subscription: the item at index i gets seq i +
	 * 1 along with its own group. Example: [x, y] gives x seq 1 and y seq 2.
	 */
	public static void updateSubscribeGroups(Context context, List<IGroupable> groupableList, String account) {
		if (groupableList != null && groupableList.size() != 0) {
			StringBuilder sqlCommand = new StringBuilder();
			sqlCommand.append("UPDATE ").append("tmp_my_subscribe")
					.append(" SET ").append("seq").append(" =?,") // seq
					.append("gp").append(" =?,") // group id
					.append("gp_name").append(" =?") // group name
					.append(" WHERE ").append("account").append(" =? AND ") // account
					.append("uid").append(" =?"); // subscribe id
			// executeBatchUpdateOrder binds position, group id, group name, account and uid in
			// that order, matching the five placeholders above.
			executeBatchUpdateOrder(context, groupableList, account, sqlCommand.toString(), TmpMySubscribeColumns.CONTENT_URI);
		}
	}

	/**
	 * Applies the same five-column rewrite to tmp_my_book, so book order follows the list order.
	 */
	public static void updateBookGroups(Context context, List<IGroupable> groupableList, String account) {
		if (groupableList != null && groupableList.size() != 0) {
			StringBuilder sqlCommand = new StringBuilder();
			sqlCommand.append("UPDATE ").append("tmp_my_book")
					.append(" SET ").append("seq").append(" =?,") // seq
					.append("gp").append(" =?,") // group id
					.append("gp_name").append(" =?") // group name
					.append(" WHERE ").append("account").append(" =? AND ") // account
					.append("uid").append(" =?"); // subscribe id
			executeBatchUpdateGroups(context, groupableList, account, sqlCommand.toString(), TmpMyBookColumns.CONTENT_URI);
		}
	}

	/**
	 * Writes the shelf row's type, integrity, source, baoyue, count, title and corner columns for
	 * the account, then updates DataCenter. The DataCenter call sits outside the null checks and
	 * runs even when context or subscribe is null.
	 */
	public static void updateBookInfo(String account, Subscribe subscribe) {
		Context context = ShareTextHelper.getContext();
		if (context != null && subscribe != null) {
			if (account == null) {
				account = ServiceFacade.getInstance().getUserName();
			}
			ContentValues values = new ContentValues();
			values.put("b_large_type", subscribe.getBookLargeType());
			values.put("b_small_type", subscribe.getBookSmallType());
			values.put("integrity", subscribe.getIntegrity());
			values.put("source_type", subscribe.getSourceType());

			values.put("by_book_action", subscribe.getBaoyueAction());
			values.put("by_book_count", subscribe.getBaoyueCount());
			values.put("by_view_url", subscribe.getBaoyueViewUrl());
			values.put("by_info", subscribe.getByInfo());
			values.put("by_nonce", subscribe.getByNonce());

			values.put("read_count", subscribe.getReadCount());
			values.put("total_count", subscribe.getTotalCount());
			values.put("update_title", subscribe.getUpdateTitle());
			values.put("coner", subscribe.getCorner());

			context.getContentResolver().update(TmpShelfBookColumns.CONTENT_URI, values, "account=? AND uid=?", new String[] { account, subscribe.getId() });
		}
		DataCenter.updateBookInfo(subscribe);
	}

	/**
	 * Rewrites 24 shelf columns for each item, with account and uid in the WHERE clause.
	 * executeBatchUpdate binds positions 1 to 26 in this exact order, so the SET list and those
	 * positions must change together.
	 */
	public static void updateShelfBookGroups(Context context, List<IGroupable> groupableList, String account) {
		if (groupableList != null && groupableList.size() != 0) {
			StringBuilder sqlCommand = new StringBuilder();

			sqlCommand.append("UPDATE ").append("tmp_shelf_book")
					.append(" SET ")
					.append("gp").append(" =?,") // group id
					.append("gp_name").append(" =?,") // group name
					.append("order_id").append(" =?,") // order id
					.append("update_time").append(" =?,") // update time
					.append("progress_time").append(" =?,") // progress time
					.append("record_time").append(" =?,") // record time
					.append("b_small_type").append(" =?,") // small type
					.append("total_count").append(" =?,") // total count
					.append("update_count").append(" =?,") // update count
					.append("update_title").append(" =?,") // update title
					.append("read_count").append(" =?,") // read count
					.append("total_percent").append(" =?,") // total percent
					.append("coner").append(" =?,") // corner
					.append("zone_type").append(" =?,") // zone type
					.append("b_large_type").append(" =?,") // large type
					.append("integrity").append(" =?,") // integrity
					.append("source_type").append(" =?,") // source type
					.append("by_book_count").append(" =?,") // by book count
					.append("by_book_action").append(" =?,") // by action
					.append("by_view_url").append(" =?,") // by view url
					.append("by_del_url").append(" =?,") // by del url
					.append("by_info").append(" =?,") // by info
					.append("by_nonce").append(" =?,") // by nonce
					.append("by_update").append(" =?") // by update
					.append(" WHERE ").append("account").append(" =? AND ") // account
					.append("uid").append(" =?"); // subscribe id
			// Every element of groupableList must be a Book, because executeBatchUpdate casts each
			// element to Book.
			executeBatchUpdate(context, groupableList, account, sqlCommand.toString(), TmpShelfBookColumns.CONTENT_URI);
		}
	}

	/**
	 * Binds each item at the fixed positions of updateShelfBookGroups' statement and runs all
	 * items in one transaction. Every item must be a Book. Each item gets the same record time,
	 * the current millis, which is written both to the object and to record_time.
	 */
	private static void executeBatchUpdate(Context context, List<IGroupable> groupableList, String account, String sqlCommand, Uri uri) {
		if (groupableList != null && groupableList.size() != 0) {
			if (account == null) {
				account = ProtocolRequestFactory.anonymousUser;
			}
			SQLiteDatabase db = PrisDatabaseHelper.getInstance(context).getWritableDatabase();
			SQLiteStatement statement = db.compileStatement(sqlCommand);
			db.beginTransaction();
			int size = groupableList.size();
			// A single timestamp covers the whole batch, so every item in one call shares the same
			// record time.
			long time = System.currentTimeMillis();
			for (int i = 0; i < size; ++i) {
				IGroupable groupable = groupableList.get(i);
				((Book) groupable).setmSubRecordTime(time);
				// group id
				statement.bindLong(1, groupable.getGid());
				// group name
				bindStringOrNull(statement, 2, groupable.getGroup());
				// order id
				statement.bindLong(3, groupable.getOrder());
				// update time
				statement.bindLong(4, groupable.getUpdateTime());
				// progress time
				statement.bindLong(5, ((Book) groupable).getProgressTime());
				// record time
				statement.bindLong(6, ((Book) groupable).getmSubRecordTime());
				// book part small type
				statement.bindLong(7, ((Book) groupable).getBookSmallType());
				// total count
				statement.bindLong(8, ((Book) groupable).getmTotalCount());
				// update count
				statement.bindLong(9, ((Book) groupable).getmUpdateCount());
				// update title
				bindStringOrNull(statement, 10, ((Book) groupable).getmUpdateTitle());
				// book part readcount
				statement.bindLong(11, ((Book) groupable).getmReadCount());
				// book part totalPercent
				statement.bindDouble(12, ((Book) groupable).getTotalPercent());
				// corner
				statement.bindLong(13, ((Book) groupable).getCorner());
				// book shelf part type
				statement.bindLong(14, ((Book) groupable).getZoneType());

				// book shelf part type large
				bindStringOrNull(statement, 15, ((Book) groupable).getBookLargeType());
				// book shelf part integrity
				statement.bindLong(16, ((Book) groupable).getIntegrity());
				// book shelf part source type
				statement.bindLong(17, ((Book) groupable).getSourceType());
				// book shelf part by book count
				statement.bindLong(18, ((Book) groupable).getBaoyueCount());
				// book shelf part by action
				statement.bindLong(19, ((Book) groupable).getBaoyueAction());
				// book shelf part by view url
				bindStringOrNull(statement, 20, ((Book) groupable).getBaoyueViewUrl());
				// book shelf part by del url
				bindStringOrNull(statement, 21, ((Book) groupable).getBaoyueDelUrl());
				// book shelf part by info
				bindStringOrNull(statement, 22, ((Book) groupable).getByInfo());
				// book shelf part by nonce
				bindStringOrNull(statement, 23, ((Book) groupable).getByNonce());
				// book shelf part by update
				statement.bindLong(24, ((Book) groupable).getByUpdate());

				bindStringOrNull(statement, 25, account);
				bindStringOrNull(statement, 26, groupable.getId());
				statement.execute();
			}
			// The transaction commits before the statement is closed, and notifyChange runs only
			// when uri is non-null.
			db.setTransactionSuccessful();
			db.endTransaction();
			statement.close();
			if (uri != null) {
				context.getContentResolver().notifyChange(uri, null);
			}
		}
	}

	/**
	 * Sets local_update_time to each item's update time and resets update_count to 0 through
	 * executeBatchUpdateCount, which also patches the matching cached books in DataCenter.
	 */
	public static void updateShelfBookUpdateTime(Context context, List<IGroupable> groupableList, String account) {
		if (groupableList != null && groupableList.size() != 0) {
			StringBuilder sqlCommand = new StringBuilder();
			sqlCommand.append("UPDATE ").append("tmp_shelf_book")
					.append(" SET ").append("local_update_time").append(" =?,") // update time
					.append("update_count").append(" =?").append(" WHERE ").append("account").append(" =? AND ") // account
					.append("uid").append(" =?"); // subscribe id
			executeBatchUpdateCount(context, groupableList, account, sqlCommand.toString(), TmpShelfBookColumns.CONTENT_URI);
		}
	}

	/**
	 * Only moves forward. When updateTime is later than the cached book's local update time, it is
	 * written to both local_update_time and update_time, update_count is reset and DataCenter is
	 * updated; otherwise, or when the book is not cached, nothing happens. Example: with a cached
	 * value of 100, a call with 90 does nothing and a call with 120 writes 120.
	 */
	public static void updateLocalUpdateTime(String uid, long updateTime) {
		IGroupable groupable = DataCenter.getIGroupable(uid, DataCategory.Book);
		if (groupable != null) {
			if (updateTime > ((Book) groupable).getLocalUpdateTime()) {
				Context context = ShareTextHelper.getContext();
				ContentValues values = new ContentValues();
				values.put("local_update_time", updateTime);
				values.put("update_time", updateTime);
				values.put("update_count", 0);
				DataCenter.updateShelfUpdateTime(uid, updateTime);
				context.getContentResolver().update(TmpShelfBookColumns.CONTENT_URI, values, "account=? AND uid=?", new String[] { ServiceFacade.getInstance().getUserName(), uid });
			}

		}
	}

	/**
	 * Writes progress_time for the current user's shelf row on every call, after updating
	 * DataCenter, with no comparison against the old value.
	 */
	public static void updateProgressTime(String uid, long updateTime) {
		Context context = ShareTextHelper.getContext();
		ContentValues values = new ContentValues();
		values.put("progress_time", updateTime);
		DataCenter.updateBookProgresssTime(uid, updateTime);
		context.getContentResolver().update(TmpShelfBookColumns.CONTENT_URI, values, "account=? AND uid=?", new String[] { ServiceFacade.getInstance().getUserName(), uid });
	}

	/**
	 * Writes update_title for the current user's shelf row and mirrors the title into DataCenter
	 * first.
	 */
	public static void updateBookTitle(String uid, String title) {
		Context context = ShareTextHelper.getContext();
		ContentValues values = new ContentValues();
		values.put("update_title", title);
		DataCenter.updateBookTitle(uid, title);
		context.getContentResolver().update(TmpShelfBookColumns.CONTENT_URI, values, "account=? AND uid=?", new String[] { ServiceFacade.getInstance().getUserName(), uid });
	}

	/**
	 * Zeroes each item's update count and copies its update time and that zero count onto the
	 * cached Book in DataCenter when one exists. It then binds update time, count, account and
	 * uid, and runs the whole list in one transaction.
	 */
	private static void executeBatchUpdateCount(Context context, List<IGroupable> groupableList, String account, String sqlCommand, Uri uri) {
		if (groupableList != null && groupableList.size() != 0) {
			if (account == null) {
				account = ProtocolRequestFactory.anonymousUser;
			}
			SQLiteDatabase db = PrisDatabaseHelper.getInstance(context).getWritableDatabase();
			SQLiteStatement statement = db.compileStatement(sqlCommand);
			db.beginTransaction();
			int size = groupableList.size();
			DataSubCenter<IGroupable> groupableCenter = DataCenter.getDataSubCenter(DataCategory.Book);
			for (int i = 0; i < size; ++i) {
				IGroupable groupable = groupableList.get(i);
				// update count
				((Book) groupable).setmUpdateCount(0);
				// (last update time and count)
				if (groupableCenter.getItemMap().get(groupable.getId()) != null) {
					Book memoryBook = (Book) groupableCenter.getItemMap().get(groupable.getId());
					memoryBook.setLocalUpdateTime(groupable.getUpdateTime());
					memoryBook.setmUpdateCount(((Book) groupable).getmUpdateCount());
				}
				statement.bindLong(1, groupable.getUpdateTime());
				statement.bindLong(2, ((Book) groupable).getmUpdateCount());
				bindStringOrNull(statement, 3, account);
				bindStringOrNull(statement, 4, groupable.getId());
				statement.execute();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			statement.close();
			if (uri != null) {
				context.getContentResolver().notifyChange(uri, null);
			}
		}
	}

	/**
	 * Binds list position + 1 as seq, then group id, group name, account and uid, reusing one
	 * compiled statement inside one transaction.
	 */
	private static void executeBatchUpdateGroups(Context context, List<IGroupable> groupableList, String account, String sqlCommand, Uri uri) {
		if (groupableList != null && groupableList.size() != 0) {
			if (account == null) {
				account = ProtocolRequestFactory.anonymousUser;
			}
			SQLiteDatabase db = PrisDatabaseHelper.getInstance(context).getWritableDatabase();
			SQLiteStatement statement = db.compileStatement(sqlCommand);
			db.beginTransaction();
			int size = groupableList.size();
			for (int i = 0; i < size; ++i) {
				IGroupable groupable = groupableList.get(i);
				// order id
				statement.bindLong(1, i + 1);
				// group id
				statement.bindLong(2, groupable.getGid());
				// group name
				bindStringOrNull(statement, 3, groupable.getGroup());
				bindStringOrNull(statement, 4, account);
				bindStringOrNull(statement, 5, groupable.getId());
				statement.execute();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			statement.close();
			if (uri != null) {
				context.getContentResolver().notifyChange(uri, null);
			}
		}
	}

	/**
	 * Binds the same five values in the same order as executeBatchUpdateGroups, so position + 1
	 * becomes each subscription's seq.
	 */
	private static void executeBatchUpdateOrder(Context context, List<IGroupable> groupableList, String account, String sqlCommand, Uri uri) {
		if (groupableList != null && groupableList.size() != 0) {
			if (account == null) {
				account = ProtocolRequestFactory.anonymousUser;
			}
			SQLiteDatabase db = PrisDatabaseHelper.getInstance(context).getWritableDatabase();
			SQLiteStatement statement = db.compileStatement(sqlCommand);
			db.beginTransaction();
			int size = groupableList.size();
			for (int i = 0; i < size; ++i) {
				final IGroupable groupable = groupableList.get(i);
				// order id
				statement.bindLong(1, i + 1);
				// group id
				statement.bindLong(2, groupable.getGid());
				// group name
				bindStringOrNull(statement, 3, groupable.getGroup());
				bindStringOrNull(statement, 4, account);
				bindStringOrNull(statement, 5, groupable.getId());
				statement.execute();
			}
			db.setTransactionSuccessful();
			db.endTransaction();
			statement.close();
			if (uri != null) {
				context.getContentResolver().notifyChange(uri, null);
			}
		}
	}

	/**
	 * Deletes the account's rows from both tmp_my_subscribe and tmp_my_book for errors whose
	 * reason code is 102; every other code, 101 included, is ignored. Example: errors with codes
	 * 101, 102 and 500 delete only the id from the 102 error.
	 */
	public static void deleteErrorSubscribes(Context context, String account, LinkedList<ErrorElement> errors) {
		if (context != null && errors != null && errors.size() != 0) {
			StringBuilder builder = new StringBuilder();
			for (ErrorElement errorElement : errors) {
				if (errorElement.getReasonCode() != 101 && errorElement.getReasonCode() == 102) {
					builder.append(quoteLiteral(errorElement.getId()));
					builder.append(",");
				}
			}
			if (builder.length() > 0) {
				builder.deleteCharAt(builder.length() - 1);
				if (account == null) {
					account = ProtocolRequestFactory.anonymousUser;
				}
				// The same escaped id list and account argument serve both tables, so a uid is
				// removed from whichever table holds it.
				String selection = "account =? AND uid IN  (" + builder.toString() + ")";
				String[] arguments = new String[] { account };
				context.getContentResolver().delete(TmpMySubscribeColumns.CONTENT_URI, selection, arguments);

				selection = "account =? AND uid IN  (" + builder.toString() + ")";
				context.getContentResolver().delete(TmpMyBookColumns.CONTENT_URI, selection, arguments);

			}
		}
	}

	/**
	 * Counts the account's subscription rows with offline=1, leaving out the reserved rows;
	 * returns 0 for a null context or an empty result.
	 */
	public static int countOfflineSubscribes(Context context, String account) {
		int count = 0;
		if (context != null) {
			if (account == null) {
				account = ProtocolRequestFactory.anonymousUser;
			}
			Cursor c = context.getContentResolver().query(TmpMySubscribeColumns.CONTENT_URI, new String[] { "COUNT(*) AS off_count" }, excludeDefaultFilter("account=? AND offline=1"), new String[] { account }, null);
			if (c != null) {
				if (c.moveToFirst()) {
					count = c.getInt(0);
				}
				c.close();
			}
		}
		return count;
	}

	/**
	 * Returns the account's offline subscriptions, ordered by status descending and then seq
	 * ascending, or null rather than an empty list when there are none. The finally block closes
	 * the cursor even if building a Subscribe throws.
	 */
	public static LinkedList<Subscribe> findOfflineSubscribes(Context context, String account) {
		LinkedList<Subscribe> subscribes = null;
		if (context != null) {
			if (account == null) {
				account = ProtocolRequestFactory.anonymousUser;
			}
			Cursor cursor = context.getContentResolver().query(TmpMySubscribeColumns.CONTENT_URI, Subscribe.SimpleSubscribeProjection, excludeDefaultFilter("account=? AND offline=1"), new String[] { account }, "status DESC,seq ASC ");
			if (cursor != null) {
				try {
					if (cursor.moveToFirst()) {
						subscribes = new LinkedList<Subscribe>();
						do {
							subscribes.add(new Subscribe(cursor, false, true));
						} while (cursor.moveToNext());

					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
		return subscribes;
	}

	/**
	 * Removes data tied to deleted book ids. Six BookDao deletes receive the quoted, comma-joined
	 * id list for the account, and then two background threads clean up the rest. A null or empty
	 * collection does nothing.
	 */
	private static void notifyDeletedSubscribes(Context context, String account, Collection<String> subscribeIds) {
		if (subscribeIds != null && subscribeIds.size() > 0) {
			StringBuilder subscribeIdsBuilder = new StringBuilder();
			for (String subscribeId : subscribeIds) {
				subscribeIdsBuilder.append(quoteLiteral(subscribeId)).append(",");
			}
			// The collection is non-empty here, so the builder always ends with a comma to drop.
			subscribeIdsBuilder.deleteCharAt(subscribeIdsBuilder.length() - 1);
			String deviceIdLine = subscribeIdsBuilder.toString();
			BookDao.deleteBookEntries(context, account, subscribeIds, deviceIdLine);
			BookDao.deleteCatalogItems(context, account, deviceIdLine);
			BookDao.deleteSectionEntries(context, account, deviceIdLine);
			BookDao.deleteHighlightEntries(context, account, deviceIdLine);
			BookDao.deleteBookmarkEntries(context, account, deviceIdLine);
			BookDao.deleteBookBlocks(context, account, deviceIdLine);
			new CleanTempThread(subscribeIds).start(); // deletes the books' files in the background
			// clears the cached tables of contents of the deleted books in the background
			Thread thread = new Thread() {
				@Override
				public void run() {
					// Minimum priority keeps this cleanup thread behind other threads when they
					// compete for CPU.
					setPriority(MIN_PRIORITY);
					// Locking on TocCache.class makes these clears run one at a time with any
					// other code that synchronizes on the same class.
					synchronized (TocCache.class) {
						for (String subscribeId : subscribeIds) {
							TocCache.clearToc(subscribeId);
						}
					}
				}
			};
			thread.start();
		}
	}

	/**
	 * String.valueOf turns null into the text null. sqlEscapeString then wraps the value in single
	 * quotes and doubles embedded ones, so it's becomes 'it''s'.
	 */
	private static String quoteLiteral(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * SQLiteStatement.bindString rejects null, so a null value is bound as SQL NULL instead.
	 */
	private static void bindStringOrNull(final SQLiteStatement statement, int ix, String value) {
		if (value == null) {
			statement.bindNull(ix);
		} else {
			statement.bindString(ix, value);
		}
	}

	// returns the cursor unchanged
	private static Cursor wrapCursor(Cursor cursor, String[] project) {
		return cursor;
	}

	// returns the sort order unchanged
	private static String wrapSortOrder(String sortOrder, String[] project) {
		return sortOrder;
	}
}
