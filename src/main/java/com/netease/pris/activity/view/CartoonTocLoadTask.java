/*
 * Loads a cartoon table of contents off the UI thread and then shows it in the owning
 * CartoonTocView. The background phase fills view.tocList and merges each chapter's pay and
 * download state from the book database. It also picks a list position near the current chapter.
 * The main-thread phase gives the list to the adapter, scrolls to that position and switches
 * between the list and the empty view. Both phases share state through the view's fields.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;

class CartoonTocLoadTask extends AsyncTask<Context, Integer, Integer>{
    
    final CartoonTocView view;

    CartoonTocLoadTask(CartoonTocView view){
        this.view = view;
    }
    
    @Override
    protected Integer doInBackground(Context... params) {
        return loadPosition(params);
    }

    @Override
    protected void onPostExecute(Integer result) {
        applyPosition(result);
    }

    /**
     * Returns the row to scroll to, or -1 when nothing should be located.
     */
    protected Integer loadPosition(Context... params) {
        int selection = -1;
        
        view.tocList = view.getToc();
        view.prepareToc();
        // Catalog rows are looked up per user and book, then matched to entries by comparing each
        // entry's author field with the row's chapterId.
        BookKeyInfo[] catalogInfos = BookDao.queryCatalogItems(view.context, ServiceFacade.getInstance().getUserName(), view.bookId);
        if (catalogInfos != null && view.tocList != null) {
            for (int j = 0; j < view.tocList.size(); j++) {
                ChapterInfo catalogItem = view.tocList.get(j);
                for (int k = 0; k < catalogInfos.length; k++) {
                    // The first matching row wins. Entries with no matching row keep their
                    // existing endWord and flags values.
                    if (catalogItem.author.equals(catalogInfos[k].chapterId)) {
                        catalogItem.endWord = catalogInfos[k].payStatus;
                        catalogItem.flags = catalogInfos[k].downloadPrecentage;
                        break;
                    }
                }
            }
        }
        // Locating runs only while needLocate is set. If no entry matches currentChapterId,
        // selection stays -1.
        if (view.tocList != null && view.tocList.size() > 0 && view.needLocate) {
            for (int i = 0; i < view.tocList.size(); i++) {
                ChapterInfo catalogItem = view.tocList.get(i);
                if (view.currentChapterId != null && view.currentChapterId
                        .equals(catalogItem.author)) {
                    // Puts the current chapter three rows below the top. A match at index 10 gives
                    // selection 7, and indexes 0 to 3 clamp to 0.
                    if (i <= 3) {
                        selection = 0;
                    } else {
                        selection = i - 3;
                    }
                    break;
                }
            }
        }
        
        return selection;
    }
    
    /**
     * Runs on the main thread and handles only viewType 0. Clearing needLocate stops later loads
     * from jumping to the chapter again.
     */
    protected void applyPosition(Integer result) {
        if (view.viewType == 0) {
            view.needLocate = false;

            if (view.adapter != null) {
                view.adapter.setItems(view.tocList);
                view.adapter.notifyDataSetChanged();
            }

            if (view.tocList != null && view.tocList.size() > 0) {
                // Both -1 (no match) and 0 skip setSelection, so the list keeps its current scroll
                // position.
                if (result != null && result > 0) {
                    view.listView.setSelection(result);
                }
                view.listView.setVisibility(View.VISIBLE);
                view.emptyView.setVisibility(View.GONE);
            } else {
                view.listView.setVisibility(View.GONE);
                view.emptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
