/*
 * Handles the keyboard's search, done and enter actions in the search box. Typed text searches the
 * current tab. An empty box falls back to the recommended word delivered by the result handler,
 * switching to that word's category tab if needed. Every accepted action is tracked and consumed.
 */
package com.netease.pris.activity.view;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.netease.pris.stat.EventTracker;

class SearchView$22 implements TextView.OnEditorActionListener {
    final SearchView searchView;

    SearchView$22(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The action proceeds for the IME done or search actions, or for a search or enter key
        // event; anything else returns false so default handling continues.
        if (actionId != EditorInfo.IME_ACTION_DONE && actionId != EditorInfo.IME_ACTION_SEARCH && ((event == null || event.getKeyCode() != KeyEvent.KEYCODE_SEARCH) && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER))) {
            return false;
        }
        // pageIndex 0 marks a search started from the keyboard; the web page uses 2 and 3 for
        // clicked words.
        this.searchView.pageIndex = 0;
        // Text made only of spaces counts as empty and falls through to the recommended word.
        if (!TextUtils.isEmpty(this.searchView.searchEditText.getText().toString().trim())) {
            this.searchView.hintAdapter.setSkipNextFilter(true);
            SearchTab tab = this.searchView.tabInfos.get(this.searchView.currentTab);
            this.searchView.showTab(tab);
        } else if (this.searchView.selectedWord != null && !TextUtils.isEmpty(this.searchView.selectedWord.getSearchWord())) {
            String word = this.searchView.selectedWord.getSearchWord();
            this.searchView.searchEditText.setText(word);
            this.searchView.searchEditText.setSelection(word.length());
            // A word from a different category switches tabs. Showing the tab directly happens
            // only when the word already belongs to the current tab.
            int newTab = this.searchView.categoryIndex(this.searchView.selectedWord.getDataCategory());
            if (this.searchView.currentTab != newTab) {
                this.searchView.switchTab(newTab);
            } else {
                this.searchView.hintAdapter.setSkipNextFilter(true);
                SearchTab tab = this.searchView.tabInfos.get(this.searchView.currentTab);
                this.searchView.showTab(tab);
            }
        }
        // Tracking runs even when neither typed text nor a recommended word was available.
        EventTracker.trackSearch(this.searchView.getStatisticType());
        EventTracker.trackQueryClick();
        return true;
    }
}
