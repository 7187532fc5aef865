package com.valrevio.search;

import com.valrevio.search.fragment.SearchResultFragment;

/**
 * A page of SearchActivity that shows what the typed text finds (SearchResultFragment for books,
 * SearchHistoryFragment for lessons and books); picks go to the result listener.
 */
public interface SearchResultPage {

    /**
     * Shows what the text finds; blank text empties the page.
     */
    void search(String keyword);

    /**
     * Empties the page and drops any answer still on its way.
     */
    void clearResults();

    void setResultListener(SearchResultFragment.SearchResultListener listener);
}
