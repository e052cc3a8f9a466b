/*
 * Caches feed articles in a local SQLite table and answers queries about them, plus two side
 * tables keyed by gid that hold ordered uuid lists and refresh times. Feed entries are first
 * turned into Article objects by toArticles, then written by one of three insert methods that
 * compile a 31-column INSERT, can splice ad articles in at positions worked out from how many rows
 * the feed already holds, and commit in transactions of six rows. Rows for a feed are found by the
 * String hashCode of its sub id, stored in sub_id_hash, and a null feed is filed under the id
 * "-2". Reads, updates and deletes go through ContentResolver URIs, while inserts write straight
 * to the database from TmpDatabaseHelper and then call notifyChange themselves. Every row gets an
 * add_time, so deleteExpiredData can age out all three tables with one cutoff.
 */
package com.netease.pris.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.netease.ad.document.AdItem;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.a.AdProvider;
import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.Article;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.provider.tmp.TmpArticleContract;
import com.netease.pris.provider.tmp.TmpDatabaseHelper;
import com.netease.pris.provider.tmp.TmpRefreshTimeContract;
import com.netease.pris.provider.tmp.TmpUuidItemsContract;

import java.util.LinkedList;
import java.util.List;

/**
 * All members are static and the class holds no state; each call gets its Context as an argument,
 * from ShareTextHelper.getContext() or from PrisApp.getInstance().
 */
public class TmpArticleStore {

    /**
     * Builds one Article per entry, using the ad constructor when the entry carries an ad item and
     * Article(entry, 0) otherwise, and stamps each with the feed's sub id and entry style. A null
     * subscribe gives sub id "-2" and a null style. A null source gives an empty list, never null.
     * The result is the list insertArticles expects.
     */
    public static final LinkedList<Article> toArticles(List<AtomEntry> source, Subscribe subscribe) {
        String subId = null;
        String style = null;
        if (subscribe == null) {
            subId = "-2";
        } else {
            subId = subscribe.getId();
            style = subscribe.getEntry_Style();
        }
        Article article = null;
        LinkedList<Article> list = new LinkedList<Article>();
        if (source != null) {
            for (AtomEntry entry : source) {
                // Ad entries and plain entries go into the same list with the same sub id, so both
                // end up under the feed's sub_id_hash once inserted.
                if (entry.hasAdItem()) {
                    article = new Article(entry.getAdItem());
                } else {
                    article = new Article(entry, 0);
                }
                article.setSubId(subId);
                article.setEntryStatus_Style(style);
                list.add(article);
            }
        }
        return list;
    }
    
    
    /**
     * Deletes every cached row of one feed through articleUri, matching on sub_id_hash. For
     * example, id "abc" is sent as String.valueOf("abc".hashCode()), which is "96354". A null id
     * is mapped to "-2" before hashing, so passing null clears the "-2" group rather than doing
     * nothing.
     */
    public static void deleteArticlesBySubId(Context context, String sub_id) {
        if (context == null) {
            return;
        }
        if (sub_id == null) {
            sub_id = "-2";
        }

        context.getContentResolver().delete(TmpArticleContract.articleUri, "sub_id_hash" + "=?",
            new String[] { String.valueOf(sub_id.hashCode()) });
    }

