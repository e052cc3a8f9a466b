/*
 * Caches headline articles in the "headline" table, split into a regular list (c_sub_type 0) and a
 * special-topic list (c_sub_type 1). Queries go through the content provider and return rows
 * ordered by s_seq; the limited variants also drop rows with type 4096 or more. replaceHeadlines
 * rewrites a whole list in one transaction. It merges the incoming articles with the rows already
 * stored and with advertisement articles placed by position, then renumbers s_seq from 1. Counter
 * and read-state updates change rows by uid and notify observers of the headline URI.
 */
package com.netease.pris.cache;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.netease.ad.document.AdItem;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.a.AdProvider;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.data.Article;
import com.netease.pris.image.PrisDeviceInfo;
import com.netease.pris.provider.HeadlineColumns;
import com.netease.pris.provider.PrisDatabaseHelper;

import java.util.LinkedList;
import java.util.List;

public class HeadlineStore {
	/**
	 * One process-wide flag, shared by both sub types. The first replaceHeadlines call with ads
	 * empties that sub type's list, so no old rows are merged back. Later calls delete only rows
	 * with s_seq above 40, so at most the first 40 old rows survive into the merge.
	 */
	private static boolean clearedOnce = false;

	public static Cursor queryHeadlines(Context ctx) {
		ContentResolver contentResolver = ctx.getContentResolver();
		return contentResolver
				.query(HeadlineColumns.CONTENT_URI,
						Article.HeadlineProjection,
						"sub_id_hash=0 AND c_sub_type = 0 ", null,
						"s_seq ASC");
	}

	public static Cursor querySpecialHeadlines(Context ctx) {
		ContentResolver contentResolver = ctx.getContentResolver();
		return contentResolver.query(HeadlineColumns.CONTENT_URI,
				Article.HeadlineProjection,
				"sub_id_hash=0 AND c_sub_type = 1", null, "s_seq ASC");
	}

	public static Cursor queryLimitedHeadlines(Context ctx) {
		ContentResolver contentResolver = ctx.getContentResolver();

		return contentResolver.query(HeadlineColumns.CONTENT_URI,
				Article.HeadlineProjection,
				"sub_id_hash=0 AND c_sub_type = 0 AND type<4096", null,
				"s_seq ASC");
	}

	public static Cursor querySpecialLimitedHeadlines(Context ctx) {
		ContentResolver contentResolver = ctx.getContentResolver();

		return contentResolver.query(HeadlineColumns.CONTENT_URI,
				Article.HeadlineProjection,
				"sub_id_hash=0 AND c_sub_type = 1 AND type<4096", null,
				"s_seq ASC");
	}

	public static void deleteByUid(String uid) {
		ShareTextHelper.getContext().getContentResolver()
				.delete(HeadlineColumns.CONTENT_URI, "uid=?",
						new String[] { uid });
	}

	/**
	 * Number of rows in the last built list that are not incoming articles, meaning old rows plus
	 * placed ads. buildHeadlineList resets and fills it, and replaceHeadlines subtracts it from
	 * its insert count.
	 */
	private static int adInsertCount = 0;

	public static int replaceHeadlines(Context context,
			List<Article> headlines, boolean containAd, boolean specialTopic) {
		int insertCount = 0;
		int subType = specialTopic ? 1 : 0;
		if (context != null && headlines != null && headlines.size() > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(" INSERT INTO ").append("headline").append("(")
					.append("uid").append(",").append("title")
					.append(",").append("content").append(",")
					.append("img_thumb").append(",")
					.append("time").append(",")
					.append("read").append(",")
					.append("templete").append(",")
					.append("type").append(",")
					.append("access_c").append(",")
					.append("sub_id").append(",")
					.append("sub_title").append(",")
					.append("sub_id_hash").append(",")
					.append("e_style").append(",")
					.append("a_type").append(",")
					.append("bump_c").append(",")
					.append("other").append(",")
					.append("link").append(",")
					.append("s_seq").append(",")
					.append("c_flag").append(",")
					.append("c_sub_type").append(")").append(" VALUES(")
					.append("?,?,?,?,").append("?,?,?,?,").append("?,?,?,?,")
					.append("?,?,?,?,").append("?,?,?,?").append(");");

			SQLiteDatabase db = PrisDatabaseHelper.getInstance(context)
					.getWritableDatabase();
			db.beginTransaction();
			SQLiteStatement stat = db.compileStatement(sb.toString());

			try {
				int nCachedIndex = 0;
				if (containAd) {
					if (clearedOnce) {
						db.execSQL("delete from headline where s_seq>40 and c_sub_type="
								+ subType);
					} else {
						clearedOnce = true;
						db.execSQL("delete from headline where c_sub_type="
								+ subType);
					}
				}

				List<Article> list = buildHeadlineList(db, headlines,
						containAd, specialTopic);
				for (Article article : list) {
					bindStringOrNull(stat, 1, article.getId());
					bindStringOrNull(stat, 2, article.getTitle());
					bindStringOrNull(stat, 3, article.getContent());
					bindStringOrNull(stat, 4, article.getLink_ConverThumbnail());
					stat.bindLong(5, article.getUpdateTime());
					stat.bindLong(6, article.isRead() ? 1 : 0);
					bindStringOrNull(stat, 7, article.getTemplate());
					stat.bindLong(8, article.getType());
					stat.bindLong(9, article.getAccessCount());
					bindStringOrNull(stat, 10, article.getSubId());
					bindStringOrNull(stat, 11, article.getSubTitle());
					// sub_id_hash is always bound as 0, which is the value every query in this
					// class filters on.
					stat.bindLong(12, 0);
					bindStringOrNull(stat, 13, article.getEntryStatus_Style());
					stat.bindLong(14, article.getArticleTypeValue());
					stat.bindLong(15, article.getBumpCount()); // bumpc
					bindStringOrNull(stat, 16, article.getOther());
					bindStringOrNull(stat, 17, article.getLink_Alernate());
					nCachedIndex++;
					// s_seq follows list order starting at 1, so queries sorted by s_seq return
					// the merged order.
					stat.bindLong(18, nCachedIndex);
					stat.bindLong(19, article.getArticleFlag());
					stat.bindLong(20, subType);
					long insertResult = stat.executeInsert();
					if (insertCount >= 0 && insertResult >= 0) {
						insertCount++;
					}
				}
				db.setTransactionSuccessful();
				// Example: 10 incoming articles, 5 old rows and 2 valid ads give 17 inserts and a
				// return of 10. On an exception the subtraction is skipped and endTransaction
				// rolls back without success.
				insertCount -= adInsertCount;
			} catch (Exception e) {
				e.printStackTrace();
			}
			stat.close();
			db.endTransaction();
			// Observers are notified only when at least one incoming article counts as inserted.
			if (insertCount > 0) {
				context.getContentResolver().notifyChange(
						HeadlineColumns.CONTENT_URI, null);
			}
		}
		return insertCount;
	}

