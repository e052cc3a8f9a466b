/*
 * Runs the local search-history query off the main thread and hands the list to the adapter's
 * handler as MSG_ADD_WORDS. In FILTER_NORMAL mode with non-empty text it also arms
 * MSG_FILTER_DELAYED, so a remote suggestion request follows 500 ms later.
 */
package com.netease.pris.mall.view.adapter;

import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;

import com.netease.pris.atom.data.SearchWord;

import java.util.List;

public class FilterTask extends
        AsyncTask<Void, Void, List<SearchWord>> {

    final SuggestFilter suggestFilter;

    private CharSequence query = null;

    public FilterTask(SuggestFilter suggestFilter, CharSequence constraint) {
        this.suggestFilter = suggestFilter;
        this.query = constraint;
    }

    @Override
    protected List<SearchWord> doInBackground(Void... params) {
        return runQuery(params);
    }

    @Override
    protected void onPostExecute(List<SearchWord> result) {
        deliverResults(result);
    }

    protected List<SearchWord> runQuery(Void... params) {
        // Passing null makes queryWords allocate a fresh list, so each task's result is its own.
        return suggestFilter.queryWords(query, null);
    }

    protected void deliverResults(List<SearchWord> result) {
        // The handler is null after release, and the result is then dropped.
        if (suggestFilter.outer.handler != null) {
            // Dropping a pending batch first means only the newest local result is applied.
            suggestFilter.outer.handler.removeMessages(SearchSuggestAdapter.MSG_ADD_WORDS);
            final Message msg = suggestFilter.outer.handler
                    .obtainMessage(SearchSuggestAdapter.MSG_ADD_WORDS);
            msg.obj = result;
            suggestFilter.outer.handler.sendMessage(msg);
            if (suggestFilter.outer.searchMode == SearchSuggestAdapter.FILTER_NORMAL
                    && !TextUtils.isEmpty(this.query)) {
                suggestFilter.outer.handler
                        .removeMessages(SearchSuggestAdapter.MSG_FILTER_DELAYED);
                suggestFilter.outer.handler
                        .sendEmptyMessageDelayed(SearchSuggestAdapter.MSG_FILTER_DELAYED, 500);
            }
        }
    }
}
