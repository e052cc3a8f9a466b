/*
 * Routes the adapter's three message codes to its methods on the looper given at construction,
 * which the adapter sets to the main looper so list changes happen on the UI thread.
 */
package com.netease.pris.mall.view.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.pris.atom.data.SearchWord;

import java.util.LinkedList;
import java.util.List;

class MessageHandler extends Handler {

    final SearchSuggestAdapter outer;

    MessageHandler(SearchSuggestAdapter adapter, Looper looper) {
        super(looper);
        this.outer = adapter;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case SearchSuggestAdapter.MSG_FILTER_DELAYED:
                outer.requestSearch();
                break;
            case SearchSuggestAdapter.MSG_ADD_WORDS:
                // The instanceof tests also reject a null obj, so a message without a list does
                // nothing.
                if (msg.obj instanceof List) {
                    List<SearchWord> words = (List<SearchWord>) msg.obj;
                    outer.addWords(words);
                }
                break;
            case SearchSuggestAdapter.MSG_ADD_CURRENT_WORDS:
                // Remote batches arrive as the LinkedList that SearchCallback received.
                if (msg.obj instanceof LinkedList) {
                    LinkedList<SearchWord> words = (LinkedList<SearchWord>) msg.obj;
                    outer.addWordsIfCurrent(words);
                }
                break;
        }
    }

}
