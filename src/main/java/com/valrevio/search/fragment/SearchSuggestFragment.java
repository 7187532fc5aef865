package com.valrevio.search.fragment;

import com.valrevio.zzm.fragment.SuggestionFragment;

/**
 * The suggestions of SearchActivity: the words searched most and the user's own searches
 * (SuggestionFragment). A query set here is kept among the user's searches at once.
 */
public class SearchSuggestFragment extends SuggestionFragment {

    /**
     * Told which word the user picked.
     */
    public interface SuggestionListener {
        void onSuggestionClick(String suggestion);
    }

    public void setSuggestionListener(final SuggestionListener listener) {
        setDelegate(listener == null ? null : new OnSuggestionClickListener() {
            @Override
            public void onItemClick(String keyword) {
                listener.onSuggestionClick(keyword);
            }
        });
    }

    /**
     * Keeps the word as the user's newest search.
     */
    public void setQuery(String query) {
        storeSearchKeyword(query);
        storeItemList();
    }
}