	/**
	 * Builds the full list to write for one sub type. With ads, incoming articles come first and
	 * old rows follow them; without ads, old rows come first. Old rows are read before every row
	 * of the sub type is deleted, so the caller's inserts replace the stored list entirely.
	 */
	private static List<Article> buildHeadlineList(SQLiteDatabase db,
			List<Article> list, boolean containAd, boolean specialTopic) {
		adInsertCount = 0;
		int subType = specialTopic ? 1 : 0;
		// Rows of type 8192 are dropped before the old list is read, so they are never merged
		// back.
		db.execSQL("delete from headline where type=8192 and c_sub_type="
				+ subType);
		List<Article> mixList = new LinkedList<Article>();
		if (containAd) {
			mixList.addAll(list);
		}
		Cursor oldCursor = null;
		if (specialTopic) {
			oldCursor = querySpecialHeadlines(PrisApp.getInstance());
		} else {
			oldCursor = queryHeadlines(PrisApp.getInstance());
		}

		if (oldCursor != null) {
			adInsertCount += oldCursor.getCount();
			while (oldCursor.moveToNext()) {
				Article newArticle = new Article(oldCursor);
				mixList.add(newArticle);
			}
			oldCursor.close();
		}

		db.execSQL("delete from headline where c_sub_type=" + subType);

		if (!containAd) {
			mixList.addAll(list);
		}

		// Ad positions are checked against this size, which is taken before any ad is added, so
		// loc 1..listSize is accepted. Each ad goes in at index loc-1 in the order getSortedAds
		// returns, and an earlier insert shifts later entries. Example: with listSize 20, loc 5
		// puts the ad at index 4.
		int listSize = mixList.size();

		List<AdItem> articleAds = AdProvider.getSortedAds(null, 46);
		if (articleAds != null && articleAds.size() > 0) {
			for (AdItem ad : articleAds) {
				Article article = new Article(ad);
				if (AdProvider.isArticleAdValid(article)) {
					int loc = ad.getAdLoc();
					if (loc > 0 && loc <= listSize) {
						mixList.add(loc - 1, article);
						adInsertCount++;
					}
				}
			}
		}

		return mixList;
	}

	public static void increaseAccessCount(Context ctx, String uid, int count) {
		if (ctx != null && uid != null) {
			addToCounter(ctx, "access_c", count, uid);
		}
	}

	public static void increaseBumpCount(Context ctx, String uid, int count) {
		if (ctx != null && uid != null) {
			addToCounter(ctx, "bump_c", count, uid);
		}
	}

	/**
	 * Adds count to one counter column of the rows with the given uid, inside a transaction, and
	 * notifies observers when a row changed. The parentheses let a negative count work, as in
	 * "access_c=access_c+ (-1)". The column name is concatenated, and the two callers pass only
	 * fixed names.
	 */
	@SuppressLint("NewApi")
	private static void addToCounter(Context ctx, String column, int count,
			String uid) {
		SQLiteDatabase db = PrisDatabaseHelper.getInstance(ctx)
				.getWritableDatabase();
		db.beginTransaction();

		try {
			SQLiteStatement stat = db.compileStatement("UPDATE headline SET "
					+ column + "=" + column + "+ (" + count
					+ ") WHERE uid=?");
			stat.bindString(1, uid);

			// executeUpdateDelete needs API 11; older devices assume a row changed
			int affected = 1;
			if (PrisDeviceInfo.getSdkVersion() >= 11) {
				affected = stat.executeUpdateDelete();
			} else {
				stat.execute();
			}

			db.setTransactionSuccessful();
			// Any exception skips setTransactionSuccessful, so endTransaction rolls the update
			// back and no notification is sent.
			if (affected > 0) {
				ctx.getContentResolver().notifyChange(
						HeadlineColumns.CONTENT_URI, null);
			}
		} catch (Exception ex) {

		} finally {
			db.endTransaction();
		}
	}

	public static void markHeadlineRead(Context ctx, String uid) {
		if (ctx != null && uid != null) {
			ContentValues values = new ContentValues();
			// ContentValues stores true as 1, the same value replaceHeadlines binds for read
			// articles.
			values.put("read", true);
			ctx.getContentResolver().update(HeadlineColumns.CONTENT_URI,
					values, "uid=?", new String[] { uid });
		}
	}

	/**
	 * bindString rejects null, so null values are bound as SQL NULL instead.
	 */
	private static void bindStringOrNull(SQLiteStatement stat, int index,
			String value) {
		if (value != null) {
			stat.bindString(index, value);
		} else {
			stat.bindNull(index);
		}
	}

}
