/*
 * Fetches the user's book list, the first page from a fixed endpoint or a later page from an
 * address the caller gives. Before reporting the MyAllBooks result, it marks which BaoyueInfo
 * entries already exist on the local shelf.
 */
package com.netease.service.request;

import android.text.TextUtils;

import com.netease.b.subscribe.ShareTextHelper;
import com.netease.framework.http.PrisRequest;
import com.netease.pris.atom.data.MyAllBooks;
import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.cache.SubscribeDbManager;
import com.netease.pris.social.request.SocialRequest;

import java.util.List;

import org.json.JSONObject;

public class MyAllBooksTask extends SocialRequest{
    /**
     * True for paging tasks, which use url. The flag is copied onto the result.
     */
    private boolean loadMore = false;
    private String url;

    protected MyAllBooksTask() {
        super(70);
    }

    public static MyAllBooksTask createAll() {
        MyAllBooksTask task = new MyAllBooksTask();
        task.loadMore = false;
        return task;
    }

    public static MyAllBooksTask createWithUrl(String url) {
        MyAllBooksTask task = new MyAllBooksTask();
        task.url = url;
        task.loadMore = true;
        return task;
    }

    @Override
    public void execute() {
        if (loadMore) {
            // Paging without an address fails and finishes at once, with no request sent.
            if (TextUtils.isEmpty(url)) {
                notifyFailure(0, null);
                finish();
            } else {
                PrisRequest request = new PrisRequest(url);
                sendRequest(request);
            }
        } else {
            PrisRequest request = new PrisRequest("/getMyAllBooks.atom");
            sendRequest(request);
        }
    }

    @Override
    protected void onBackgroundMessage(int event, Object data) {
        if (data != null && (data instanceof JSONObject)) {
            MyAllBooks books = new MyAllBooks((JSONObject)data);
            books.setIsLoadMore(loadMore);
            List<BaoyueInfo> itemList = books.getBaoyues();
            // Each BaoyueInfo is selected exactly when the shelf lookup by its book key returns a
            // record.
            for (int i = 0; i < itemList.size(); i++) {
                BaoyueInfo item = itemList.get(i);
                item.setSelected(SubscribeDbManager.findShelfBook(ShareTextHelper.getContext(),
                        item.getBookKey()) != null);
            }
            notifySuccess(0, books);
        } else {
            onMessage(0, null);
        }
    }
}
