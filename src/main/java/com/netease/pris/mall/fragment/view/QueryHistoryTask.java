/*
 * Loads the read history for the initial list: on a background thread it runs ReadHistoryStore's
 * book or article query chosen by the fragment's historyType, 0 or 1, and on the UI thread binds
 * the cursor to the fragment. Unlike LoadHistoryTask it calls no open method first.
 */
package com.netease.pris.mall.fragment.view;

import android.database.Cursor;
import android.os.AsyncTask;

import com.netease.pris.cache.ReadHistoryStore;

class QueryHistoryTask extends AsyncTask<Void, Void, Cursor>{

    final ReadHistoryFragment fragment;

    QueryHistoryTask(ReadHistoryFragment fragment){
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
            historyCursor = ReadHistoryStore.queryBookHistory();
        } else if (fragment.historyType == 1) {
            historyCursor = ReadHistoryStore.queryArticleHistory();
        }
        if (historyCursor != null){
            historyCursor.getCount();
        }
        return  historyCursor;
    }

    protected void deliverCursor(Cursor cursor) {
        // A null cursor skips binding, so the waiting view stays shown.
        if (cursor != null) {
            fragment.bindCursor(cursor);
        }
    }
}
