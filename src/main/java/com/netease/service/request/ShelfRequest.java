/*
 * Carries out shelf operations chosen by task id: 4000 fetches the shelf list, 4001 posts books to
 * fetch their details, 4002 and 4003 add and remove baoyue entries by id, 3011 posts
 * reading-category settings, and 4004 and 4005 work only on local storage. execute builds and
 * sends the HTTP request for network ids, while local ids report their result directly and then
 * finish because no request was built. onBackgroundMessage turns each JSON response into
 * ShelfBookBasic or Subscribe objects, writes them to local stores where needed, and reports a
 * SocialPayload.
 */
package com.netease.service.request;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.BaseRequest;
import com.netease.framework.http.HttpMethod;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.atom.AtomEntry;
import com.netease.pris.atom.data.Book;
import com.netease.pris.atom.data.CenterNode;
import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.atom.data.DataCenter;
import com.netease.pris.atom.data.DataSubCenter;
import com.netease.pris.atom.data.IGroupable;
import com.netease.pris.atom.data.ShelfBookBasic;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BookLayout;
import com.netease.pris.cache.BookDao;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.fragments.ShelfManager;
import com.netease.pris.social.SocialPayload;
import com.netease.pris.social.request.SocialRequest;
import com.netease.service.task.ServiceFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 书架相关的业务请求
 * 
 */
public class ShelfRequest extends SocialRequest {

    /**
     * Endpoint chosen by the factory; read by the network task ids.
     */
    private String path;

    /**
     * Two inputs for the detail request: when shelfBooks is non-empty it is used and
     * subscribeArray is ignored.
     */
    private JSONArray subscribeArray;
    private List<ShelfBookBasic> shelfBooks;

    private String bookId;
    private List<String> bookIds;

    /**
     * Book whose saved info task 4004 reloads.
     */
    private Book book;
    /**
     * When true, the 3011 request adds reset=true.
     */
    private boolean reset = false;

    /**
     * Atom entries stored by task 4005; the first entry's id picks the book record and the book to
     * reload.
     */
    private List<AtomEntry> items;

    /**
     * Read in order for the 3011 body: a parent node starts a group, and later selected nodes join
     * that group.
     */
    private List<CenterNode> centerNodes;

    /**
     * For 4001: write one book's stored record instead of updating the whole shelf, and mark the
     * payload active.
     */
    private boolean isSingle = false;

    /**
     * Book sub-center looked up at construction; 4001 reads each book's local update time from its
     * item map.
     */
    private DataSubCenter<IGroupable> bookCenter;
    
    private ShelfRequest(int type, String p) {
        super(type);
        path = p;
        bookCenter = DataCenter.getDataSubCenter(DataCategory.Book);
    }

    public static ShelfRequest forInfo() {
        return new ShelfRequest(4000, "/shelf/info.json");
    }

    public static ShelfRequest forDetailBooks(List<ShelfBookBasic> books, boolean isSingle) {
        ShelfRequest req = new ShelfRequest(4001, "/shelf/detail.json");
        req.shelfBooks = books;
        req.isSingle = isSingle;
        return req;
    }

    public static ShelfRequest forDetailJson(JSONArray array) {
        ShelfRequest req = new ShelfRequest(4001, "/shelf/detail.json");
        req.subscribeArray = array;
        return req;
    }

    public static ShelfRequest forAddBaoyue(String id) {
        ShelfRequest req = new ShelfRequest(4002, "/subscribe/addbaoyue.json");
        req.bookId = id;
        return req;
    }

    public static ShelfRequest forDelBaoyue(List<String> ids) {
        ShelfRequest req = new ShelfRequest(4003, "/subscribe/delbaoyue.json");
        req.bookIds = ids;
        return req;
    }

