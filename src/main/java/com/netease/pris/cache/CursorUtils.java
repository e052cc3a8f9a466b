package com.netease.pris.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.LinkType;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.protocol.FeedResponse;
import com.netease.pris.provider.WeiboAccount;
import com.netease.pris.provider.tmp.TmpSubscribeItemContract;
import com.netease.service.mblog.base.LoginResult;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The list cache of the store, search and category screens: the subscriptions and books of one
 * list (a url, a category, a keyword, a book's links) are kept in tmp_subscribe_item under the
 * hash of that key, and read back as cursors in the SubCenterProjection order that
 * Subscribe(cursor, CURSOR_TYPE_SUB_CENTER) reads.
 */
public class CursorUtils {

    private static final String KEY_SELECTION = "url=?";

    private static final String ITEM_SELECTION = "url=? AND uid=?";

    /**
     * Cursors handed out and not yet closed; releaseAll closes them when the app goes down.
     */
    private static final Map<Cursor, Boolean> openCursors = Collections
            .synchronizedMap(new WeakHashMap<Cursor, Boolean>());

    private static ContentResolver resolver() {
        Context context = ShareTextHelper.getContext();
        return context != null ? context.getContentResolver() : null;
    }

    private static String keyOf(String key) {
        return String.valueOf(key != null ? key.hashCode() : 0);
    }

    // ---------------------------------------------------------------- queries

    /**
     * The cached list of a key, in the order it was saved; null when there is no context.
     */
    public static Cursor query(String key) {
        ContentResolver cr = resolver();
        if (cr == null) {
            return null;
        }
        Cursor cursor = cr.query(TmpSubscribeItemContract.subscribeItemUri, Subscribe.SubCenterProjection,
                KEY_SELECTION, new String[] {keyOf(key)}, "_id ASC");
        if (cursor != null) {
            cursor.setNotificationUri(cr, TmpSubscribeItemContract.subscribeItemUri);
            openCursors.put(cursor, Boolean.TRUE);
        }
        return cursor;
    }

    public static Cursor queryByKey(String key) {
        return query(key);
    }

    public static Cursor queryByUrl(String url) {
        return query(url);
    }

    public static Cursor queryCategory(String categoryId) {
        return query(categoryId);
    }

    public static Cursor queryByKeyword(String keyword) {
        return query(keyword);
    }

    /**
     * An empty cursor with the list columns, for a list whose cache is not loaded yet.
     */
    public static Cursor createCursor(String key) {
        return new MatrixCursor(Subscribe.SubCenterProjection);
    }

    /**
     * Closes every cursor still open; run when the process is about to end.
     */
    public static void releaseAll() {
        List<Cursor> cursors;
        synchronized (openCursors) {
            cursors = new LinkedList<Cursor>(openCursors.keySet());
            openCursors.clear();
        }
        for (Cursor cursor : cursors) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    // ---------------------------------------------------------------- saving

    private static ContentValues toValues(String key, Subscribe s) {
        ContentValues v = new ContentValues();
        v.put("uid", s.getId());
        v.put("url", keyOf(key));
        v.put("title", s.getTitle());
        v.put("content", s.getContent());
        v.put("link", s.getLink_Alernate());
        v.put("img", s.getLink_Conver());
        v.put("img_thumb", s.getLink_ConverThumbnail());
        v.put("img_state", s.getLink_ConverState());
        v.put("e_style", s.getEntry_Style());
        v.put("e_style_main", s.getEntryState());
        v.put("rank", s.getRank());
        v.put("preview", s.getLink_SubPreview());
        v.put("subscribe", s.isSubscribeable() ? 1 : 0);
        v.put("subscribed", s.isSubscribed() ? 1 : 0);
        v.put("custom", s.getCustomization_TypeString());
        v.put("custom_id", s.getCustomization_Id());
        v.put("custom_href", s.getCustomization_SubHref());
        v.put("custom_desc", s.getCustomization_Desc());
        v.put("status", s.getState());
        v.put("sub_count", s.getSubscribe_Times());
        v.put("summary", s.getSummary());
        v.put("update_freq", s.getSubscribe_UpdateFrequency());
        v.put("sub_type", s.getSubType());
        v.put("b_state", s.getBookState());
        v.put("b_author", s.getBookAuthor());
        v.put("b_category", s.getBookCategory());
        v.put("b_info", s.getBookInfo());
        v.put("b_type", s.getBookType());
        v.put("mime", s.getBookMime());
        v.put("submime", s.getBookSubMime());
        v.put("b_size", s.getBookSize());
        v.put("b_newpoint", s.getBookNewPoints());
        v.put("b_download_times", s.getBookDownloadTimes());
        v.put("b_sharer", s.getBookSharer());
        v.put("b_sharer_uid", s.getBookSharerUserId());
        v.put("c_c_ar", s.getAR());
        v.put("b_price", s.getBookPrice());
        v.put("b_new_price", s.getBookNPrice());
        v.put("b_w_price", s.getBookWPrice());
        v.put("b_w_new_price", s.getBookNWPrice());
        v.put("b_recom_content", s.getBookRecomContent());
        v.put("b_booklive_style", s.getBookLiveStyle());
        v.put("b_category_count", s.getBookCategoryCount());
        v.put("c_tips", s.getTips());
        v.put("c_baoyueid", s.getBookBaoYueId());
        v.put("c_free_read_id", s.getBookFreeReadId());
        v.put("c_da_click", s.getBookDaClickString());
        return v;
    }

    /**
     * Adds the items to the key's list; an item already in it (same id) is replaced.
     */
    public static void saveCache(String key, List<Subscribe> items) {
        ContentResolver cr = resolver();
        if (cr == null || items == null || items.isEmpty()) {
            return;
        }
        ContentValues[] values = new ContentValues[items.size()];
        int i = 0;
        for (Subscribe s : items) {
            values[i++] = toValues(key, s);
        }
        cr.bulkInsert(TmpSubscribeItemContract.subscribeItemUri, values);
    }

    public static void saveCategoryItems(String key, List<Subscribe> items) {
        saveCache(key, items);
    }

    /**
     * Empties the key's list.
     */
    public static void clearCache(String key) {
        ContentResolver cr = resolver();
        if (cr != null) {
            cr.delete(TmpSubscribeItemContract.subscribeItemUri, KEY_SELECTION, new String[] {keyOf(key)});
        }
    }

    // ---------------------------------------------------------------- links

    /**
     * Remembers a book's link under the book's id; with replace the earlier links are dropped.
     */
    public static void saveBookLink(String bookId, String link, boolean replace) {
        ContentResolver cr = resolver();
        if (cr == null || bookId == null || link == null) {
            return;
        }
        if (replace) {
            removeLinks(bookId);
        }
        ContentValues v = new ContentValues();
        v.put("uid", link);
        v.put("url", keyOf(bookId));
        v.put("link", link);
        cr.insert(TmpSubscribeItemContract.subscribeItemUri, v);
    }

    /**
     * The links saved under a book's id (or a list's url), in the order they were saved.
     */
    public static List<String> getBookLinks(String bookId) {
        List<String> links = new LinkedList<String>();
        ContentResolver cr = resolver();
        if (cr == null) {
            return links;
        }
        Cursor cursor = cr.query(TmpSubscribeItemContract.subscribeItemUri, new String[] {"link"},
                KEY_SELECTION, new String[] {keyOf(bookId)}, "_id ASC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String link = cursor.getString(0);
                    if (link != null) {
                        links.add(link);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return links;
    }

    public static void removeLinks(String url) {
        clearCache(url);
    }

    /**
     * Saves the entries of a list as its items; with replace the list is emptied first.
     */
    public static void saveLinks(String url, LinkedList<AtomEntry> entries, boolean replace) {
        if (replace) {
            removeLinks(url);
        }
        if (entries == null || entries.isEmpty()) {
            return;
        }
        List<Subscribe> items = new LinkedList<Subscribe>();
        for (AtomEntry entry : entries) {
            Subscribe s = new Subscribe(entry);
            if (s.getLink_Alernate() == null) {
                s.setLink_Alernate(entry.getLinkHref(LinkType.EAlernate));
            }
            items.add(s);
        }
        saveCache(url, items);
    }

    public static void saveAllLinks(String url, LinkedList<AtomEntry> entries) {
        saveLinks(url, entries, false);
    }

    // ---------------------------------------------------------------- responses

    /**
     * A subscription made from a list: its rows in the key's list are marked subscribed.
     * Returns whether the list holds any of the response's entries, so that the screen showing
     * it requeries.
     */
    private static boolean markSubscribed(FeedResponse response, String key) {
        ContentResolver cr = resolver();
        if (cr == null || response == null || response.entries == null || key == null) {
            return false;
        }
        int updated = 0;
        ContentValues v = new ContentValues();
        v.put("subscribed", 1);
        for (AtomEntry entry : response.entries) {
            String id = entry.getEntryId();
            if (id != null) {
                updated += cr.update(TmpSubscribeItemContract.subscribeItemUri, v, ITEM_SELECTION,
                        new String[] {keyOf(key), id});
            }
        }
        return updated > 0;
    }

    public static boolean matchesFeed(FeedResponse response, String keyword) {
        return markSubscribed(response, keyword);
    }

    public static boolean matchesCategory(FeedResponse response, String categoryId) {
        return markSubscribed(response, categoryId);
    }

    public static boolean isResponseFor(FeedResponse response, String url) {
        return markSubscribed(response, url);
    }

    public static boolean isSameFeed(FeedResponse response, String url) {
        return markSubscribed(response, url);
    }

    public static boolean matchesResponse(FeedResponse response, String url) {
        return markSubscribed(response, url);
    }

    // ---------------------------------------------------------------- accounts

    /**
     * The bound blog accounts changed: cursors over them requery.
     */
    public static void notifyLoginChanged(int type) {
        ContentResolver cr = resolver();
        if (cr != null) {
            cr.notifyChange(WeiboAccount.CONTENT_URI, null);
        }
    }

    public static void notifyLoginChanged(LoginResult login) {
        notifyLoginChanged(login != null ? login.getType() : 0);
    }
}
