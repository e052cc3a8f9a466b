/*
 * Builds the table of contents for BookTocActivity on a worker thread. It takes the activity's
 * chapter list, drops empty entries, copies pay status and vip from the stored catalog items onto
 * matching chapters, and finds where to scroll for the current chapter. On the UI thread, while
 * the contents tab (tabType 0) is showing, it refreshes the adapter, scrolls once and shows either
 * the list or the empty view.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.netease.pris.book.model.BookKeyInfo;
import com.netease.pris.book.model.ChapterInfo;
import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;

class LoadTocTask extends AsyncTask<Context, Void, Integer> {
    final BookTocActivity activity;
    
    LoadTocTask(BookTocActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Context... params) {
        return loadToc(params); 
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        updateTocView(result);
    }
    
    protected Integer loadToc(Context... params) {
        activity.tocItems = activity.getTocList();
        activity.removeEmptyTocItems();
        
        // 获取章节的更多属性: 章节结束类型，章节flag
        BookKeyInfo[] items = BookDao.queryCatalogItems(activity.context, ServiceFacade.getInstance().getUserName(), activity.subscribeId);
        // If either the catalog query or the chapter list is null, the chapters keep their current
        // endWord and flags.
        if (items != null && activity.tocItems != null) {
            for (int i = 0; i < activity.tocItems.size(); ++i) {
                ChapterInfo info = activity.tocItems.get(i);
                for (int j = 0; j < items.length; ++j) {
                    // Chapters are matched on author against chapterId, and the first match wins.
                    // author must be non-null for every item.
                    if (info.author.equals(items[j].chapterId)) {
                        // The endWord stored here feeds into TocAdapter's choice of row colour.
                        info.endWord = items[j].payStatus;
                        info.flags = items[j].vip;
                        break;
                    }
                }
            }
        }   

        // -1 means no scroll; updateTocView ignores any value that is not above zero.
        Integer pos = -1;
        if (activity.tocItems != null && activity.tocItems.size() > 0
                && activity.isSelectable) {
            for (int i = 0; i < activity.tocItems.size(); ++i) {
                ChapterInfo info = activity.tocItems.get(i);
                if (activity.chapterId != null && activity.chapterId.equals(info.author)) {
                    if (i > 3) { 
                        // For example, the current chapter at index 10 gives pos 7, which leaves
                        // three rows of context above it.
                        pos = i-3; //多向下滚动一点位置
                    } else {
                        pos = 0;
                    }
                    break;
                }
            }
        }
        
        return pos;
    }
    
    protected void updateTocView(Integer pos) {
        if (activity.tabType != 0) {
            return;
        }
        
        activity.isSelectable = false;
        if (activity.tocAdapter != null) {
            activity.tocAdapter.notifyDataSetChanged();
        }
        if (activity.tocItems == null || activity.tocItems.size() <= 0) {
            // While the activity is closing, the views are left as they are.
            if (!activity.isClosing()) {
                // 打开不成功时才显示
                activity.tocListView.setVisibility(View.GONE);
                activity.noTocView.setVisibility(View.VISIBLE);
            }
            
        } else {
            if (pos != null && pos > 0) {
                activity.tocListView.setSelection(pos);
            }
            activity.tocListView.setVisibility(View.VISIBLE);
            activity.noTocView.setVisibility(View.GONE);
        }
    }
}
