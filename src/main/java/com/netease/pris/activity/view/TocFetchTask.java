/*
 * Loads the signed-in user's bookmarks for the owner's book from the local database on a
 * background thread and stores them straight on the owning TOC view. On the UI thread it passes
 * them to the bookmark adapter and switches between the list and the empty view. That UI update
 * happens only while the owner's tab 1 is selected; otherwise the bookmarks just stay on the
 * owner.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;

class TocFetchTask extends AsyncTask
{

    final CartoonTocView owner;

    TocFetchTask(CartoonTocView view)
    {
        owner = view;
    }

    @Override
    protected Object doInBackground(Object params[])
    {
        return doInBackground((Context[])params);
    }

    @Override
    protected void onPostExecute(Object obj)
    {
        onPostExecute((Void)obj);
    }

    protected Void doInBackground(Context... acontext)
    {
        owner.bookmarks = BookDao.queryBookmarks(owner.context, ServiceFacade.getInstance().getUserName(), owner.bookId);
        return null;
    }

    protected void onPostExecute(Void result)
    {
        if(owner.currentTab == 1)
        {
            if(owner.markAdapter != null)
            {
                owner.markAdapter.setMarks(owner.bookmarks);
                owner.markAdapter.notifyDataSetChanged();
            }
            // A null result and a zero-length result both show the empty view.
            if(owner.bookmarks != null && owner.bookmarks.length != 0)
            {
                owner.markList.setVisibility(View.VISIBLE);
                owner.markEmptyView.setVisibility(View.GONE);
            } else
            {
                owner.markEmptyView.setVisibility(View.VISIBLE);
                owner.markList.setVisibility(View.GONE);
            }
        }
    }
}
