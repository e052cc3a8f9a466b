/*
 * Registers recent search suggestions under this provider's authority, storing query text only, as
 * DATABASE_MODE_QUERIES selects.
 */
package com.netease.pris.provider;

import android.content.SearchRecentSuggestionsProvider;

/**
 * SearchSuggestionProvider.java
 */
public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {

    /**
     * constructor
     */
    public SearchSuggestionProvider() {
        setupSuggestions(
                "com.netease.pris.provider.SearchSuggestionProvider",
                SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
    }

}
