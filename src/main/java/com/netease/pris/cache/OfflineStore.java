/*
 * Manages the offline copy of subscriptions and their articles. Subscription rows live in
 * off_my_subscribe, keyed by uid, with off_state, off_info and an article count off_a_count.
 * Article rows live in the offline article table and link to a subscription through the String
 * hashCode of its id, stored as sub_id_hash. Articles are batch-inserted in one transaction and
 * later counted per sub_id_hash. Those counts are copied into off_a_count, which the subscription
 * query uses to list only subscriptions with cached articles. Cleanup removes articles by age or
 * wipes both tables.
 */
package com.netease.pris.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.provider.OffMySubscribeColumns;
import com.netease.pris.provider.PrisDatabaseHelper;
import com.netease.pris.provider.offline.OfflineArticleContract;
import com.netease.pris.provider.offline.OfflineDatabaseHelper;
import com.netease.service.task.ServiceFacade;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OfflineStore {

	/**
	 * Returns the current account's subscriptions that have at least one cached article, joined
	 * with tmp_my_subscribe on uid, ordered by status descending and then by seq.
	 */
	public static Cursor queryOfflineSubscribes() {
		Context ctx = ShareTextHelper.getContext();
		String account = ServiceFacade.getInstance().getUserName();
		ContentResolver contentResolver = ctx.getContentResolver();
		return contentResolver.query(OffMySubscribeColumns.CONTENT_URI,
				Subscribe.OfflineSubProjection,
				"off_my_subscribe.uid=tmp_my_subscribe.uid AND off_a_count>0 AND account=?",
				new String[] { account },
				"status DESC,seq ASC ");
	}

	/**
	 * Returns null when there is no subscription id. Rows are matched by a_hash 0 and the id's
	 * hashCode, the same values insertOfflineArticles writes, newest first.
	 */
	public static Cursor queryOfflineArticles(Subscribe sub) {
		Context context = ShareTextHelper.getContext();
		Cursor cursor = null;
		if (sub != null && sub.getId() != null) {
			int id = sub.getId().hashCode();
			cursor = context.getContentResolver().query(
					OfflineArticleContract.articleUri, Article.Projection,
					"a_hash=0 AND sub_id_hash=" + id, null,
					"time DESC");
		}
		return cursor;
	}

	/**
	 * Only special topics are filled in: off_info from the first row with the subscription's uid
	 * becomes its offline info. The same object is returned, and it is left unchanged when no
	 * cursor or row exists.
	 */
	public static Subscribe loadOfflineInfo(Subscribe sub) {
		if (sub != null && sub.isSpecialTopic()) {
			Context ctx = ShareTextHelper.getContext();
			Cursor cursor = ctx.getContentResolver().query(
					OffMySubscribeColumns.CONTENT_URI_SIMPLE,
					new String[] { "off_info" },
					"uid=?",
					new String[] { sub.getId() }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					String offlineInfo = cursor.getString(0);
					sub.setOfflineSubscribeInfo(offlineInfo);
				}
				cursor.close();
			}
		}
		return sub;
	}

	// 获取可见的文章
	public static Cursor queryVisibleOfflineArticles(Subscribe sub) {
		// Unlike queryOfflineArticles, this ignores a_hash and excludes types 4096 and above. sub
		// and its id must be non-null, since the hash is taken without a check.
		Context context = ShareTextHelper.getContext();
		Cursor cursor = null;
		if (context != null) {
			cursor = context.getContentResolver().query(
					OfflineArticleContract.articleUri,
					Article.Projection,
					"sub_id_hash=? AND type<4096",
					new String[] { String.valueOf(sub.getId().hashCode()) },
					"time DESC");
		}

		return cursor;
	}

	public static void markOfflineArticleRead(Context ctx, String uid) {
		if (ctx != null && uid != null) {
			ContentValues values = new ContentValues();
			values.put("read", true);
			ctx.getContentResolver().update(OfflineArticleContract.articleUri,
					values, "uid=?", new String[] { uid });
		}
	}

	/**
	 * Inserts a subscription row with ac_hash 0 and the given state, and returns whether the
	 * provider handed back a URI.
	 */
	private static boolean insertOfflineSubscribe(Subscribe sub, int offlineFlag) {
		Context context = ShareTextHelper.getContext();
		ContentValues values = new ContentValues();
		values.put("uid", sub.getId());
		values.put("ac_hash", 0);
		values.put("off_state", offlineFlag);
		values.put("off_info", sub.getOfflineSubscribeInfo());

		Uri result = context.getContentResolver().insert(
				OffMySubscribeColumns.CONTENT_URI, values);

		return result != null;
	}

	public static void markOfflineSubscribe(Subscribe sub) {
		insertOfflineSubscribe(sub, 2);

		// The insert result is not checked. This update then applies state 2 and the current
		// offline info to the ac_hash 0 row with this uid, whether the insert added it or it
		// already existed.
		ContentValues values = new ContentValues();
		values.put("off_state", 2);
		values.put("off_info", sub.getOfflineSubscribeInfo());
		ShareTextHelper
				.getContext()
				.getContentResolver()
				.update(OffMySubscribeColumns.CONTENT_URI,
						values,
						"ac_hash=0 AND uid=?",
						new String[] { sub.getId() });
	}

	/**
	 * Maps sub_id_hash to article count, for one subscription or for all of them when the id is
	 * empty ("1=1" matches every row). Returns null when no article rows match, never an empty
	 * map.
	 */
	public static HashMap<Integer, Integer> countArticlesBySubId(
			String subscribeId) {

		HashMap<Integer, Integer> map = null;

		Context context = ShareTextHelper.getContext();
		String selection = "1=1";
		if (!TextUtils.isEmpty(subscribeId)) {
			int hash = subscribeId.hashCode();
			selection = "sub_id_hash=" + hash;
		}
		// With the selection placed in parentheses in the WHERE clause, this turns it into
		// "(sub_id_hash=123) GROUP BY (sub_id_hash)", giving one row per hash with its count(*).
		selection = selection + ") GROUP BY (sub_id_hash";

		Cursor cursor = context.getContentResolver().query(
				OfflineArticleContract.articleUri,
				new String[] { "sub_id_hash", "count(*)" },
				selection, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				map = new HashMap<Integer, Integer>();
				do {
					int subIdHash = cursor.getInt(0);
					int articleCount = cursor.getInt(1);
					map.put(subIdHash, articleCount);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return map;
	}

	/**
	 * Refreshes off_a_count for subscription rows whose off_state equals flag, or for all rows
	 * when flag is 0 or less. With no such rows, every row just gets off_state 16. If such rows
	 * exist but there are no article rows at all, every subscription row is deleted. Otherwise
	 * every row gets off_state 16, and each listed uid gets its article count, or 0 when it has
	 * none.
	 */
	private static void syncOfflineCounts(int flag) {
		Context context = ShareTextHelper.getContext();

		String selection = null;
		if (flag > 0) {
			selection = "off_state=" + flag;
		}
		Cursor subCursor = context.getContentResolver().query(
				OffMySubscribeColumns.CONTENT_URI_SIMPLE,
				new String[] { "uid" }, selection,
				null, null);
		List<String> subList = null;
		if (subCursor != null) {
			if (subCursor.moveToFirst()) {
				subList = new LinkedList<String>();
				do {
					subList.add(subCursor.getString(0));
				} while (subCursor.moveToNext());
			}
			subCursor.close();
		}

		if (subList != null) {
			HashMap<Integer, Integer> counts = countArticlesBySubId(null);
			if (counts != null) {
				Map<String, Integer> updatedMap = new HashMap<String, Integer>();
				Integer zeroValue = Integer.valueOf(0);
				// Example: uids a and b with counts {hash(a): 3} give a=3 and b=0.
				for (String id : subList) {
					Integer newCount = counts.get(id.hashCode());
					if (newCount == null) {
						updatedMap.put(id, zeroValue);
					} else {
						updatedMap.put(id, newCount);
					}
				}

				SQLiteDatabase db = PrisDatabaseHelper
						.getInstance(context).getWritableDatabase();
				SQLiteStatement stat = null;
				StringBuilder sb = new StringBuilder();
				sb.append(" UPDATE ")
						.append("off_my_subscribe").append(" SET ")
						.append("off_a_count").append("=?")
						.append(" WHERE ").append("uid").append("=?");
				try {
					db.beginTransaction();
					// Every row's state is reset first, including rows outside subList, before the
					// counts are written in the same transaction.
					db.execSQL("UPDATE off_my_subscribe SET off_state=16");

					stat = db.compileStatement(sb.toString());

					for (Map.Entry<String, Integer> entry : updatedMap.entrySet()) {
						String uid = entry.getKey();
						stat.bindLong(1, entry.getValue().intValue());
						stat.bindString(2, uid);
						stat.execute();
					}

					db.setTransactionSuccessful();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (stat != null)
						stat.close();
					db.endTransaction();
				}
				// Writes made through SQLiteDatabase bypass the content provider, so observers are
				// notified here by hand. This runs even when the transaction did not succeed.
				context.getContentResolver().notifyChange(
						OffMySubscribeColumns.CONTENT_URI, null);
			} else {
				context.getContentResolver().delete(
						OffMySubscribeColumns.CONTENT_URI, null, null);
			}
		} else {
			ContentValues values = new ContentValues();
			values.put("off_state", 16);
			context.getContentResolver().update(
					OffMySubscribeColumns.CONTENT_URI, values, null, null);
		}
	}

	/**
	 * A non-empty subid updates just that row: its count (0 if it has no articles), state 16, and
	 * off_l_time set to now. An empty or null subid recounts every row in state 2.
	 */
	public static void updateArticleCount(String subid) {
		if (!TextUtils.isEmpty(subid)) {
			HashMap<Integer, Integer> counts = countArticlesBySubId(subid);
			Integer count = zero;
			if (counts != null) {
				count = counts.get(subid.hashCode());
				if (count == null) {
					count = zero;
				}
			}
			ContentValues values = new ContentValues();
			values.put("off_a_count", count);
			values.put("off_state", 16);
			values.put("off_l_time", System.currentTimeMillis());

			ShareTextHelper
					.getContext()
					.getContentResolver()
					.update(OffMySubscribeColumns.CONTENT_URI, values,
							"uid=?", new String[] { subid });
		} else {
			syncOfflineCounts(2);
		}
	}

	/**
	 * Recounts every subscription row, whatever its state.
	 */
	public static void resetAllCounts() {
		syncOfflineCounts(0);
	}

	/**
	 * Inserts every article that has a subscription in one transaction and skips those without
	 * one; null input does nothing. The 29 values are bound in the order of the column list.
	 */
	public static void insertOfflineArticles(Collection<Article> articles) {
		if (articles != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(" INSERT INTO ").append("off_article").append("(")
					.append("uid").append(",")
					.append("a_hash").append(",")
					.append("sub_id_hash").append(",")
					.append("title").append(",")
					.append("author").append(",")
					.append("content").append(",")
					.append("duration").append(",")
					.append("img_thumb").append(",")
					.append("img").append(",")
					.append("img_size").append(",")
					.append("time").append(",")
					.append("link").append(",")
					.append("read").append(",")
					.append("templete").append(",")
					.append("e_style").append(",")
					.append("user").append(",")
					.append("user_img").append(",")
					.append("r_user").append(",")
					.append("r_user_img")
					.append(",").append("type").append(",")
					.append("detail").append(",")
					.append("create_t").append(",")
					.append("access_t").append(",")
					.append("access_c").append(",")
					.append("imgs_c").append(",")
					.append("a_type").append(",")
					.append("slogan").append(",")
					.append("bump_c").append(",")
					.append("special_img").append(")")
					.append(" VALUES(").append("?,?,?,?,").append("?,?,?,?,")
					.append("?,?,?,?,").append("?,?,?,?,").append("?,?,?,?,")
					.append("?,?,?,?,").append("?,?,?,?,?").append(");");

			SQLiteDatabase db = OfflineDatabaseHelper.getInstance(
					ShareTextHelper.getContext()).getWritableDatabase();
			SQLiteStatement stat = null;
			boolean inTransaction = false;
			try {
				stat = db.compileStatement(sb.toString());
				db.beginTransaction();
				inTransaction = true;
				// One timestamp for the whole batch: create_t and access_t get the same value for
				// every article, and deleteArticlesOlderThan ages rows by create_t.
				long cacheTime = System.currentTimeMillis();
				for (Article article : articles) {
					Subscribe sub = article.getSubscribe();
					if (sub != null) {
						bindStringOrNull(stat, 1, article.getId());
						stat.bindLong(2, 0);
						stat.bindLong(3, sub.getId().hashCode());
						bindStringOrNull(stat, 4, article.getTitle());
						bindStringOrNull(stat, 5, article.getAuthorName());
						bindStringOrNull(stat, 6, article.getContent());
						stat.bindLong(7, article.getVideoDuration());
						bindStringOrNull(stat, 8,
								article.getLink_ConverThumbnail());
						bindStringOrNull(stat, 9,
								article.getImageThumbnailHref());
						stat.bindLong(10, article.getImageSize());
						stat.bindLong(11, article.getUpdateTime());
						bindStringOrNull(stat, 12, article.getLink_Alernate());
						stat.bindLong(13, article.isRead() ? 1 : 0);
						bindStringOrNull(stat, 14, article.getTemplate());
						bindStringOrNull(stat, 15, article.getEntryStatus_Style());
						bindStringOrNull(stat, 16, article.getMBlogUserName());
						bindStringOrNull(stat, 17,
								article.getMBlogUserProfileUrl());
						bindStringOrNull(stat, 18,
								article.getMBlogRetweetName());
						bindStringOrNull(stat, 19,
								article.getMBlogRetweetProfileUrl());
						stat.bindLong(20, article.getType());
						bindStringOrNull(stat, 21, article.getDetailString());
						stat.bindLong(22, cacheTime);
						stat.bindLong(23, cacheTime);
						stat.bindLong(24, article.getAccessCount());
						stat.bindLong(25, article.getImageCount());
						stat.bindLong(26, article.getArticleTypeValue());
						bindStringOrNull(stat, 27, article.getSlogan());
						stat.bindLong(28, article.getBumpCount());
						bindStringOrNull(stat, 29, article.getSpecialImg());

						stat.executeInsert();

					}
				}
				db.setTransactionSuccessful();
			} catch (SQLException ex) {
				ex.printStackTrace();
			} finally {
				// only end a transaction that was actually begun
				if (inTransaction) {
					db.endTransaction();
				}
				if (stat != null) {
					stat.close();
				}
			}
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

	/**
	 * olderThan is an age in milliseconds, measured from caching time; 0 or less deletes every
	 * article. Example: 3600000 deletes rows whose create_t is earlier than one hour ago.
	 */
	public static void deleteArticlesOlderThan(long olderThan) {
		Context ctx = ShareTextHelper.getContext();
		String selection = null;
		if (olderThan > 0) {
			long cutoffTime = System.currentTimeMillis() - olderThan;
			selection = "create_t<" + cutoffTime;
		}
		ctx.getContentResolver().delete(OfflineArticleContract.articleUri,
				selection, null);
	}

	/**
	 * Sets off_state 1 on rows whose uid is marked offline=1 in tmp_my_subscribe for the current
	 * account.
	 */
	public static void markSubscribesOffline() {
		String userName = ServiceFacade.getInstance().getUserName();
		ContentValues values = new ContentValues();
		values.put("off_state", 1);
		ShareTextHelper
				.getContext()
				.getContentResolver()
				.update(OffMySubscribeColumns.CONTENT_URI,
						values,
						"uid in (SELECT uid FROM tmp_my_subscribe WHERE account=? AND offline=1)",
						new String[] { userName });
	}

	/**
	 * Empties both the subscription table and the article table through the provider.
	 */
	public static void clearOfflineData() {
		Context ctx = ShareTextHelper.getContext();
		ContentResolver contentProvider = ctx.getContentResolver();
		contentProvider.delete(OffMySubscribeColumns.CONTENT_URI, null, null);
		contentProvider.delete(OfflineArticleContract.articleUri, null, null);
	}

	/**
	 * Shared boxed 0, used as the default count in updateArticleCount.
	 */
	private static final Integer zero = Integer.valueOf(0);
}
