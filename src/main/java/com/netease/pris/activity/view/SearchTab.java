/*
 * Search state for one tab of a SearchView. It holds the result adapter, the tab id and the
 * keyword used for querying. It also holds the category that chooses between the article query and
 * the keyword query, plus counters and flags. total starts at -1, while the other counters start
 * at 0.
 */
package com.netease.pris.activity.view;

import com.netease.pris.atom.data.DataCategory;
import com.netease.pris.mall.view.adapter2.BookstoreListAdapter;

import java.util.List;

class SearchTab {
    final SearchView searchView;
    
    public BookstoreListAdapter resultView = null;
    public int tabId = -1;
    public int total;
    public int leftCount;
    public int rightCount;
    public DataCategory category;
    public String query = "";
    public boolean loaded = false;
    public boolean enabled;
    public boolean visible;
    public String hint = null;
    public String keyword = null;
    public List<String> history = null;
    
    public SearchTab(SearchView searchView, int tabCode, String keywords, DataCategory category) {
        super();
        total = -1;
        this.searchView = searchView;
        tabId = tabCode;
        keyword = keywords;
        this.category = category;
    }

    public DataCategory getCategory() {
        return category;
    }
}
