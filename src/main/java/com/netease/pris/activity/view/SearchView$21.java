/*
 * Background task that either clears or reads the search history of the view's current category
 * for the signed-in user. On the UI thread, it loads the resulting JavaScript call into the
 * hot-words web view. Clearing returns no script, so nothing is injected then. Only the Book,
 * Article and Subscribe categories touch the store; any other category yields no script.
 */
package com.netease.pris.activity.view;

import android.database.Cursor;
import android.os.AsyncTask;

import com.netease.pris.atom.data.SearchWord;
import com.netease.pris.cache.SearchHistoryStore;
import com.netease.service.task.ServiceFacade;
import com.netease.util.UrlEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SearchView$21 extends AsyncTask {
    final SearchView searchView;
    /**
     * True clears the category's history; false reads it.
     */
    final boolean clear;

    SearchView$21(SearchView searchView, boolean clear) {
        this.searchView = searchView;
        this.clear = clear;
    }

    @Override
    protected void onPostExecute(Object result) {
        loadScript((String) result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return buildHistoryScript((Void[]) params);
    }

    // Either clears the search history of the current category or builds a script showing up to 10 of its words.
    protected String buildHistoryScript(Void... params) {
        String json = null;
        Cursor cursor = null;
        // History is stored per account name, so each user sees only their own words.
        String account = ServiceFacade.getInstance().getUserName();
        if (this.clear) {
            switch (this.searchView.searchCategory) {
                case Book:
                    SearchHistoryStore.clearHistory(this.searchView.getContext(), account, "Book");
                    break;
                case Article:
                    SearchHistoryStore.clearHistory(this.searchView.getContext(), account, "Article");
                    break;
                case Subscribe:
                    SearchHistoryStore.clearHistory(this.searchView.getContext(), account, "Subscribe");
                    break;
            }
        } else {
            switch (this.searchView.searchCategory) {
                case Book:
                    // Up to 40 rows are requested, but the loop below keeps at most 10.
                    cursor = SearchHistoryStore.queryHistory(this.searchView.getContext(), account, "Book", 40);
                    break;
                case Article:
                    cursor = SearchHistoryStore.queryHistory(this.searchView.getContext(), account, "Article", 40);
                    break;
                case Subscribe:
                    cursor = SearchHistoryStore.queryHistory(this.searchView.getContext(), account, "Subscribe", 40);
                    break;
            }
            // When no query ran or the cursor has no rows, json stays null and no script is
            // loaded.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int count = 0;
                    JSONArray array = new JSONArray();
                    // count rises once per row before the row is read, so the loop ends after the
                    // tenth row. For example, with 40 rows, count reaches 10 and moveToNext is
                    // still called once more before the check stops the loop.
                    do {
                        count++;
                        SearchWord searchWord = new SearchWord(cursor);
                        JSONObject object = new JSONObject();
                        try {
                            object.put("name", searchWord.getSearchWord());
                            array.put(object);
                        } catch (JSONException e) {
                            // A row that fails to serialize is skipped, but it still counts toward
                            // the limit of 10.
                            continue;
                        }
                    } while (cursor.moveToNext() && count < 10);
                    // The array is URL-encoded so that quotes in the words cannot end the
                    // JavaScript string literal early.
                    json = "javascript:tagcloud.buildHistoryDom(\"" + UrlEncoder.encode(array.toString()) + "\")";
                }
                cursor.close();
            }
        }
        return json;
    }

    protected void loadScript(String script) {
        // A view whose web view has been released, or a clear run that returned no script, loads
        // nothing.
        if (this.searchView.hotWordsWebView != null && script != null) {
            this.searchView.hotWordsWebView.loadUrl(script);
        }
    }
}
