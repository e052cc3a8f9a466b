/*
 * Stores and reads per-account book data: book progress rows, table-of-contents chapters, chapter
 * sections, bookmarks, highlights, block rows and BaoyueInfo records. Most single-row work goes
 * through the content resolver, while batch writes and multi-table copies run directly on the
 * writable database from BookDatabaseHelper. Every table has an account_name column, and every
 * cursor is read by position, so each static column array fixes the indexes its reader uses. Book
 * rows are mirrored in a lazily loaded map keyed by account name plus book id, and BaoyueInfo rows
 * in a second lazy map; a download queue lives only in memory. Bookmarks and highlights carry an
 * action column that the sync helpers set, query and clear.
 */
package com.netease.pris.cache;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.net.cache.CacheManager;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.book.model.BookChapter;
import com.netease.pris.book.model.BookDownloadInfo;
import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.book.model.Note;
import com.netease.pris.book.model.ChapterRef;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.image.DirectoryUtils;
import com.netease.pris.protocol.ProtocolRequestFactory;
import com.netease.pris.provider.BookTable;
import com.netease.pris.provider.BookBaoYue;
import com.netease.pris.provider.BookBlocks;
import com.netease.pris.provider.BookDatabaseHelper;
import com.netease.pris.provider.BookMarks;
import com.netease.pris.provider.BookSection;
import com.netease.pris.provider.BookTags;
import com.netease.pris.provider.BookTocCatalog;
import com.netease.service.task.ServiceFacade;
import com.netease.util.Base64Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BookDao {
	/**
	 * Projection for Book rows. readBookRecord reads these by index, so the order must match its
	 * getX calls; for example, index 8 (download_precentage) becomes BookLayout.ratio and index 1
	 * must stay book_id.
	 */
	static String[] bookColumns = new String[] { "account_name", "book_id", "vip", "payment", "integrity", "synced", "cp", "nn",
			"download_precentage", "saved_size", "book_updated_time", "read_time", "read_precentage", "chapterid", "chapterindex", "paragraph",
			"word", "preset1", "preset2", "preset3", "read_precent", "progress_update", "highlight_update", "bookmark_update", "l_u_count",
			"c_download_precentage", "view_mode", "cut_param", "font_level", "bookspeech_mode", "bookspeech_paragraph", "bookspeech_word" };

	/**
	 * Projection for BookTocCatalog. The catalog readers take id from index 0, book_id from 2 and
	 * the other fields from 3 to 12 in this order, and insertCatalogItems binds thirteen
	 * positional values in the same order.
	 */
	static String[] catalogColumns = new String[] { "id", "account_name", "book_id", "cp", "nn", "chapter_id", "vip", "pay_status", "play_order",
			"fileName", "md5", "download_precentage", "is_temp" };

	/**
	 * Projection for BookSection, read by index in findSection and querySections: id at 0, book_id
	 * at 2, through download_precentage at 9. insertSections binds ten positional values in this
	 * order.
	 */
	static String[] sectionColumns = new String[] { "id", "account_name", "book_id", "chapter_id", "section_id", "cp", "nn", "fileName", "md5",
			"download_precentage" };

	/**
	 * Projection for BookMarks used by readBookmarks. service_id at 11 feeds Note.remark,
	 * update_time at 12 feeds Note.syncTime and action at 13 feeds Note.style.
	 */
	static String[] bookmarkColumns = new String[] { "id", "account_name", "book_id", "bookmark_text", "chapterid", "chapterindex",
			"paragraph", "word", "percentage", "creation_time", "modification_time", "service_id", "update_time", "action" };

	/**
	 * Projection for BookTags used by readHighlights. percentage at 14 feeds Highlight.scale,
	 * update_time at 18 feeds uploadTime and service_color at 20 feeds revision.
	 */
	static String[] tagColumns = new String[] { "id", "account_name", "book_id", "select_text", "begin_chapterid", "begin_chapterindex",
			"begin_paragraph", "begin_word", "end_chapterid", "end_chapterindex", "end_paragraph", "end_word", "tag_color", "mark_text",
			"percentage", "create_time", "modification_time", "service_id", "update_time", "action", "service_color" };

	/**
	 * Projection for BookBlocks. queryBookBlocks maps id to ChapterRef.index, book_id to name and
	 * blocks to href.
	 */
	static String[] blockColumns = new String[] { "id", "account_name", "book_id", "blocks" };

	/**
	 * Projection for BookBaoYue read by loadBaoyueCache; update_time at index 5 fills
	 * BaoyueInfo.createTime.
	 */
	static String[] baoYueColumns = new String[] { "id", "account_name", "nonce", "info", "prompt", "update_time", "valid", "book_id" };

	/**
	 * Book rows keyed by account name followed directly by book id; for example, account "acc" and
	 * book "123" give "acc123". It stays null until getBookMap finds at least one row, and
	 * resetCaches sets it back to null.
	 */
	private static Map<String, BookLayout> bookCache = null;
	/**
	 * Download queue keyed by book id and held only in memory. Nothing here writes it to the
	 * database, so it is empty whenever the class loads.
	 */
	private static Map<String, BookDownloadInfo> shelfCache = new HashMap<String, BookDownloadInfo>();
	/**
	 * BaoyueInfo rows keyed by getBookKey(), filled on first use by loadBaoyueCache and dropped by
	 * resetCaches. It is volatile so other threads see the reference assigned there.
	 */
	private static volatile Map<String, BaoyueInfo> baoYueCache = null;

	/**
	 * Initialization vector for the DES/CBC cipher in decrypt; its length equals the 8-byte DES
	 * block size that CBC requires.
	 */
	private static byte[] ivBytes = { 0x1, 0x2, 0x3, 0x4, 0x5, 0x6, 0x7, 0x8 };

	/**
	 * Removes books from the cache and the Book table. ids drives the cache removal and sql_idlist
	 * is pasted verbatim into the IN clause, so both must name the same books and sql_idlist must
	 * already be valid SQL; for example, ids [a, b] with sql_idlist 'a','b'. A null list or empty
	 * ids does nothing.
	 */
	public static void deleteBookEntries(Context context, String accountName, Collection<String> ids, String sql_idlist) {
		if (sql_idlist == null || ids == null || ids.size() == 0) {
			return;
		}

		// Cache entries are removed first, using the same account-name-plus-id key as everywhere
		// else. A null map, meaning no Book rows were loaded, skips this step.
		Map<String, BookLayout> bookCache = getBookMap(context, accountName);
		if (bookCache != null) {
			for (String id : ids) {
				bookCache.remove(accountName + id);
			}
		}

		StringBuilder where = new StringBuilder();
		where.append("account_name").append(" = ? and ").append("book_id").append(" in ").append("( ").append(sql_idlist).append(" )");
		String[] args = { accountName };

		// Only Book rows are deleted here. deleteCatalogItems, deleteBookmarkEntries,
		// deleteHighlightEntries, deleteSectionEntries and deleteBookBlocks take the same
		// sql_idlist for the other tables.
		context.getContentResolver().delete(BookTable.CONTENT_URI, where.toString(), args);
	}

	/**
	 * Returns a fresh list of the queue's values, so callers can iterate over it while shelfCache
	 * changes. Order follows HashMap iteration, not the order in which items were put.
	 */
	public static List<BookDownloadInfo> getShelfItems() {
		return new LinkedList<BookDownloadInfo>(shelfCache.values());
	}

	/**
	 * Linear search over a snapshot of the queue, matching bookId with equals. A null bookId or no
	 * match returns null.
	 */
	public static BookDownloadInfo findShelfItem(String bookId) {
		if (bookId != null) {
			List<BookDownloadInfo> downloadItems = getShelfItems();
			if (downloadItems != null && downloadItems.size() > 0) {
				Iterator<BookDownloadInfo> iterable = downloadItems.iterator();
				while (iterable.hasNext()) {
					BookDownloadInfo info = iterable.next();
					if (info.bookId.equals(bookId)) {
						return info;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Pending means status 0 or 1. Any other status, or no queued item for the book, returns
	 * false.
	 */
	public static boolean isShelfItemPending(String bookId) {
		BookDownloadInfo tmpInfo = findShelfItem(bookId);
		return tmpInfo != null && (tmpInfo.status == 1 || tmpInfo.status == 0);
	}

	/**
	 * Entries are keyed by bookId, so a second item with the same book id replaces the first.
	 */
	public static void putShelfItem(BookDownloadInfo downloadInfo) {
		if (downloadInfo != null) {
			shelfCache.put(downloadInfo.bookId, downloadInfo);
		}
	}

	/**
	 * Rebuilds the whole queue only when the new list has items; a null or empty list leaves the
	 * current queue as it is.
	 */
	public static void replaceShelfItems(Context context, String accountName, List<BookDownloadInfo> newDownloadItems) {
		if (newDownloadItems != null && newDownloadItems.size() != 0) {
			shelfCache.clear();
			for (BookDownloadInfo tmp : newDownloadItems) {
				putShelfItem(tmp);
			}
		}
	}

	/**
	 * For a non-null item, the net effect is that the entry for newTmp.bookId points at newTmp,
	 * just as with putShelfItem.
	 */
	public static void updateShelfItem(BookDownloadInfo newTmp) {
		if (newTmp != null) {
			shelfCache.remove(newTmp.bookId);
			shelfCache.put(newTmp.bookId, newTmp);
		}
	}

	/**
	 * Returns the first item with status 0 in HashMap iteration order, so which one is picked
	 * among several does not follow insertion order. Returns null when there is none.
	 */
	public static BookDownloadInfo findPendingShelfItem() {
		List<BookDownloadInfo> items = getShelfItems();
		Iterator<BookDownloadInfo> iterator = items.iterator();
		while (iterator.hasNext()) {
			BookDownloadInfo info = iterator.next();
			if (info.status == 0) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Update that does not clear l_u_count; see updateBookRecord.
	 */
	public static boolean updateBook(Context context, String accountName, String path, BookLayout layout) {
		return updateBookRecord(context, accountName, path, layout, false);
	}

	/**
	 * Updates the existing row for this account and book id. It never inserts, so a missing row
	 * returns false and leaves the cache untouched. On success the cache entry becomes layout
	 * itself, so later edits to that object show through findBookRecord.
	 */
	public static boolean updateBookRecord(Context context, String accountName, String path, BookLayout layout, boolean bClear) {
		boolean result = true;
		if (context == null || TextUtils.isEmpty(path) || layout == null) {
			return false;
		}

		// With bClear, toBookValues also zeroes layout.flags and l_u_count, changing the caller's
		// object as well as the row.
		ContentValues values = toBookValues(accountName, path, layout, bClear);
		StringBuffer where = new StringBuffer(20);
		where.append("book_id").append(" = ? and ").append("account_name").append(" = ? ");
		String[] args = { path, accountName };

		if (context.getContentResolver().update(BookTable.CONTENT_URI, values, where.toString(), args) > 0) {
			Map<String, BookLayout> bookCache = getBookMap(context, accountName);
			if (bookCache != null) {
				// The cache key is built from layout.path while the row is matched on path, so a
				// layout whose path differs would be cached under another key. insertBookRecord
				// assigns layout.path = path first.
				bookCache.put(accountName + layout.path, layout);
			}
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Inserts a new Book row and caches layout on success. Any exception from the provider or from
	 * parsing the returned uri is printed and reported as false. If the cache was empty,
	 * getBookMap now loads it from the table, which already holds the new row, and the put then
	 * replaces that loaded copy with layout.
	 */
	public static boolean insertBookRecord(Context context, String accountName, String path, BookLayout layout) {
		boolean result = false;

		// Assigned before building values and before the cache put, so the row's book_id and the
		// cache key agree.
		layout.path = path;
		ContentValues values = toBookValues(accountName, path, layout, false);

		try {
			Uri uri = context.getContentResolver().insert(BookTable.CONTENT_URI, values);
			// A null uri or a negative parsed id counts as failure.
			if (uri != null && ContentUris.parseId(uri) >= 0) {
				Map<String, BookLayout> bookCache = getBookMap(context, accountName);
				if (bookCache != null) {
					bookCache.put(accountName + layout.path, layout);
				}
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Maps BookLayout fields onto Book columns whose names differ from the fields; for example,
	 * width goes to vip, ratio to download_precentage and text to chapterid. readBookRecord
	 * reverses exactly this mapping, so the two must change together. preset1 to preset3 are never
	 * written here, and l_u_count is written only when bClear is set.
	 */
	private static ContentValues toBookValues(String accountName, String path, BookLayout layout, boolean bClear) {
		ContentValues values = new ContentValues();
		values.put("account_name", accountName);
		values.put("book_id", path);
		values.put("vip", layout.width);
		values.put("payment", layout.height);
		values.put("integrity", layout.marginLeft);
		values.put("synced", layout.marginTop);
		values.put("cp", layout.title);
		values.put("nn", layout.author);
		values.put("download_precentage", layout.ratio);
		values.put("saved_size", layout.startOffset);
		values.put("book_updated_time", layout.endOffset);
		values.put("read_time", layout.totalLength);
		values.put("read_precentage", layout.scale);
		values.put("chapterid", layout.text);
		values.put("chapterindex", layout.startPage);
		values.put("paragraph", layout.endPage);
		values.put("word", layout.pageIndex);
		values.put("read_precent", layout.spacing);
		values.put("progress_update", layout.createTime);
		values.put("highlight_update", layout.updateTime);
		values.put("bookmark_update", layout.size);
		values.put("c_download_precentage", layout.weight);
		values.put("view_mode", layout.mode);
		values.put("cut_param", layout.label);
		values.put("font_level", layout.count);
		values.put("bookspeech_mode", layout.columnCount);
		values.put("bookspeech_paragraph", layout.columnGap);
		values.put("bookspeech_word", layout.lineCount);

		// Clearing zeroes both the object and the column so that the cache and the row agree.
		if (bClear) {
			layout.flags = 0;
			values.put("l_u_count", 0);
		}
		return values;
	}

	/**
	 * Records the download ratio and start offset for a book, inserting a fresh row when the cache
	 * has none. Because getBookMap returns null for an account with no rows, the first book of an
	 * account always takes the insert path. Returns the result of the insert or update.
	 */
	public static boolean saveDownloadProgress(Context context, String accountName, String path, int ration, long startOffset) {
		boolean result;
		BookLayout book = findBookRecord(context, accountName, path);
		if (book == null) {

			// New rows start with startPage -1, empty text and the other reading positions at
			// zero; only ratio and startOffset carry the passed values.
			book = new BookLayout();
			book.text = "";
			book.startPage = -1;
			book.endPage = 0;
			book.pageIndex = 0;
			book.totalLength = 0;
			book.scale = 0;
			book.spacing = 0;
			book.ratio = ration;
			book.endOffset = 0;
			book.startOffset = startOffset;
			result = insertBookRecord(context, accountName, path, book);
		} else {
			// For an existing record only ratio and startOffset change; the cached object is
			// updated in place before being written back.
			book.ratio = ration;
			book.startOffset = startOffset;
			result = updateBook(context, accountName, path, book);
		}

		return result;
	}

	/**
	 * Collects the book ids of cached records whose ratio is -1, reading only the cache. Returns
	 * null for a null context, an empty account or an empty cache, and an empty list when no
	 * record has failed.
	 */
	public static ArrayList<String> getFailedBookIds(Context context, String accountName) {
		if (context == null || TextUtils.isEmpty(accountName)) {
			return null;
		}

		ArrayList<String> failedIds = null;
		Map<String, BookLayout> bookCache = getBookMap(context, accountName);
		if (bookCache != null) {
			failedIds = new ArrayList<String>();
			Iterator<BookLayout> iterator = bookCache.values().iterator();
			while (iterator.hasNext()) {
				BookLayout layout = iterator.next();
				if (layout.ratio == -1) {
					failedIds.add(layout.path);
				}
			}
		}
		return failedIds;
	}

	/**
	 * Looks the book up only in the cache, under accountName + path, loading the cache first if
	 * needed. Null input, an empty cache or an unknown id return null.
	 */
	public static BookLayout findBookRecord(Context context, String accountName, String path) {
		if (context == null || TextUtils.isEmpty(accountName) || TextUtils.isEmpty(path)) {
			return null;
		}

		BookLayout book = null;
		Map<String, BookLayout> bookCache = getBookMap(context, accountName);
		if (bookCache != null) {
			book = bookCache.get(accountName + path);
		}
		return book;
	}

	/**
	 * True when no record exists or ratio is anything other than 100, such as 99 or -1.
	 */
	public static boolean isBookIncomplete(Context context, String accountName, String path) {
		BookLayout book = findBookRecord(context, accountName, path);
		return book == null || book.ratio != 100;
	}

	/**
	 * Drops both caches so that the next getBookMap and findBaoyueInfo calls reload from the
	 * database. clear() also empties any map a caller still holds from getBookMap, since it is the
	 * same object.
	 */
	public static synchronized void resetCaches() {
		if (bookCache != null) {
			bookCache.clear();
		}
		bookCache = null;
		if (baoYueCache != null) {
			baoYueCache.clear();
		}
		baoYueCache = null;
	}

	/**
	 * Returns the shared book cache, loading it from the Book table on first use. Once loaded,
	 * later calls return the same map whatever account name they pass, until resetCaches sets it
	 * to null; only the entry keys carry the account name. When the query yields no rows the
	 * method returns null and the field stays null, so the next call queries again. Callers in
	 * this class change the returned map directly.
	 */
	public static synchronized Map<String, BookLayout> getBookMap(Context context, String accountName) {
		if (context == null || TextUtils.isEmpty(accountName)) {
			return null;
		}

		if (bookCache == null) {
			// 未初始化情况下，初始化
			StringBuffer where = new StringBuffer(20);
			where.append("account_name").append(" = ? ");
			String[] args = { accountName };
			Cursor cursor = null;
			try {
				// cursor stays null if the query throws, and the finally block closes it only when
				// one was returned.
				cursor = context.getContentResolver().query(BookTable.CONTENT_URI, bookColumns, where.toString(), args, null);
				if (cursor != null && cursor.getCount() > 0) {
					if (bookCache == null) {
						bookCache = new HashMap<String, BookLayout>();
					}
					bookCache.clear();
					while (cursor.moveToNext()) {
						BookLayout book = readBookRecord(cursor);
						// Each row is keyed by the account passed to this loading call; for
						// example, "acc" + "123" gives "acc123".
						bookCache.put(accountName + book.path, book);
					}

				} else {
					// Returning from inside the try block still runs finally, which closes the
					// cursor.
					return null;
				}
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return bookCache;
	}

	/**
	 * Builds a BookLayout from a cursor positioned on a row of the bookColumns projection, reading
	 * each column by index. The index-to-field pairs mirror toBookValues, and l_u_count at index
	 * 24 fills flags.
	 */
	private static BookLayout readBookRecord(Cursor cursor) {
		BookLayout layout = new BookLayout();
		layout.path = cursor.getString(1);
		layout.width = cursor.getInt(2);
		layout.height = cursor.getInt(3);
		layout.marginLeft = cursor.getInt(4);
		layout.marginTop = cursor.getInt(5);
		layout.title = cursor.getString(6);
		layout.author = cursor.getString(7);
		layout.ratio = cursor.getInt(8);
		layout.startOffset = cursor.getLong(9);
		layout.endOffset = cursor.getLong(10);
		layout.totalLength = cursor.getLong(11);
		layout.scale = cursor.getFloat(12);

		layout.text = cursor.getString(13);
		layout.startPage = cursor.getInt(14);
		layout.endPage = cursor.getInt(15);
		layout.pageIndex = cursor.getInt(16);
		layout.spacing = cursor.getFloat(20);

		layout.createTime = cursor.getLong(21);
		layout.updateTime = cursor.getLong(22);
		layout.size = cursor.getLong(23);
		layout.flags = cursor.getInt(24);
		layout.weight = cursor.getFloat(25);
		layout.mode = cursor.getInt(26);
		layout.label = cursor.getString(27);
		layout.count = cursor.getInt(28);
		layout.columnCount = cursor.getInt(29);
		layout.columnGap = cursor.getInt(30);
		layout.lineCount = cursor.getInt(31);
		return layout;
	}

	/**
	 * Builds the cache entry for a book inserted by insertAtomBooks from the same five AtomEntry
	 * values written to its row: entry id as path, kind as width, flag as height, sub-status as
	 * marginLeft and time value as endOffset. Every other field keeps the value of a new
	 * BookLayout.
	 */
	private static BookLayout atomToBookRecord(String accountName, AtomEntry atomEntry) {
		BookLayout layout = new BookLayout();
		layout.path = atomEntry.getEntryId();
		layout.width = atomEntry.getBookKind();
		layout.height = atomEntry.getBookFlag();
		layout.marginLeft = atomEntry.getBookSubStatus();
		layout.endOffset = atomEntry.getBookTimeValue();
		return layout;
	}

	// Copies the anonymous user's rows of every book table over to the given account.
	public static void copyBookRowsToAccount(Context context, String accountName) {
		// All five copies run in one transaction. An exception from any statement skips
		// setTransactionSuccessful, so endTransaction rolls back every copy.
		SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		try {
			// In each statement the first placeholder is the new account name in the SELECT list
			// and the second is the anonymous account in WHERE. Every statement below must keep
			// exactly that placeholder order.
			Object[] bindArgs = { accountName, ProtocolRequestFactory.anonymousUser };

			StringBuilder sql = new StringBuilder();
			// INSERT OR IGNORE skips a copied row that violates a constraint instead of failing
			// the whole transaction. The column list here and the SELECT list below must stay in
			// the same order, column for column.
			sql.append("INSERT OR IGNORE INTO ").append("Book").append('(').append("account_name").append(',')
					.append("book_id").append(',').append("vip").append(',').append("payment").append(',')
					.append("integrity").append(',').append("synced").append(',').append("cp").append(',')
					.append("nn").append(',').append("download_precentage").append(',').append("saved_size").append(',')
					.append("book_updated_time").append(',').append("read_time").append(',').append("read_precentage").append(',')
					.append("read_precent").append(',').append("chapterid").append(',')
					.append("chapterindex").append(',').append("paragraph").append(',')
					.append("word").append(',').append("preset1").append(',').append("preset2").append(',')
					.append("preset3").append(',').append("progress_update").append(',').append("highlight_update").append(',')
					.append("bookmark_update").append(',').append("l_u_cdesc").append(',')
					.append("l_u_ctime").append(',').append("l_u_cid").append(',')
					.append("l_u_count").append(',').append("c_download_precentage").append(',').append("view_mode")
					.append(',').append("cut_param").append(',').append("font_level").append(',')
					.append("bookspeech_mode").append(',').append("bookspeech_paragraph").append(',').append("bookspeech_word")
					.append(')');

			// Selecting ? as the first value puts the target account name in place, while every
			// other column is copied unchanged.
			sql.append(" SELECT ").append("?,").append("book_id").append(',').append("vip")
					.append(',').append("payment").append(',').append("integrity").append(',').append("synced").append(',')
					.append("cp").append(',').append("nn").append(',').append("download_precentage").append(',')
					.append("saved_size").append(',').append("book_updated_time").append(',').append("read_time").append(',')
					.append("read_precentage").append(',').append("read_precent").append(',').append("chapterid")
					.append(',').append("chapterindex").append(',').append("paragraph").append(',')
					.append("word").append(',').append("preset1").append(',').append("preset2").append(',')
					.append("preset3").append(',').append("progress_update").append(',').append("highlight_update").append(',')
					.append("bookmark_update").append(',').append("l_u_cdesc").append(',')
					.append("l_u_ctime").append(',').append("l_u_cid").append(',')
					.append("l_u_count").append(',').append("c_download_precentage").append(',').append("view_mode")
					.append(',').append("cut_param").append(',').append("font_level").append(',')
					.append("bookspeech_mode").append(',').append("bookspeech_paragraph").append(',').append("bookspeech_word")
					.append(" FROM ").append("Book").append(" WHERE ").append("account_name").append("=")
					.append('?');
			db.execSQL(sql.toString(), bindArgs);

			// Catalog
			sql.setLength(0);
			// There is no column list, so the SELECT supplies values in the table's own column
			// order. It starts with null for id, so the copy does not reuse the source row's id,
			// and then the account placeholder.
			sql.append("INSERT OR IGNORE INTO ").append("BookTocCatalog").append(" SELECT ").append("null,")
					.append("?,").append("book_id").append(',')
					.append("cp").append(',').append("nn").append(',')
					.append("chapter_id").append(',').append("vip").append(',')
					.append("pay_status").append(',').append("play_order").append(',')
					.append("fileName").append(',').append("md5").append(',')
					.append("download_precentage").append(",").append("is_temp")
					.append(" FROM ").append("BookTocCatalog").append(" WHERE ").append("account_name")
					.append("=").append('?');
			db.execSQL(sql.toString(), bindArgs);

			// Section
			sql.setLength(0);
			// Same positional copy for sections; the ten selected values must line up with the
			// BookSection column order that sectionColumns also lists.
			sql.append("INSERT OR IGNORE INTO ").append("BookSection").append(" SELECT ").append("null,")
					.append("?,").append("book_id").append(',').append("chapter_id")
					.append(',').append("section_id").append(',').append("cp").append(',')
					.append("nn").append(',').append("fileName").append(',')
					.append("md5").append(',').append("download_precentage").append(" FROM ")
					.append("BookSection").append(" WHERE ").append("account_name").append("=")
					.append('?');
			db.execSQL(sql.toString(), bindArgs);

			// BookTag
			sql.setLength(0);
			// Highlights are copied with their action, update_time and service_id, so their sync
			// state moves to the new account unchanged.
			sql.append("INSERT OR IGNORE INTO ").append("BookTags").append(" SELECT ").append("null,")
					.append("?,").append("book_id").append(',').append("select_text").append(',')
					.append("begin_chapterid").append(',').append("begin_chapterindex").append(',')
					.append("begin_paragraph").append(',').append("begin_word").append(',').append("end_chapterid")
					.append(',').append("end_chapterindex").append(',').append("end_paragraph").append(',')
					.append("end_word").append(',').append("tag_color").append(',').append("mark_text")
					.append(',').append("percentage").append(',').append("create_time").append(',')
					.append("modification_time").append(',').append("service_id").append(',').append("update_time")
					.append(',').append("action").append(",").append("service_color").append(" FROM ")
					.append("BookTags").append(" WHERE ").append("account_name").append("=").append('?');
			db.execSQL(sql.toString(), bindArgs);

			// BookMark
			sql.setLength(0);
			// Bookmarks likewise keep their action and update_time when copied.
			sql.append("INSERT OR IGNORE INTO ").append("BookMarks").append(" SELECT ").append("null,")
					.append("?,").append("book_id").append(',').append("bookmark_text").append(',')
					.append("chapterid").append(',').append("chapterindex").append(',').append("paragraph")
					.append(',').append("word").append(',').append("percentage").append(',')
					.append("creation_time").append(',').append("modification_time").append(',')
					.append("service_id").append(',').append("update_time").append(',').append("action")
					.append(" FROM ").append("BookMarks").append(" WHERE ").append("account_name").append("=")
					.append('?');
			db.execSQL(sql.toString(), bindArgs);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Failures are only printed, so the caller gets no signal that the copy was rolled
			// back.
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	// Copies the rows of one book to a new book id within the same account.
	public static void cloneBookData(Context context, String accountName, String oldBookId, String newBookId) {
		// Copies Book, BookTocCatalog, BookTags and BookMarks rows from oldBookId to newBookId in
		// one transaction; BookSection rows are not copied. A failing statement rolls back all of
		// them.
		SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();

		try {
			// Shared by all four statements. The first two placeholders fill account_name and
			// book_id in the SELECT list and the last two select the source rows, so each
			// statement needs exactly four placeholders in that order.
			Object[] bindArgs = { accountName, newBookId, accountName, oldBookId };

			StringBuilder sb = new StringBuilder();
			// Book columns copied as they are. progress_update, highlight_update, bookmark_update,
			// the l_u_ columns and c_download_precentage are left out, so the cloned row gets the
			// table's defaults for them.
			sb.append("vip").append(",").append("payment").append(",").append("integrity").append(",")
					.append("synced").append(",").append("cp").append(",").append("nn").append(",")
					.append("download_precentage").append(",").append("saved_size").append(",").append("book_updated_time")
					.append(",").append("read_time").append(",").append("read_precentage").append(",").append("read_precent")
					.append(",").append("chapterid").append(",").append("chapterindex").append(",")
					.append("paragraph").append(",").append("word").append(",")
					.append("preset1").append(",").append("preset2").append(",").append("preset3").append(",")
					.append("view_mode").append(',').append("cut_param").append(',').append("font_level").append(',')
					.append("bookspeech_mode").append(',').append("bookspeech_paragraph").append(',').append("bookspeech_word");

			StringBuilder sql = new StringBuilder();
			// The same column list string appears on both sides, which keeps the INSERT and SELECT
			// orders aligned.
			sql.append("INSERT OR IGNORE INTO ").append("Book").append("(").append("account_name").append(",")
					.append("book_id").append(",").append(sb.toString()).append(")").append(" SELECT ").append("?,")
					.append("?,").append(sb.toString()).append(" FROM ").append("Book")
					.append(" WHERE ").append("account_name").append("=").append("? and ")
					.append("book_id").append(" ").append("=").append("?");

			db.execSQL(sql.toString(), bindArgs);

			// Catalog
			sb.setLength(0);
			sb.append("cp").append(",").append("nn").append(",")
					.append("chapter_id").append(",").append("vip").append(",")
					.append("pay_status").append(",").append("play_order").append(",")
					.append("fileName").append(",").append("md5").append(",")
					.append("download_precentage").append(",").append("is_temp");
			sql.setLength(0);
			// Catalog rows get a null id so the source ids are not reused, while chapter, payment
			// and download state are kept.
			sql.append("INSERT OR IGNORE INTO ").append("BookTocCatalog").append("(")
					.append("id").append(",").append("account_name").append(",")
					.append("book_id").append(",").append(sb.toString()).append(")").append(" SELECT ").append("null,")
					.append("?,").append("?,").append(sb.toString()).append(" FROM ")
					.append("BookTocCatalog").append(" WHERE ").append("account_name")
					.append("=").append("? and ").append("book_id").append(" ")
					.append("=").append("?");
			db.execSQL(sql.toString(), bindArgs);

			// BookTag
			sb.setLength(0);
			sb.append("select_text").append(",").append("begin_chapterid").append(",")
					.append("begin_chapterindex").append(",").append("begin_paragraph").append(",")
					.append("begin_word").append(",").append("end_chapterid").append(",")
					.append("end_chapterindex").append(",").append("end_paragraph").append(",")
					.append("end_word").append(",").append("tag_color").append(",").append("mark_text")
					.append(",").append("percentage").append(",").append("create_time").append(",")
					.append("modification_time").append(",").append("service_id").append(",").append("update_time")
					.append(",").append("action").append(",").append("service_color");

			sql.setLength(0);
			// Highlights are cloned the same way, with null ids and their sync columns intact.
			sql.append("INSERT OR IGNORE INTO ").append("BookTags").append("(").append("id").append(",")
					.append("account_name").append(",").append("book_id").append(",").append(sb.toString()).append(")")
					.append(" SELECT ").append("null,").append("?,").append("?,")
					.append(sb.toString()).append(" FROM ").append("BookTags").append(" WHERE ")
					.append("account_name").append("=").append("? and ").append("book_id")
					.append(" ").append("=").append("?");

			db.execSQL(sql.toString(), bindArgs);

			// BookMark
			sb.setLength(0);
			sb.append("bookmark_text").append(",").append("chapterid").append(",").append("chapterindex")
					.append(",").append("paragraph").append(",").append("word").append(",")
					.append("percentage").append(",").append("creation_time").append(",")
					.append("modification_time").append(",").append("service_id").append(",")
					.append("update_time").append(",").append("action");
			sql.setLength(0);
			// Bookmarks are cloned with their sync fields intact, as with the highlights above.
			sql.append("INSERT OR IGNORE INTO ").append("BookMarks").append("(").append("id").append(",")
					.append("account_name").append(",").append("book_id").append(",").append(sb.toString()).append(")")
					.append(" SELECT ").append("null,").append("?,").append("?,")
					.append(sb.toString()).append(" FROM ").append("BookMarks").append(" WHERE ")
					.append("account_name").append("=").append("? and ")
					.append("book_id").append(" ").append("=").append("?");

			db.execSQL(sql.toString(), bindArgs);

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Ensures a Book row exists with download_precentage 100, leaving every other column to the
	 * table's defaults; INSERT OR IGNORE leaves an existing row untouched. Errors are printed and
	 * the transaction rolls back.
	 */
	public static void insertDefaultBook(Context context, String accountName, String id) {
		SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();

		SQLiteStatement statement = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append(" INSERT OR IGNORE INTO ").append("Book").append("(").append("account_name").append(",")
					.append("book_id").append(",").append("download_precentage").append(")").append(" VALUES(").append("?,?,?")
					.append(");");

			statement = db.compileStatement(sql.toString());
			statement.bindString(1, accountName);
			statement.bindString(2, id);
			statement.bindLong(3, 100);
			statement.execute();

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (statement != null) {
				statement.close();
			}
			db.endTransaction();
		}

		// The cache gets a minimal layout with ratio 100 only when it has no entry yet. If the
		// cache was unloaded, getBookMap reads the table, which already holds the row, so
		// containsKey is true and the loaded record is kept.
		Map<String, BookLayout> bookMap = getBookMap(context, accountName);
		if (bookMap != null) {
			String key = accountName + id;
			if (!bookMap.containsKey(key)) {
				BookLayout layout = new BookLayout();
				layout.path = id;
				layout.ratio = 100;
				bookMap.put(key, layout);
			}
		}

	}

	/**
	 * The id parameter, not catalog.bookId, fills book_id. catalog.id is not written, so an update
	 * keeps the row's id.
	 */
	private static ContentValues toCatalogValues(String accountName, String id, BookKeyInfo catalog) {
		ContentValues values = new ContentValues();
		values.put("account_name", accountName);
		values.put("book_id", id);
		values.put("cp", catalog.cp);
		values.put("nn", catalog.nn);
		values.put("chapter_id", catalog.chapterId);
		values.put("vip", catalog.vip);
		values.put("pay_status", catalog.payStatus);
		values.put("play_order", catalog.playOrder);
		values.put("fileName", catalog.fileName);
		values.put("md5", catalog.md5);
		values.put("download_precentage", catalog.downloadPrecentage);
		values.put("is_temp", catalog.isTemp);
		return values;
	}

	/**
	 * Inserts one catalog row through the provider. The result is true only for a non-null uri
	 * whose last segment parses to a non-negative id; a parse exception gives false.
	 */
	public static boolean insertCatalogItem(Context context, String accountName, String id, BookKeyInfo catalog) {
		ContentValues values = toCatalogValues(accountName, id, catalog);
		Uri uri = context.getContentResolver().insert(BookTocCatalog.CONTENT_URI, values);

		boolean result = uri != null;

		if (result) {
			try {
				result = ContentUris.parseId(uri) >= 0;
			} catch (Exception e) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Batch-inserts catalog rows in one transaction and returns false for null, empty or failing
	 * input. Unlike toCatalogValues, book_id comes from each item's bookId. After the loop, the
	 * title is pushed to SubscribeDbManager with the last item's bookId and title, so for a mixed
	 * list only the last item's book is updated.
	 */
	public static boolean insertCatalogItems(Context context, String accountName, List<BookKeyInfo> catalogs) {
		if (catalogs == null) {
			return false;
		}
		if (catalogs.size() == 0) {
			return false;
		}

		SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		SQLiteStatement statement = null;

		BookKeyInfo lastCatalog = null;

		try {
			StringBuilder sql = new StringBuilder();
			// There is no column list, so the thirteen placeholders follow the table's column
			// order, which catalogColumns also lists. INSERT OR IGNORE skips rows that violate a
			// constraint.
			sql.append("INSERT OR IGNORE INTO ").append("BookTocCatalog").append(" VALUES")
					.append("(?, ?,?,?,?,?, ?,?,?,?,?, ?,?);");

			statement = db.compileStatement(sql.toString());
			for (int i = 0; i < catalogs.size(); i++) {
				BookKeyInfo catalog = catalogs.get(i);
				lastCatalog = catalog;
				// The compiled statement is reused across the loop, so every index is rebound for
				// each item; id is always bound to null.
				statement.bindNull(1);
				bindStringOrNull(statement, 2, accountName);
				bindStringOrNull(statement, 3, catalog.bookId);
				bindStringOrNull(statement, 4, catalog.cp);
				bindStringOrNull(statement, 5, catalog.nn);
				bindStringOrNull(statement, 6, catalog.chapterId);
				statement.bindLong(7, catalog.vip);
				statement.bindLong(8, catalog.payStatus);
				statement.bindLong(9, catalog.playOrder);
				bindStringOrNull(statement, 10, catalog.fileName);
				bindStringOrNull(statement, 11, catalog.md5);
				statement.bindLong(12, catalog.downloadPrecentage);
				statement.bindLong(13, catalog.isTemp);
				statement.execute();
			}
			db.setTransactionSuccessful();

			if (lastCatalog != null) {
				// This runs after setTransactionSuccessful but before endTransaction in finally.
				// An exception here is caught and returns false even though the inserts still
				// commit.
				SubscribeDbManager.updateBookTitle(lastCatalog.bookId, lastCatalog.title);
			}

			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (statement != null) {
				statement.close();
			}
			db.endTransaction();
		}
	}

	/**
	 * Requires catalog.id >= 0 but matches the row by account, book id and chapter id, not by
	 * catalog.id. Returns true when at least one row changed.
	 */
	public static boolean updateCatalogItem(Context context, String accountName, String id, BookKeyInfo catalog) {
		if (context == null || catalog == null || TextUtils.isEmpty(id) || catalog.id < 0) {
			return false;
		}

		boolean result = true;
		ContentValues values = toCatalogValues(accountName, id, catalog);

		StringBuilder where = new StringBuilder();
		where.append("account_name").append(" =? AND ").append("book_id")
				.append(" =? AND ").append("chapter_id").append(" =? ");
		String[] args = { accountName, id, catalog.chapterId };

		if (context.getContentResolver().update(BookTocCatalog.CONTENT_URI, values, where.toString(), args) > 0) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Sets pay_status to 2 on this book's catalog rows: on all of them when cids is null or empty,
	 * otherwise only on the listed chapter ids. Writes directly to the database instead of going
	 * through the content resolver.
	 */
	public static void markChaptersPaid(Context context, String accountName, String bookId, String[] cids) {
		if (context == null || TextUtils.isEmpty(bookId)) {
			return;
		}
		List<String> args = new ArrayList<String>();
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append("BookTocCatalog").append(" SET ")
				.append("pay_status").append(" = 2").append(" WHERE ")
				.append("account_name").append(" =?").append(" AND ")
				.append("book_id").append(" =? ");
		args.add(accountName);
		args.add(bookId);

		if (cids != null && cids.length > 0) {
			// Adds one placeholder per chapter id and then removes the trailing comma; for
			// example, two ids give "?,?" with args [account, book, id1, id2].
			StringBuilder sbuilder = new StringBuilder();
			for (int i = 0; i < cids.length; i++) {
				sbuilder.append("?");
				sbuilder.append(",");
				args.add(cids[i]);
			}
			sbuilder.deleteCharAt(sbuilder.length() - 1);
			String chapterIds = sbuilder.toString();

			sql.append(" AND ").append("chapter_id").append(" in ").append("(")
					.append(chapterIds).append(")");
		}

		SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getWritableDatabase();
		db.execSQL(sql.toString(), args.toArray());
	}

	/**
	 * sql_idlist is inserted verbatim into the IN clause, so it must already be a valid SQL list
	 * of book ids.
	 */
	public static void deleteCatalogItems(Context context, String accountName, String sql_idlist) {
		StringBuilder where = new StringBuilder();
		where.append("account_name").append(" = ? and ").append("book_id")
				.append(" in ").append("( ").append(sql_idlist).append(" )");
		String[] args = { accountName };

		context.getContentResolver().delete(BookTocCatalog.CONTENT_URI, where.toString(), args);
	}

	/**
	 * secretId is compared with book_id. Returns true when at least one catalog row was deleted.
	 */
	public static boolean deleteCatalogByBook(Context context, String accountName, String secretId) {
		if (context == null || TextUtils.isEmpty(secretId)) {
			return false;
		}
		boolean result = true;

		StringBuffer where = new StringBuffer(20);
		where.append("book_id").append(" = ? and ").append("account_name")
				.append(" = ? ");
		String[] args = { secretId, accountName };

		if (context.getContentResolver().delete(BookTocCatalog.CONTENT_URI, where.toString(), args) > 0) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Deletes by row id alone; accountName and secretId are not part of the WHERE clause.
	 */
	public static boolean deleteCatalogItemById(Context context, String accountName, String secretId, long itemId) {
		if (context == null || itemId < 0) {
			return false;
		}
		boolean result = true;

		StringBuffer where = new StringBuffer(20);
		where.append("id").append(" = ? ");
		String[] args = { String.valueOf(itemId) };

		if (context.getContentResolver().delete(BookTocCatalog.CONTENT_URI, where.toString(), args) > 0) {
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	/**
	 * Reads catalog rows for one book, or for every book of the account when bookId is null or
	 * empty. Returns null, not an empty array, when nothing matches or context is null. No sort
	 * order is given, so row order is whatever the provider returns.
	 */
	public static BookKeyInfo[] queryCatalogItems(Context context, String accountName, String bookId) {
		BookKeyInfo[] catalogs = null;
		if (context != null) {
			StringBuffer where = new StringBuffer(20);
			where.append("account_name").append(" = ? ");
			String[] args = { accountName };
			if (bookId != null && bookId.length() > 0) {
				where.append(" and ").append("book_id").append(" = ? ");
				args = new String[] { accountName, bookId };
			}
			Cursor cursor = context.getContentResolver().query(BookTocCatalog.CONTENT_URI, catalogColumns, where.toString(), args, null);
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						catalogs = new BookKeyInfo[cursor.getCount()];
						int index = 0;
						while (cursor.moveToNext()) {
							BookKeyInfo catalog = new BookKeyInfo();
							// Column 1, account_name, is skipped; the other indexes follow
							// catalogColumns.
							catalog.id = cursor.getInt(0);
							catalog.bookId = cursor.getString(2);
							catalog.cp = cursor.getString(3);
							catalog.nn = cursor.getString(4);
							catalog.chapterId = cursor.getString(5);
							catalog.vip = cursor.getInt(6);
							catalog.payStatus = cursor.getInt(7);
							catalog.playOrder = cursor.getInt(8);
							catalog.fileName = cursor.getString(9);
							catalog.md5 = cursor.getString(10);
							catalog.downloadPrecentage = cursor.getInt(11);
							catalog.isTemp = cursor.getInt(12);
							catalogs[index] = catalog;
							index++;
						}
					}
				} finally {
					cursor.close();
				}
			}
		}
		return catalogs;
	}

	/**
	 * Same rows as queryCatalogItems but keyed by chapterId. When bookId is empty, rows of
	 * different books with the same chapter id collide, and the later row replaces the earlier
	 * one.
	 */
	public static HashMap<String, BookKeyInfo> queryCatalogMap(Context context, String accountName, String bookId) {
		HashMap<String, BookKeyInfo> catalogMap = null;
		if (context != null) {
			StringBuffer where = new StringBuffer(20);
			where.append("account_name").append(" = ? ");
			String[] args = { accountName };
			if (bookId != null && bookId.length() > 0) {
				where.append(" and ").append("book_id").append(" = ? ");
				args = new String[] { accountName, bookId };
			}
			Cursor cursor = context.getContentResolver().query(BookTocCatalog.CONTENT_URI, catalogColumns, where.toString(), args, null);
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						catalogMap = new HashMap<String, BookKeyInfo>();
						while (cursor.moveToNext()) {
							BookKeyInfo catalog = new BookKeyInfo();
							catalog.id = cursor.getInt(0);
							catalog.bookId = cursor.getString(2);
							catalog.cp = cursor.getString(3);
							catalog.nn = cursor.getString(4);
							catalog.chapterId = cursor.getString(5);
							catalog.vip = cursor.getInt(6);
							catalog.payStatus = cursor.getInt(7);
							catalog.playOrder = cursor.getInt(8);
							catalog.fileName = cursor.getString(9);
							catalog.md5 = cursor.getString(10);
							catalog.downloadPrecentage = cursor.getInt(11);
							catalog.isTemp = cursor.getInt(12);
							catalogMap.put(catalog.chapterId, catalog);
						}
					}
				} finally {
					cursor.close();
				}
			}
		}
		return catalogMap;
	}

	/**
	 * With a book id, only rows whose is_temp is not 1 count, and a NULL is_temp also fails that
	 * test. Without a book id, any catalog row of the account counts, temporary or not.
	 */
	public static boolean hasCatalogItems(Context context, String accountName, String bookId) {
		if (context == null) {
			return false;
		}
		StringBuffer where = new StringBuffer(20);
		where.append("account_name").append(" = ? ");
		String[] args = { accountName };
		if (bookId != null && bookId.length() > 0) {
			where.append(" and ").append("book_id").append(" = ? ");
			where.append(" and ").append("is_temp").append(" != 1 ");
			args = new String[] { accountName, bookId };
		}
		Cursor cursor = context.getContentResolver().query(BookTocCatalog.CONTENT_URI, catalogColumns, where.toString(), args, null);
		boolean result = false;
		if (cursor != null) {
			try {
				result = cursor.getCount() > 0;
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Counterpart of hasCatalogItems that counts rows with is_temp = 1. Without a book id the
	 * is_temp test is dropped, so any catalog row of the account counts.
	 */
	public static boolean hasTempCatalogItems(Context context, String accountName, String bookId) {
		if (context == null) {
			return false;
		}
		StringBuffer where = new StringBuffer(20);
		where.append("account_name").append(" = ? ");
		String[] args = { accountName };
		if (bookId != null && bookId.length() > 0) {
			where.append(" and ").append("book_id").append(" = ? ");
			where.append(" and ").append("is_temp").append(" = 1 ");
			args = new String[] { accountName, bookId };
		}
		Cursor cursor = context.getContentResolver().query(BookTocCatalog.CONTENT_URI, catalogColumns, where.toString(), args, null);
		boolean result = false;
		if (cursor != null) {
			try {
				result = cursor.getCount() > 0;
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	// Chapters not yet fully downloaded; unless a monthly package covers the book, only free or paid chapters count.
	public static boolean hasUndownloadedChapters(Context context, String accountName, String bookId, String baoyueId,
			String primaryBaoyueId, String secondaryBaoyueId) {
		// The three BaoyueInfo ids are tried in order: primary, secondary, then book-level. Each
		// later lookup runs only while needPaidFilter is still true, and an id with no stored
		// record leaves the value unchanged. A guest always gets the filter. For example, a
		// primary record whose needsPurchase() is false turns the filter off, and the other two
		// are not looked up.
		if (context == null || bookId == null) {
			return false;
		}
		boolean needPaidFilter;
		if (!ServiceFacade.getInstance().isGuest()) {
			BaoyueInfo info;
			if (primaryBaoyueId != null && primaryBaoyueId.length() > 0
					&& (info = findBaoyueInfo(context, accountName, primaryBaoyueId)) != null) {
				needPaidFilter = info.needsPurchase();
			} else {
				needPaidFilter = true;
			}
			if (needPaidFilter && secondaryBaoyueId != null && secondaryBaoyueId.length() > 0) {
				BaoyueInfo secondaryInfo = findBaoyueInfo(context, accountName, secondaryBaoyueId);
				if (secondaryInfo != null) {
					needPaidFilter = secondaryInfo.needsPurchase();
				}
			}
			if (needPaidFilter && baoyueId != null && baoyueId.length() > 0) {
				BaoyueInfo bookInfo = findBaoyueInfo(context, accountName, baoyueId);
				if (bookInfo != null) {
					needPaidFilter = bookInfo.needsPurchase();
				}
			}
		} else {
			needPaidFilter = true;
		}
		// Only rows at exactly 100 are finished; every other value, including negative ones,
		// counts as not downloaded.
		StringBuffer where = new StringBuffer(20);
		where.append("account_name").append(" = ? ");
		where.append(" and ").append("book_id").append(" = ? ");
		where.append(" and ").append("download_precentage").append(" <> 100 ");
		BookLayout book = findBookRecord(context, accountName, bookId);
		// The paid filter is skipped when the cached book has width 2 and height 1, stored as vip
		// 2 and payment 1. With the filter, a chapter counts only if its vip is 0, or its vip is 1
		// with pay_status 2; for example, vip 1 with pay_status 0 is left out.
		if (needPaidFilter && (book == null || book.width != 2 || book.height != 1)) {
			where.append(" and ((").append("vip").append(" = 1 ");
			where.append(" and ").append("pay_status").append(" = 2) ");
			where.append(" or ").append("vip").append(" = 0) ");
		}
		String[] args = { accountName, bookId };
		Cursor cursor = context.getContentResolver().query(BookTocCatalog.CONTENT_URI, catalogColumns, where.toString(), args, null);
		boolean result = false;
		if (cursor != null) {
			try {
				result = cursor.getCount() > 0;
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns the rows that hasUndownloadedChapters would count, using a copy of its filter
	 * decision; the two copies must stay identical for the methods to agree. Returns null when
	 * nothing matches.
	 */
	public static BookKeyInfo[] queryUndownloadedChapters(Context context, String accountName, String bookId, String baoyueId,
			String primaryBaoyueId, String secondaryBaoyueId) {
		BookKeyInfo[] catalogs = null;
		if (context != null && bookId != null) {
			boolean needPaidFilter;
			if (!ServiceFacade.getInstance().isGuest()) {
				BaoyueInfo info;
				if (primaryBaoyueId != null && primaryBaoyueId.length() > 0
						&& (info = findBaoyueInfo(context, accountName, primaryBaoyueId)) != null) {
					needPaidFilter = info.needsPurchase();
				} else {
					needPaidFilter = true;
				}
				if (needPaidFilter && secondaryBaoyueId != null && secondaryBaoyueId.length() > 0) {
					BaoyueInfo secondaryInfo = findBaoyueInfo(context, accountName, secondaryBaoyueId);
					if (secondaryInfo != null) {
						needPaidFilter = secondaryInfo.needsPurchase();
					}
				}
				if (needPaidFilter && baoyueId != null && baoyueId.length() > 0) {
					BaoyueInfo bookInfo = findBaoyueInfo(context, accountName, baoyueId);
					if (bookInfo != null) {
						needPaidFilter = bookInfo.needsPurchase();
					}
				}
			} else {
				needPaidFilter = true;
			}
			StringBuffer where = new StringBuffer(20);
			where.append("account_name").append(" = ? ");
			where.append(" and ").append("book_id").append(" = ? ");
			where.append(" and ").append("download_precentage").append(" <> 100 ");
			BookLayout book = findBookRecord(context, accountName, bookId);
			if (needPaidFilter && (book == null || book.width != 2 || book.height != 1)) {
				where.append(" and ((").append("vip").append(" = 1 ");
				where.append(" and ").append("pay_status").append(" = 2) ");
				where.append(" or ").append("vip").append(" = 0) ");
			}
			String[] args = { accountName, bookId };
			// No sort order is passed, so rows are not ordered by play_order here.
			Cursor cursor = context.getContentResolver().query(BookTocCatalog.CONTENT_URI, catalogColumns, where.toString(), args, null);
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						catalogs = new BookKeyInfo[cursor.getCount()];
						int index = 0;
						while (cursor.moveToNext()) {
							BookKeyInfo catalog = new BookKeyInfo();
							catalog.id = cursor.getInt(0);
							catalog.bookId = cursor.getString(2);
							catalog.cp = cursor.getString(3);
							catalog.nn = cursor.getString(4);
							catalog.chapterId = cursor.getString(5);
							catalog.vip = cursor.getInt(6);
							catalog.payStatus = cursor.getInt(7);
							catalog.playOrder = cursor.getInt(8);
							catalog.fileName = cursor.getString(9);
							catalog.md5 = cursor.getString(10);
							catalog.downloadPrecentage = cursor.getInt(11);
							catalog.isTemp = cursor.getInt(12);
							catalogs[index] = catalog;
							index++;
						}
					}
				} finally {
					cursor.close();
				}
			}
		}
		return catalogs;
	}

	/**
	 * Reads every matching row into an array and returns the first. With no sort order, which of
	 * several duplicates is returned is not fixed. An empty book or chapter id returns null.
	 */
	public static BookKeyInfo findCatalogItem(Context context, String accountName, String bookId, String chapterId) {
		BookKeyInfo result = null;
		if (context != null && !TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(chapterId)) {
			StringBuffer where = new StringBuffer(20);
			where.append("chapter_id").append(" = ? and ").append("book_id").append(" = ? and ").append("account_name")
					.append(" = ? ");
			String[] args = { chapterId, bookId, accountName };
			Cursor cursor = context.getContentResolver().query(BookTocCatalog.CONTENT_URI, catalogColumns, where.toString(), args, null);
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						BookKeyInfo[] catalogs = new BookKeyInfo[cursor.getCount()];
						int index = 0;
						while (cursor.moveToNext()) {
							BookKeyInfo catalog = new BookKeyInfo();
							catalog.id = cursor.getInt(0);
							catalog.bookId = cursor.getString(2);
							catalog.cp = cursor.getString(3);
							catalog.nn = cursor.getString(4);
							catalog.chapterId = cursor.getString(5);
							catalog.vip = cursor.getInt(6);
							catalog.payStatus = cursor.getInt(7);
							catalog.playOrder = cursor.getInt(8);
							catalog.fileName = cursor.getString(9);
							catalog.md5 = cursor.getString(10);
							catalog.downloadPrecentage = cursor.getInt(11);
							catalog.isTemp = cursor.getInt(12);
							catalogs[index] = catalog;
							index++;
						}
						result = catalogs[0];
					}
				} finally {
					cursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * Inserts one bookmark through the provider. Note.remark goes to service_id, syncTime to
	 * update_time and style to action, the same pairs readBookmarks reads back. Returns true only
	 * when the uri parses to a non-negative id.
	 */
	public static boolean insertBookmark(Context context, String accountName, String bookId, Note bookmark) {
		boolean result = false;
		if (context != null && bookmark != null && !TextUtils.isEmpty(bookId)) {
			ContentValues values = new ContentValues();
			values.put("book_id", bookId);
			values.put("account_name", accountName);
			values.put("bookmark_text", bookmark.markText);
			values.put("chapterid", bookmark.chapterId);
			values.put("chapterindex", bookmark.chapterIndex);
			values.put("paragraph", bookmark.paragraph);
			values.put("word", bookmark.word);
			values.put("percentage", bookmark.percent);
			values.put("creation_time", bookmark.createTime);
			values.put("modification_time", bookmark.modificationTime);
			values.put("service_id", bookmark.remark);
			values.put("update_time", bookmark.syncTime);
			values.put("action", bookmark.style);
			Uri uri = context.getContentResolver().insert(BookMarks.CONTENT_URI, values);
			if (uri != null) {
				try {
					if (ContentUris.parseId(uri) >= 0) {
						result = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Writes all bookmarks in one transaction with INSERT OR REPLACE, so a row that conflicts with
	 * an existing one on a uniqueness constraint replaces it. id is not in the column list, so it
	 * is never taken from the Note. Exceptions are not caught: finally rolls back and closes the
	 * statement, then the exception propagates; otherwise the result is always true.
	 */
	public static boolean insertBookmarks(Context context, String accountName, String bookId, List<Note> bookmarks) {
		if (context == null || TextUtils.isEmpty(bookId) || bookmarks == null || bookmarks.size() == 0) {
			return false;
		}
		StringBuilder sql = new StringBuilder();
		sql.append(" INSERT OR REPLACE INTO ").append("BookMarks").append("(").append("account_name")
				.append(",").append("book_id").append(",").append("bookmark_text").append(",").append("chapterid")
				.append(",").append("chapterindex").append(",").append("paragraph").append(",").append("word")
				.append(",").append("percentage").append(",").append("creation_time").append(",")
				.append("modification_time").append(",").append("service_id").append(",").append("update_time")
				.append(",").append("action").append(")").append(" VALUES(").append("?,?,?,?,?,")
				.append("?,?,?,?,?,").append("?,?,?").append(");");
		SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getWritableDatabase();
		// Compiled before beginTransaction; the finally block still closes it and ends the
		// transaction.
		SQLiteStatement statement = db.compileStatement(sql.toString());
		db.beginTransaction();
		try {
		for (Note bookmark : bookmarks) {
			bindStringOrNull(statement, 1, accountName);
			bindStringOrNull(statement, 2, bookId);
			bindStringOrNull(statement, 3, bookmark.markText);
			bindStringOrNull(statement, 4, bookmark.chapterId);
			statement.bindLong(5, bookmark.chapterIndex);
			statement.bindLong(6, bookmark.paragraph);
			statement.bindLong(7, bookmark.word);
			statement.bindDouble(8, bookmark.percent);
			statement.bindLong(9, bookmark.createTime);
			statement.bindLong(10, bookmark.modificationTime);
			bindStringOrNull(statement, 11, bookmark.remark);
			statement.bindLong(12, bookmark.syncTime);
			bindStringOrNull(statement, 13, bookmark.style);
			statement.execute();
		}
			db.setTransactionSuccessful();
		} finally {
			statement.close();
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Rows whose action is 'update' get an empty action and update_time set to updateTime, which
	 * is written as a numeric literal. Rows flagged 'delete' are untouched. Always returns true.
	 */
	public static boolean markBookmarksSynced(Context context, String accountName, String bookId, long updateTime) {
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append("BookMarks").append(" SET ").append("action").append(" = '',")
				.append("update_time").append(" = ").append(updateTime).append(" WHERE ").append("account_name").append(" =?")
				.append(" AND ").append("book_id").append(" =?").append(" AND ").append("action")
				.append(" ='").append("update").append("'");
		BookDatabaseHelper.getInstance(context).getWritableDatabase().execSQL(sql.toString(), new Object[] { accountName, bookId });
		return true;
	}

	/**
	 * Deletes bookmarks of the listed books; sql_idlist is pasted verbatim, as in
	 * deleteBookEntries.
	 */
	public static void deleteBookmarkEntries(Context context, String accountName, String sql_idlist) {
		StringBuilder where = new StringBuilder();
		where.append("account_name").append(" = ? and ").append("book_id").append(" in ( ").append(sql_idlist).append(" )");
		String[] args = { accountName };
		context.getContentResolver().delete(BookMarks.CONTENT_URI, where.toString(), args);
	}

	/**
	 * Deletes the book's bookmarks except rows flagged 'delete', which deleteRemovedBookmarks
	 * clears separately. A row whose action is NULL fails the <> test in SQL and is also kept.
	 * Returns true when at least one row was deleted.
	 */
	public static boolean deleteBookmarksOfBook(Context context, String accountName, String bookId) {
		StringBuilder where = new StringBuilder();
		where.append("account_name").append(" = ? AND ").append("book_id").append(" = ? AND ").append("action")
				.append(" <> '").append("delete").append("'");
		String[] args = { accountName, bookId };
		return context.getContentResolver().delete(BookMarks.CONTENT_URI, where.toString(), args) > 0;
	}

	/**
	 * Same rule as deleteBookmarksOfBook, limited to one chapterid; chapterindex is not compared.
	 */
	public static boolean deleteBookmarksOfChapter(Context context, String accountName, String bookId, String chapterId) {
		StringBuilder where = new StringBuilder();
		where.append("account_name").append(" = ? AND ").append("book_id").append(" = ? AND ").append("chapterid")
				.append(" = ? AND ").append("action").append(" <> '").append("delete").append("'");
		String[] args = { accountName, bookId, chapterId };
		return context.getContentResolver().delete(BookMarks.CONTENT_URI, where.toString(), args) > 0;
	}

	/**
	 * Deletes only rows whose action is 'delete'. Returns true when any were removed.
	 */
	public static boolean deleteRemovedBookmarks(Context context, String accountName, String bookId) {
		StringBuilder where = new StringBuilder();
		where.append("account_name").append(" = ? AND ").append("book_id").append(" = ? AND ").append("action")
				.append(" = '").append("delete").append("' ");
		String[] args = { accountName, bookId };
		return context.getContentResolver().delete(BookMarks.CONTENT_URI, where.toString(), args) > 0;
	}

	// Synced bookmarks in the range are flagged for deletion, unsynced ones are deleted at once.
	public static boolean removeBookmarksInRange(Context context, String accountName, String bookId, String chapterId, int chapterIndex,
			int beginParagraph, int beginWord, int endParagraph, int endWord) {
		if (context == null || TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)) {
			return false;
		}
		// Placeholders appear in this order in both statements: account, book, chapter id, then
		// the end pair inside the first branch and the begin pair inside the third, so both
		// statements must keep that order. chapterIndex and the begin and end values are also
		// pasted into the SQL as integer literals.
		Object[] bindArgs = { accountName, bookId, chapterId, endParagraph, endWord, beginParagraph, beginWord };
		SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getWritableDatabase();
		StringBuilder sql = new StringBuilder();
		// A bookmark is in range when its chapterindex equals chapterIndex, or is -1 with a
		// matching chapterid, and its position lies between begin and end. The extra terms on the
		// begin and end branches handle a range inside one paragraph: with begin (5,10) and end
		// (5,20), (5,15) matches while (5,5) and (5,25) do not.
		sql.append("UPDATE ").append("BookMarks").append(" SET ").append("action").append(" ='")
				.append("delete").append("' ").append(" WHERE ").append("account_name").append("=?")
				.append(" AND ").append("book_id").append("=?").append(" AND (( ")
				.append("chapterindex").append(" = -1 AND ").append("chapterid").append("=?")
				.append(") OR ( ").append("chapterindex").append("=").append(chapterIndex).append(")) AND (( ")
				.append("paragraph").append("=").append(beginParagraph).append(" AND ").append("word").append(" >=").append(beginWord)
				.append(" AND (paragraph < ? OR word <= ?)) OR (").append("paragraph").append(" > ").append(beginParagraph).append(" AND ").append("paragraph")
				.append(" < ").append(endParagraph).append(" ) OR (").append("paragraph").append("=").append(endParagraph)
				.append(" AND ").append("word").append(" <=").append(endWord).append(" AND (paragraph > ? OR word >= ?))) AND ").append("update_time")
				.append(" > 0 ");
		db.execSQL(sql.toString(), bindArgs);
		// The UPDATE above takes rows with update_time above 0 and this DELETE takes rows with
		// NULL or non-positive update_time, so the two statements never touch the same row.
		StringBuilder deleteSql = new StringBuilder();
		deleteSql.append("DELETE FROM ").append("BookMarks").append(" WHERE ").append("account_name").append("=?")
				.append(" AND ").append("book_id").append("=?").append(" AND (( ")
				.append("chapterindex").append(" = -1 AND ").append("chapterid").append("=?")
				.append(") OR ( ").append("chapterindex").append("=").append(chapterIndex).append(")) AND (( ")
				.append("paragraph").append("=").append(beginParagraph).append(" AND ").append("word").append(" >=").append(beginWord)
				.append(" AND (paragraph < ? OR word <= ?)) OR (").append("paragraph").append(" > ").append(beginParagraph).append(" AND ").append("paragraph")
				.append(" < ").append(endParagraph).append(" ) OR (").append("paragraph").append("=").append(endParagraph)
				.append(" AND ").append("word").append(" <=").append(endWord).append(" AND (paragraph > ? OR word >= ?))) AND (").append("update_time")
				.append(" IS NULL OR ").append("update_time").append(" <= 0)");
		db.execSQL(deleteSql.toString(), bindArgs);
		// Returns true whether or not any row matched.
		return true;
	}

	/**
	 * Same flag-or-delete split as removeBookmarksInRange, applied to every bookmark of one
	 * chapter. It matches on chapterid and chapterIndex together, so rows stored with chapterindex
	 * -1 are not matched here.
	 */
	public static boolean removeBookmarksOfChapter(Context context, String accountName, String bookId, String chapterId, int chapterIndex) {
		if (context == null || TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)) {
			return false;
		}
		Object[] bindArgs = { accountName, bookId, chapterId };
		SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getWritableDatabase();
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append("BookMarks").append(" SET ").append("action").append(" = '")
				.append("delete").append("'").append(" WHERE ").append("account_name").append(" =?")
				.append(" AND ").append("book_id").append(" =?").append(" AND ").append("chapterid")
				.append(" =?").append(" AND ").append("chapterindex").append(" =").append(chapterIndex)
				.append(" AND ").append("update_time").append(" > 0 ");
		db.execSQL(sql.toString(), bindArgs);
		StringBuilder deleteSql = new StringBuilder();
		deleteSql.append("DELETE FROM ").append("BookMarks").append(" WHERE ").append("account_name").append(" =?")
				.append(" AND ").append("book_id").append(" =?").append(" AND ")
				.append("chapterid").append(" =?").append(" AND ").append("chapterindex").append(" =")
				.append(chapterIndex).append(" AND (").append("update_time").append(" IS NULL OR ").append("update_time")
				.append(" <= 0)");
		db.execSQL(deleteSql.toString(), bindArgs);
		return true;
	}

	public static boolean checkChapterBookmarks(Context context, String accountName, String bookId, String filter) {
		return true;
	}

	/**
	 * Rows awaiting sync, whose action is 'update' or 'delete', returned unsorted. Returns null
	 * when there are none or when any argument is null.
	 */
	public static Note[] queryChangedBookmarks(Context context, String accountName, String bookId) {
		Note[] bookmarks = null;
		if (context != null && accountName != null && bookId != null) {
			StringBuffer where = new StringBuffer(20);
			where.append("account_name").append(" = ? AND ").append("book_id").append(" = ? AND (").append("action")
					.append(" = '").append("update").append("' OR ").append("action").append(" = '").append("delete")
					.append("')");
			String[] args = { accountName, bookId };
			bookmarks = readBookmarks(context, where.toString(), args, null);
		}
		return bookmarks;
	}

	/**
	 * Bookmarks shown for a book: rows flagged 'delete' or 'unprocessed' are left out, and the
	 * rest are ordered by chapterindex, then percentage. A row with a NULL action fails both <>
	 * tests in SQL and is left out too, while synced rows carry '' and stay.
	 */
	public static Note[] queryBookmarks(Context context, String accountName, String bookId) {
		if (context == null || TextUtils.isEmpty(bookId)) {
			return null;
		}
		StringBuffer where = new StringBuffer(20);
		where.append("account_name").append(" = ? and ").append("action").append(" <> '").append("delete")
				.append("' AND ").append("action").append(" <> '").append("unprocessed").append("'");
		String[] args = { accountName };
		if (bookId != null && bookId.length() > 0) {
			where.append(" AND ").append("book_id").append(" = ? ");
			args = new String[] { accountName, bookId };
		}
		return readBookmarks(context, where.toString(), args, "chapterindex ASC,percentage ASC");
	}

	/**
	 * Matches on chapterid only and keeps 'unprocessed' rows, unlike queryBookmarks; sorted by
	 * percentage.
	 */
	public static Note[] queryChapterBookmarks(Context context, String accountName, String bookId, String chapterId) {
		if (context == null || TextUtils.isEmpty(bookId)) {
			return null;
		}
		StringBuffer where = new StringBuffer(20);
		where.append("account_name").append(" = ? AND ").append("book_id").append(" = ? AND ").append("chapterid")
				.append(" = ? AND ").append("action").append(" <> '").append("delete").append("'");
		String[] args = { accountName, bookId, chapterId };
		return readBookmarks(context, where.toString(), args, "percentage ASC");
	}

	/**
	 * No action filter, so rows flagged 'delete' or 'unprocessed' are included; sorted by
	 * percentage.
	 */
	public static Note[] queryAllBookmarks(Context context, String accountName, String bookId) {
		if (context == null || TextUtils.isEmpty(bookId)) {
			return null;
		}
		StringBuffer where = new StringBuffer(20);
		where.append("account_name").append(" = ? ");
		String[] args = { accountName };
		if (bookId != null && bookId.length() > 0) {
			where.append(" and ").append("book_id").append(" = ? ");
			args = new String[] { accountName, bookId };
		}
		return readBookmarks(context, where.toString(), args, "percentage ASC");
	}

	/**
	 * Shared reader for the bookmark queries. Maps columns by the bookmarkColumns indexes and
	 * returns null, not an empty array, when there are no rows.
	 */
	private static Note[] readBookmarks(Context context, String selection, String[] args, String sortOrder) {
		Cursor cursor = context.getContentResolver().query(BookMarks.CONTENT_URI, bookmarkColumns, selection, args, sortOrder);
		Note[] bookmarks = null;
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					bookmarks = new Note[cursor.getCount()];
					int index = 0;
					while (cursor.moveToNext()) {
						Note bookmark = new Note();
						bookmark.id = cursor.getInt(0);
						bookmark.bookId = cursor.getString(2);
						bookmark.markText = cursor.getString(3);
						bookmark.chapterId = cursor.getString(4);
						bookmark.chapterIndex = cursor.getInt(5);
						bookmark.paragraph = cursor.getInt(6);
						bookmark.word = cursor.getInt(7);
						bookmark.percent = cursor.getFloat(8);
						bookmark.createTime = cursor.getLong(9);
						bookmark.modificationTime = cursor.getLong(10);
						bookmark.syncTime = cursor.getLong(12);
						bookmark.remark = cursor.getString(11);
						bookmark.style = cursor.getString(13);
						bookmarks[index] = bookmark;
						index++;
					}
				}
			} finally {
				cursor.close();
			}
		}
		return bookmarks;
	}

	/**
	 * Uses the same chapter match as removeBookmarksInRange but simpler position terms: the first
	 * branch has no end bound and the third has no begin bound. With begin (5,10) and end (5,20),
	 * a bookmark at (5,25) matches here through the first branch. Rows flagged 'delete' or
	 * 'unprocessed' are ignored.
	 */
	public static boolean hasBookmarkInRange(Context context, String accountName, String bookId, String chapterId, int chapterIndex,
			int beginParagraph, int beginWord, int endParagraph, int endWord) {
		if (context == null || TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)) {
			return false;
		}
		StringBuffer where = new StringBuffer(120);
		where.append("book_id").append(" = ? and ").append("account_name").append(" = ? and (( ")
				.append("chapterindex").append(" = -1 and ").append("chapterid").append(" = ? ) or ( ")
				.append("chapterindex").append(" = ? )) and (( ").append("paragraph").append(" = ? and ")
				.append("word").append(" >= ? ) or ( ").append("paragraph").append(" > ? and ").append("paragraph")
				.append(" < ? ) or ( ").append("paragraph").append(" = ? and ").append("word")
				.append(" <= ? )) and ").append("action").append(" <> '").append("delete").append("' and ")
				.append("action").append(" <> '").append("unprocessed").append("'");
		// Ten values for ten placeholders, in order of appearance; beginParagraph and endParagraph
		// are each bound twice.
		String[] args = { bookId, accountName, chapterId, String.valueOf(chapterIndex), String.valueOf(beginParagraph),
				String.valueOf(beginWord), String.valueOf(beginParagraph), String.valueOf(endParagraph), String.valueOf(endParagraph),
				String.valueOf(endWord) };
		Cursor cursor = context.getContentResolver().query(BookMarks.CONTENT_URI, bookmarkColumns, where.toString(), args, null);
		boolean result = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Matches chapterid and chapterindex exactly and ignores rows flagged 'delete' or
	 * 'unprocessed'.
	 */
	public static boolean hasBookmarkInChapter(Context context, String accountName, String bookId, String chapterId, int chapterIndex) {
		if (context == null || TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId)) {
			return false;
		}
		StringBuffer where = new StringBuffer(120);
		where.append("book_id").append(" = ? and ").append("account_name").append(" = ? and  ").append("chapterid")
				.append(" = ? and ").append("chapterindex").append("= ? and ").append("action").append(" <> '")
				.append("delete").append("' and ").append("action").append(" <> '").append("unprocessed")
				.append("'");
		String[] args = { bookId, accountName, chapterId, String.valueOf(chapterIndex) };
		Cursor cursor = context.getContentResolver().query(BookMarks.CONTENT_URI, bookmarkColumns, where.toString(), args, null);
		boolean result = cursor != null && cursor.getCount() > 0;
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Sets createTime to the current time when it is not positive, which changes the caller's
	 * object, then inserts through the provider. Returns the new row id, or -1 when input is
	 * invalid or the uri cannot be parsed.
	 */
	public static long insertHighlight(Context context, String accountName, String bookId, Highlight highlight) {
		long rowId = -1;
		if (context != null && highlight != null && !TextUtils.isEmpty(bookId)) {
			if (highlight.createTime <= 0) {
				highlight.createTime = System.currentTimeMillis();
			}
			ContentValues values = toHighlightValues(accountName, bookId, highlight);
			Uri uri = context.getContentResolver().insert(BookTags.CONTENT_URI, values);
			if (uri != null) {
				try {
					rowId = ContentUris.parseId(uri);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return rowId;
	}

	/**
	 * Batch counterpart of insertHighlight, using INSERT OR REPLACE in one transaction; unlike
	 * insertHighlight, it writes createTime as given, even when zero. Exceptions propagate after
	 * finally rolls back; otherwise returns true.
	 */
	public static boolean insertHighlights(Context context, String accountName, String bookId, List<Highlight> highlights) {
		if (context == null || TextUtils.isEmpty(bookId) || highlights == null || highlights.size() == 0) {
			return false;
		}
		StringBuilder sql = new StringBuilder();
		sql.append(" INSERT OR REPLACE INTO ").append("BookTags").append("(").append("account_name").append(",")
				.append("book_id").append(",").append("select_text").append(",").append("begin_chapterid")
				.append(",").append("begin_chapterindex").append(",").append("begin_paragraph").append(",")
				.append("begin_word").append(",").append("end_chapterid").append(",").append("end_chapterindex")
				.append(",").append("end_paragraph").append(",").append("end_word").append(",").append("tag_color")
				.append(",").append("mark_text").append(",").append("percentage").append(",").append("create_time")
				.append(",").append("modification_time").append(",").append("service_id").append(",")
				.append("update_time").append(",").append("action").append(",").append("service_color").append(")")
				.append(" VALUES(").append("?,?,?,?,?,").append("?,?,?,?,?,").append("?,?,?,?,?,")
				.append("?,?,?,?,?").append(");");
		SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getWritableDatabase();
		SQLiteStatement statement = db.compileStatement(sql.toString());
		db.beginTransaction();
		try {
		for (Highlight highlight : highlights) {
			// Bound in the order of the column list: scale goes to percentage, uploadTime to
			// update_time and revision to service_color.
			bindStringOrNull(statement, 1, accountName);
			bindStringOrNull(statement, 2, bookId);
			bindStringOrNull(statement, 3, highlight.selectText);
			bindStringOrNull(statement, 4, highlight.beginChapterId);
			statement.bindLong(5, highlight.beginChapterIndex);
			statement.bindLong(6, highlight.beginParagraph);
			statement.bindLong(7, highlight.beginWord);
			bindStringOrNull(statement, 8, highlight.endChapterId);
			statement.bindLong(9, highlight.endChapterIndex);
			statement.bindLong(10, highlight.endParagraph);
			statement.bindLong(11, highlight.endWord);
			statement.bindLong(12, highlight.tagColor);
			bindStringOrNull(statement, 13, highlight.markText);
			statement.bindDouble(14, highlight.scale);
			statement.bindLong(15, highlight.createTime);
			statement.bindLong(16, highlight.modificationTime);
			bindStringOrNull(statement, 17, highlight.serviceId);
			statement.bindLong(18, highlight.uploadTime);
			bindStringOrNull(statement, 19, highlight.action);
			statement.bindLong(20, highlight.revision);
			statement.execute();
		}
			db.setTransactionSuccessful();
		} finally {
			statement.close();
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Same as markBookmarksSynced, for highlights: 'update' rows get an empty action and the given
	 * update_time. Always returns true.
	 */
	public static boolean markHighlightsSynced(Context context, String accountName, String bookId, long updateTime) {
		StringBuilder sql = new StringBuilder();
		sql.append(" UPDATE ").append("BookTags").append(" SET ").append("action").append(" = '',")
				.append("update_time").append(" = ").append(updateTime).append(" WHERE ").append("account_name").append(" = ?")
				.append(" AND ").append("book_id").append(" = ?").append(" AND ")
				.append("action").append(" = '").append("update").append("'");
		BookDatabaseHelper.getInstance(context).getWritableDatabase().execSQL(sql.toString(), new Object[] { accountName, bookId });
		return true;
	}

	/**
	 * Rewrites every column of the row whose id equals recordId, including account_name and
	 * book_id from the arguments. A negative recordId is rejected.
	 */
	public static boolean updateHighlight(Context context, String accountName, String bookId, Highlight highlight) {
		if (context == null || highlight == null || TextUtils.isEmpty(bookId) || highlight.recordId < 0) {
			return false;
		}
		ContentValues values = toHighlightValues(accountName, bookId, highlight);
		String[] args = { String.valueOf(highlight.recordId) };
		return context.getContentResolver().update(BookTags.CONTENT_URI, values, "id= ? ", args) > 0;
	}

	/**
	 * Inverse of the column mapping in readHighlights; a field change here must be mirrored there
	 * and in insertHighlights.
	 */
	private static ContentValues toHighlightValues(String accountName, String bookId, Highlight highlight) {
		ContentValues values = new ContentValues();
		values.put("account_name", accountName);
		values.put("book_id", bookId);
		values.put("select_text", highlight.selectText);
		values.put("begin_chapterid", highlight.beginChapterId);
		values.put("begin_chapterindex", highlight.beginChapterIndex);
		values.put("begin_paragraph", highlight.beginParagraph);
		values.put("begin_word", highlight.beginWord);
		values.put("end_chapterid", highlight.endChapterId);
		values.put("end_chapterindex", highlight.endChapterIndex);
		values.put("end_paragraph", highlight.endParagraph);
		values.put("end_word", highlight.endWord);
		values.put("tag_color", highlight.tagColor);
		values.put("mark_text", highlight.markText);
		values.put("percentage", highlight.scale);
		values.put("create_time", highlight.createTime);
		values.put("modification_time", highlight.modificationTime);
		values.put("service_id", highlight.serviceId);
		values.put("update_time", highlight.uploadTime);
		values.put("action", highlight.action);
		values.put("service_color", highlight.revision);
		return values;
	}

	/**
	 * Deletes highlights of the listed books; sql_idlist is pasted verbatim into the IN clause.
	 */
	public static void deleteHighlightEntries(Context context, String accountName, String sql_idlist) {
		StringBuilder where = new StringBuilder();
		where.append("account_name").append(" = ? and ").append("book_id").append(" in ( ").append(sql_idlist).append(" )");
		String[] args = { accountName };
		context.getContentResolver().delete(BookTags.CONTENT_URI, where.toString(), args);
	}

	/**
	 * Deletes a book's highlights but keeps rows flagged 'delete' and rows with a NULL action,
	 * both of which fail the <> test.
	 */
	public static boolean deleteHighlightsOfBook(Context context, String accountName, String bookId) {
		StringBuilder where = new StringBuilder();
		where.append("account_name").append(" = ? AND ").append("book_id").append(" = ? AND ").append("action")
				.append(" <> '").append("delete").append("'");
		String[] args = { accountName, bookId };
		return context.getContentResolver().delete(BookTags.CONTENT_URI, where.toString(), args) > 0;
	}

	/**
	 * Deletes only rows whose action is 'delete'. Returns true when any were removed.
	 */
	public static boolean deleteRemovedHighlights(Context context, String accountName, String bookId) {
		StringBuilder where = new StringBuilder();
		where.append("account_name").append(" = ? AND ").append("book_id").append(" = ? AND ").append("action")
				.append(" = '").append("delete").append("' ");
		String[] args = { accountName, bookId };
		return context.getContentResolver().delete(BookTags.CONTENT_URI, where.toString(), args) > 0;
	}

	// A synced highlight is flagged for deletion, an unsynced one is deleted at once.
	public static boolean removeHighlight(Context context, long highlightId) {
		if (context == null || highlightId < 0) {
			return false;
		}
		// highlightId is appended as a numeric literal, so no bind arguments are needed. Both
		// statements use the same id, and true is returned whether or not the row existed.
		SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getWritableDatabase();
		StringBuilder sql = new StringBuilder();
		sql.append("UPDATE ").append("BookTags").append(" SET ").append("action").append(" = '")
				.append("delete").append("'").append(" WHERE ").append("id").append(" =").append(highlightId).append(" AND ")
				.append("update_time").append(" > 0 ");
		db.execSQL(sql.toString());
		StringBuilder deleteSql = new StringBuilder();
		deleteSql.append("DELETE FROM ").append("BookTags").append(" WHERE ").append("id").append(" =").append(highlightId)
				.append(" AND (").append("update_time").append(" IS NULL OR ").append("update_time")
				.append(" <= 0)");
		db.execSQL(deleteSql.toString());
		return true;
	}

	public static boolean f(Context context, String accountName, String bookId, String filter) {
		return true;
	}

	/**
	 * A highlight is deleted when either its begin or its end chapter id equals chapterId, so one
	 * that spans into the chapter is deleted too. Rows flagged 'delete' are kept.
	 */
	public static boolean deleteHighlightsOfChapter(Context context, String accountName, String bookId, String chapterId) {
		if (context == null || TextUtils.isEmpty(bookId)) {
			return false;
		}
		StringBuffer where = new StringBuffer(120);
		where.append("account_name").append(" = ? AND ").append("book_id").append(" =? AND (")
				.append("begin_chapterid").append(" =? OR ").append("end_chapterid").append(" =? ) AND ")
				.append("action").append(" <> '").append("delete").append("'");
		String[] args = { accountName, bookId, chapterId, chapterId };
		return context.getContentResolver().delete(BookTags.CONTENT_URI, where.toString(), args) > 0;
	}

	/**
	 * Joins the ids with commas into the IN clause as they are, so each must already be valid SQL;
	 * for example, [3, 7] gives "3,7". An empty list makes deleteCharAt receive -1 and throw
	 * StringIndexOutOfBoundsException. Always returns true.
	 */
	public static boolean deleteHighlightsByIds(Context context, String accountName, List<String> ids) {
		StringBuilder idList = new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			idList.append(ids.get(i));
			idList.append(",");
		}
		idList.deleteCharAt(idList.length() - 1);
		String sql_idlist = idList.toString();
		StringBuilder where = new StringBuilder();
		where.append("account_name").append(" = ? and ").append("id").append(" in ( ").append(sql_idlist).append(" )");
		String[] args = { accountName };
		context.getContentResolver().delete(BookTags.CONTENT_URI, where.toString(), args);
		return true;
	}

	/**
	 * Highlights awaiting sync, with action 'update' or 'delete'. Returns null when there are none
	 * or any argument is null.
	 */
	public static Highlight[] queryChangedHighlights(Context context, String accountName, String bookId) {
		Highlight[] highlights = null;
		if (context != null && accountName != null && bookId != null) {
			StringBuffer where = new StringBuffer(20);
			where.append("account_name").append(" = ? AND ").append("book_id").append(" = ? AND (").append("action")
					.append(" = '").append("update").append("' OR ").append("action").append(" = '").append("delete")
					.append("')");
			String[] args = { accountName, bookId };
			highlights = readHighlights(context, where.toString(), args, null);
		}
		return highlights;
	}

	/**
	 * Visible highlights of one book, or of the whole account when bookId is empty. Rows flagged
	 * 'delete' or 'unprocessed' are excluded, and the rest are sorted by begin chapter index, then
	 * percentage.
	 */
	public static Highlight[] queryHighlights(Context context, String accountName, String bookId) {
		if (context == null) {
			return null;
		}
		StringBuffer where = new StringBuffer(20);
		where.append("account_name").append(" = ? and ").append("action").append(" <> '").append("delete")
				.append("' AND ").append("action").append(" <> '").append("unprocessed").append("'");
		String[] args = { accountName };
		if (bookId != null && bookId.length() > 0) {
			where.append(" and ").append("book_id").append(" = ? ");
			args = new String[] { accountName, bookId };
		}
		return readHighlights(context, where.toString(), args, "begin_chapterindex ASC,percentage ASC");
	}

	/**
	 * Keeps 'unprocessed' rows and lists the most recently modified first.
	 */
	public static Highlight[] queryHighlightsByModification(Context context, String accountName, String bookId) {
		if (context == null) {
			return null;
		}
		StringBuffer where = new StringBuffer(20);
		where.append("account_name").append(" = ? and ").append("action").append(" <> '").append("delete")
				.append("'");
		String[] args = { accountName };
		if (bookId != null && bookId.length() > 0) {
			where.append(" and ").append("book_id").append(" = ? ");
			args = new String[] { accountName, bookId };
		}
		return readHighlights(context, where.toString(), args, "modification_time DESC");
	}

	/**
	 * Same filter as queryHighlightsByModification, but sorted by position like queryHighlights.
	 */
	public static Highlight[] queryVisibleHighlights(Context context, String accountName, String bookId) {
		if (context == null) {
			return null;
		}
		StringBuffer where = new StringBuffer(20);
		where.append("account_name").append(" = ? and ").append("action").append(" <> '").append("delete")
				.append("'");
		String[] args = { accountName };
		if (bookId != null && bookId.length() > 0) {
			where.append(" and ").append("book_id").append(" = ? ");
			args = new String[] { accountName, bookId };
		}
		return readHighlights(context, where.toString(), args, "begin_chapterindex ASC,percentage ASC");
	}

	/**
	 * Matches highlights that begin or end in the chapter, skipping rows flagged 'delete'; no sort
	 * order is applied.
	 */
	public static Highlight[] queryChapterHighlights(Context context, String accountName, String bookId, String chapterId) {
		Highlight[] highlights = null;
		if (context != null) {
			StringBuffer where = new StringBuffer(20);
			where.append("account_name").append(" = ? AND ").append("book_id").append(" = ? AND (")
					.append("begin_chapterid").append(" = ? OR ").append("end_chapterid").append(" = ? ) AND ")
					.append("action").append(" <> '").append("delete").append("'");
			String[] args = { accountName, bookId, chapterId, chapterId };
			highlights = readHighlights(context, where.toString(), args, null);
		}
		return highlights;
	}

	/**
	 * No action filter, so rows flagged for deletion are included.
	 */
	public static Highlight[] queryAllHighlights(Context context, String accountName, String bookId) {
		if (context == null) {
			return null;
		}
		StringBuffer where = new StringBuffer(20);
		where.append("account_name").append(" = ? ");
		String[] args = { accountName };
		if (bookId != null && bookId.length() > 0) {
			where.append(" and ").append("book_id").append(" = ? ");
			args = new String[] { accountName, bookId };
		}
		return readHighlights(context, where.toString(), args, null);
	}

	// Fills in the chapter index of highlights stored without one, then returns the chapter's highlights.
	public static Highlight[] resolveChapterHighlights(Context context, String accountName, String bookId, String chapterId, int chapterIndex) {
		if (context == null || TextUtils.isEmpty(bookId)) {
			return null;
		}
		// Only highlights whose begin and end both lie in chapterId with index -1 get the index. A
		// highlight spanning two chapter ids keeps -1.
		ContentValues values = new ContentValues();
		values.put("begin_chapterindex", chapterIndex);
		values.put("end_chapterindex", chapterIndex);
		StringBuffer where = new StringBuffer(20);
		where.append("book_id").append(" = ? and ").append("account_name").append(" = ? and ")
				.append("begin_chapterindex").append(" = -1 and ").append("begin_chapterid").append(" = ? and ")
				.append("end_chapterid").append(" = ? and ").append("end_chapterindex").append(" = -1");
		String[] args = { bookId, accountName, chapterId, chapterId };
		context.getContentResolver().update(BookTags.CONTENT_URI, values, where.toString(), args);
		where.setLength(0);
		where.append("book_id").append(" = ? and ").append("account_name").append(" = ? and ((")
				.append("begin_chapterindex").append(" = -1 and ").append("begin_chapterid").append(" = ? ) or ( ")
				.append("begin_chapterindex").append(" >= ? and ").append("end_chapterindex")
				.append(" <= ? )) and ").append("action").append(" <> '").append("delete").append("'");
		// The query returns rows still at -1 whose begin chapter id matches, plus rows with
		// begin_chapterindex >= chapterIndex and end_chapterindex <= chapterIndex. For
		// chapterIndex 4, a highlight from 4 to 4 matches while one from 4 to 5 does not.
		String[] queryArgs = { bookId, accountName, chapterId, String.valueOf(chapterIndex), String.valueOf(chapterIndex) };
		return readHighlights(context, where.toString(), queryArgs, null);
	}

	/**
	 * Returns null for a null context, an empty selection or no rows; maps columns by the
	 * tagColumns indexes.
	 */
	private static Highlight[] readHighlights(Context context, String selection, String[] args, String sortOrder) {
		if (context == null || TextUtils.isEmpty(selection)) {
			return null;
		}
		Cursor cursor = context.getContentResolver().query(BookTags.CONTENT_URI, tagColumns, selection, args, sortOrder);
		Highlight[] highlights = null;
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					highlights = new Highlight[cursor.getCount()];
					int index = 0;
					while (cursor.moveToNext()) {
						Highlight highlight = new Highlight();
						highlight.recordId = cursor.getInt(0);
						highlight.bookId = cursor.getString(2);
						highlight.selectText = cursor.getString(3);
						highlight.beginChapterId = cursor.getString(4);
						highlight.beginChapterIndex = cursor.getInt(5);
						highlight.beginParagraph = cursor.getInt(6);
						highlight.beginWord = cursor.getInt(7);
						highlight.endChapterId = cursor.getString(8);
						highlight.endChapterIndex = cursor.getInt(9);
						highlight.endParagraph = cursor.getInt(10);
						highlight.endWord = cursor.getInt(11);
						highlight.tagColor = cursor.getInt(12);
						highlight.markText = cursor.getString(13);
						highlight.scale = cursor.getFloat(14);
						highlight.createTime = cursor.getLong(15);
						highlight.modificationTime = cursor.getLong(16);
						highlight.uploadTime = cursor.getLong(18);
						highlight.serviceId = cursor.getString(17);
						highlight.action = cursor.getString(19);
						highlight.revision = cursor.getInt(20);
						highlights[index] = highlight;
						index++;
					}
				}
			} finally {
				cursor.close();
			}
		}
		return highlights;
	}

	/**
	 * Reads the BookBlocks rows of one book. Each ChapterRef carries the row id in index, the book
	 * id in name and the blocks text in href. Returns null when there are none.
	 */
	public static ChapterRef[] queryBookBlocks(Context context, String accountName, String bookId) {
		ChapterRef[] blocks = null;
		if (context != null) {
			StringBuffer where = new StringBuffer(20);
			where.append("account_name").append(" = ? ").append(" and ").append("book_id").append(" = ? ");
			String[] args = { accountName, bookId };
			Cursor cursor = context.getContentResolver().query(BookBlocks.CONTENT_URI, blockColumns, where.toString(), args, null);
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						blocks = new ChapterRef[cursor.getCount()];
						int index = 0;
						while (cursor.moveToNext()) {
							ChapterRef block = new ChapterRef();
							block.index = cursor.getInt(0);
							block.name = cursor.getString(2);
							block.href = cursor.getString(3);
							blocks[index] = block;
							index++;
						}
					}
				} finally {
					cursor.close();
				}
			}
		}
		return blocks;
	}

	/**
	 * Inserts one block row built by toBlockValues and returns the new row id, or -1.
	 */
	public static long insertBookBlock(Context context, String accountName, ChapterRef chapter) {
		long rowId = -1;
		if (context != null && chapter != null) {
			ContentValues values = toBlockValues(accountName, chapter);
			Uri uri = context.getContentResolver().insert(BookBlocks.CONTENT_URI, values);
			if (uri != null) {
				try {
					rowId = ContentUris.parseId(uri);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return rowId;
	}

	/**
	 * Deletes block rows of the listed books; sql_idlist is pasted verbatim.
	 */
	public static void deleteBookBlocks(Context context, String accountName, String sql_idlist) {
		StringBuilder where = new StringBuilder();
		where.append("account_name").append(" = ? and ").append("book_id").append(" in ( ").append(sql_idlist).append(" )");
		String[] args = { accountName };
		context.getContentResolver().delete(BookBlocks.CONTENT_URI, where.toString(), args);
	}

	/**
	 * chapter.name is stored as book_id and chapter.href as blocks; queryBookBlocks reads them
	 * back into the same fields.
	 */
	private static ContentValues toBlockValues(String accountName, ChapterRef chapter) {
		ContentValues values = new ContentValues();
		values.put("account_name", accountName);
		values.put("book_id", chapter.name);
		values.put("blocks", chapter.href);
		return values;
	}

	/**
	 * Replaces baoYueCache with a new map before querying, so a null cursor or no rows still leave
	 * an empty, non-null map, and later lookups do not reload. Rows with the same getBookKey()
	 * value overwrite each other, and the last one read wins. The map is built for the account
	 * passed here and reused for any later account until resetCaches.
	 */
	private static synchronized void loadBaoyueCache(Context context, String accountName) {
		baoYueCache = new HashMap<String, BaoyueInfo>();
		StringBuffer where = new StringBuffer(20);
		where.append("account_name").append(" = ? ");
		String[] args = { accountName };
		Cursor cursor = context.getContentResolver().query(BookBaoYue.CONTENT_URI, baoYueColumns, where.toString(), args, null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						BaoyueInfo info = new BaoyueInfo();
						info.id = cursor.getString(0);
						info.nonce = cursor.getString(2);
						info.info = cursor.getString(3);
						info.prompt = cursor.getString(4);
						info.createTime = cursor.getLong(5);
						info.valid = cursor.getInt(6);
						info.bookId = cursor.getString(7);
						baoYueCache.put(info.getBookKey(), info);
					}
				}
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * Looks up by the key that getBookKey() produced at load or save time, loading the cache on
	 * first use. An empty key returns null.
	 */
	public static BaoyueInfo findBaoyueInfo(Context context, String accountName, String key) {
		if (context == null || TextUtils.isEmpty(key)) {
			return null;
		}
		if (baoYueCache == null) {
			loadBaoyueCache(context, accountName);
		}
		return baoYueCache.get(key);
	}

	/**
	 * Returns a copy of the cached values, so callers can change the list without touching the
	 * cache.
	 */
	public static List<BaoyueInfo> getBaoyueInfos(Context context, String accountName) {
		if (context == null || TextUtils.isEmpty(accountName)) {
			return null;
		}
		if (baoYueCache == null) {
			loadBaoyueCache(context, accountName);
		}
		List<BaoyueInfo> infos = new ArrayList<BaoyueInfo>();
		infos.addAll(baoYueCache.values());
		return infos;
	}

	/**
	 * Wraps one record in a list and delegates. The class lock is already held, and the nested
	 * synchronized call re-enters it.
	 */
	public static synchronized boolean saveBaoyueInfo(Context context, String accountName, BaoyueInfo info) {
		if (context == null || info == null) {
			return false;
		}
		List<BaoyueInfo> infos = new ArrayList<BaoyueInfo>();
		infos.add(info);
		return saveBaoyueInfos(context, accountName, infos);
	}

	/**
	 * Writes all records in one transaction with INSERT OR REPLACE, then puts the same objects
	 * into the cache under getBookKey(). A record without createTime gets the current time, which
	 * also changes the caller's object. Returns false after rolling back on any exception; an
	 * empty list commits nothing and returns true.
	 */
	public static synchronized boolean saveBaoyueInfos(Context context, String accountName, List<BaoyueInfo> infos) {
		if (context == null || infos == null) {
			return false;
		}
		SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		SQLiteStatement statement = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append("INSERT OR REPLACE INTO ").append("BookBaoYue").append("(").append("account_name").append(",").append("id")
					.append(",").append("nonce").append(",").append("info").append(",").append("prompt")
					.append(",").append("update_time").append(",").append("valid").append(",").append("book_id")
					.append(") VALUES(?,?,?,?,?, ?,?,?);");
			statement = db.compileStatement(sql.toString());
			for (BaoyueInfo info : infos) {
				if (info.createTime <= 0) {
					info.createTime = System.currentTimeMillis();
				}
				bindStringOrNull(statement, 1, accountName);
				// An empty id is bound as NULL rather than as an empty string.
				if (TextUtils.isEmpty(info.id)) {
					statement.bindNull(2);
				} else {
					bindStringOrNull(statement, 2, info.id);
				}
				bindStringOrNull(statement, 3, info.nonce);
				bindStringOrNull(statement, 4, info.info);
				bindStringOrNull(statement, 5, info.prompt);
				statement.bindLong(6, info.createTime);
				statement.bindLong(7, info.valid);
				bindStringOrNull(statement, 8, info.bookId);
				statement.execute();
			}
			db.setTransactionSuccessful();
			// The cache update runs after setTransactionSuccessful and before endTransaction, so
			// if it throws, false is returned even though the rows still commit.
			if (baoYueCache == null) {
				loadBaoyueCache(context, accountName);
			}
			for (BaoyueInfo info : infos) {
				baoYueCache.put(info.getBookKey(), info);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (statement != null) {
				statement.close();
			}
			db.endTransaction();
		}
		return false;
	}

	/**
	 * Deletes the given records by id in one provider call and removes their keys from the cache
	 * only when at least one row was deleted. For two records the clause ends in "id in ( ?,? )"
	 * with args [account, id1, id2]; a null id is bound as the text "null".
	 */
	public static boolean deleteBaoyueInfos(Context context, String accountName, List<BaoyueInfo> infos) {
		if (context == null || infos == null || infos.size() <= 0) {
			return false;
		}
		String[] args = new String[infos.size() + 1];
		args[0] = accountName;
		int index = 1;
		StringBuffer ids = new StringBuffer();
		for (BaoyueInfo info : infos) {
			ids.append("?");
			ids.append(",");
			args[index] = String.valueOf(info.id);
			index++;
		}
		ids.deleteCharAt(ids.length() - 1);
		String idList = ids.toString();
		StringBuffer where = new StringBuffer(20);
		where.append("account_name").append(" = ? AND ").append("id").append(" in ( ").append(idList).append(" )");
		if (context.getContentResolver().delete(BookBaoYue.CONTENT_URI, where.toString(), args) > 0) {
			if (baoYueCache != null) {
				for (BaoyueInfo info : infos) {
					baoYueCache.remove(info.getBookKey());
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Returns the first matching section row, or null; all four identifiers must be non-empty.
	 */
	public static synchronized BookChapter findSection(Context context, String accountName, String bookId, String chapterId, String sectionId) {
		if (context == null || TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId) || TextUtils.isEmpty(sectionId)) {
			return null;
		}
		StringBuffer where = new StringBuffer(20);
		where.append("account_name").append(" = ? AND ").append("book_id").append(" = ? AND ").append("chapter_id")
				.append(" = ? AND ").append("section_id").append(" = ? ");
		String[] args = { accountName, bookId, chapterId, sectionId };
		Cursor cursor = context.getContentResolver().query(BookSection.CONTENT_URI, sectionColumns, where.toString(), args, null);
		BookChapter result = null;
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					BookChapter[] sections = new BookChapter[cursor.getCount()];
					int index = 0;
					while (cursor.moveToNext()) {
						BookChapter section = new BookChapter();
						section.id = cursor.getInt(0);
						section.bookId = cursor.getString(2);
						section.chapterId = cursor.getString(3);
						section.sectionId = cursor.getString(4);
						section.cp = cursor.getString(5);
						section.nn = cursor.getString(6);
						section.fileName = cursor.getString(7);
						section.md5 = cursor.getString(8);
						section.downloadPrecentage = cursor.getInt(9);
						sections[index] = section;
						index++;
					}
					result = sections[0];
				}
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * All sections of one chapter, unsorted. Returns null when there are none or when either id is
	 * empty.
	 */
	public static BookChapter[] querySections(Context context, String accountName, String bookId, String chapterId) {
		BookChapter[] sections = null;
		if (context != null && !TextUtils.isEmpty(bookId) && !TextUtils.isEmpty(chapterId)) {
			StringBuffer where = new StringBuffer(20);
			where.append("account_name").append(" = ? AND ").append("book_id").append(" = ? AND ").append("chapter_id")
					.append(" = ? ");
			String[] args = { accountName, bookId, chapterId };
			Cursor cursor = context.getContentResolver().query(BookSection.CONTENT_URI, sectionColumns, where.toString(), args, null);
			if (cursor != null) {
				try {
					if (cursor.getCount() > 0) {
						sections = new BookChapter[cursor.getCount()];
						int index = 0;
						while (cursor.moveToNext()) {
							BookChapter section = new BookChapter();
							section.id = cursor.getInt(0);
							section.bookId = cursor.getString(2);
							section.chapterId = cursor.getString(3);
							section.sectionId = cursor.getString(4);
							section.cp = cursor.getString(5);
							section.nn = cursor.getString(6);
							section.fileName = cursor.getString(7);
							section.md5 = cursor.getString(8);
							section.downloadPrecentage = cursor.getInt(9);
							sections[index] = section;
							index++;
						}
					}
				} finally {
					cursor.close();
				}
			}
		}
		return sections;
	}

	/**
	 * True when any section of the chapter has a download_precentage other than 100; the ids are
	 * not checked for emptiness.
	 */
	public static boolean hasUndownloadedSections(Context context, String accountName, String bookId, String chapterId) {
		if (context == null) {
			return false;
		}
		StringBuffer where = new StringBuffer(20);
		where.append("account_name").append(" = ? ");
		where.append(" and ").append("book_id").append(" = ? ");
		where.append(" and ").append("chapter_id").append(" = ? ");
		where.append(" and ").append("download_precentage").append(" <> 100 ");
		String[] args = { accountName, bookId, chapterId };
		Cursor cursor = context.getContentResolver().query(BookSection.CONTENT_URI, sectionColumns, where.toString(), args, null);
		boolean result = false;
		if (cursor != null) {
			try {
				result = cursor.getCount() > 0;
			} finally {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * The bookId and chapterId arguments override the section's own fields, and section.id is not
	 * written.
	 */
	private static ContentValues toSectionValues(String accountName, String bookId, String chapterId, BookChapter section) {
		ContentValues values = new ContentValues();
		values.put("account_name", accountName);
		values.put("book_id", bookId);
		values.put("chapter_id", chapterId);
		values.put("section_id", section.sectionId);
		values.put("cp", section.cp);
		values.put("nn", section.nn);
		values.put("fileName", section.fileName);
		values.put("md5", section.md5);
		values.put("download_precentage", section.downloadPrecentage);
		return values;
	}

	/**
	 * Batch insert in one transaction with INSERT OR IGNORE. Book and chapter ids come from each
	 * section, and the ten positional values follow the BookSection column order. Returns false
	 * for null, empty or failing input.
	 */
	public static boolean insertSections(Context context, String accountName, List<BookChapter> sections) {
		if (sections == null) {
			return false;
		}
		if (sections.size() == 0) {
			return false;
		}

		SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();
		SQLiteStatement statement = null;

		try {
			StringBuilder sql = new StringBuilder();
			sql.append("INSERT OR IGNORE INTO ").append("BookSection").append(" VALUES")
					.append("(?,?,?,?,?, ?,?,?,?,?);");

			statement = db.compileStatement(sql.toString());
			for (int i = 0; i < sections.size(); i++) {
				BookChapter section = sections.get(i);
				statement.bindNull(1);
				bindStringOrNull(statement, 2, accountName);
				bindStringOrNull(statement, 3, section.bookId);
				bindStringOrNull(statement, 4, section.chapterId);
				bindStringOrNull(statement, 5, section.sectionId);
				bindStringOrNull(statement, 6, section.cp);
				bindStringOrNull(statement, 7, section.nn);
				bindStringOrNull(statement, 8, section.fileName);
				bindStringOrNull(statement, 9, section.md5);
				statement.bindLong(10, section.downloadPrecentage);
				statement.execute();
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (statement != null) {
				statement.close();
			}
			db.endTransaction();
		}
	}

	/**
	 * Requires section.id >= 0 but matches the row by account, book, chapter and section id.
	 */
	public static boolean updateSection(Context context, String accountName, String bookId, String chapterId, BookChapter section) {
		if (context == null || section == null || TextUtils.isEmpty(bookId) || TextUtils.isEmpty(chapterId) || section.id < 0) {
			return false;
		}
		ContentValues values = toSectionValues(accountName, bookId, chapterId, section);
		StringBuilder where = new StringBuilder();
		where.append("account_name").append(" =? AND ");
		where.append("book_id").append(" =? AND ");
		where.append("chapter_id").append(" =? AND ");
		where.append("section_id").append(" =? ");
		String[] args = { accountName, bookId, chapterId, section.sectionId };
		return context.getContentResolver().update(BookSection.CONTENT_URI, values, where.toString(), args) > 0;
	}

	/**
	 * Deletes one chapter's sections, or all of the book's sections when chapterId is empty.
	 */
	public static boolean deleteSections(Context context, String accountName, String bookId, String chapterId) {
		if (context == null || TextUtils.isEmpty(bookId)) {
			return false;
		}
		StringBuffer where = new StringBuffer(20);
		where.append("account_name").append(" = ? AND ").append("book_id").append(" = ? ");
		String[] args = { accountName, bookId };
		if (!TextUtils.isEmpty(chapterId)) {
			where.append(" AND ").append("chapter_id").append(" = ? ");
			args = new String[] { accountName, bookId, chapterId };
		}
		return context.getContentResolver().delete(BookSection.CONTENT_URI, where.toString(), args) > 0;
	}

	/**
	 * Deletes section rows of the listed books; sql_idlist is pasted verbatim.
	 */
	public static void deleteSectionEntries(Context context, String accountName, String sql_idlist) {
		StringBuilder where = new StringBuilder();
		where.append("account_name").append(" = ? and ").append("book_id").append(" in ( ").append(sql_idlist).append(" )");
		String[] args = { accountName };
		context.getContentResolver().delete(BookSection.CONTENT_URI, where.toString(), args);
	}

	/**
	 * Deletes files only; database rows stay.
	 */
	public static void deleteBookFiles(String bookId) {
		removeBookFiles(bookId);
	}

	// Moves the book's files (its id, or its id and a dot and a suffix, and their hidden variants) into a temporary folder on every storage root, then deletes that folder.
	private static void removeBookFiles(String bookId) {
		// For book id "123", the test matches "123", ".123", "123.epub" and ".123.x" but not
		// "1234", since anything after the id must start with a dot.
		String hiddenPrefix = "." + bookId;
		String accountId = ServiceFacade.getInstance().getUserKey(); // names the user book folder
		// Falls back to the main root when there are no extra roots.
		List<String> roots = CacheManager.getExtraRootDirs();
		if (roots == null || roots.size() == 0) {
			roots = new ArrayList<String>();
			roots.add(CacheManager.getRootDir());
		}
		for (String root : roots) {
			File bookDir = new File(root, "book/" + accountId);
			File tmpDir = new File(bookDir, "/.tmp/");
			// mkdirs also creates the book folder, so the exists check below passes whenever
			// creation succeeded. Anything already in .tmp is deleted along with the book's files.
			tmpDir.mkdirs();
			if (bookDir.exists()) {
				String[] names = bookDir.list();
				if (names != null) {
					int length = names.length;
					for (int i = 0; i < length; i++) {
						String name = names[i];
						if (name.equals(bookId) || name.equals(hiddenPrefix) || name.startsWith(bookId + ".") || name.startsWith(hiddenPrefix + ".")) {
							// A failed rename returns false and leaves that file where it was.
							new File(bookDir, name).renameTo(new File(tmpDir, name));
						}
						names[i] = null;
					}
				}
				// Deleting the whole temporary folder removes every moved file at once.
				DirectoryUtils.deleteFile(tmpDir);
			}
		}
	}

	// The DES key is the five-character prefix followed by the last three characters of the id, zero-padded;
	// the decrypted text carries an id-length prefix that is stripped.
	public static String decrypt(String cipherText, String id, String keyPrefix) {
		String plainText = null;
		if (!TextUtils.isEmpty(cipherText) && !TextUtils.isEmpty(id) && !TextUtils.isEmpty(keyPrefix) && keyPrefix.length() == 5) {
			// Worked keys: id "7" gives the prefix + "700", id "42" gives the prefix + "420", and
			// id "12345" gives the prefix + "345". With ASCII characters this yields the 8 bytes a
			// DES key needs.
			String key = id.length() < 3 ? id.length() == 1 ? keyPrefix + id + "00" : keyPrefix + id + "0"
					: keyPrefix + id.substring(id.length() - 3);
			try {
				IvParameterSpec spec = new IvParameterSpec(ivBytes);
				Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(), "DES"), spec);
				String decrypted = new String(cipher.doFinal(Base64Util.decode(cipherText)));
				// Returns null when the text is no longer than the id; for example, with id "42",
				// plaintext "42" yields null while "42abc" yields "abc". Any exception, such as a
				// padding failure, is printed and yields null.
				if (decrypted != null && decrypted.length() > id.length()) {
					plainText = decrypted.substring(id.length());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return plainText;
	}

	/**
	 * Inserts Book rows for book-like atom entries in one transaction, skipping entries that are
	 * reset or whose id is "-1". INSERT OR IGNORE leaves existing rows unchanged, but those
	 * entries still go into changed. Afterwards the cache gains an atomToBookRecord entry only for
	 * keys it lacks, so cached records are never overwritten.
	 */
	public static void insertAtomBooks(Context context, String accountName, Collection<AtomEntry> books) {
		if (books == null || books.size() <= 0) {
			return;
		}

		SQLiteDatabase db = BookDatabaseHelper.getInstance(context).getWritableDatabase();
		db.beginTransaction();

		ArrayList<AtomEntry> changed = new ArrayList<AtomEntry>();
		SQLiteStatement statement = null;
		try {
			StringBuilder sql = new StringBuilder();
			sql.append(" INSERT OR IGNORE INTO ").append("Book").append("(").append("account_name").append(",")
					.append("book_id").append(",").append("vip").append(",").append("payment").append(",")
					.append("integrity").append(",").append("book_updated_time").append(")").append(" VALUES(")
					.append("?,?,?,?,?,?").append(");");

			statement = db.compileStatement(sql.toString());

			for (AtomEntry e : books) {
				if (!e.isReset() && !"-1".equals(e.getEntryId())) {
					if (e.isBookLike()) {
						statement.bindString(1, accountName);
						statement.bindString(2, e.getEntryId());
						statement.bindLong(3, e.getBookKind());
						statement.bindLong(4, e.getBookFlag());
						statement.bindLong(5, e.getBookSubStatus());
						statement.bindLong(6, e.getBookTimeValue());
						statement.execute();

						changed.add(e);
					}
				}
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			// On failure the transaction rolls back, so the list is cleared and the cache is left
			// as it was.
			changed.clear();
			e.printStackTrace();
		} finally {
			if (statement != null) {
				statement.close();
			}
			db.endTransaction();
		}

		if (changed.size() > 0) {
			// If the cache was unloaded, getBookMap reads the committed rows here; the keys then
			// already exist and nothing is added.
			Map<String, BookLayout> bookMap = getBookMap(context, accountName);
			if (bookMap != null) {
				for (AtomEntry e : changed) {
					if (e.isBookLike()) {
						if (!bookMap.containsKey(accountName + e.getEntryId())) {
							bookMap.put(accountName + e.getEntryId(), atomToBookRecord(accountName, e));
						}
					}
				}
			}
		}
	}

	/**
	 * SQLiteStatement.bindString rejects null, so nullable text is bound through this method and
	 * becomes SQL NULL.
	 */
	private static void bindStringOrNull(SQLiteStatement statement, int index, String value) {
		if (value == null) {
			statement.bindNull(index);
		} else {
			statement.bindString(index, value);
		}
	}

	public static boolean checkChapterHighlights(Context context, String accountName, String bookId, String filter) {
		return true;
	}
}
