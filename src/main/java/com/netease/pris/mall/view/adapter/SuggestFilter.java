/*
 * Filter for the suggestion adapter: it stores typed text as currentQuery, then, per searchMode,
 * starts a FilterTask at once or debounces a remote request by 500 ms. It also holds the history
 * lookup that FilterTask runs in the background, reading SearchWord rows from SearchHistoryStore.
 */
package com.netease.pris.mall.view.adapter;

import android.database.Cursor;
import android.text.TextUtils;
import android.widget.Filter;

import com.netease.pris.atom.data.SearchWord;
import com.netease.pris.cache.SearchHistoryStore;
import com.netease.service.task.ServiceFacade;

import java.util.ArrayList;

public class SuggestFilter extends Filter {

    final SearchSuggestAdapter outer;

    public SuggestFilter(SearchSuggestAdapter adapter) {
        outer = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        // Runs on Filter's worker thread; returning null leaves publishResults without results, so
        // it does all the work itself.
        outer.currentQuery = constraint.toString();
        return null;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // A set skipNextFilter swallows exactly one text change, then resets.
        if (outer.skipNextFilter) {
            outer.skipNextFilter = false;
        } else {
            if (outer.searchMode == SearchSuggestAdapter.FILTER_NONE
                    || outer.searchMode == SearchSuggestAdapter.FILTER_NORMAL) {
                startQuery(constraint);
            } else if (outer.searchMode == SearchSuggestAdapter.FILTER_DELAYED) {
                // In FILTER_DELAYED mode empty text shows local history at once, while each change
                // to non-empty text restarts the 500 ms timer, so requestSearch runs once typing
                // pauses.
                if (TextUtils.isEmpty(constraint)) {
                    startQuery(constraint);
                } else {
                    outer.handler.removeMessages(SearchSuggestAdapter.MSG_FILTER_DELAYED);
                    outer.handler.sendEmptyMessageDelayed(SearchSuggestAdapter.MSG_FILTER_DELAYED,
                            500);
                }
            }
        }
    }

    public void startQuery(CharSequence constraint) {
        // Cancelling the previous task keeps its onPostExecute from delivering results for
        // outdated text.
        if (task != null && !task.isCancelled()) {
            task.cancel(true);
        }
        task = new FilterTask(this, constraint);
        task.execute();
    }

    private FilterTask task = null;

    /**
     * 查询数据库
     */
    ArrayList<SearchWord> queryWords(CharSequence constraint, ArrayList<SearchWord> oldlist) {
        if (oldlist == null) {
            oldlist = new ArrayList<SearchWord>(2);
        }
        oldlist.clear();
        Cursor cur = null;
        try {
            final String currentUserID = ServiceFacade.getInstance().getUserName();

            // Non-empty text is lowercased before the history lookup; empty or null text passes a
            // null keyword and 10 instead of -1 as the last argument.
            if (constraint != null && constraint.length() > 0) {
                // 按关键字查询历史
                String cons = constraint.toString();
                cons = cons.toLowerCase();
                cur = SearchHistoryStore.querySearchHistory(outer.context, currentUserID, cons, -1);
            } else {
                // 列出查询历史
                cur = SearchHistoryStore.querySearchHistory(outer.context, currentUserID, null, 10);
            }
            return readWords(cur, oldlist);
        } catch (Exception e) {
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        // Reached only after an exception, which is swallowed; the list then holds whatever
        // readWords added before the failure, possibly nothing.
        return oldlist;
    }

    private ArrayList<SearchWord> readWords(Cursor cursor, ArrayList<SearchWord> oldlist) {
        if (oldlist == null) {
            oldlist = new ArrayList<SearchWord>(2);
        }
        oldlist.clear();
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                SearchWord w = new SearchWord(cursor);
                oldlist.add(w);
                cursor.moveToNext();
            }
        }
        return oldlist;
    }

}