    /**
     * Same delete as deleteArticlesBySubId, except that a null or empty id returns without
     * touching the table instead of falling back to "-2".
     */
    public static void deleteArticlesBySubIdIfNotEmpty(Context context, String sub_id) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(sub_id)) {
        	return;
        }
        context.getContentResolver().delete(
            TmpArticleContract.articleUri,
            "sub_id_hash" + "=?",
            new String[] { String.valueOf(sub_id.hashCode())});
    }
    
    /**
     * Same filter and "-2" fallback as deleteArticlesBySubId, but sent to articleNoNotifyUri
     * instead of articleUri.
     */
    public static void deleteCachedArticlesBySubId(Context context, String sub_id) {
        if (context == null) {
            return;
        }
        if (sub_id == null) {
            sub_id = "-2";
        }

        context.getContentResolver().delete(
            TmpArticleContract.articleNoNotifyUri,
            "sub_id_hash" + "=?",
            new String[] { String.valueOf(sub_id.hashCode()) });
    }
    
    /**
     * Returns the feed's rows whose type is below 4096, in Article.Projection columns, or null
     * when context is null. A null id reads the "-2" group. The caller owns the returned cursor
     * and must close it.
     */
    public static Cursor queryArticlesBySubId(Context context, String sub_id) {
        if (context == null) {
            return null;
        }
        
        if (sub_id == null) {
            sub_id = "-2";
        }

        return context.getContentResolver().query(TmpArticleContract.articleUri,
            Article.Projection,
            "sub_id_hash" + "=? AND " + "type" + "<" + 4096,
            new String[] { String.valueOf(sub_id.hashCode()) },
            null);
    }
    
    /**
     * Picks the source by the kind of feed. Headline and headline-discover feeds read from
     * HeadlineStore and offline feeds read from OfflineStore. Every other feed reads all its rows
     * here by sub_id_hash, with no type filter. Any exception, including the one raised by a null
     * subscribe or a null id, is printed and becomes a null return, so callers must handle null as
     * well as an empty cursor.
     */
    public static Cursor queryArticlesForSubscribe(Context context, Subscribe subscribe) {
        
        if (context == null) {
            return null;
        }

        Cursor cursor = null;
        try {

            // The headline checks come before the offline check, so a subscribe that answers true
            // to more than one of them is served by the first matching branch.
            if (subscribe.isHeadline()) {
            	cursor = HeadlineStore.queryHeadlines(context);
            } else if (subscribe.isHeadlineDiscover()) {
            	cursor = HeadlineStore.querySpecialHeadlines(context);
            } else if (subscribe.isFromOffline()) {
                cursor = OfflineStore.queryOfflineArticles(subscribe);
            } else {
                cursor = context.getContentResolver().query(TmpArticleContract.articleUri,
                    Article.Projection,
                    "sub_id_hash" + "=?",
                    new String[] { String.valueOf(subscribe.getId().hashCode()) },
                    null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }
    
	/**
	 * Same branching as queryArticlesForSubscribe, but each branch uses its limited or visible
	 * variant, and the plain case keeps only rows with type below 4096. Nothing here catches
	 * exceptions, so a failure in any branch reaches the caller. A null id yields a null cursor.
	 */
	public static Cursor queryArticlesForSubscribeNonAd(Context context, Subscribe subscribe) {
        
        if (context == null) {
            return null;
        }

        Cursor cursor = null;

        if (subscribe.isHeadline()) {
        	cursor = HeadlineStore.queryLimitedHeadlines(context);
        } else if (subscribe.isHeadlineDiscover()) {
        	cursor = HeadlineStore.querySpecialLimitedHeadlines(context);
        } else if (subscribe.isFromOffline()) {
            cursor = OfflineStore.queryVisibleOfflineArticles(subscribe);
        } else if (subscribe != null) {
            String subId = subscribe.getId();
            if (subId != null) {
                cursor = context.getContentResolver().query(TmpArticleContract.articleUri,
                    Article.Projection,
                    "sub_id_hash" + "=? AND " + "type" + "<" + 4096,
                    new String[] { String.valueOf(subId.hashCode()) },
                    null);
            }
        }
        return cursor;
    }
    
    /**
     * Deletes the rows in the "-2" group whose favorited value is not "1", which leaves exactly
     * the rows queryFavoritedArticles returns. Returns the number of rows removed, or 0 when
     * context is null.
     */
    public static int deleteFavoritedArticles(Context context) {
        
        if (context == null) {
            return 0;
        }

        return context.getContentResolver().delete(TmpArticleContract.articleUri,
        		"favorited" + "<>? AND " + "sub_id_hash" + "=?",
                new String[] { "1", String.valueOf("-2".hashCode())});
    }
    
    /**
     * Reads the rows in the "-2" group whose favorited column equals "1". This is how
     * saveAtomArticles stores entries when favorite is true: fav 1 under sub id "-2". Returns null
     * when context is null, and the caller closes the cursor.
     */
    public static Cursor queryFavoritedArticles(Context context) {
        
        if (context == null) {
            return null;
        }

        return context.getContentResolver().query(TmpArticleContract.articleUri,
        		Article.Projection,
               "favorited" + "=? AND " + "sub_id_hash" + "=?",
               new String[] { "1", String.valueOf("-2".hashCode())},
               null);
    }
    
    /**
     * Sets the flag on every row with this uid across all feeds, because the filter does not
     * include sub_id_hash. A null context or uid returns without a query.
     */
    public static void setFavoritedByUid(Context context, String uid, boolean favorite) {
        
        if (context == null) {
            return;
        }
        if (uid == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        // The flag goes in as a boolean; the favorited readers in this class later match the
        // column against "1".
        cv.put("favorited", favorite);
        context.getContentResolver().update(TmpArticleContract.articleUri, cv, "uid" + "=?",
            new String[] { uid });
    }

    /**
     * Updates the single row whose primary key is article.get_ID(). The key is written straight
     * into the selection, so no selection arguments are passed.
     */
    public static void setFavoritedById(Context context, Article article, boolean favorite) {
        
        if (context == null) {
            return;
        }
        if (article == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("favorited", favorite);
        context.getContentResolver().update(TmpArticleContract.articleUri, cv, "_id" + "=" + article.get_ID(), null);
    }
    
    /**
     * Sets the flag on all rows whose uid is in the list with a single update. For uids [a, b, c]
     * the loop appends "?,?,?," and deleteCharAt drops the last comma, giving uid IN (?,?,?) with
     * args {a, b, c}. The early return on an empty list matters, since deleteCharAt(-1) on an
     * empty builder would throw.
     */
    public static void setFavoritedByUids(Context context, List<String> uids, boolean favorite) {
        
        if (context == null) {
            return;
        }
        if (uids == null || uids.size() <= 0) {
            return;
        }
        
        ContentValues cv = new ContentValues();
        cv.put("favorited", favorite);
        StringBuilder builder = new StringBuilder();
        String[] args = new String[uids.size()];
        int index = 0;
        for (String uid : uids) {
            builder.append("?").append(",");
            // String.valueOf turns a null element into the text "null", so that entry is matched
            // against the uid "null" rather than bound as SQL NULL.
            args[index++] = String.valueOf(uid);
        }
        builder.deleteCharAt(builder.length() - 1);
        context.getContentResolver().update(TmpArticleContract.articleUri, cv, "uid" + " IN (" + builder.toString() + ")",
            args);
    }
    
	/**
	 * Marks every row with this uid as read, across all feeds. A null context or uid returns
	 * without a query.
	 */
	public static void markReadByUid(Context context, String uid) {

		if (context == null) {
			return;
		}
		if (uid == null) {
			return;
		}
		ContentValues cv = new ContentValues();
		cv.put("read", true);
		context.getContentResolver().update(TmpArticleContract.articleUri, cv, "uid" + "=?",
				new String[] { uid });
	}

	/**
	 * 转换为Article后插入；收藏时归入"-2"订阅
	 */
    public static void saveAtomArticles(Context context, List<AtomEntry> source, Subscribe subscribe, boolean favorite) {

        // When favorite is true, the given subscribe is ignored and the style comes from the new
        // Subscribe("-2"). That group is the one the favorited query and delete read.
        insertArticles(context, toArticles(source, favorite?new Subscribe("-2"):subscribe), favorite);

    }
    
    /**
     * 请先用toArticles转换List<AtomEntry>
     */
    public static void insertArticles(Context context, List<Article> articles, boolean favorite) {
        // Writes straight to the writable database rather than through the provider, then raises
        // the notifications itself. Rows go in blocks of six, each in its own transaction.
        // articleMultiUri is notified after each block and articleUri once at the end. For 14
        // articles the blocks are [0,6), [6,12) and [12,14), which means three transactions and
        // three multi notifications. Rows whose getId() is empty are skipped without error.
        if (context == null)
            return;

        if (articles == null || articles.size() <= 0) {
            return;
        }

        // The column list and the placeholders must stay in step with the bind indexes below.
        // Seven groups of four plus a final three give 31 placeholders, one per column from uid to
        // add_time. A new column needs a placeholder and a bind at the same position.
        StringBuilder insertBuilder = new StringBuilder();
        insertBuilder.append(" INSERT INTO ").append("tmp_article")
                        .append("(").append("uid")
                        .append(",").append("title")
                        .append(",").append("author")
                        .append(",").append("content")
                        .append(",").append("duration")
                        .append(",").append("e_style")
                        .append(",").append("favorited")
                        .append(",").append("img_thumb")
                        .append(",").append("img")
                        .append(",").append("img_size")
                        .append(",").append("time")
                        .append(",").append("link")
                        .append(",").append("read")
                        .append(",").append("templete")
                        .append(",").append("sub_title")
                        .append(",").append("sub_id")
                        .append(",").append("sub_id_hash")
                        .append(",").append("user")
                        .append(",").append("user_img")
                        .append(",").append("r_user")
                        .append(",").append("r_user_img")
                        .append(",").append("type")
                        .append(",").append("detail")
                        .append(",").append("access_c")
                        .append(",").append("imgs_c")
                        .append(",").append("a_type")
                        .append(",").append("slogan")
                        .append(",").append("bump_c")
                        .append(",").append("special_img")
                        .append(",").append("other")
                        .append(",").append("add_time")
                        .append(")").append(" VALUES(").append("?,?,?,?,")
                        .append("?,?,?,?,").append("?,?,?,?,")
                        .append("?,?,?,?,").append("?,?,?,?,")
                        .append("?,?,?,?,").append("?,?,?,?,")
                        .append("?,?,?")
                        .append(");");
        SQLiteDatabase db = TmpDatabaseHelper.getInstance(context).getWritableDatabase();

        // The statement is compiled once, reused for every row of every block, and closed only
        // after the last block.
        SQLiteStatement statement = db.compileStatement(insertBuilder.toString());
        
        // One flag and one timestamp apply to the whole call, so every row of a batch shares the
        // same favorited value and the same add_time. That add_time is what deleteArticlesBefore
        // compares against.
        int fav = favorite?1:0;
        long addTime = System.currentTimeMillis();
        
        for (int i = 0; i < articles.size(); i+=6) {
            int end = i + 6;
            // The last block is clamped so subList never runs past the end. For example, i = 12 of
            // 14 gives end 14 instead of 18.
            if (end >= articles.size()) {
                end = articles.size();
            }
            // The block is a subList view of the list being iterated. The list is not structurally
            // changed while the view is in use, which the view requires.
            List<Article> mars = articles.subList(i, end);
            db.beginTransaction();
            
            for (Article a : mars) {
                
                // A skipped row still leaves its block's transaction to be committed. This loop
                // never writes an empty or null uid.
                if (TextUtils.isEmpty(a.getId())) {
                    continue;
                }
                // All 31 indexes are bound again for each row, so no value carries over from the
                // previous row on the reused statement. A new column must likewise be bound on
                // every row.
                TmpArticleStore.bindNullableString(statement, 1, a.getId());
                TmpArticleStore.bindNullableString(statement, 2, a.getTitle());
                TmpArticleStore.bindNullableString(statement, 3, a.getAuthorName());
                TmpArticleStore.bindNullableString(statement, 4, a.getContent());
                statement.bindLong(5, a.getVideoDuration());
                TmpArticleStore.bindNullableString(statement, 6, a.getEntryStatus_Style());
                statement.bindLong(7, fav);
                TmpArticleStore.bindNullableString(statement, 8, a.getLink_ConverThumbnail());
                TmpArticleStore.bindNullableString(statement, 9, a.getImageThumbnailHref());
                statement.bindLong(10, a.getImageSize());
                statement.bindLong(11, a.getUpdateTime());
                TmpArticleStore.bindNullableString(statement, 12, a.getLink_Alernate());
                statement.bindLong(13, a.isRead() ? 1 : 0);
                TmpArticleStore.bindNullableString(statement, 14, a.getTemplate());
                TmpArticleStore.bindNullableString(statement, 15, a.getSubTitle());
                TmpArticleStore.bindNullableString(statement, 16, a.getSubId());
                // sub_id_hash holds the String hashCode of the sub id, the same value the sub id
                // queries send as text; for example, "-2" is stored as 1445. A null sub id stores
                // 0.
                statement.bindLong(17, a.getSubId() != null ? a.getSubId().hashCode() : 0);
                TmpArticleStore.bindNullableString(statement, 18, a.getMBlogUserName());
                TmpArticleStore.bindNullableString(statement, 19, a.getMBlogUserProfileUrl());
                TmpArticleStore.bindNullableString(statement, 20, a.getMBlogRetweetName());
                TmpArticleStore.bindNullableString(statement, 21, a.getMBlogRetweetProfileUrl());
                statement.bindLong(22, a.getType());
                TmpArticleStore.bindNullableString(statement, 23, a.getDetailString());
                statement.bindLong(24, a.getAccessCount());
                statement.bindLong(25, a.getImageCount());
                statement.bindLong(26, a.getArticleTypeValue());
                TmpArticleStore.bindNullableString(statement, 27, a.getSlogan());
                statement.bindLong(28, a.getBumpCount());
                bindNullableString(statement, 29, a.getSpecialImg());
                TmpArticleStore.bindNullableString(statement, 30, a.getOther());
                statement.bindLong(31, addTime);
                statement.execute();
            }
            // Each block is committed and announced before the next begins, so observers of
            // articleMultiUri can see earlier blocks while later ones are still being written.
            db.setTransactionSuccessful();
            db.endTransaction();
            context.getContentResolver().notifyChange(TmpArticleContract.articleMultiUri, null);
        }
        
        statement.close();
        context.getContentResolver().notifyChange(TmpArticleContract.articleUri, null);
    }
    
    /**
     * Same write path as insertArticles, but valid ad articles are first spliced into the list by
     * mergeAds. The splice happens after the statement is compiled and before any row is inserted,
     * so the count of rows already stored for the feed does not include this batch.
     */
    public static void insertArticlesWithAds(Context context, List<Article> articles, List<AdItem> ads, Subscribe subscribe, boolean favorite) {
        if (context == null)
            return;

        if (articles == null || articles.size() <= 0) {
            return;
        }

        StringBuilder insertBuilder = new StringBuilder();
        insertBuilder.append(" INSERT INTO ").append("tmp_article")
                                        .append("(").append("uid")
                                        .append(",").append("title")
                                        .append(",").append("author")
                                        .append(",").append("content")
                                        .append(",").append("duration")
                                        .append(",").append("e_style")
                                        .append(",").append("favorited")
                                        .append(",").append("img_thumb")
                                        .append(",").append("img")
                                        .append(",").append("img_size")
                                        .append(",").append("time")
                                        .append(",").append("link")
                                        .append(",").append("read")
                                        .append(",").append("templete")
                                        .append(",").append("sub_title")
                                        .append(",").append("sub_id")
                                        .append(",").append("sub_id_hash")
                                        .append(",").append("user")
                                        .append(",").append("user_img")
                                        .append(",").append("r_user")
                                        .append(",").append("r_user_img")
                                        .append(",").append("type")
                                        .append(",").append("detail")
                                        .append(",").append("access_c")
                                        .append(",").append("imgs_c")
                                        .append(",").append("a_type")
                                        .append(",").append("slogan")
                                        .append(",").append("bump_c")
                                        .append(",").append("special_img")
                                        .append(",").append("other")
                                        .append(",").append("add_time")
                                        .append(")").append(" VALUES(").append("?,?,?,?,")
                                        .append("?,?,?,?,").append("?,?,?,?,")
                                        .append("?,?,?,?,").append("?,?,?,?,")
                                        .append("?,?,?,?,").append("?,?,?,?,")
                                        .append("?,?,?")
                                        .append(");");
        SQLiteDatabase db = TmpDatabaseHelper.getInstance(context).getWritableDatabase();

        SQLiteStatement statement = db.compileStatement(insertBuilder.toString());
        
        // With null or empty ads, the input list is written as given.
        if (ads != null && ads.size() > 0) {
        	articles = mergeAds(ads, articles, subscribe);
        }
        
        int fav = favorite?1:0;
        long addTime = System.currentTimeMillis();
        
        for (int i = 0; i < articles.size(); i+=6) {
            int end = i + 6;
            if (end >= articles.size()) {
                end = articles.size();
            }
            List<Article> mars = articles.subList(i, end);
            db.beginTransaction();
            
            for (Article a : mars) {
                
                if (TextUtils.isEmpty(a.getId())) {
                    continue;
                }
                TmpArticleStore.bindNullableString(statement, 1, a.getId());
                TmpArticleStore.bindNullableString(statement, 2, a.getTitle());
                TmpArticleStore.bindNullableString(statement, 3, a.getAuthorName());
                TmpArticleStore.bindNullableString(statement, 4, a.getContent());
                statement.bindLong(5, a.getVideoDuration());
                TmpArticleStore.bindNullableString(statement, 6, a.getEntryStatus_Style());
                statement.bindLong(7, fav);
                TmpArticleStore.bindNullableString(statement, 8, a.getLink_ConverThumbnail());
                TmpArticleStore.bindNullableString(statement, 9, a.getImageThumbnailHref());
                statement.bindLong(10, a.getImageSize());
                statement.bindLong(11, a.getUpdateTime());
                TmpArticleStore.bindNullableString(statement, 12, a.getLink_Alernate());
                statement.bindLong(13, a.isRead() ? 1 : 0);
                TmpArticleStore.bindNullableString(statement, 14, a.getTemplate());
                TmpArticleStore.bindNullableString(statement, 15, a.getSubTitle());
                TmpArticleStore.bindNullableString(statement, 16, a.getSubId());
                statement.bindLong(17, a.getSubId() != null ? a.getSubId().hashCode() : 0);
                TmpArticleStore.bindNullableString(statement, 18, a.getMBlogUserName());
                TmpArticleStore.bindNullableString(statement, 19, a.getMBlogUserProfileUrl());
                TmpArticleStore.bindNullableString(statement, 20, a.getMBlogRetweetName());
                TmpArticleStore.bindNullableString(statement, 21, a.getMBlogRetweetProfileUrl());
                statement.bindLong(22, a.getType());
                TmpArticleStore.bindNullableString(statement, 23, a.getDetailString());
                statement.bindLong(24, a.getAccessCount());
                statement.bindLong(25, a.getImageCount());
                statement.bindLong(26, a.getArticleTypeValue());
                TmpArticleStore.bindNullableString(statement, 27, a.getSlogan());
                statement.bindLong(28, a.getBumpCount());
                bindNullableString(statement, 29, a.getSpecialImg());
                TmpArticleStore.bindNullableString(statement, 30, a.getOther());
                statement.bindLong(31, addTime);
                statement.execute();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            context.getContentResolver().notifyChange(TmpArticleContract.articleMultiUri, null);
        }
        
        statement.close();
        context.getContentResolver().notifyChange(TmpArticleContract.articleUri, null);
    }
    
    /**
     * Builds a new list holding the incoming articles, then inserts each valid ad at a position
     * derived from its ad location. start is the number of rows the feed already has, counted
     * through queryArticlesForSubscribe, and loc is the batch size. An ad is kept only when its
     * location lies in [start, start + loc]. With start 10 and loc 5, location 12 goes to index 1,
     * locations 10 and 11 both go to index 0, and 9 and 16 are dropped. Ads are inserted one after
     * another, so an earlier ad shifts the later rows.
     */
    private static List<Article> mergeAds(List<AdItem> ads, List<Article> articles, Subscribe subscribe) {
    	
    	List<Article> result = new LinkedList<Article>();
    	// If ShareTextHelper.getContext() is null, this query returns null and start stays 0, so
    	// ad locations are counted from the start of this batch alone.
    	Cursor cursor = queryArticlesForSubscribe(ShareTextHelper.getContext(), subscribe);
    	int start = 0;
    	
    	if (cursor != null) {
    		start = cursor.getCount();
    		cursor.close();
    	}
    	result.addAll(articles);
    	int loc = result.size();
    	
    	for (AdItem ad : ads) {
    		Article adArticle = new Article(ad);
    		// AdProvider checks validity before the sub id and style are set, so the check sees
    		// the article as built from the AdItem alone.
    		if (AdProvider.isArticleAdValid(adArticle)) {
    			
    			// Ads follow the same sub id and style rule as toArticles: "-2" and no style for a
    			// null subscribe.
    			String subId = null;
    			String style = null;
    			if (subscribe == null) {
    				subId = "-2";
    			} else {
    				subId = subscribe.getId();
    				style = subscribe.getEntry_Style();
    			}
    			adArticle.setSubId(subId);
    			adArticle.setEntryStatus_Style(style);
    			
    			int adLoc = ad.getAdLoc();
    			if (adLoc >= start && adLoc <= loc + start) {
    				int insertLoc = adLoc - start - 1;
    				if ( insertLoc < 0)
    					insertLoc = 0;
    				result.add(insertLoc, adArticle);
    			}
    		}
    	}
    	return result;
    }
    
    /**
     * Variant for callers that know only the feed id. A null or empty subId does nothing,
     * favorited is always written as 0, and add_time comes from the caller instead of the clock.
     * sub_id_hash is taken from subId for every row, so articles and merged ads all land in that
     * feed's group whatever their own sub id field holds.
     */
    public static void insertArticlesWithAdsForSubId(Context context, String subId, List<Article> articles, List<AdItem> ads, long addTime) {
        if (context == null || TextUtils.isEmpty(subId))
            return;

        if (articles == null || articles.size() <= 0) {
            return;
        }

        StringBuilder insertBuilder = new StringBuilder();
        insertBuilder.append(" INSERT INTO ").append("tmp_article")
                                        .append("(").append("uid")
                                        .append(",").append("title")
                                        .append(",").append("author")
                                        .append(",").append("content")
                                        .append(",").append("duration")
                                        .append(",").append("e_style")
                                        .append(",").append("favorited")
                                        .append(",").append("img_thumb")
                                        .append(",").append("img")
                                        .append(",").append("img_size")
                                        .append(",").append("time")
                                        .append(",").append("link")
                                        .append(",").append("read")
                                        .append(",").append("templete")
                                        .append(",").append("sub_title")
                                        .append(",").append("sub_id")
                                        .append(",").append("sub_id_hash")
                                        .append(",").append("user")
                                        .append(",").append("user_img")
                                        .append(",").append("r_user")
                                        .append(",").append("r_user_img")
                                        .append(",").append("type")
                                        .append(",").append("detail")
                                        .append(",").append("access_c")
                                        .append(",").append("imgs_c")
                                        .append(",").append("a_type")
                                        .append(",").append("slogan")
                                        .append(",").append("bump_c")
                                        .append(",").append("special_img")
                                        .append(",").append("other")
                                        .append(",").append("add_time")
                                        .append(")").append(" VALUES(").append("?,?,?,?,")
                                        .append("?,?,?,?,").append("?,?,?,?,")
                                        .append("?,?,?,?,").append("?,?,?,?,")
                                        .append("?,?,?,?,").append("?,?,?,?,")
                                        .append("?,?,?")
                                        .append(");");
        SQLiteDatabase db = TmpDatabaseHelper.getInstance(context).getWritableDatabase();

        SQLiteStatement statement = db.compileStatement(insertBuilder.toString());
        
        if (ads != null && ads.size() > 0) {
        	articles = mergeAdsForSubId(ads, articles, subId);
        }
        
        int fav = 0;
        
        for (int i = 0; i < articles.size(); i+=6) {
            int end = i + 6;
            if (end >= articles.size()) {
                end = articles.size();
            }
            List<Article> mars = articles.subList(i, end);
            db.beginTransaction();
            
            for (Article a : mars) {
                
                if (TextUtils.isEmpty(a.getId())) {
                    continue;
                }
                TmpArticleStore.bindNullableString(statement, 1, a.getId());
                TmpArticleStore.bindNullableString(statement, 2, a.getTitle());
                TmpArticleStore.bindNullableString(statement, 3, a.getAuthorName());
                TmpArticleStore.bindNullableString(statement, 4, a.getContent());
                statement.bindLong(5, a.getVideoDuration());
                TmpArticleStore.bindNullableString(statement, 6, a.getEntryStatus_Style());
                statement.bindLong(7, fav);
                TmpArticleStore.bindNullableString(statement, 8, a.getLink_ConverThumbnail());
                TmpArticleStore.bindNullableString(statement, 9, a.getImageThumbnailHref());
                statement.bindLong(10, a.getImageSize());
                statement.bindLong(11, a.getUpdateTime());
                TmpArticleStore.bindNullableString(statement, 12, a.getLink_Alernate());
                statement.bindLong(13, a.isRead() ? 1 : 0);
                TmpArticleStore.bindNullableString(statement, 14, a.getTemplate());
                TmpArticleStore.bindNullableString(statement, 15, a.getSubTitle());
                TmpArticleStore.bindNullableString(statement, 16, a.getSubId());
                // Unlike the other two insert methods, the hash here comes from the argument, not
                // from a.getSubId().
                statement.bindLong(17, subId.hashCode());
                TmpArticleStore.bindNullableString(statement, 18, a.getMBlogUserName());
                TmpArticleStore.bindNullableString(statement, 19, a.getMBlogUserProfileUrl());
                TmpArticleStore.bindNullableString(statement, 20, a.getMBlogRetweetName());
                TmpArticleStore.bindNullableString(statement, 21, a.getMBlogRetweetProfileUrl());
                statement.bindLong(22, a.getType());
                TmpArticleStore.bindNullableString(statement, 23, a.getDetailString());
                statement.bindLong(24, a.getAccessCount());
                statement.bindLong(25, a.getImageCount());
                statement.bindLong(26, a.getArticleTypeValue());
                TmpArticleStore.bindNullableString(statement, 27, a.getSlogan());
                statement.bindLong(28, a.getBumpCount());
                bindNullableString(statement, 29, a.getSpecialImg());
                TmpArticleStore.bindNullableString(statement, 30, a.getOther());
                statement.bindLong(31, addTime);
                statement.execute();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            context.getContentResolver().notifyChange(TmpArticleContract.articleMultiUri, null);
        }
        
        statement.close();
        context.getContentResolver().notifyChange(TmpArticleContract.articleUri, null);
    }
    
    /**
     * Same placement rule and worked positions as mergeAds. Here start counts every row of the
     * subId group, read through queryArticlesBySubIdHash on the PrisApp instance with no type
     * filter or feed-kind branching. Each ad's sub id is set before the validity check.
     */
    private static List<Article> mergeAdsForSubId(List<AdItem> ads, List<Article> articles, String subId) {
    	
    	List<Article> result = new LinkedList<Article>();
    	Cursor cursor = queryArticlesBySubIdHash(PrisApp.getInstance(), subId);
    	int start = 0;
    	
    	if (cursor != null) {
    		start = cursor.getCount();
    		cursor.close();
    	}
    	result.addAll(articles);
    	int loc = result.size();
    	
    	for (AdItem ad : ads) {
    		Article adArticle = new Article(ad);
    		adArticle.setSubId(subId == null ? "-2" : null);
    		if (AdProvider.isArticleAdValid(adArticle)) {
    			
    			int adLoc = ad.getAdLoc();
    			if (adLoc >= start && adLoc <= loc + start) {
    				int insertLoc = adLoc - start - 1;
    				if ( insertLoc < 0)
    					insertLoc = 0;
    				result.add(insertLoc, adArticle);
    			}
    		}
    	}
    	return result;
    }
    
    /**
     * Returns every row whose sub_id_hash matches subId, or null when context is null. subId must
     * not be null, because its hashCode is taken while building the arguments. The caller closes
     * the cursor.
     */
    public static Cursor queryArticlesBySubIdHash(Context context, String subId) {
        return context != null ? context.getContentResolver().query(TmpArticleContract.articleUri,
                Article.Projection,
                "sub_id_hash" + "=?",
                new String[] { String.valueOf(subId.hashCode()) },
                null) : null;
    }
    
    public static String resolveArticleKey(Context context, Article article) {
        return null;
    }
    
	/**
	 * Binds SQL NULL for a null string, since SQLiteStatement.bindString rejects null; otherwise
	 * binds the text.
	 */
	private static void bindNullableString(SQLiteStatement statement, int index, String value) {
		if (value == null) {
			statement.bindNull(index);
		} else {
			statement.bindString(index, value);
		}
	}
	
	/**
	 * Appends one row per uuid, all with the same gid and addTime, inside a single transaction,
	 * then notifies uuidItemsUri. A second call for the same gid adds to its list instead of
	 * replacing it, so replacing a list means calling deleteUuidsByGid first.
	 */
	public static void insertUuids(String gid, List<String> uuids, long addTime) {
	    
	    Context context = ShareTextHelper.getContext();
	    // An empty gid or a null or empty list returns before the database is opened.
	    if (TextUtils.isEmpty(gid) || uuids == null || uuids.size() <= 0) {
	        return;
	    }
	    
	    StringBuilder insertBuilder = new StringBuilder();
	    insertBuilder.append(" INSERT INTO ").append("tmp_information_flow_uuid_items").append("(")
	                    .append("gid")
	                    .append(",").append("uuid")
	                    .append(",").append("add_time")
	                    .append(")").append(" VALUES(")
	                    .append("?,?,?")
	                    .append(");");
	    
	    SQLiteDatabase db = TmpDatabaseHelper.getInstance(context).getWritableDatabase();
	    
	    SQLiteStatement statement = db.compileStatement(insertBuilder.toString());
	    db.beginTransaction();
	    try {
	        for (String uuid : uuids) {
	            TmpArticleStore.bindNullableString(statement, 1, gid);
	            TmpArticleStore.bindNullableString(statement, 2, uuid);
	            statement.bindLong(3, addTime);
	            statement.execute();
	        }
	    } finally {
	        statement.close();
	        db.setTransactionSuccessful();
	        db.endTransaction();
	    }
	    context.getContentResolver().notifyChange(TmpUuidItemsContract.uuidItemsUri, null);
	}
	
	/**
	 * Returns the uuids stored for gid, sorted by _id ascending. Returns an empty list, never
	 * null, when context or gid is missing or no row matches.
	 */
	public static List<String> queryUuidsByGid(String gid) {
	    
	    List<String> result = new LinkedList<String>();
	    Context context = ShareTextHelper.getContext();
	    if (context == null || TextUtils.isEmpty(gid)) {
	        return result;
	    }
	    
	    Cursor cursor = context.getContentResolver().query(TmpUuidItemsContract.uuidItemsUri,
	            new String[] {"uuid"},
	            "gid" + "=?",
	            new String[] {gid},
	            "_id" + " asc");
	    if (cursor != null) {
	        if (cursor.moveToFirst()) {
	            do {
	                result.add(cursor.getString(0));
	            } while (cursor.moveToNext());
	        }
	        cursor.close();
	    }
	    return result;
	}
	
	/**
	 * Reads only the first uuid under the same _id ascending order, or returns null when context,
	 * gid or a matching row is missing.
	 */
	public static String queryFirstUuidByGid(String gid) {
	    
	    Context context = ShareTextHelper.getContext();
	    if (context == null || TextUtils.isEmpty(gid)) {
	        return null;
	    }
	    
	    String uuid = null;
	    Cursor cursor = context.getContentResolver().query(TmpUuidItemsContract.uuidItemsUri,
	            new String[] {"uuid"},
	            "gid" + "=?",
	            new String[] {gid},
	            "_id" + " asc");
	    if (cursor != null) {
	        if (cursor.moveToFirst()) {
	            uuid = cursor.getString(0);
	        }
	        cursor.close();
	    }
	    return uuid;
	}
	
	/**
	 * Counts matching rows by the cursor's row count. Only one column is fetched, since only
	 * getCount is used. Returns 0 for a null context, an empty gid or a null cursor.
	 */
	public static int countUuidsByGid(String gid) {
	    
	    Context context = ShareTextHelper.getContext();
	    if (context == null || TextUtils.isEmpty(gid)) {
	        return 0;
	    }
	    
	    int count = 0;
	    Cursor cursor = context.getContentResolver().query(TmpUuidItemsContract.uuidItemsUri,
	            new String[] {"uuid"},
	            "gid" + "=?",
	            new String[] {gid},
	            null);
	    if (cursor != null) {
	        count = cursor.getCount();
	        cursor.close();
	    }
	    return count;
	}
	
	/**
	 * Removes every uuid row of gid, and does nothing for a null context or an empty gid.
	 */
	public static void deleteUuidsByGid(String gid) {
	    
	    Context context = ShareTextHelper.getContext();
	    if (context == null || TextUtils.isEmpty(gid)) {
	        return;
	    }
	    
	    context.getContentResolver().delete(TmpUuidItemsContract.uuidItemsUri,
	            "gid" + "=?",
	            new String[] {gid});
	}
	
	/**
	 * Each call adds a new refresh time row for gid in its own transaction and leaves earlier rows
	 * for that gid in place, then notifies refreshTimeItemsUri.
	 */
	public static void insertRefreshTime(String gid, long refreshTime, long addTime) {
	    
	    Context context = ShareTextHelper.getContext();
	    if (TextUtils.isEmpty(gid)) {
	        return;
	    }
	    
	    StringBuilder insertBuilder = new StringBuilder();
	    insertBuilder.append(" INSERT INTO ").append("tmp_information_flow_refresh_time_items").append("(")
	                    .append("gid")
	                    .append(",").append("refresh_time")
	                    .append(",").append("add_time")
	                    .append(")").append(" VALUES(")
	                    .append("?,?,?")
	                    .append(");");
	    
	    SQLiteDatabase db = TmpDatabaseHelper.getInstance(context).getWritableDatabase();
	    
	    SQLiteStatement statement = db.compileStatement(insertBuilder.toString());
	    db.beginTransaction();
	    try {
	        TmpArticleStore.bindNullableString(statement, 1, gid);
	        statement.bindLong(2, refreshTime);
	        statement.bindLong(3, addTime);
	        statement.execute();
	    } finally {
	        statement.close();
	        db.setTransactionSuccessful();
	        db.endTransaction();
	    }
        context.getContentResolver().notifyChange(TmpRefreshTimeContract.refreshTimeItemsUri, null);
	}
	
	/**
	 * Returns refresh_time from the first row the cursor yields for gid, or 0 when context, gid or
	 * a matching row is missing. The query passes no sort order.
	 */
	public static long queryRefreshTime(String gid) {
	    
	    Context context = ShareTextHelper.getContext();
	    if (context == null || TextUtils.isEmpty(gid)) {
	        return 0;
	    }
	    
	    long result = 0;
	    Cursor cursor = context.getContentResolver().query(TmpRefreshTimeContract.refreshTimeItemsUri,
	            new String[] {"refresh_time"},
	            "gid" + "=?",
	            new String[] {gid},
	            null);
	    if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0 && cursor.moveToFirst()) {
                result = cursor.getLong(0);
            }
	        cursor.close();
	    }
	    return result;
	}
	
	/**
	 * Removes article rows of every feed whose add_time is before stamp, compared against the
	 * add_time the insert methods wrote.
	 */
	public static void deleteArticlesBefore(long stamp) {
	    
	    Context context = ShareTextHelper.getContext();
	    if (context == null) {
	        return;
	    }
	    
	    context.getContentResolver().delete(TmpArticleContract.articleUri,
	            "add_time" + "<?",
	            new String[] {String.valueOf(stamp)});
	}
	
    /**
     * Same cutoff rule as deleteArticlesBefore, applied to the uuid rows of every gid.
     */
    public static void deleteUuidsBefore(long stamp) {
        
        Context context = ShareTextHelper.getContext();
        if (context == null) {
            return;
        }
        
        context.getContentResolver().delete(TmpUuidItemsContract.uuidItemsUri,
                "add_time" + "<?",
                new String[] {String.valueOf(stamp)});
    }
    
    /**
     * Same cutoff rule, applied to the refresh time rows of every gid.
     */
    public static void deleteRefreshTimesBefore(long stamp) {
        
        Context context = ShareTextHelper.getContext();
        if (context == null) {
            return;
        }
        
        context.getContentResolver().delete(TmpRefreshTimeContract.refreshTimeItemsUri,
                "add_time" + "<?",
                new String[] {String.valueOf(stamp)});
    }
	
	/**
	 * Computes one cutoff, days whole days before now, and applies it to articles, uuids and
	 * refresh times. The 24L forces long arithmetic: for days = 30 the span is 2,592,000,000 ms,
	 * above the int maximum of 2,147,483,647. With days = 0 the cutoff is now, so every row with
	 * an earlier add_time is removed.
	 */
	public static void deleteExpiredData(int days) {
	    long stamp = System.currentTimeMillis() - 24L * 3600 * 1000 * days;
	    deleteArticlesBefore(stamp);
	    deleteUuidsBefore(stamp);
	    deleteRefreshTimesBefore(stamp);
	}
}
