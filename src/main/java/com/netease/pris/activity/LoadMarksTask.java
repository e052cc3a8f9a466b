package com.netease.pris.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;

/**
 * Loads the bookmarks in the background for the current user and book. The views are only touched
 * when the bookmark tab (tabType 2) is showing.
 */
class LoadMarksTask extends AsyncTask<Context, Void, Void> {
    final BookTocActivity activity;
    
    LoadMarksTask(BookTocActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Context... params) {
        return loadMarks(params); 
    }
    
    @Override
    protected void onPostExecute(Void result) {
        updateMarksView(result);
    }
    
    protected Void loadMarks(Context... params) {
        // Assigned on the worker thread. The adapter reads it on the UI thread once onPostExecute
        // notifies it.
        activity.bookmarks = BookDao.queryBookmarks(activity.context, ServiceFacade.getInstance().getUserName(), activity.subscribeId);
        return null;
    }
    
    protected void updateMarksView(Void result) {
        // On other tabs the data is still stored, but the views are left as they were.
        if (activity.tabType != 2) {
            return;
        }   

        if (activity.markAdapter != null) {
            activity.markAdapter.notifyDataSetChanged();
        }
        
        if (activity.bookmarks == null || activity.bookmarks.length == 0) {
            activity.noTagView.setVisibility(View.VISIBLE);
            activity.markListView.setVisibility(View.GONE);
        } else {
            activity.noTagView.setVisibility(View.GONE);
            activity.markListView.setVisibility(View.VISIBLE);
        }
    }
}
