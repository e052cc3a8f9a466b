/*
 * Asks the server which shelf books have new chapters and records the answers in the local chapter
 * store. A request from forBook checks the one book named by its JSON's sId, and the static
 * pendingSids set blocks a second request for that sId while one is in flight. A request from
 * forCategory sends nothing itself: it splits candidate books into child requests of at most 20,
 * submits them with itself as callback and finishes. When the last child reports back, the parent
 * merges all result arrays in applyUpdates, saves changed chapter info, may show notifications and
 * reports the changed book ids.
 */
package com.netease.service.request;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.netease.b.subscribe.NotificationHelper;
import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.PrisRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.task.TaskCallback;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.BookChapterInfo;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.cache.BookChapterStore;
import com.netease.pris.cache.BookDao;
import com.netease.pris.social.request.SocialRequest;
import com.netease.service.task.ServiceFacade;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近更新请求
 * 
 */
public class BookUpdateRequest extends SocialRequest implements TaskCallback {

    /**
     * Entries prepared by a parent request; set only by forBooks, and when non-null execute posts
     * them unchanged.
     */
    private List<JSONObject> books;

    /**
     * Chapter info keyed by book id for every book being asked about; applyUpdates looks up each
     * server item here and skips ids that are not present.
     */
    private HashMap<String, BookChapterInfo> chapterInfos;

    /**
     * Single-book input from forBook; its sId selects the book and is later released from
     * pendingSids.
     */
    private JSONObject sourceJson;

    /**
     * Category to scan in category mode; null means DataCategory.Book.
     */
    private DataCategory category;

    /**
     * Result arrays gathered from child requests by the parent; created only when children are
     * submitted.
     */
    private List<JSONArray> results;

    /**
     * Serials of submitted children still outstanding; the parent applies results once this set
     * becomes empty.
     */
    private HashSet<Integer> pendingRequestIds;

    /**
     * Decides whether applyUpdates shows notifications; children get false, but the parent's value
     * is the one that counts because the parent runs applyUpdates.
     */
    private boolean isFullSync;

    private String userId;

    /**
     * Shared by all instances: sIds whose single-book request is in flight, added in execute and
     * removed by releasePending on a response or an error.
     */
    private static HashSet<String> pendingSids = new HashSet<String>();

    protected BookUpdateRequest(int type, JSONObject json, boolean isFullSync, DataCategory category) {
        super(type);
        this.sourceJson = json;
        this.isFullSync = isFullSync;
        this.category = category;
    }

    /**
     * Single-book mode, always a full sync, so applyUpdates may notify.
     */
    public static BookUpdateRequest forBook(JSONObject json) {
        return new BookUpdateRequest(110, json, true, null);
    }

    public static BookUpdateRequest forCategory(boolean isFullSync, DataCategory category) {
        return new BookUpdateRequest(110, null, isFullSync, category);
    }

    /**
     * Child request for category mode; not a full sync, and it holds one slice of prepared
     * entries.
     */
    private static BookUpdateRequest forBooks(List<JSONObject> books) {
        BookUpdateRequest req = new BookUpdateRequest(110, null, false, null);
        req.books = books;
        return req;
    }