    @Override
    public void execute() {

        BaseRequest request = null;

        switch (getTaskId()) {
            case 4000:
                request = new PrisRequest(path);
                break;
            case 3011:
                request = new PrisRequest(path, HttpMethod.POST);

                if (reset) {
                    request.addQueryParam("reset", "true");
                }

                if (centerNodes != null && centerNodes.size() > 0) {
                    try {
                        JSONArray topArray = new JSONArray();

                        JSONArray readJSONArray = null;
                        // For nodes P1, a (selected), b (not selected), P2, c (selected), the body
                        // is {"read":[{"id":P1,"category":[a]},{"id":P2,"category":[c]}]};
                        // selected nodes before the first parent are dropped because readJSONArray
                        // is still null.
                        for (CenterNode node : centerNodes) {
                            if (node.isParent()) {
                                JSONObject obj = new JSONObject();
                                obj.put("id", node.getId());
                                // 每次都清空
                                readJSONArray = new JSONArray();
                                obj.put("category", readJSONArray);
                                topArray.put(obj);
                            } else if (node.isSelect()) {
                                if (readJSONArray != null) {
                                    readJSONArray.put(node.getId());
                                }
                            }
                        }
                        JSONObject settingJSON = new JSONObject();
                        settingJSON.put("read", topArray);
                        request.setEntity(new ByteArrayEntity(settingJSON.toString().getBytes()));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyFailure(0, null);
                        // Stops after reporting failure; no request is sent.
                        return;
                    }
                }
                break;
            case 4001:
                request = new PrisRequest(path, HttpMethod.POST);
                JSONArray detailArray = new JSONArray();

                // The shelfBooks path sends id, type, local time and recFlag for each book.
                if (shelfBooks != null && shelfBooks.size() > 0) {
                    try {
                        for (ShelfBookBasic book : shelfBooks) {
                            JSONObject detailObj = new JSONObject();
                            detailObj.put("id", book.getId());
                            detailObj.put("type", book.getType());
                            
                            Book curBook = (Book) bookCenter.getItemMap().get(book.getId());
                            // Books missing from the book center send "0" as their time.
                            detailObj.put("time", curBook != null ? curBook.getLocalUpdateTime() : "0");
                            
                            detailObj.put("recFlag", book.getRecFlag());
                            detailArray.put(detailObj);
                        }

                        request.setEntity(new ByteArrayEntity(detailArray.toString().getBytes()));
                        // Breaking here skips the subscribeArray path.
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyFailure(0, null);
                        return;
                    }
                }

                // Fallback input: each entry gives id and type, without recFlag, and exceptions
                // here are only logged.
                if (subscribeArray != null && subscribeArray.length() > 0) {
                    try {
                        for (int i = 0; i < subscribeArray.length(); i++) {
                            JSONObject detailObj = new JSONObject();
                            detailObj.put("id", subscribeArray.optJSONObject(i).optString("id"));
                            detailObj.put("type", subscribeArray.optJSONObject(i).optString("type"));

                            Book curBook = (Book) bookCenter.getItemMap().get(subscribeArray.optJSONObject(i).optString("id"));
                            detailObj.put("time", curBook != null ? curBook.getLocalUpdateTime() : "0");
                            detailArray.put(detailObj);
                        }
                        request.setEntity(new ByteArrayEntity(detailArray.toString().getBytes()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 4002:
                request = new PrisRequest(path);
                request.addQueryParam("id", bookId);
                break;
            case 4003:
                request = new PrisRequest(path);
                request.setMethod(HttpMethod.POST);
                // Gson writes the id list as a plain JSON array, e.g. ["a","b"].
                request.setEntity(new ByteArrayEntity(new com.google.gson.Gson().toJson(bookIds).getBytes()));
                break;
            case 4004:
                // Tasks 4004 and 4005 leave request null, so after reporting their result the task
                // finishes with no network call.
                loadBookChapter(book);
                break;
            case 4005:
                saveAndReload();
                break;
            default:
                break;
        }
        if (request != null) {
            sendRequest(request);
        } else {
            finish();
        }
    }
    
    /**
     * Stores the entries as subscribes, then reloads the first entry's saved info and reports it
     * as a Book, or null when nothing is saved.
     */
    private void saveAndReload() {
        SubscribeDbManager.addSubscribes(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(), items, false, false);

        // 没有书籍记录时写入书架条目
        BookLayout bookRecord = BookDao.findBookRecord(ShareTextHelper.getContext(),
                ServiceFacade.getInstance().getUserName(), items.get(0).getEntryId());
        // A book record is inserted only when the first entry has none, so an existing record is
        // kept.
        if (bookRecord == null) {
            BookDao.insertAtomBooks(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(), items);
        }

        Book retBook = null;

        if (items != null && items.size() > 0) {
            Subscribe saved = SubscribeDbManager.findBookInfo(ShareTextHelper.getContext(), items.get(0).getEntryId());
            retBook = saved != null ? new Book(saved) : null;
        }
        notifySuccess(0, retBook);
    }
    
    /**
     * Reloads the given book's saved info and reports it as a Book, or null when no saved info
     * exists.
     */
    private void loadBookChapter(Book book) {
        Subscribe saved = SubscribeDbManager.findBookInfo(ShareTextHelper.getContext(), book.getId());
        Book retBook = saved != null ? new Book(saved) : null;
        notifySuccess(0, retBook);
    }

    @Override
    protected void onBackgroundMessage(int action, Object obj) {
        JSONObject json = null;
        if (obj != null && obj instanceof JSONObject) {
            json = (JSONObject) obj;
        } else {
            // Responses that are not JSON objects are treated as errors.
            onMessage(0, null);
            return;
        }

        switch (getTaskId()) {
            case 4000:
                // Each list item becomes a ShelfBookBasic; a missing list gives an empty result,
                // and any parse error fails the whole request.
                JSONArray array = json.optJSONArray("list");
                List<ShelfBookBasic> books = new ArrayList<ShelfBookBasic>();
                if (array != null) {
                    try {
                        int size = array.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject item = array.optJSONObject(i);
                            ShelfBookBasic book = new ShelfBookBasic();
                            book = book.fromJson(item);
                            books.add(book);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyFailure(0, null);
                        return;
                    }
                }
                // The books travel as the payload's first argument, with a null target.
                SocialPayload payload = new SocialPayload(books, null);
                payload.setTarget(null);
                notifySuccess(action, payload);
                break;
            case 4001:
                JSONArray detailsArray = json.optJSONArray("list");
                List<Subscribe> partBooks = new ArrayList<Subscribe>();

                // Every stored book is mapped by id once, so each returned detail can merge with
                // its old record, which is null for books not yet stored.
                HashMap<String, Subscribe> subscribeMap = SubscribeDbManager.mapAllBooksById(ShareTextHelper.getContext(), ServiceFacade
                        .getInstance().getUserName());

                if (detailsArray != null) {
                    try {
                        for (int i = 0, size = detailsArray.length(); i < size; ++i) {
                            JSONObject item = detailsArray.optJSONObject(i);
                            Subscribe book = new Subscribe(item, 3);
                            book.getPinyin();
                            book.setDataCategory(DataCategory.Book);
                            book.mergeOldShelfBookData(subscribeMap.get(book.getId()));
                            partBooks.add(book);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyFailure(0, null);
                        return;
                    }
                }

                // Single mode updates only the first returned book's stored record; otherwise the
                // whole list goes to DataCenter.updateBooks.
                if (isSingle) {
                    if (partBooks.size() > 0 && partBooks.get(0) != null) {
                        Subscribe curBook = partBooks.get(0);
                        SubscribeDbManager.updateBookInfo(ServiceFacade.getInstance().getUserName(), curBook);
                    }
                } else {
                    DataCenter.updateBooks(ServiceFacade.getInstance().getUserName(), DataCategory.Book, partBooks);
                }
                // The target is the parsed books, and the active flag carries isSingle so the
                // caller can tell the two modes apart.
                payload = new SocialPayload();
                payload.setTarget(partBooks);
                payload.setActive(isSingle);

                notifySuccess(action, payload);
                break;
            case 4002:
                List<Subscribe> books2 = new ArrayList<Subscribe>();
                // The response is parsed as the added book, inserted into the shelf store, and
                // then a shelf update event is posted; the payload carries the requested id.
                Subscribe book2 = new Subscribe(json, 3);
                book2.getPinyin();
                book2.setDataCategory(DataCategory.Book);
                books2.add(book2);
                SubscribeDbManager.insertShelfBooks(ShareTextHelper.getContext(), ServiceFacade.getInstance().getUserName(), books2, true);

                ShelfManager.postUpdateEvent();

                payload = new SocialPayload(bookId, null);
                notifySuccess(action, payload);
                break;
            case 4003:
                // The result carries the requested ids so the caller can update its shelf.
                payload = new SocialPayload();
                payload.setTarget(bookIds);
                notifySuccess(action, payload);
                break;
        }
    }
}
