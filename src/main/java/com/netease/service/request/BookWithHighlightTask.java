/*
 * Fetches the user's book list from the server as a MyAllBooks result, either the first page from
 * a fixed endpoint or a later page from an address the caller supplies. A factory sets the mode
 * before execute runs. execute only sends the request, and the JSON reply is handled in
 * onBackgroundMessage. On a first-page load, local books that have highlights are added to the
 * result as extra BookInfo entries before success is reported.
 */
package com.netease.service.request;

import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.atom.data.MyAllBooks;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.Highlight;
import com.netease.pris.cache.BookDao;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.social.data.BookInfo;
import com.netease.pris.social.request.SocialRequest;
import com.netease.service.task.ServiceFacade;

import org.json.JSONObject;

public class BookWithHighlightTask extends SocialRequest {
    /**
     * True for paging tasks, which use url. False for the first page. The flag is also copied onto
     * the result and decides whether local highlights are merged in.
     */
    private boolean loadMore = false;
    private String url;

    protected BookWithHighlightTask() {
        super(72);
    }

    public static BookWithHighlightTask createAll() {
        BookWithHighlightTask task = new BookWithHighlightTask();
        task.loadMore = false;
        return task;
    }

    public static BookWithHighlightTask createWithUrl(String url) {
        BookWithHighlightTask task = new BookWithHighlightTask();
        task.url = url;
        task.loadMore = true;
        return task;
    }

    @Override
    public void execute() {
        if (loadMore) {
            // A paging task with no address reports failure and finishes at once, with no network
            // call.
            if (TextUtils.isEmpty(url)) {
                notifyFailure(0, null);
                finish();
            } else {
                PrisRequest request = new PrisRequest(url);
                sendRequest(request);
            }
        } else {
            PrisRequest request = new PrisRequest("/book/getBookWithHighlight.atom");
            sendRequest(request);
        }
    }

    @Override
    protected void onBackgroundMessage(int event, Object data) {
        if (data != null && (data instanceof JSONObject)) {
            MyAllBooks books = new MyAllBooks((JSONObject)data);
            books.setIsLoadMore(loadMore);
            // Local highlight data is added only on the first page, so later pages don't repeat
            // those entries.
            if (!loadMore) {
                for (Subscribe subscribe : SubscribeDbManager.findAllBooks()) {
                    Highlight[] tags = BookDao.queryHighlightsByModification(ShareTextHelper.getContext(),
                            ServiceFacade.getInstance().getUserName(),
                            subscribe.getId());
                    // Books whose highlight query returns null are skipped. For the others, the
                    // first array element supplies the latest highlight time and the array length
                    // supplies the count.
                    if (tags != null) {
                        BookInfo bookInfo = new BookInfo(subscribe);
                        bookInfo.setLastBookTagTime(tags[0].modificationTime);
                        bookInfo.setBookTagCount(tags.length);
                        books.addBookInfo(bookInfo);
                    }
                }
            }
            notifySuccess(0, books);
        } else {
            // A missing or non-JSON reply goes to the failure path through onMessage.
            onMessage(0, null);
        }
    }
}
