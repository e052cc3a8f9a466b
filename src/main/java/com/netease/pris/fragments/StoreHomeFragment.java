/*
 * Fills two lists from one request. onCreateView sends getMyAllBooksRequest and keeps its id, and
 * booksListener hands the answer to both adapters, each showing its own type. A book added from
 * here is queued and marked subscribed at once. A monthly package is marked only when the request
 * tracked by shelfRequestId succeeds, and this class reads and clears that id and pendingBaoyue.
 * Both listeners are registered in onCreate and removed in onDestroy.
 */
package com.netease.pris.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.pris.PrisTaskManager;
import com.netease.pris.ResultHandler;
import com.netease.pris.atom.data.MyAllBooks;
import com.netease.pris.atom.data.Subscribe;
import com.netease.pris.book.model.BaoyueInfo;
import com.netease.pris.social.SocialResponseHandler;
import com.netease.pris.social.SocialTaskManager;
import com.netease.pris.social.data.BookInfo;

/**
 * The first page of "my books": the books the user has paid for (MyBooksAdapter type 1) above the
 * monthly packages (type 2), each with a button that adds it to the shelf when it is not there.
 */
public class StoreHomeFragment extends RefreshableFragment {
    /** The pending request that adds {@link #pendingBaoyue} to the shelf, or -1. */
    int shelfRequestId = -1;
    /**
     * The package waiting for shelfRequestId's answer. It is cleared on success or failure.
     */
    BaoyueInfo pendingBaoyue;
    /**
     * The id of the pending books request, or -1 when none is pending. Answers carrying any other
     * id are ignored.
     */
    private int booksRequestId = -1;
    private MyBooksAdapter booksAdapter;
    private MyBooksAdapter baoyuesAdapter;

    private final SocialResponseHandler booksListener = new SocialResponseHandler() {
        @Override
        public void onAllBooksSaved(int requestId, MyAllBooks books) {
            // The id is checked because answers for other request ids also reach this observer,
            // and they must not overwrite the lists.
            if (requestId == booksRequestId) {
                booksRequestId = -1;
                booksAdapter.setBooks(books);
                // Both adapters receive the same MyAllBooks.
                baoyuesAdapter.setBooks(books);
            }
        }

        @Override
        public void onAllBooksFailed(int requestId, int errCode, String errDesc) {
            // A failure only clears the pending id, and the lists keep what they already show.
            if (requestId == booksRequestId) {
                booksRequestId = -1;
            }
        }
    };

    private final ResultHandler shelfListener = new ResultHandler() {
        @Override
        public void notifyMessageText(int id, String message) {
            if (id == shelfRequestId) {
                shelfRequestId = -1;
                if (pendingBaoyue != null) {
                    // The package is marked as added only once the matching request answers, and
                    // then its list is redrawn.
                    pendingBaoyue.setSelected(true);
                    pendingBaoyue = null;
                    baoyuesAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void notifyMessageTextFailed(int id, int top) {
            if (id == shelfRequestId) {
                shelfRequestId = -1;
                // On failure the package is forgotten without being marked, so its add button
                // stays available.
                pendingBaoyue = null;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SocialTaskManager.getInstance().registerObserver(booksListener);
        PrisTaskManager.getInstance().addListener(shelfListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        booksAdapter = new MyBooksAdapter(this, getActivity(), 1);
        baoyuesAdapter = new MyBooksAdapter(this, getActivity(), 2);
        root.addView(newList(booksAdapter), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(newList(baoyuesAdapter), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // The adapters are created before the request is sent, so its answer always finds them. A
        // recreated view sends a new request.
        booksRequestId = SocialTaskManager.getMyAllBooksRequest();
        return root;
    }

    private ListView newList(MyBooksAdapter adapter) {
        ListView list = new ListView(getActivity());
        list.setCacheColorHint(0);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onDestroy() {
        SocialTaskManager.getInstance().unregisterObserver(booksListener);
        PrisTaskManager.getInstance().removeListener(shelfListener);
        super.onDestroy();
    }

    /** The book as a subscription, marked subscribed when the shelf already holds it. */
    Subscribe getSubscribe(BookInfo book) {
        Subscribe sub = book.toSubscribe();
        // The add button's state comes from whether ShelfManager already holds the book's id.
        sub.setSubscribed(ShelfManager.containsBook(sub.getId()));
        return sub;
    }

    void addSubscribe(Subscribe sub) {
        // The book is marked subscribed as soon as it is queued, before the request finishes. Only
        // booksAdapter is redrawn, since packages go through shelfListener instead.
        PrisTaskManager.getInstance().queueSubscribeWithFlag(sub, 0);
        sub.setSubscribed(true);
        booksAdapter.notifyDataSetChanged();
    }
}
