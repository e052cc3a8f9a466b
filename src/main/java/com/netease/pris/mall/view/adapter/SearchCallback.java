/*
 * Receives remote suggestion results and forwards them to the main-looper handler as
 * MSG_ADD_CURRENT_WORDS.
 */
package com.netease.pris.mall.view.adapter;

import android.os.Message;

import com.netease.pris.ResultHandler;
import com.netease.pris.atom.data.SearchWord;

import java.util.LinkedList;

class SearchCallback extends ResultHandler {

    final SearchSuggestAdapter outer;

    SearchCallback(SearchSuggestAdapter adapter) {
        this.outer = adapter;
    }

    @Override
    public void notifySearchWords(int serial, LinkedList<SearchWord> words) {
        // Forwards only non-empty lists whose serial was recorded by requestSearch for the query
        // still current; e.g. serial 7 stored for "ab" is dropped once currentQuery has become
        // "abc".
        if (outer.requestQueries != null && outer.handler != null && words != null
                && words.size() != 0 && outer.requestQueries.containsKey(serial)
                && outer.requestQueries.get(serial).equals(outer.currentQuery)) {
            Message msg = outer.handler.obtainMessage(SearchSuggestAdapter.MSG_ADD_CURRENT_WORDS);
            msg.obj = words;
            outer.handler.sendMessage(msg);
        }

    }
}
