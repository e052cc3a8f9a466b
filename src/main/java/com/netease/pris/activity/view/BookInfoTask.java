package com.netease.pris.activity.view;

import android.os.AsyncTask;

/**
 * Reads the book's chapter list from its file in the background, then redraws the page with it.
 */
class BookInfoTask extends AsyncTask<Void, Void, Void> {
    final BookPageView pageView;

    BookInfoTask(BookPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (pageView.isBookFileExists()) {
            pageView.refreshChapterList();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        pageView.renderPage();
    }
}
