/*
 * Loads one page's cursor for an InfoBoutiqueView off the main thread and hands it back on the
 * main thread. loadCursor picks the query key: the source id if one is set, or else the URL of the
 * category child for the page. deliverCursor then either swaps the cursor into that page's
 * existing adapter on refresh or passes it to onPageCursorReady.
 */
package com.netease.pris.mall.view;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.pris.cache.CursorUtils;
import com.netease.pris.mall.view.adapter2.BookstoreListAdapter;

class BoutiqueCursorTask extends AsyncTask<Void, Void, Cursor> {

    final InfoBoutiqueView boutique;

    private int position = -1;
    private boolean refresh = false;

    public BoutiqueCursorTask(InfoBoutiqueView boutique, int position, boolean refresh) {
        this.boutique = boutique;
        this.position = position;
        this.refresh = refresh;
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        return loadCursor(params);
    }

    protected Cursor loadCursor(Void... voids) {
        // A category header shifts child indexes by one, so page 0 reads child 1.
        int pos = position;
        if(boutique.hasCategoryHeader) {
            pos += 1;
        }

        Cursor cursor = null;
        // An out-of-range position leaves the cursor null, and that null is still delivered.
        if(pos >= 0 && pos < boutique.category.getChildren().length) {
            if(boutique.sourceId != null) {
                cursor = CursorUtils.queryByKey(boutique.sourceId);
            } else {
                cursor = CursorUtils.queryByKey(boutique.category.getChildren()[pos].getUrl());
            }
            if (cursor != null) {
                int count = cursor.getCount(); // check cursor
            }
        }
        return cursor;
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        deliverCursor(cursor);
    }

    protected void deliverCursor(Cursor cursor) {
        if(boutique.adapters != null) {
            BookstoreListAdapter adapter = boutique.adapters.get(position);
            // on refresh an existing adapter takes the new cursor directly
            if(adapter != null && refresh) {
                if(boutique.pageNextTokens != null) {
                    // The more entry shows only when the page's next token is non-empty; if
                    // pageNextTokens is null, the cursor is not used.
                    adapter.swapCursor(cursor, !TextUtils.isEmpty(boutique.pageNextTokens.get(position)));
                }
            } else {
                boutique.onPageCursorReady(position, cursor);
            }
        }
    }
}