    @Override
    public void execute() {
        try {
            // Reset on each run; filled below and read by applyUpdates when the response arrives.
            chapterInfos = new HashMap<String, BookChapterInfo>();
            JSONArray bookIds = new JSONArray();

            Context context = ShareTextHelper.getContext();
            userId = ServiceFacade.getInstance().getUserName();

            // Child mode: the parent already built these entries, so they are copied into the body
            // as they are.
            if (books != null) {
                for (JSONObject obj : books) {
                    bookIds.put(obj);
                }
            } else if (sourceJson == null) {
                HashMap<String, Subscribe> bookMap = new HashMap<String, Subscribe>();

                DataCategory[] categorys;
                if (category == null) {
                    // Without a category, only regular books are scanned.
                    categorys = new DataCategory[] { DataCategory.Book };
                } else {
                    categorys = new DataCategory[] { category };
                }

                for (DataCategory cg : categorys) {
                    List<IGroupable> subCenter = DataCenter.getAllList(cg);
                    if (subCenter != null) {
                        for (IGroupable iGroup : subCenter) {
                            Subscribe subscribe = iGroup.getSubscribe();
                            // Local and uploaded books are skipped; in either sync mode only books
                            // not marked as integrity are kept, keyed by id so duplicates
                            // collapse.
                            if (!subscribe.isLocalBook() && !subscribe.isBookUpload()) {
                                if (isFullSync) {
                                    if (!subscribe.isIntegrity()) {
                                        bookMap.put(subscribe.getId(), subscribe);
                                    }
                                } else {
                                    if (!subscribe.isIntegrity()) {
                                        bookMap.put(subscribe.getId(), subscribe);
                                    }
                                }
                            }
                        }
                    }
                }
                List<JSONObject> array = new LinkedList<JSONObject>();
                // Each stored chapter row takes its book out of bookMap, so after the loop bookMap
                // holds only books with no stored row.
                Cursor cursor = BookChapterStore.queryChapters(context, userId);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        do {
                            BookChapterInfo info = new BookChapterInfo(cursor);
                            final Subscribe book = bookMap.remove(info.getBookId());
                            if (null != book) {
                                info.update(book);
                                // Only books whose merged update time is positive are asked about,
                                // and the row's info is kept for applyUpdates.
                                if (info.getUpdate() > 0) {
                                    chapterInfos.put(info.getBookId(), info);
                                    array.add(buildUpdateEntry(book.getId(), info.getUpdate()));
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
                // Books without a stored row fall back to the subscribe's own update time and a
                // chapter info built from the subscribe.
                for (Subscribe book : bookMap.values()) {
                    if (book.getUpdated() > 0) {
                        chapterInfos.put(book.getId(), new BookChapterInfo(book));
                        array.add(buildUpdateEntry(book.getId(), book.getUpdated()));
                    }
                }
                int size = array.size();
                // Nothing to ask: finish without a network call or a result.
                if (size == 0) {
                    finish();
                    return;
                }
                pendingRequestIds = new HashSet<Integer>();
                results = new LinkedList<JSONArray>();
                // 每 20 本拆成一个子请求
                for (int i = 0; i < size; i += 20) {
                    // subList is a view of array, so each slice is copied; Math.min trims the last
                    // one, e.g. 45 entries give children of 20, 20 and 5.
                    List<JSONObject> sub = new LinkedList<JSONObject>(array.subList(i, Math.min(i + 20, size)));
                    BookUpdateRequest request = forBooks(sub);
                    request.setCallback(this);
                    // The serial is recorded before submit, so the child's later report can be
                    // matched in onRequestDone.
                    pendingRequestIds.add(request.getSerial());
                    getManager().submit(request);
                }
                // The parent ends its own task here; its results are applied later, from the
                // callback of the last child to report.
                finish();
                return;
            } else {
                String bookId = sourceJson.optString("sId");
                // pendingSids is checked again before adding, and the sId is marked only once both
                // the stored info and the shelf book are found.
                if (!TextUtils.isEmpty(bookId) && !pendingSids.contains(bookId)) {
                    BookChapterInfo info = BookChapterStore.queryChapterInfo(context, userId, bookId);
                    IGroupable subBook = DataCenter.getIGroupable(bookId, DataCategory.Book);
                    if (info != null && subBook != null && !pendingSids.contains(bookId)) {
                        pendingSids.add(bookId);
                        // The lookup is in the Book category, and its result is cast to Book.
                        final Book book = (Book) subBook;
                        info.update(book);
                        chapterInfos.put(info.getBookId(), info);
                        bookIds.put(buildUpdateEntry(info.getBookId(), info.getUpdate()));
                    }
                }
            }

            // Only child and single-book modes reach here; an empty list, such as a single book
            // already pending, finishes without a request.
            if (bookIds.length() > 0) {
                JSONObject json = new JSONObject();
                json.put("books", bookIds);

                BaseRequest request = new PrisRequest("/book/recentUpdate.atom", HttpMethod.POST);
                // Body shape is {"books":[{"id":...,"update":...}, ...]}, with entries from
                // buildUpdateEntry.
                request.setEntity(new ByteArrayEntity(json.toString().getBytes()));
                sendRequest(request);
            } else {
                finish();
            }
        } catch (JSONException e) {
            // JSON errors go through onMessage, which also releases a pending sId.
            onMessage(0, null);
            finish();
        }
    }

    @Override
    protected void onBackgroundMessage(int action, Object obj) {
        if (obj != null && obj instanceof JSONObject) {
            final JSONObject json = (JSONObject) obj;
            // The server's updates come in the list array; it may be null, which applyUpdates
            // skips.
            final JSONArray result = json.optJSONArray("list");
            if (sourceJson != null) {
                // Single-book mode: free the sId first, then apply this one array directly.
                releasePending(sourceJson);

                List<JSONArray> results = new LinkedList<JSONArray>();
                results.add(result);
                applyUpdates(results);
            } else if (books != null) {
                // Child mode: the raw array is passed up, and the parent, as callback, casts it to
                // JSONArray in onTaskSuccess.
                notifySuccess(action, result);
            }
        } else {
            // A response that is not a JSON object is treated as an error.
            onMessage(0, null);
        }
    }

    @Override
    protected void onMessage(int action, Object obj) {
        super.onMessage(action, obj);
        // Releases the sId on every message routed here, so a failed single-book request does not
        // block later ones; releasePending ignores a null sourceJson.
        releasePending(sourceJson);
    }

    private static void releasePending(JSONObject json) {
        if (null != json) {
            String bookId = json.optString("sId");
            pendingSids.remove(bookId);
        }
    }

    @Override
    public void onTaskSuccess(int group, int index, int serial, Object result) {
        // Runs on the parent: stores one child's array, then counts that child as done.
        results.add((JSONArray) result);
        onRequestDone(serial);
    }

    /**
     * Synchronized on the request, so two merges on the same instance cannot overlap on
     * chapterInfos. Items with scount > 0 update the chapter name, time and new-chapter count; the
     * changed infos are saved, notifications may follow, and the ids are reported.
     */
    private synchronized void applyUpdates(List<JSONArray> results) {
        Context context = ShareTextHelper.getContext();
        List<BookChapterInfo> updatedChapters = new LinkedList<BookChapterInfo>();

        for (JSONArray result : results) {
            if (null == result) {
                continue;
            }
            for (int i = 0, size = result.length(); i < size; ++i) {
                JSONObject author = result.optJSONObject(i);
                // Items are matched by id to the infos prepared in execute; ids that were not
                // asked about are ignored.
                BookChapterInfo curInfo = chapterInfos.get(author.optString("id"));
                if (null == curInfo) {
                    continue;
                }
                final int scount = author.optInt("scount");
                final long update = author.optLong("update");
                // Only items that report new chapters change anything.
                if (scount > 0) {
                    curInfo.setChapter(author.optString("sname"));
                    curInfo.setUpdate(update);
                    final BookLayout myRecord = BookDao.findBookRecord(context, userId, curInfo.getBookId());
                    if (null != myRecord) {
                        // The count adds to an existing record: flags 3 plus scount 2 gives 5,
                        // which is also written back to the record's flags field.
                        curInfo.setNewCount(myRecord.flags + scount);
                        myRecord.flags = curInfo.getNewCount();
                    } else {
                        // With no book record, the count starts at scount.
                        curInfo.setNewCount(scount);
                    }
                    updatedChapters.add(curInfo);
                }
            }
        }
        if (updatedChapters.size() == 0) {
            // No changes: returns without saving, notifying or reporting success.
            return;
        }
        final HashSet<String> ids = new HashSet<String>();
        for (final BookChapterInfo info : updatedChapters) {
            ids.add(info.getBookId());
        }
        // Persists only the infos changed in this pass.
        BookChapterStore.saveChapterInfos(context, userId, updatedChapters);

        if (isFullSync) {// 仅在 isFullSync 时显示通知
            List<BookChapterInfo> updateBooks = new LinkedList<BookChapterInfo>();
            if (null != sourceJson) {// 单本更新
                // Notifies for every updated row the store returns for this user, each refreshed
                // from its shelf Book, not only for the requested book.
                Cursor cursor = BookChapterStore.queryUpdatedChapters(context, userId);
                if (null != cursor) {
                    if (cursor.moveToFirst()) {
                        do {
                            BookChapterInfo info = new BookChapterInfo(cursor);
                            if (info != null) {
                                Book book = (Book) DataCenter.getIGroupable(info.getBookId(), DataCategory.Book);
                                if (null != book) {
                                    info.update(book);
                                    updateBooks.add(info);
                                }
                            }

                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } else {
                // Category mode notifies only for followed books that have new chapters.
                for (BookChapterInfo info : chapterInfos.values()) {
                    if (info.getNewCount() > 0) {
                        Book book = (Book) DataCenter.getIGroupable(info.getBookId(), DataCategory.Book);
                        if (book != null) {
                            if (book.isBookFollow()) {
                                updateBooks.add(info);
                            }
                        }
                    }
                }
            }
            if (null != updateBooks && updateBooks.size() > 0) {
                for (BookChapterInfo info : updateBooks) {
                    NotificationHelper.showNewBookNotification(ShareTextHelper.getContext(), info);
                }
            }
        }
        // The result is the set of book ids that got new chapters.
        notifySuccess(0, ids);
    }

    /**
     * Builds one request entry; id "b1" with update 100 gives {"id":"b1","update":100}.
     */
    private static JSONObject buildUpdateEntry(String sID, long lastModifyTime) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", sID);
        obj.put("update", lastModifyTime);
        return obj;
    }

    @Override
    public void onTaskFailure(int group, int index, int serial, Object result) {
        // A failed child still counts as done, so the other results are applied without its books.
        onRequestDone(serial);
    }

    private void onRequestDone(int serial) {
        boolean complete = false;
        // Locks the shared set; only the call whose serial empties it sets complete, and an
        // unknown or repeated serial changes nothing.
        synchronized (pendingRequestIds) {
            if (pendingRequestIds.remove(serial)) {
                complete = pendingRequestIds.size() == 0;
            }
        }
        if (complete) {
            // applyUpdates runs outside the lock.
            applyUpdates(results);
        }
    }
}
