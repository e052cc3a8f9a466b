package com.netease.pris.activity;

/**
 * A tab page of CustomTabActivity that carries the search text over when the user switches tabs.
 */
public interface SearchTextTab {

    /** Returns the page's current search text. */
    public String getSearchText();

    /** Puts the search text carried over from the previous tab into the page. */
    public void setSearchText(String text);

    /** True while the page is in search mode. */
    public boolean isSearching();
}
