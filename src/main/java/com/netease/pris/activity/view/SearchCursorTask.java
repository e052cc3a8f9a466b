/*
 * Loads the result Cursor for one SearchView tab on a background thread and applies it on the UI
 * thread. loadCursor looks the tab up by index in the view's tabInfos map. It queries the
 * temporary article store for article tabs and runs a keyword query otherwise. applyCursor looks
 * the tab up again, then either swaps the cursor into the tab's adapter and shows the list, or
 * passes it to onCursorLoaded. A missing map, tab or cursor only hides the loading indicator.
 */
package com.netease.pris.activity.view;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.cache.CursorUtils;
import com.netease.pris.cache.TmpArticleStore;
import com.netease.pris.mall.view.adapter2.BookstoreListAdapter;

class SearchCursorTask extends AsyncTask<Void, Void, Cursor> {
    final SearchView searchView;
    private int tabIndex;
    private boolean showResults;

    public SearchCursorTask(SearchView searchView, int tabIndex, boolean showResult) {
        super();
        this.tabIndex = -1;
        showResults = false;
        this.searchView = searchView;
        this.tabIndex = tabIndex;
        this.showResults = showResult;
    }

    @Override
    protected Cursor doInBackground(Void... params) {
        return loadCursor(params);
    }

    @Override
    protected void onPostExecute(Cursor cursor) {
        applyCursor(cursor);
    }

    protected Cursor loadCursor(Void... params) {
        Cursor cursor = null;
        if (searchView.tabInfos != null) {
            SearchTab tabInfo = searchView.tabInfos.get(Integer.valueOf(tabIndex));
            if (tabInfo == null)
                return null;

            try {
                // Article tabs ignore the keyword and query by a fixed subscription id.
                if (tabInfo.getCategory() == DataCategory.Article) {
                    cursor = TmpArticleStore.queryArticlesBySubId(searchView.getContext(), "-6");
                } else if (tabInfo.keyword != null) {
                    cursor = CursorUtils.queryByKeyword(tabInfo.keyword);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cursor != null) {
                // Calls getCount on the worker thread, which fills a lazily executed SQLite cursor
                // before it reaches the UI thread.
                cursor.getCount();
            }
        }
        return cursor;
    }

    protected void applyCursor(Cursor cursor) {
        if ((searchView.tabInfos == null) || (cursor == null)) {
            searchView.hideLoading();
            return;
        }

        SearchTab tabInfo = searchView.tabInfos.get(Integer.valueOf(tabIndex));
        if (tabInfo == null) {
            searchView.hideLoading();
            return;
        }

        BookstoreListAdapter listAdapter = tabInfo.resultView;
        // Showing results directly needs both an adapter on the tab and showResults. Otherwise,
        // the cursor and tab index go to onCursorLoaded.
        if (listAdapter != null && showResults) {
            searchView.listView.setVisibility(View.VISIBLE);
            searchView.emptyView.setVisibility(View.GONE);

            // The adapter receives the trimmed search text from the edit box.
            listAdapter.setUrl(searchView.searchEditText.getEditableText().toString().trim());
            // XOR with true negates isEmpty, so the flag is true only when the tab has a non-empty
            // hint.
            listAdapter.swapCursor(cursor, TextUtils.isEmpty(tabInfo.hint) ^ true);
            searchView.hideLoading();
            return;
        }
        searchView.onCursorLoaded(tabIndex, cursor);
    }
}
