/*
 * Re-reads the read history on a background thread and hands the cursor to the owning
 * ReadHistoryFragment on the UI thread; historyType 0 uses the book history calls of
 * ReadHistoryStore and 1 the article ones, each opening the history before querying it.
 */
package com.netease.pris.mall.fragment.view;

import android.database.Cursor;
import android.os.AsyncTask;

import com.netease.pris.cache.ReadHistoryStore;

class LoadHistoryTask extends AsyncTask<Void, Void, Cursor> {

    final ReadHistoryFragment fragment;

    LoadHistoryTask(ReadHistoryFragment fragment){
        this.fragment = fragment;
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        return queryHistory(params);
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        deliverCursor(cursor);
    }

    protected Cursor queryHistory(Void... params) {
        Cursor historyCursor = null;
        if (fragment.historyType == 0) {
            ReadHistoryStore.openBookHistory();
            historyCursor = ReadHistoryStore.queryBookHistory();
        } else if (fragment.historyType == 1) {
            ReadHistoryStore.openArticleHistory();
            historyCursor = ReadHistoryStore.queryArticleHistory();
        }
        if (historyCursor != null){
            // getCount makes the cursor run its query here, off the UI thread.
            historyCursor.getCount();
        }
        return  historyCursor;
    }

    protected void deliverCursor(Cursor cursor) {
        // Any other historyType yields null, which bindCursor ignores.
        fragment.bindCursor(cursor);
    }
}
