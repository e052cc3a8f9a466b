/*
 * Loads the current user's bookmarks for the book off the UI thread, then shows them.
 * doInBackground queries BookDao and stores the array in bookTocView.bookmarks. onPostExecute runs
 * on the UI thread, pushes that array into markAdapter and switches between the empty view and the
 * list. The Context passed to execute is ignored in favor of bookTocView.context.
 */
package com.netease.pris.activity.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.netease.pris.cache.BookDao;
import com.netease.service.task.ServiceFacade;

class TocLoadTask extends AsyncTask<Context, Void, Void> {

	TocLoadTask(BookTocView bookTocView) {
		this.bookTocView = bookTocView;
	}

	final BookTocView bookTocView;

	@Override
	protected Void doInBackground(Context... params) {
		return (loadPages(params));
	}

	@Override
	protected void onPostExecute(Void result) {
		updatePageViews(result);
	}

	protected Void loadPages(Context... context) {
		bookTocView.bookmarks = BookDao.queryBookmarks(bookTocView.context,
				ServiceFacade.getInstance().getUserName(), bookTocView.bookId);
		return (null);
	}

	protected void updatePageViews(Void param) {
		// Views change only while tab mode 2 is active; in any other mode the loaded bookmarks
		// stay stored but nothing is shown.
		if (bookTocView.tabMode == 2) {
			if (bookTocView.markAdapter != null) {
				bookTocView.markAdapter.setMarks(bookTocView.bookmarks);
				bookTocView.markAdapter.notifyDataSetChanged();
			}
			// A null or empty result shows markEmptyView and hides markList.
			if (bookTocView.bookmarks == null
					|| bookTocView.bookmarks.length == 0) {
				bookTocView.markEmptyView.setVisibility(View.VISIBLE);
				bookTocView.markList.setVisibility(View.GONE);
			} else {
				bookTocView.markEmptyView.setVisibility(View.GONE);
				bookTocView.markList.setVisibility(View.VISIBLE);
			}
		}
	}
}
