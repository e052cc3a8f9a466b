/*
 * Loads the current user's bookmarks for the activity's subscription on a worker thread and
 * publishes them to BookTocActivity.bookmarks. The list and empty views are updated only while the
 * bookmarks tab, tabType 2, is showing.
 */
package com.netease.pris.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.netease.pris.book.model.Note;
import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;

class LoadMarksTask extends AsyncTask<Context, Void, Void> {
    final BookTocActivity activity;
    /**
     * Holds the query result between the worker thread and onPostExecute.
     */
    private Note[] loadedMarks;
    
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
        // Loaded on the worker thread and handed to the activity on the UI thread in onPostExecute,
        // where the adapter is notified.
        loadedMarks = BookDao.queryBookmarks(activity.context, ServiceFacade.getInstance().getUserName(), activity.subscribeId);
        return null;
    }
    
    protected void updateMarksView(Void result) {
        // Published even when another tab is showing, so the bookmarks tab finds the data already
        // loaded when it is opened later.
        activity.bookmarks = loadedMarks;
        if (activity.tabType != 2) {
            return;
        }   

        if (activity.markAdapter != null) {
            activity.markAdapter.notifyDataSetChanged();
        }
        
        // Null and empty results both show the empty view in place of the list.
        if (activity.bookmarks == null || activity.bookmarks.length == 0) {
            activity.noTagView.setVisibility(View.VISIBLE);
            activity.markListView.setVisibility(View.GONE);
        } else {
            activity.noTagView.setVisibility(View.GONE);
            activity.markListView.setVisibility(View.VISIBLE);
        }
    }
}
