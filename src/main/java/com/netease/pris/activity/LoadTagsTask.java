/*
 * Loads the user's visible highlights for the subscription on a worker thread, stores them in
 * BookTocActivity.bookTags and works out where to scroll the highlights list. A scroll target is
 * computed only when the activity has set isVisible and a bookTagId. When tab 1 is showing,
 * updateTagsView clears isVisible so the jump happens only once.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;

class LoadTagsTask extends AsyncTask<Context, Void, Integer> {
    final BookTocActivity activity;
    
    LoadTagsTask(BookTocActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(Context... params) {
        return loadTags(params); 
    }
    
    @Override
    protected void onPostExecute(Integer result) {
        updateTagsView(result);
    }
    
    protected Integer loadTags(Context... params) {
        // Unlike the bookmarks task, this array is assigned on the worker thread itself.
        activity.bookTags = BookDao.queryVisibleHighlights(activity.context,
                ServiceFacade.getInstance().getUserName(), activity.subscribeId);
        // Null means no scroll.
        Integer pos = null;
        if (activity.bookTags != null && activity.bookTags.length > 0
                && activity.isVisible && activity.bookTagId != null) {
            try {
                // A bookTagId that is not a number throws here and leaves pos null, so the list
                // does not scroll.
                long tagId = Long.parseLong(activity.bookTagId);
                for (int i = 0; i < activity.bookTags.length; ++i) {
                    if (tagId == activity.bookTags[i].recordId) { // 找到传递过来的tagId
                        // A match at index 7 gives pos 4, which leaves three rows above the
                        // target; indices 0 to 3 give 0.
                        if (i > 3) { 
                            pos = i - 3; // 多向下滚动一点
                        } else {
                            pos = 0;
                        }
                        break;
                    }
                }
            } catch (Exception e) {
                pos = null;
            }
        }

        return pos;
    }
    
    protected void updateTagsView(Integer pos) {
        if (activity.tabType != 1) {
            return;
        }   
        activity.isVisible = false;

        if (activity.tagAdapter != null) {
            activity.tagAdapter.notifyDataSetChanged();
        }
        if (activity.bookTags == null || activity.bookTags.length == 0) {
            activity.noMarkView.setVisibility(View.VISIBLE);
            activity.tagListView.setVisibility(View.GONE);
        } else {
            // Position 0 is skipped because the list already starts at the top.
            if (pos != null && pos > 0) {
                activity.tagListView.setSelection(pos);
            }
            activity.noMarkView.setVisibility(View.GONE);
            activity.tagListView.setVisibility(View.VISIBLE);
        }
    }
}
