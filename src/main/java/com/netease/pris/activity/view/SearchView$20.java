/*
 * Intercepts navigation in the hot-words web page and treats the "web:" URLs it emits as commands.
 * Depending on the command, it refreshes hot words, searches a clicked word, clears history or
 * opens the ad item. Other URLs go to the app's shared web-command handler. When the page finishes
 * loading, it asks the search view to inject the saved history.
 */
package com.netease.pris.activity.view;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.pris.app.PrisApp;
import com.netease.pris.atom.SubCenterCategory;
import com.netease.pris.fragments.CategoryRouter;
import com.netease.pris.stat.EventTracker;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

class SearchView$20 extends WebViewClient {
    final SearchView searchView;

    SearchView$20(SearchView searchView) {
        this.searchView = searchView;
    }

    // Handles the "web:" callbacks sent by the hot words page.
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Refresh request: the hot words are fetched again for the current category.
        if (url.startsWith("web:getAllSearch()")) {
            EventTracker.trackPoint("", new String[0]);
            EventTracker.trackSearchWordRefresh(this.searchView.getStatisticType());
            this.searchView.getHotsRefresh();
        } else if (url.startsWith("web:getwordsclick;words=")) {
            // The part after the prefix is a URL-encoded JSON object. For example,
            // words=%7B%22type%22%3A%22history%22%2C%22name%22%3A%22abc%22%7D decodes to
            // {"type":"history","name":"abc"}.
            String jsonParam = URLDecoder.decode(url.substring("web:getwordsclick;words=".length()));
            if (!TextUtils.isEmpty(jsonParam)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonParam);
                    String type = jsonObject.optString("type");
                    String word = jsonObject.optString("name");
                    String statType = "";
                    // A history word sets pageIndex to 3 and leaves statType empty. Any other type
                    // sets pageIndex to 2 and tracks the word itself.
                    if (type.equals("history")) {
                        this.searchView.pageIndex = 3;
                        EventTracker.trackPoint("", new String[0]);
                    } else {
                        this.searchView.pageIndex = 2;
                        EventTracker.trackPoint("", new String[0]);
                        statType = word;
                    }
                    // The text filled in below would trigger the suggestion filter, so that pass
                    // is skipped before the search runs.
                    this.searchView.hintAdapter.setSkipNextFilter(true);
                    this.searchView.searchEditText.setText(word);
                    this.searchView.searchEditText.setSelection(word.length());
                    EventTracker.trackSearchWordClick(this.searchView.getStatisticType(), statType);
                    this.searchView.searchTabByKeyword(this.searchView.getCurrentTabInfo(), word);
                } catch (JSONException e) {
                }
            }
        } else if (url.startsWith("web:removeHistoryDataClick")) {
            EventTracker.trackPoint("", new String[0]);
            // Passing true makes the history task clear the stored history rather than read it.
            this.searchView.loadHistory(true);
        } else if (url.startsWith("web:getExternalAdclick;")) {
            // Ad clicks do nothing until the view has an ad item to route.
            if (this.searchView.adItem != null) {
                CategoryRouter.handleCategoryClick((Activity)this.searchView.getContext(), new SubCenterCategory(this.searchView.adItem));
                EventTracker.trackSearchAdBannerClick();
            }
        } else if (PrisApp.handleWebCommand(this.searchView.context2, view, url)) {
        }
        // Every URL is reported as handled, so the web view never navigates away from the
        // hot-words page on its own.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The history is injected only after the page is loaded, so the tagcloud script it calls
        // exists.
        this.searchView.loadHistory(false);
    }
}
